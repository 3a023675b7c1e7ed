// Replacement of an outside library (terminal): a status element that shows the selected terminal's size.
package com.sshtools.terminal.vt.awt;

import com.sshtools.terminal.vt.VirtualTerminal;
import com.sshtools.terminal.vt.VirtualTerminalAdapter;
import com.sshtools.virtualsession.VirtualSession;
import com.sshtools.virtualsession.VirtualSessionManager;
import com.sshtools.virtualsession.VirtualSessionManagerListener;
import com.sshtools.virtualsession.status.awt.AWTStatusLabel;

public class AWTStatusScreenSizeMonitor extends AWTStatusLabel implements VirtualSessionManagerListener {

	private final VirtualSessionManager manager;
	private VirtualTerminal terminal;
	private final VirtualTerminalAdapter listener = new VirtualTerminalAdapter() {
		public void screenResized(VirtualTerminal t, int width, int height, boolean remote) {
			follow();
		}
	};

	public AWTStatusScreenSizeMonitor(int alignment, VirtualSessionManager manager) {
		super(alignment, 0);
		this.manager = manager;
		manager.addVirtualSessionManagerListener(this);
		follow();
	}

	// The events' sessions may be stale while tabs are removed, so the selection is read again,
	// outside this lock: the manager holds its own while it fires
	private void follow() {
		VirtualSession s = manager.getSelectedVirtualSession();
		synchronized (this) {
			if (s != terminal) {
				if (terminal != null) {
					terminal.removeVirtualSessionListener(listener);
				}
				terminal = s instanceof VirtualTerminal ? (VirtualTerminal) s : null;
				if (terminal != null) {
					terminal.addVirtualSessionListener(listener);
				}
			}
		}
		setText(s instanceof VirtualTerminal ? ((VirtualTerminal) s).getEmulation().getWidth() + "x"
				+ ((VirtualTerminal) s).getEmulation().getHeight() : "");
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
