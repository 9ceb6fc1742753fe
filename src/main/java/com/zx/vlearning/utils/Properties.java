/*
 * Holds app-wide static values: the server base URL every request is built on, a system date
 * string and shared photo-screen state.
 */
package com.zx.vlearning.utils;

import com.zx.vlearning.components.photoAlbum.bean.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class Properties
{
	public static final String SERVER_URL = "http://www.app-server.example";
	public static String sysDate = "";//系统日期
	
	public static Class<?> goBackActivityFromImage;
	
	public static List<PhotoInfo> photoInfos = new ArrayList<PhotoInfo>();
}
