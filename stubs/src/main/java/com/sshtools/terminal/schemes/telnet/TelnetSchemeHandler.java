// Replacement of an outside library (terminal): the telnet scheme.
package com.sshtools.terminal.schemes.telnet;

import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.SchemeHandler;
import com.sshtools.profile.SchemeOptions;

public class TelnetSchemeHandler extends SchemeHandler {

	public static class TelnetSchemeOptions implements SchemeOptions {
	}

	public TelnetSchemeHandler() {
		super("telnet", "Telnet");
	}

	public SchemeOptions createSchemeOptions() {
		return new TelnetSchemeOptions();
	}

	public ProfileTransport createProfileTransport(ResourceProfile profile) {
		return new TelnetProtocolTransport();
	}
}
