// Replacement of an outside library (terminal): a status element that shows the selected terminal's size.
package com.sshtools.terminal.vt.awt;

import com.sshtools.terminal.vt.VirtualTerminal;
import com.sshtools.terminal.vt.VirtualTerminalAdapter;
import com.sshtools.virtualsession.VirtualSession;
import com.sshtools.virtualsession.VirtualSessionManager;
import com.sshtools.virtualsession.status.awt.AWTStatusLabel;

public class AWTStatusScreenSizeMonitor extends AWTStatusLabel {

	private final VirtualSessionManager manager;

	public AWTStatusScreenSizeMonitor(int alignment, VirtualSessionManager manager) {
		super(alignment, 0);
		this.manager = manager;
		new SelectedSessionFollower(manager, new VirtualTerminalAdapter() {
			public void screenResized(VirtualTerminal t, int width, int height, boolean remote) {
				showSize();
			}
		}, this::showSize);
	}

	private void showSize() {
		VirtualSession s = manager.getSelectedVirtualSession();
		setText(s instanceof VirtualTerminal ? ((VirtualTerminal) s).getEmulation().getWidth() + "x"
				+ ((VirtualTerminal) s).getEmulation().getHeight() : "");
	}
}
