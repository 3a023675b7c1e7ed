// Replacement of an outside library (SSH API): an SSH failure.
package net.sf.sshapi;

import java.io.IOException;

public class SshException extends IOException {

	public static final int IO_ERROR = 1;
	public static final int AUTHENTICATION_FAILED = 2;

	public SshException(String message) {
		super(message);
	}

	/** @param code IO_ERROR or AUTHENTICATION_FAILED; nothing here reads it back */
	public SshException(int code, String message, Throwable cause) {
		super(message, cause);
	}
}
