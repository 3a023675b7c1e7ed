// Replacement of an outside library (AWT UI): a tool bar button showing an action.
package com.sshtools.ui.awt;

import com.sshtools.ui.awt.tooltips.ToolTipManager;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import javax.swing.Action;

public class ActionButton extends Canvas implements PropertyChangeListener {

	private final Action action;
	private Image image;
	private String text;
	private boolean pressed;

	/** icons none, small or large; text show, selective or none. */
	public ActionButton(Action action, String icons, String text) {
		this.action = action;
		// The key "" holds no value: icons none loads nothing.
		Object path = action.getValue("small".equals(icons) ? "SmallImagePath" : "large".equals(icons) ? "ImagePath" : "");
		if (path != null) {
			image = UIUtil.loadImage((String) path);
		}
		// Without an icon the text always shows, so the button is never empty.
		if (image == null || "show".equals(text)
				|| "selective".equals(text) && !Boolean.TRUE.equals(action.getValue("HideToolBarText"))) {
			this.text = (String) action.getValue(Action.NAME);
		}
		ToolTipManager.getInstance().register(this, (String) action.getValue(Action.LONG_DESCRIPTION));
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				pressed = action.isEnabled();
				repaint();
			}

			public void mouseReleased(MouseEvent e) {
				if (pressed && contains(e.getPoint()) && action.isEnabled()) {
					action.actionPerformed(new ActionEvent(ActionButton.this, ActionEvent.ACTION_PERFORMED, (String) action.getValue(Action.NAME)));
				}
				pressed = false;
				repaint();
			}
		});
	}

	public void addNotify() {
		super.addNotify();
		action.addPropertyChangeListener(this);
	}

	public void removeNotify() {
		action.removePropertyChangeListener(this);
		super.removeNotify();
	}

	public void propertyChange(PropertyChangeEvent e) {
		repaint();
	}

	public Dimension getPreferredSize() {
		Font f = getFont();
		FontMetrics fm = getFontMetrics(f == null ? new Font("Dialog", Font.PLAIN, 12) : f);
		int w = image == null ? 0 : image.getWidth(this), h = image == null ? 0 : image.getHeight(this);
		if (text != null) {
			w += fm.stringWidth(text) + (image == null ? 0 : 4);
			h = Math.max(h, fm.getHeight());
		}
		return new Dimension(w + 12, h + 8);
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		Color bg = getBackground();
		if (bg == null) {
			return;
		}
		int x = 6;
		if (image != null) {
			int h = image.getHeight(this);
			g.drawImage(image, x, (d.height - h) / 2, this);
			if (!action.isEnabled()) {
				g.setColor(new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), 160));
				g.fillRect(x, (d.height - h) / 2, image.getWidth(this), h);
			}
			x += image.getWidth(this) + 4;
		}
		if (text != null) {
			FontMetrics fm = g.getFontMetrics();
			g.setColor(action.isEnabled() ? getForeground() : Color.gray);
			g.drawString(text, x, (d.height - fm.getHeight()) / 2 + fm.getAscent());
		}
		g.setColor(bg);
		g.draw3DRect(0, 0, d.width - 1, d.height - 1, !pressed);
	}
}
