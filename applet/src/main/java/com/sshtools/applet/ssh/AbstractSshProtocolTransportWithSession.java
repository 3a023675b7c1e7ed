package com.sshtools.applet.ssh;

import com.sshtools.applet.AppletVirtualSessionManager;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.URI;
import com.sshtools.ui.awt.OptionDialog;
import com.sshtools.virtualsession.VirtualSession;
import com.sshtools.virtualsession.VirtualSessionManager;
import com.sshtools.virtualsession.VirtualSessionTransport;

import java.awt.Component;
import java.awt.Label;
import java.io.IOException;

import net.sf.sshapi.SshClient;
import net.sf.sshapi.SshException;
import net.sf.sshapi.SshStreamChannel;

/**
 * Connects and authenticates an SSH client for a profile, then opens the one channel that the
 * subclass creates.
 */
public abstract class AbstractSshProtocolTransportWithSession implements VirtualSessionTransport {

	protected VirtualSession virtualSession;
	protected SshClient ssh;
	private ResourceProfile profile;
	private SshStreamChannel session;
	private String proxy;

	public void init(VirtualSession virtualSession) {
		this.virtualSession = virtualSession;
	}

	public void connect(ResourceProfile profile, VirtualSessionManager manager)
			throws IOException, AuthenticationException {
		// Set before any prompt, because prompt reads the host from the profile for its label.
		this.profile = profile;
		URI uri = profile.getURI();
		String user = uri.getUserinfo();
		String password = null;
		// Splits at the first colon only, so user info "u:p:q" gives user "u" and password "p:q";
		// a trailing colon gives an empty password and no password prompt.
		if (user != null && user.indexOf(':') != -1) {
			password = user.substring(user.indexOf(':') + 1);
			user = user.substring(0, user.indexOf(':'));
		}
		if (user == null) {
			// The manager must be both a Component and an AppletVirtualSessionManager, or these
			// casts throw ClassCastException; cancelling a prompt throws AuthenticationException
			// before any client exists.
			user = prompt((Component) manager, "User", '\0');
		}
		if (password == null) {
			password = prompt((Component) manager, "Password for " + user, '*');
		}
		ssh = new SshClient();
		String proxyURL = ((AppletVirtualSessionManager) manager).getProxyURL();
		if (proxyURL != null) {
			try {
				URI p = new URI(proxyURL);
				// A proxy URL without a port uses 80, so host "p" alone becomes "p:80".
				int port = p.getPort() == -1 ? 80 : p.getPort();
				ssh.setProxy(p.getHost(), port);
				proxy = p.getHost() + ":" + port;
			} catch (URI.MalformedURIException e) {
				throw new IOException("Bad proxy URL " + proxyURL + ". " + e.getMessage());
			}
		}
		// A profile URI without a port connects to 22.
		ssh.connect(user, uri.getHost(), uri.getPort() == -1 ? 22 : uri.getPort());
		// Runs once connected but before authentication, then the channel is created only after
		// authentication succeeds.
		postCreateClient();
		ssh.authenticate(password);
		session = doCreateSession(profile, ssh);
		session.open();
		postCreateSession();
	}

	private String prompt(Component parent, String label, char echo) throws AuthenticationException {
		String text = OptionDialog.promptForText(parent, "Authentication", "", new Label(
				"Connecting to " + profile.getURI().getHost()), echo, label + ":", 20, "North");
		if (text == null) {
			throw new AuthenticationException("Authentication cancelled.");
		}
		return text;
	}

	public ResourceProfile getProfile() {
		return profile;
	}

	public SshStreamChannel getSession() {
		return session;
	}

	public boolean isConnected() {
		return ssh != null && ssh.isConnected();
	}

	public void disconnect() {
		// A failing preDisconnect is only printed, so the channel and client are still closed.
		try {
			preDisconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (session != null) {
			session.close();
		}
		ssh.disconnect();
	}

	/** @return the server's software, from its identification string */
	public String getHostDescription() {
		String id = ssh.getRemoteIdentification();
		// For "SSH-2.0-Server_1.0" the search from index 4 skips the first dash and finds index 7,
		// giving "Server_1.0"; with no later dash the whole string comes back.
		return id.substring(id.indexOf('-', 4) + 1);
	}

	/** @return e.g. "SSH 2.0", the protocol version in the server's identification string */
	public String getProtocolDescription() {
		String id = ssh.getRemoteIdentification();
		// The same string gives "SSH 2.0", from indexes 4 to 7.
		return "SSH " + id.substring(4, id.indexOf('-', 4));
	}

	public String getTransportDescription() {
		return proxy == null ? "Direct" : "HTTP proxy " + proxy;
	}

	protected abstract void postCreateClient() throws SshException;

	protected abstract SshStreamChannel doCreateSession(ResourceProfile profile, SshClient client)
			throws SshException;

	protected abstract void postCreateSession() throws SshException;

	protected abstract void preDisconnect() throws SshException, IOException;
}
