// Replacement of an outside library (virtual sessions): the connection behind a session.
package com.sshtools.virtualsession;

import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.ResourceProfile;

import java.io.IOException;

public interface VirtualSessionTransport extends ProfileTransport {

	void init(VirtualSession session);

	void connect(ResourceProfile profile, VirtualSessionManager manager)
			throws ProfileException, IOException, AuthenticationException;

	boolean isConnected();

	void disconnect();

	ResourceProfile getProfile();
}
