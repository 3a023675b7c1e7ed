// Replacement of an outside library (terminal): two status lights that flash when the selected session sends or receives.
package com.sshtools.terminal.vt.awt;

import com.sshtools.virtualsession.VirtualSession;
import com.sshtools.virtualsession.VirtualSessionAdapter;
import com.sshtools.virtualsession.VirtualSessionManager;
import com.sshtools.virtualsession.VirtualSessionManagerListener;
import com.sshtools.virtualsession.status.StatusElement;
import com.sshtools.virtualsession.ui.commonawt.CommonAWTVirtualSessionComponent;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Timer;
import java.util.TimerTask;

public class AWTDataLights extends Canvas
		implements StatusElement, CommonAWTVirtualSessionComponent, VirtualSessionManagerListener {

	private static final Timer TIMER = new Timer(true);
	private final VirtualSessionManager manager;
	private VirtualSession session;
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
		this.manager = manager;
		manager.addVirtualSessionManagerListener(this);
		follow();
	}

	// The events' sessions may be stale while tabs are removed, so the selection is read again,
	// outside this lock: the manager holds its own while it fires
	private void follow() {
		VirtualSession s = manager.getSelectedVirtualSession();
		synchronized (this) {
			if (s != session) {
				if (session != null) {
					session.removeVirtualSessionListener(listener);
				}
				session = s;
				if (s != null) {
					s.addVirtualSessionListener(listener);
				}
			}
		}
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

	public void virtualSessionSelected(VirtualSession session) {
		follow();
	}

	public void virtualSessionDeselected(VirtualSession session) {
		follow();
	}

	public void virtualSessionChanged(VirtualSession session) {
		follow();
	}

	public void virtualSessionAdded(VirtualSession session) {
		follow();
	}

	public void virtualSessionRemoved(VirtualSession session) {
		follow();
	}
}
