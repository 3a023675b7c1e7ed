// Replacement of an outside library (terminal): what a terminal tells beyond a session.
package com.sshtools.terminal.vt;

import com.sshtools.virtualsession.VirtualSessionListener;

public interface VirtualTerminalListener extends VirtualSessionListener {

	/** @param remote whether the size came from the remote side rather than the display */
	void screenResized(VirtualTerminal terminal, int width, int height, boolean remote);
}
