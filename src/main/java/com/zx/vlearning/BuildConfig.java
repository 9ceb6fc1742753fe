package com.zx.vlearning;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
