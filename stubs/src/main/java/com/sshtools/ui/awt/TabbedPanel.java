// Replacement of an outside library (AWT UI): a panel of tabs, the strip on top.
package com.sshtools.ui.awt;

import java.awt.AWTEventMulticaster;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * The children are the tabs' components in tab order, only the selected one visible; the strip is
 * painted in the top inset.
 */
public class TabbedPanel extends Panel {

	private static final int STRIP = 22;

	private final Vector titles = new Vector();
	private int selected = -1;
	// Left edges of the painted tabs, and the right edge of the last.
	private int[] edges = new int[0];
	private ActionListener listener;

	/** Only 0, tabs on top, is drawn. */
	public TabbedPanel(int placement) {
		super(new CardLayout());
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				int[] x = edges;
				for (int i = 0; e.getY() < STRIP && i < x.length - 1 && i < getComponentCount(); i++) {
					if (e.getX() >= x[i] && e.getX() < x[i + 1]) {
						setSelectedTab(i);
					}
				}
			}
		});
	}

	public Insets getInsets() {
		return new Insets(STRIP, 2, 2, 2);
	}

	public void addActionListener(ActionListener l) {
		listener = AWTEventMulticaster.add(listener, l);
	}

	/** Adds a tab and selects it. */
	public Component add(String title, Component c) {
		add(c);
		titles.addElement(title);
		setSelectedTab(getComponentCount() - 1);
		return c;
	}

	/** A tab before the selected one keeps its component selected; removing the selected one selects its neighbour. */
	public void remove(Component c) {
		int i = getComponentZOrder(c);
		if (i == -1) {
			return;
		}
		super.remove(c);
		titles.removeElementAt(i);
		int n = titles.size();
		if (n == 0) {
			selected = -1;
		} else {
			setSelectedTab(i < selected ? selected - 1 : Math.min(selected, n - 1));
		}
	}

	public void setTitleAt(int i, String title) {
		if (i >= 0 && i < titles.size()) {
			titles.setElementAt(title, i);
			repaint();
		}
	}

	public void setSelectedTab(int i) {
		selected = i;
		for (int j = 0; j < getComponentCount(); j++) {
			getComponent(j).setVisible(j == i);
		}
		validate();
		repaint();
		if (listener != null) {
			listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
		}
	}

	public int getSelectedTab() {
		return selected;
	}

	public int getSelectedTabIndex() {
		return selected;
	}

	public void paint(Graphics g) {
		Color bg = getBackground();
		// A paint queued before the panel was taken out of its parent finds no colours.
		if (bg == null) {
			return;
		}
		Object[] t = titles.toArray();
		int[] x = new int[t.length + 1];
		FontMetrics fm = g.getFontMetrics();
		x[0] = 2;
		g.setColor(Color.gray);
		g.drawLine(0, STRIP - 1, getWidth(), STRIP - 1);
		for (int i = 0; i < t.length; i++) {
			String s = t[i] == null ? "" : (String) t[i];
			x[i + 1] = x[i] + fm.stringWidth(s) + 16;
			int top = i == selected ? 2 : 4;
			g.setColor(i == selected ? bg : bg.darker());
			g.fillRect(x[i], top, x[i + 1] - x[i] - 2, STRIP - top);
			g.setColor(Color.gray);
			g.drawRect(x[i], top, x[i + 1] - x[i] - 2, STRIP - top - (i == selected ? 0 : 1));
			g.setColor(getForeground());
			g.drawString(s, x[i] + 7, STRIP - 6);
		}
		edges = x;
		super.paint(g);
	}
}
