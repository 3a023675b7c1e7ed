// Replacement of an outside library (virtual sessions): what a session manager tells.
package com.sshtools.virtualsession;

public interface VirtualSessionManagerListener {

	void virtualSessionSelected(VirtualSession session);

	void virtualSessionDeselected(VirtualSession session);

	void virtualSessionChanged(VirtualSession session);

	void virtualSessionAdded(VirtualSession session);

	void virtualSessionRemoved(VirtualSession session);
}
