package com.sshtools.applet;

import javax.swing.AbstractAction;

/**
 * An action of the applet or of a session, found by its id. Only its values and enabled state are
 * used; the AWT menu bar and tool bar read them.
 */
public abstract class AppletAction extends AbstractAction {

	/**
	 * Key for doAction lookups, compared with equals, so it must not be null.
	 */
	private final String id;

	public AppletAction(String name, String id) {
		super(name);
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
