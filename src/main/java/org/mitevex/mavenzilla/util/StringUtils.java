package org.mitevex.mavenzilla.util;

public class StringUtils {

	/**
	 * Replaces occurrences of an old string with a new string.
	 */
	public static String replace(String oldStr, String newStr, String str) {
		StringBuffer sbuf = new StringBuffer(str);
		int pos = 0;
		int offset = 0;
		// Searching resumes after the inserted text, so a newStr containing oldStr is not replaced
		// again.
		while ((pos = sbuf.indexOf(oldStr, offset)) != -1) {
			offset = pos + oldStr.length();
			sbuf.replace(pos, offset, newStr);
			// offset was set to the end of the old text; adjusting by the length difference moves
			// it to the end of newStr. For "ab"→"x" at pos 3, offset goes 5 then 4.
			offset += (newStr.length() - oldStr.length());
		}
		return sbuf.toString();
	}

	/**
	 * Fills a string with a number of trailing characters.
	 * @param str the string to fill.
	 * @param ch the character to use as a fill.
	 * @param length the total length of the filled string.
	 */
	public static String fill(String str, char ch, int length) {
		if (str == null) str = "";
		StringBuffer sbuf = new StringBuffer(str);
		while (sbuf.length() < length) sbuf.append(ch);
		return sbuf.toString();
	}

	/**
	 * Ensures that the string ends with the specified suffix.
	 */
	public static String ensureEndsWith(String str, String suffix) {
		// A null str throws NullPointerException.
		if (str.endsWith(suffix)) return str;
		return str + suffix;
	}
}
