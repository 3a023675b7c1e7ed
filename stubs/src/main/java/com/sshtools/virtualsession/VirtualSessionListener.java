// Replacement of an outside library (virtual sessions): what a session tells of itself.
package com.sshtools.virtualsession;

public interface VirtualSessionListener {

	void titleChanged(VirtualSession session, String title);

	void connected(VirtualSession session);

	void disconnected(VirtualSession session, Throwable exception);

	void dataSent(VirtualSession session, byte[] data, int len);

	void dataReceived(VirtualSession session, byte[] data, int len);
}
