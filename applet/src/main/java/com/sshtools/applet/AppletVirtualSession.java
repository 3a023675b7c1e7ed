package com.sshtools.applet;

import com.sshtools.ui.awt.ActionMenu;
import com.sshtools.virtualsession.VirtualSession;
import com.sshtools.virtualsession.status.StatusElement;

/**
 * A session that the applet shows, with the actions, menus and status elements it adds.
 */
public interface AppletVirtualSession extends VirtualSession {

	/**
	 * May return null, as may the two getters below; the manager then treats it as empty.
	 */
	AppletAction[] getActions();

	ActionMenu[] getActionMenus();

	StatusElement[] getStatusElements();

	/** Enables the session's actions as its state allows. */
	void setAvailableActions();
}
