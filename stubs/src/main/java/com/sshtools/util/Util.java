// Replacement of an outside library (utilities): sorting and splitting.
package com.sshtools.util;

import java.util.Vector;

public class Util {

	/** Sorts the vector in place, keeping the order of equal elements. */
	public static void sort(Vector v, SortComparator c) {
		Object[] a = v.toArray();
		java.util.Arrays.sort(a, c::sortCompare);
		for (int i = 0; i < a.length; i++) {
			v.setElementAt(a[i], i);
		}
	}

	/**
	 * Splits a string on the delimiter. Delimiters between quote characters stay in the part, and
	 * the escape character takes the next character as it is. The empty string gives no parts.
	 */
	public static String[] splitString(String str, char delimiter, char quote, char escape) {
		Vector parts = new Vector();
		if (str.length() > 0) {
			StringBuilder part = new StringBuilder();
			boolean quoted = false;
			for (int i = 0; i < str.length(); i++) {
				char ch = str.charAt(i);
				if (ch == escape && i + 1 < str.length()) {
					part.append(str.charAt(++i));
				} else if (ch == quote) {
					quoted = !quoted;
				} else if (ch == delimiter && !quoted) {
					parts.addElement(part.toString());
					part.setLength(0);
				} else {
					part.append(ch);
				}
			}
			parts.addElement(part.toString());
		}
		String[] a = new String[parts.size()];
		parts.copyInto(a);
		return a;
	}
}
