/*
 * Opens an SSH channel for a terminal and exposes its streams to it, either as an interactive
 * shell or as a command run, chosen by the profile's scheme options. doCreateSession builds the
 * channel first; postCreateSession then caches its input, output and (for shells only) extended
 * input streams in the shared fields and clears the remembered size. setScreenSize compares each
 * new size with lastw/lasth so the server is asked to resize the pseudo terminal only when the
 * size actually changes.
 */
package com.sshtools.applet.ssh.terminal;

import com.sshtools.applet.ssh.AbstractSshProtocolTransportWithSession;
import com.sshtools.applet.ssh.AbstractSshSchemeOptions;
import com.sshtools.applet.ssh.SSHSchemeOptions;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.terminal.vt.TerminalProtocolTranport;
import com.sshtools.terminal.vt.VirtualTerminal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.sf.sshapi.SshClient;
import net.sf.sshapi.SshException;
import net.sf.sshapi.SshShell;
import net.sf.sshapi.SshStreamChannel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SshTerminalProtocolTransport extends AbstractSshProtocolTransportWithSession implements
		TerminalProtocolTranport {

	static final Log LOG = LogFactory.getLog(SshTerminalProtocolTransport.class);
	protected InputStream in;
	protected InputStream err;
	protected OutputStream out;

	/**
	 * Last size sent to the server, or -1 when none has been sent yet, so the first real size
	 * always produces a request.
	 */
	protected int lastw = -1;
	protected int lasth = -1;
	protected SshStreamChannel session;

	@Override
	public void postCreateClient()
			throws SshException {
		updateInfo();
	}

	@Override
	public SshStreamChannel doCreateSession(ResourceProfile profile,
			SshClient client) throws SshException {

		AbstractSshSchemeOptions options = (AbstractSshSchemeOptions) profile
				.getSchemeOptions(SSHSchemeOptions.class);
		// 1 = start a shell, 2 = execute commands
		if (options.getOnceAuthenticatedCommand() == 1) {
			if (options.isRequiresPseudoTerminal()) {
				// Terminal type and starting size come from the emulation of the virtual session,
				// which must be a VirtualTerminal or the cast fails.
				final VirtualTerminal terminal = (VirtualTerminal) virtualSession;
				return ssh.createShell(terminal.getEmulation()
						.getTerminalType(), terminal.getEmulation()
						.getWidth(), terminal.getEmulation().getHeight(), 0, 0, null);
			} else {
				// A null terminal type with zero sizes opens the shell without a pseudo terminal.
				return ssh.createShell(null, 0, 0, 0, 0, null);
			}
		} else if (options.getOnceAuthenticatedCommand() == 2) {
			System.out.println("Executing commands " + options.getCommandsToExecute());
			return ssh
					.createCommand(options.getCommandsToExecute());
		} else {
			// Any other value, such as 0, aborts session creation with an error.
			throw new SshException("Must create a session.");
		}
	}

	@Override
	public void postCreateSession() throws SshException {
		// Get the streams
		try {
			SshStreamChannel session = getSession();
			in = session.getInputStream();
			out = session.getOutputStream();
			// Only shells provide the extended stream; after a command session err keeps its
			// earlier value, which is null on a new transport.
			if (session instanceof SshShell) {
				err = ((SshShell) session).getExtendedInputStream();
			}
			// Reset so the first setScreenSize on a new session always sends its size, even if it
			// matches the previous session's.
			lastw = -1;
			lasth = -1;
		} catch (IOException sshioe) {
			throw new SshException(SshException.IO_ERROR,
					"Failed to access session streams.", sshioe);
		}
	}

	public int getDefaultEOL() {
		return 2;
	}

	public void setScreenSize(int w, int h) {
		SshStreamChannel session = getSession();
		if (session != null) {
			if (session instanceof SshShell) {
				try {
					if (session.isOpen()) {
						if (((SSHSchemeOptions) getProfile()
								.getSchemeOptions(SSHSchemeOptions.class))
								.isRequiresPseudoTerminal()) {
							// Example: after 80x24 is sent, another 80x24 call sends nothing,
							// while 100x24 sends a change and records 100 and 24.
							if (w != lastw || h != lasth) {
								try {
									((SshShell) session)
											.requestPseudoTerminalChange(
													w, h, 0, 0);
									lastw = w;
									lasth = h;
								} catch(UnsupportedOperationException uoe) {
									LOG.warn("SSH provider does not support changing of pseudo terminal size");
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public InputStream getInputStream() {
		return in;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	public InputStream getErrorInputStream() {
		return err;
	}

	@Override
	protected void preDisconnect() throws SshException, IOException {
	}

	protected void updateInfo() {
	}
}
