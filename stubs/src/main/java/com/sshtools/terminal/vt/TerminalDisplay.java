// Replacement of an outside library (terminal): what shows a terminal's emulation.
package com.sshtools.terminal.vt;

public interface TerminalDisplay {

	/** The remote side is told the new size when the display is resized. */
	int RESIZE_SCREEN = 2;

	int getResizeStrategy();

	/** @return the text marked with the mouse, or null when none */
	String getSelection();

	void redisplay();
}
