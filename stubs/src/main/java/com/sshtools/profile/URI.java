// Replacement of an outside library (profile API): a URI that a profile connects to.
package com.sshtools.profile;

/**
 * A parsed URI such as <code>ssh://user:password@host:22/path</code>.
 */
public class URI {

	public static class MalformedURIException extends Exception {
		public MalformedURIException(String message) {
			super(message);
		}
	}

	private final java.net.URI uri;

	public URI(String uri) throws MalformedURIException {
		try {
			this.uri = new java.net.URI(uri);
		} catch (java.net.URISyntaxException e) {
			throw new MalformedURIException(e.getMessage());
		}
		if (this.uri.getScheme() == null || this.uri.getHost() == null) {
			throw new MalformedURIException("Expected <scheme>://<host> in " + uri);
		}
	}

	public String getScheme() {
		return uri.getScheme();
	}

	public String getHost() {
		return uri.getHost();
	}

	/** @return the port, or -1 when the URI has none */
	public int getPort() {
		return uri.getPort();
	}

	/** @return <code>user</code> or <code>user:password</code>, or null */
	public String getUserinfo() {
		return uri.getUserInfo();
	}

	public String toString() {
		return uri.toString();
	}
}
