// Replacement of an outside library (virtual sessions): a session that a transport connects.
package com.sshtools.virtualsession;

import com.sshtools.profile.ResourceProfile;

public interface VirtualSession {

	void init(VirtualSessionManager manager);

	VirtualSessionManager getVirtualSessionManager();

	/** Starts using a transport that is already connected. */
	void connect(VirtualSessionTransport transport);

	/**
	 * @param disconnectTransport whether the transport is disconnected too
	 * @param cause why, or null
	 */
	void disconnect(boolean disconnectTransport, Throwable cause);

	boolean isConnected();

	void reset();

	void setVirtualSessionProperties(ResourceProfile profile);

	String getSessionTitle();

	VirtualSessionTransport getTransport();

	void addVirtualSessionListener(VirtualSessionListener listener);

	void removeVirtualSessionListener(VirtualSessionListener listener);
}
