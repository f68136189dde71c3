/*
 * Splits trimmed text into trimmed tokens around a literal delimiter, optionally skipping
 * delimiters preceded by '/' and capping the token count.
 */
package com.bc.big.utils;

import java.util.Vector;

public class StringUtils {

	public static String[] getTokens(String s, String delimeter,
			boolean escapeChar) {
		return getTokens(s, delimeter, escapeChar, Integer.MAX_VALUE);
	}

	/**
	 * Returns null for null or blank input, and one trimmed token when the delimiter is null or
	 * absent or maxLimit is 1. With "," and maxLimit 2, "a, b ,c" gives "a" and "b ,c": the loop
	 * stops at maxLimit-1 tokens and the rest becomes the last token.
	 */
	public static String[] getTokens(String s, String delimeter,
			boolean escapeChar, int maxLimit) {

		Vector tokens = new Vector();
		if (s == null || s.trim().length() == 0)
			return null;
		s = s.trim();
		if (delimeter == null)
			return new String[] { s };

		delimeter = normalizedDelimeter(delimeter);
		int i = 0;
		String part = "";
		int index = s.indexOf(delimeter, i);
		if (index == -1 || maxLimit == 1)
			return new String[] { s };

		do {
			if (!escapeChar) {
				part = s.substring(i, index);
				tokens.addElement((part.trim()));
				i = index + delimeter.length();
				index = s.indexOf(delimeter, i);
			} else if (index > 0 && s.charAt(index - 1) == '/') {
				// escaped delimiter: keep it inside the current token
				index = s.indexOf(delimeter, index + delimeter.length());

			} else {
				part = s.substring(i, index);
				tokens.addElement((part.trim()));
				i = index + delimeter.length();
				index = s.indexOf(delimeter, i);
			}

		} while (index != -1 && tokens.size() != (maxLimit - 1));

		part = s.substring(i);
		tokens.addElement((part.trim()));
		String[] stringTokens = new String[tokens.size()];
		tokens.copyInto(stringTokens);
		return stringTokens;
	}

	private static String normalizedDelimeter(String deliMeter) {
		// A newline delimiter becomes backslash plus n, so it matches that two-character text
		// rather than a line break.
		if (deliMeter.equals("\n"))
			deliMeter = new String("\\n");
		return deliMeter;
	}
}
