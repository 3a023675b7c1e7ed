// Replacement of an outside library (profile API): options a scheme keeps in a profile.
package com.sshtools.profile;

public interface SchemeOptions {
}
