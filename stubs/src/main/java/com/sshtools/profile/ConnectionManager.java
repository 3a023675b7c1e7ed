// Replacement of an outside library (profile API): the registry of scheme handlers.
package com.sshtools.profile;

import java.util.Hashtable;

public class ConnectionManager {

	private static final ConnectionManager INSTANCE = new ConnectionManager();

	private final Hashtable handlers = new Hashtable();

	public static ConnectionManager getInstance() {
		return INSTANCE;
	}

	public void registerSchemeHandler(SchemeHandler handler) {
		handlers.put(handler.getName().toLowerCase(), handler);
	}

	/** @return the handler for the scheme, or null when none is registered */
	public SchemeHandler getSchemeHandler(String scheme) {
		return (SchemeHandler) handlers.get(scheme.toLowerCase());
	}
}
