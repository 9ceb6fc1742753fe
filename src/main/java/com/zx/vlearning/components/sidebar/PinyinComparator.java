/*
 * Builds uppercase pinyin initials for names and orders SideModel items by those headers, placing
 * any header that starts with # after all the others.
 */
package com.zx.vlearning.components.sidebar;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Comparator;
import java.util.Locale;

/**
 * 按拼音首字母排序，非字母开头的排在最后
 */
public class PinyinComparator implements Comparator<SideModel> {

	@Override
	public int compare(SideModel o1, SideModel o2) {
		String h1 = o1.getHeader();
		String h2 = o2.getHeader();
		// A null header would throw here, since SideModel starts each header as an empty string
		// but setHeader can replace it.
		boolean other1 = h1.startsWith("#");
		boolean other2 = h2.startsWith("#");
		if (other1 != other2) {
			return other1 ? 1 : -1;
		}
		// Within the same group, plain String order applies, so ZS sorts after LS.
		return h1.compareTo(h2);
	}

	/**
	 * 取得文字的拼音首字母（大写），如“张三”得到“ZS”；不以字母开头时前面加“#”
	 */
	public static String getPingYinShort(String text) {
		StringBuilder sb = new StringBuilder();
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
				// Characters with no pinyin reading, such as Latin letters or digits, are kept as
				// they are.
				if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
					sb.append(pinyins[0].charAt(0));
				} else {
					sb.append(c);
				}
			}
		}
		String result = sb.toString().toUpperCase(Locale.US);
		// Example: 3班 becomes 3B and then #3B. Null or empty text gives #.
		if (result.length() == 0 || result.charAt(0) < 'A' || result.charAt(0) > 'Z') {
			result = "#" + result;
		}
		return result;
	}
}
