// Replacement of an outside library (profile API).
package com.sshtools.profile;

public class ProfileException extends Exception {
	public ProfileException(String message) {
		super(message);
	}
}
