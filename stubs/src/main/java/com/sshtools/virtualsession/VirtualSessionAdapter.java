// Replacement of an outside library (virtual sessions): a listener with empty bodies.
package com.sshtools.virtualsession;

public class VirtualSessionAdapter implements VirtualSessionListener {

	public void titleChanged(VirtualSession session, String title) {
	}

	public void connected(VirtualSession session) {
	}

	public void disconnected(VirtualSession session, Throwable exception) {
		disconnected(session);
	}

	public void disconnected(VirtualSession session) {
	}

	public void dataSent(VirtualSession session, byte[] data, int len) {
	}

	public void dataReceived(VirtualSession session, byte[] data, int len) {
	}
}
