// Replacement of an outside library (UI): colour parsing.
package com.sshtools.ui;

import java.awt.Color;

public class GlobalUIUtil {

	/** Reads #RRGGBB; null, empty or unreadable gives the default. */
	public static Color stringToColor(String s, Color def) {
		try {
			return Color.decode(s);
		} catch (Exception e) {
			return def;
		}
	}
}
