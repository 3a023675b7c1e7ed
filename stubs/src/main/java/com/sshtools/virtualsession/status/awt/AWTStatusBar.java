// Replacement of an outside library (virtual sessions): an AWT status bar that lays out its elements by weight.
package com.sshtools.virtualsession.status.awt;

import com.sshtools.virtualsession.status.StatusBar;
import com.sshtools.virtualsession.status.StatusElement;
import com.sshtools.virtualsession.ui.commonawt.CommonAWTVirtualSessionComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.util.Vector;

public class AWTStatusBar extends Panel implements StatusBar, CommonAWTVirtualSessionComponent {

	private static final int GAP = 6;
	private final Vector elements = new Vector();
	private boolean separators;

	public AWTStatusBar() {
		super(null);
	}

	public void setSeparators(boolean separators) {
		this.separators = separators;
		repaint();
	}

	public void addElement(StatusElement element) {
		elements.addElement(element);
		add(((CommonAWTVirtualSessionComponent) element).getComponent());
	}

	public void removeAllElements() {
		elements.removeAllElements();
		removeAll();
	}

	public Component getComponent() {
		return this;
	}

	public Dimension getPreferredSize() {
		Dimension s = new Dimension(0, 0);
		for (int i = 0; i < getComponentCount(); i++) {
			Dimension d = getComponent(i).getPreferredSize();
			s.width += d.width + GAP;
			s.height = Math.max(s.height, d.height + 4);
		}
		return s;
	}

	public void doLayout() {
		double weights = 0;
		for (int i = 0; i < elements.size(); i++) {
			weights += ((StatusElement) elements.elementAt(i)).getWeight();
		}
		int spare = Math.max(0, getWidth() - getPreferredSize().width), x = 0;
		for (int i = 0; i < getComponentCount(); i++) {
			Component c = getComponent(i);
			double wt = ((StatusElement) elements.elementAt(i)).getWeight();
			int w = c.getPreferredSize().width + (weights > 0 ? (int) (spare * wt / weights) : 0);
			c.setBounds(x, 2, w, getHeight() - 4);
			x += w + GAP;
		}
	}

	public void paint(Graphics g) {
		for (int i = 1; separators && i < getComponentCount(); i++) {
			int x = getComponent(i).getX() - GAP / 2;
			g.setColor(Color.gray);
			g.drawLine(x - 1, 2, x - 1, getHeight() - 3);
			g.setColor(Color.white);
			g.drawLine(x, 2, x, getHeight() - 3);
		}
	}
}
