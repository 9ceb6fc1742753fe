// Replaces the missing com.cyberway.frame library: string helpers (emptiness, lenient numbers, dates, html text, mobile numbers).
package com.cyberway.frame.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** The number in s, 0 when s is not one. */
	public static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			try {
				return (int) Double.parseDouble(s.trim());
			} catch (Exception e2) {
				return 0;
			}
		}
	}

	/** The number in s, 0 when s is not one. */
	public static long toLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			try {
				return (long) Double.parseDouble(s.trim());
			} catch (Exception e2) {
				return 0;
			}
		}
	}

	/** "true" (any case) or "1". */
	public static boolean toBoolean(String s) {
		return s != null && ("true".equalsIgnoreCase(s.trim()) || "1".equals(s.trim()));
	}

	/** An 11-digit mobile number starting with 1. */
	public static boolean Mobile(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	/** The text without html tags and with the common entities decoded. */
	public static String clearHtmlTag(String s) {
		if (s == null) {
			return "";
		}
		return s.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "").replaceAll("<[^>]*>", "")
				.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&").trim();
	}

	/** Milliseconds of the date text read with the pattern. */
	public static long DateToLong(String pattern, String date) throws ParseException {
		if (date == null) {
			throw new ParseException("null", 0);
		}
		return new SimpleDateFormat(pattern).parse(date).getTime();
	}

	/** The date text read and written again with the pattern; the text itself when it does not match. */
	public static String DateToString(String pattern, String date) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		try {
			return format.format(format.parse(date));
		} catch (Exception e) {
			return date;
		}
	}

	/** How long ago the time (milliseconds as text) was: 刚刚, N分钟前, N小时前, N天前 or the date. */
	public static String friendlyTime(String millis) {
		long time = toLong(millis);
		if (time <= 0) {
			return "";
		}
		long diff = System.currentTimeMillis() - time;
		if (diff < 60 * 1000L) {
			return "刚刚";
		} else if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		} else if (diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		} else if (diff < 7 * 24 * 60 * 60 * 1000L) {
			return diff / (24 * 60 * 60 * 1000L) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}
}
