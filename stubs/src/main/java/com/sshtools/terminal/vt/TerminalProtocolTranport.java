// Replacement of an outside library (terminal): a transport that carries a terminal's streams.
package com.sshtools.terminal.vt;

import com.sshtools.virtualsession.VirtualSessionTransport;

import java.io.InputStream;
import java.io.OutputStream;

public interface TerminalProtocolTranport extends VirtualSessionTransport {

	/** What {@link #getDefaultEOL()} returns for the Enter key to send CR, LF or CR LF. */
	int EOL_CR = 1;
	int EOL_LF = 2;
	int EOL_CR_LF = 3;

	InputStream getInputStream();

	/** @return a second stream of output for the terminal, or null */
	InputStream getErrorInputStream();

	OutputStream getOutputStream();

	/** Tells the remote side the terminal's size in characters. */
	void setScreenSize(int width, int height);

	int getDefaultEOL();

	String getHostDescription();

	String getProtocolDescription();

	String getTransportDescription();
}
