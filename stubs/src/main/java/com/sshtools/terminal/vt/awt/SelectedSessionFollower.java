// Replacement of an outside library (terminal): keeps a listener on the session that a manager has selected.
package com.sshtools.terminal.vt.awt;

import com.sshtools.virtualsession.VirtualSession;
import com.sshtools.virtualsession.VirtualSessionListener;
import com.sshtools.virtualsession.VirtualSessionManager;
import com.sshtools.virtualsession.VirtualSessionManagerListener;

class SelectedSessionFollower implements VirtualSessionManagerListener {

	private final VirtualSessionManager manager;
	private final VirtualSessionListener listener;
	private final Runnable changed;
	private VirtualSession session;

	/** @param changed run after each event, with the listener on the selected session */
	SelectedSessionFollower(VirtualSessionManager manager, VirtualSessionListener listener, Runnable changed) {
		this.manager = manager;
		this.listener = listener;
		this.changed = changed;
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
		changed.run();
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
