// Replacement of an outside library (virtual sessions): what holds the sessions.
package com.sshtools.virtualsession;

public interface VirtualSessionManager {

	VirtualSession getSelectedVirtualSession();

	void addVirtualSessionManagerListener(VirtualSessionManagerListener listener);

	void removeVirtualSessionManagerListener(VirtualSessionManagerListener listener);
}
