// Replacement of an outside library (terminal): two status lights that flash when the selected session sends or receives.
package com.sshtools.terminal.vt.awt;

import com.sshtools.virtualsession.VirtualSession;
import com.sshtools.virtualsession.VirtualSessionAdapter;
import com.sshtools.virtualsession.VirtualSessionManager;
import com.sshtools.virtualsession.status.StatusElement;
import com.sshtools.virtualsession.ui.commonawt.CommonAWTVirtualSessionComponent;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Timer;
import java.util.TimerTask;

public class AWTDataLights extends Canvas implements StatusElement, CommonAWTVirtualSessionComponent {

	private static final Timer TIMER = new Timer(true);
	// When each light, send and receive, was last lit
	private final long[] lit = new long[2];
	private final VirtualSessionAdapter listener = new VirtualSessionAdapter() {
		public void dataSent(VirtualSession s, byte[] data, int len) {
			flash(0);
		}

		public void dataReceived(VirtualSession s, byte[] data, int len) {
			flash(1);
		}
	};

	public AWTDataLights(int alignment, VirtualSessionManager manager) {
		new SelectedSessionFollower(manager, listener, this::repaint);
	}

	private void flash(int light) {
		lit[light] = System.currentTimeMillis();
		repaint();
		TIMER.schedule(new TimerTask() {
			public void run() {
				repaint();
			}
		}, 160);
	}

	public void paint(Graphics g) {
		long now = System.currentTimeMillis();
		for (int i = 0; i < 2; i++) {
			g.setColor(now - lit[i] < 150 ? Color.green : Color.darkGray);
			g.fillOval(3 + i * 12, (getHeight() - 8) / 2, 8, 8);
		}
	}

	public Dimension getPreferredSize() {
		return new Dimension(26, 12);
	}

	public double getWeight() {
		return 0;
	}

	public Component getComponent() {
		return this;
	}
}
