// Replacement of an outside library (profile API): what connects a profile.
package com.sshtools.profile;

public interface ProfileTransport {
}
