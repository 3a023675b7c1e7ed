// Replacement of an outside library (terminal): a terminal listener with empty bodies.
package com.sshtools.terminal.vt;

import com.sshtools.virtualsession.VirtualSessionAdapter;

public class VirtualTerminalAdapter extends VirtualSessionAdapter implements VirtualTerminalListener {

	public void screenResized(VirtualTerminal terminal, int width, int height, boolean remote) {
	}
}
