// Replacement of an outside library (profile API): creates the options and transport of a scheme.
package com.sshtools.profile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class SchemeHandler {

	private final String name;

	/** The description is for display only and is not kept. */
	public SchemeHandler(String name, String description) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public abstract SchemeOptions createSchemeOptions();

	public abstract ProfileTransport createProfileTransport(ResourceProfile profile)
			throws ProfileException, IOException, AuthenticationException;

	public List createMultipleSchemeOptions() {
		List l = new ArrayList();
		l.add(createSchemeOptions());
		return l;
	}
}
