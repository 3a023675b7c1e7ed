// Replacement of an outside library (AWT UI): an etched separator line.
package com.sshtools.ui.awt;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

public class Separator extends Canvas {

	private final int orientation;

	/** 0 horizontal, 1 vertical. */
	public Separator(int orientation) {
		this.orientation = orientation;
	}

	public Dimension getPreferredSize() {
		return orientation == 0 ? new Dimension(8, 2) : new Dimension(6, 20);
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		Color bg = getBackground();
		if (bg == null) {
			return;
		}
		boolean h = orientation == 0;
		int x = h ? 0 : d.width / 2 - 1, w = h ? d.width : 1, l = h ? 1 : d.height;
		g.setColor(bg.darker());
		g.fillRect(x, 0, w, l);
		g.setColor(bg.brighter());
		g.fillRect(h ? 0 : x + 1, h ? 1 : 0, w, l);
	}
}
