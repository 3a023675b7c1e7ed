/*
 * Registers the "ssh" scheme, giving profiles SSHSchemeOptions for their settings and an
 * SshTerminalProtocolTransport to connect with.
 */
package com.sshtools.applet.ssh.terminal;

import com.sshtools.applet.ssh.SSHSchemeOptions;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.SchemeHandler;
import com.sshtools.profile.SchemeOptions;

import java.io.IOException;

public class SshSchemeHandler extends SchemeHandler {

	public SshSchemeHandler() {
		super("ssh", "SSH Maverick");
	}

	@Override
	public SchemeOptions createSchemeOptions() {
		return new SSHSchemeOptions();
	}

	@Override
	public ProfileTransport createProfileTransport(ResourceProfile profile)
			throws ProfileException, IOException, AuthenticationException {
		// The profile is not consulted; every call returns a new transport instance.
		return new SshTerminalProtocolTransport();
	}
}
