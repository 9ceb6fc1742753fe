/*
 * Declares an empty class that has no members and no behavior.
 */
package com.zx.vlearning.activitys.community.other;

public class HisFeedBackActivity {}
