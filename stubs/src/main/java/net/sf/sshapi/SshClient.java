// Replacement of an outside library (SSH API): a password-authenticated SSH connection, carried by JSch.
package net.sf.sshapi;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.Session;

import java.io.IOException;

public class SshClient {

	private String username;
	private String host;
	private int port;
	private ProxyHTTP proxy;
	private Session session;

	/** An HTTP CONNECT proxy; call before connecting. */
	public void setProxy(String host, int port) {
		proxy = new ProxyHTTP(host, port);
	}

	/** Only records where to go: JSch connects and authenticates in one step. */
	public void connect(String username, String host, int port) {
		this.username = username;
		this.host = host;
		this.port = port;
	}

	public void authenticate(String password) throws SshException {
		try {
			session = new JSch().getSession(username, host, port);
			session.setPassword(password);
			// No known_hosts file and no host key prompt: every host key is accepted.
			session.setConfig("StrictHostKeyChecking", "no");
			session.setConfig("PreferredAuthentications", "password,keyboard-interactive");
			if (proxy != null) {
				session.setProxy(proxy);
			}
			session.connect();
		} catch (JSchException e) {
			throw String.valueOf(e.getMessage()).startsWith("Auth ")
					? new SshException(SshException.AUTHENTICATION_FAILED, "Authentication failed.", e)
					: new SshException(SshException.IO_ERROR, e.getMessage(), e);
		}
	}

	public boolean isConnected() {
		return session != null && session.isConnected();
	}

	public String getRemoteIdentification() {
		return session == null ? null : session.getServerVersion();
	}

	public void disconnect() {
		if (session != null) {
			session.disconnect();
		}
	}

	/** @param termType the pseudo terminal's type, or null for none */
	public SshShell createShell(String termType, int cols, int rows, int pixW, int pixH, byte[] modes)
			throws SshException {
		ChannelShell shell = (ChannelShell) open("shell");
		if (termType == null) {
			shell.setPty(false);
		} else {
			shell.setPtyType(termType, cols, rows, pixW, pixH);
			if (modes != null) {
				shell.setTerminalMode(modes);
			}
		}
		try {
			return new SshShell(shell);
		} catch (IOException e) {
			throw new SshException(SshException.IO_ERROR, e.getMessage(), e);
		}
	}

	/** Standard error is merged into the command's input stream. */
	public SshStreamChannel createCommand(String command) throws SshException {
		ChannelExec exec = (ChannelExec) open("exec");
		exec.setCommand(command);
		try {
			return new SshStreamChannel(exec, true);
		} catch (IOException e) {
			throw new SshException(SshException.IO_ERROR, e.getMessage(), e);
		}
	}

	private Channel open(String type) throws SshException {
		try {
			return session.openChannel(type);
		} catch (JSchException e) {
			throw new SshException(SshException.IO_ERROR, e.getMessage(), e);
		}
	}
}
