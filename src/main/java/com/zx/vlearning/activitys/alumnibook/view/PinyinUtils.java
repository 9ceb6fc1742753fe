/*
 * Maps a name to an uppercase index letter from its first non-blank character, using pinyin4j for
 * Chinese characters.
 */
package com.zx.vlearning.activitys.alumnibook.view;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 取姓名的拼音首字母
 */
public class PinyinUtils {

	/**
	 * 返回姓名第一个字的大写拼音首字母（A-Z），不是字母或汉字时返回"#"
	 */
	public static String getAlpha(String str) {
		if (str == null || str.trim().length() == 0) {
			return "#";
		}
		// Trimming first means leading spaces are skipped; digits and symbols fall through to "#".
		char c = str.trim().charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(c).toUpperCase();
		}
		// pinyin4j returns readings such as "zhang1", or null for a non-Chinese character. Only
		// the first reading is used, so a character with several readings is filed under the first
		// one's letter.
		String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
			return pinyins[0].substring(0, 1).toUpperCase();
		}
		return "#";
	}
}
