// Replacement of an outside library (AWT UI): tool tips in a small window.
package com.sshtools.ui.awt.tooltips;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Timer;
import java.util.TimerTask;

public class ToolTipManager {

	private static final ToolTipManager INSTANCE = new ToolTipManager();

	private final Timer timer = new Timer(true);
	private boolean enabled = true;
	private Color foreground = Color.black, background = new Color(0xFE, 0xFF, 0xC6);
	private Frame sharedFrame;
	// Both are only touched on the event thread.
	private TimerTask task;
	private Window tip;

	public static ToolTipManager getInstance() {
		return INSTANCE;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setToolTipForeground(Color c) {
		foreground = c;
	}

	public void setToolTipBackground(Color c) {
		background = c;
	}

	/** The owner of the tip window; when null, the Frame holding the component. */
	public void setSharedFrame(Frame frame) {
		sharedFrame = frame;
	}

	/** Shows the text while the pointer rests on the component. */
	public void register(final Component c, final String text) {
		MouseAdapter m = new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				arm(c, text, e);
			}

			public void mouseMoved(MouseEvent e) {
				arm(c, text, e);
			}

			public void mouseExited(MouseEvent e) {
				hide();
			}

			public void mousePressed(MouseEvent e) {
				hide();
			}
		};
		c.addMouseListener(m);
		c.addMouseMotionListener(m);
	}

	private void arm(final Component c, final String text, MouseEvent e) {
		hide();
		if (enabled && text != null) {
			final Point p = e.getLocationOnScreen();
			task = new TimerTask() {
				public void run() {
					TimerTask t = this;
					EventQueue.invokeLater(() -> show(t, c, text, p));
				}
			};
			timer.schedule(task, 700);
		}
	}

	private void show(TimerTask t, Component c, String text, Point p) {
		if (t != task || !c.isShowing()) {
			return;
		}
		Component f = sharedFrame != null ? sharedFrame : c;
		while (f != null && !(f instanceof Frame)) {
			f = f.getParent();
		}
		// The window's background shows as a one pixel border.
		tip = new Window((Frame) f) {
			public Insets getInsets() {
				return new Insets(1, 1, 1, 1);
			}
		};
		tip.setBackground(foreground);
		Label l = new Label(text);
		l.setForeground(foreground);
		l.setBackground(background);
		tip.add(l);
		tip.pack();
		tip.setLocation(p.x, p.y + 20);
		tip.setVisible(true);
	}

	private void hide() {
		if (task != null) {
			task.cancel();
		}
		task = null;
		if (tip != null) {
			tip.dispose();
		}
		tip = null;
	}
}
