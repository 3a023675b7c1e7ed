// Replacement of an outside library (virtual sessions): a status element that shows whether a session is connected.
package com.sshtools.virtualsession.status.awt;

import com.sshtools.virtualsession.VirtualSession;
import com.sshtools.virtualsession.VirtualSessionAdapter;

public class AWTStatusConnectionMonitor extends AWTStatusLabel {

	public AWTStatusConnectionMonitor(int alignment, VirtualSession session) {
		super(alignment, 0);
		showState(session);
		session.addVirtualSessionListener(new VirtualSessionAdapter() {
			public void connected(VirtualSession s) {
				showState(s);
			}

			public void disconnected(VirtualSession s) {
				showState(s);
			}
		});
	}

	private void showState(VirtualSession s) {
		setText(s.isConnected() ? "Connected" : "Disconnected");
	}
}
