// Replacement of an outside library (terminal): a session shown in a terminal.
package com.sshtools.terminal.vt;

import com.sshtools.virtualsession.VirtualSession;

public interface VirtualTerminal extends VirtualSession {

	TerminalEmulation getEmulation();

	TerminalDisplay getDisplay();
}
