// Replacement of an outside library (terminal): a terminal's telnet connection, carried by Apache Commons Net.
package com.sshtools.terminal.schemes.telnet;

import com.sshtools.profile.ResourceProfile;
import com.sshtools.terminal.vt.TerminalEmulation;
import com.sshtools.terminal.vt.TerminalProtocolTranport;
import com.sshtools.terminal.vt.VirtualTerminal;
import com.sshtools.virtualsession.VirtualSession;
import com.sshtools.virtualsession.VirtualSessionManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.telnet.EchoOptionHandler;
import org.apache.commons.net.telnet.InvalidTelnetOptionException;
import org.apache.commons.net.telnet.SuppressGAOptionHandler;
import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TelnetOption;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;
import org.apache.commons.net.telnet.WindowSizeOptionHandler;

public class TelnetProtocolTransport implements TerminalProtocolTranport {

	private final TelnetClient telnet = new TelnetClient();
	private VirtualTerminal terminal;
	private ResourceProfile profile;
	private String address;

	public void init(VirtualSession session) {
		terminal = (VirtualTerminal) session;
	}

	public void connect(ResourceProfile profile, VirtualSessionManager manager) throws IOException {
		TerminalEmulation emulation = terminal.getEmulation();
		try {
			// We offer our terminal type and size, and let the server echo and drop go-aheads.
			telnet.addOptionHandler(new TerminalTypeOptionHandler(emulation.getTerminalType(), true, false, true, false));
			telnet.addOptionHandler(new WindowSizeOptionHandler(emulation.getWidth(), emulation.getHeight(), true, false,
					true, false));
			telnet.addOptionHandler(new EchoOptionHandler(false, false, false, true));
			telnet.addOptionHandler(new SuppressGAOptionHandler(true, true, true, true));
		} catch (InvalidTelnetOptionException e) {
			throw new IOException(e);
		}
		int port = profile.getURI().getPort();
		telnet.connect(profile.getURI().getHost(), port == -1 ? 23 : port);
		address = telnet.getRemoteAddress().getHostAddress();
		this.profile = profile;
	}

	public InputStream getInputStream() {
		return telnet.getInputStream();
	}

	public InputStream getErrorInputStream() {
		return null;
	}

	public OutputStream getOutputStream() {
		return telnet.getOutputStream();
	}

	public void setScreenSize(int width, int height) {
		if (telnet.getLocalOptionState(TelnetOption.WINDOW_SIZE)) {
			try {
				telnet.sendSubnegotiation(new int[] { TelnetOption.WINDOW_SIZE, width >> 8, width & 0xff,
						height >> 8, height & 0xff });
			} catch (IOException e) {
				// A broken connection shows in the input stream.
			}
		}
	}

	public int getDefaultEOL() {
		return EOL_CR_LF;
	}

	public boolean isConnected() {
		return telnet.isConnected();
	}

	public void disconnect() {
		try {
			telnet.disconnect();
		} catch (IOException e) {
		}
	}

	public ResourceProfile getProfile() {
		return profile;
	}

	public String getHostDescription() {
		return address;
	}

	public String getProtocolDescription() {
		return "Telnet";
	}

	public String getTransportDescription() {
		return "Direct";
	}
}
