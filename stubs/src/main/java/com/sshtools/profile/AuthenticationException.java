// Replacement of an outside library (profile API).
package com.sshtools.profile;

public class AuthenticationException extends Exception {
	public AuthenticationException(String message) {
		super(message);
	}
}
