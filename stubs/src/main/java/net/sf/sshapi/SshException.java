// Replacement of an outside library (SSH API): an SSH failure with a reason code.
package net.sf.sshapi;

import java.io.IOException;

public class SshException extends IOException {

	public static final int IO_ERROR = 1;
	public static final int AUTHENTICATION_FAILED = 2;

	private final int code;

	public SshException(String message) {
		this(IO_ERROR, message, null);
	}

	public SshException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
