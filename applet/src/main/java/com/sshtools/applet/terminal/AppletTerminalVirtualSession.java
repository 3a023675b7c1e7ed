/*
 * Provides an AWT terminal session for the applet with copy, paste and clear edit actions, an Edit
 * menu, a scrollbar and a status bar. The constructor builds the actions, and the copy and paste
 * actions are offered only when clipboard access is allowed. A listener forwards local resizes to
 * the transport when resize strategy 2 is active and resets the emulation on disconnect. Status
 * elements are created only on the first getStatusElements call. That call also adds the listener
 * that refreshes the host, protocol and transport labels on connect and disconnect.
 * setAvailableActions enables the actions only while connected.
 */
package com.sshtools.applet.terminal;

import com.sshtools.applet.AppletAction;
import com.sshtools.applet.AppletVirtualSession;
import com.sshtools.terminal.vt.TerminalProtocolTranport;
import com.sshtools.terminal.vt.VirtualTerminal;
import com.sshtools.terminal.vt.VirtualTerminalAdapter;
import com.sshtools.terminal.vt.awt.AWTDataLights;
import com.sshtools.terminal.vt.awt.AWTScrollBar;
import com.sshtools.terminal.vt.awt.AWTStatusScreenSizeMonitor;
import com.sshtools.terminal.vt.awt.AWTVirtualTerminal;
import com.sshtools.ui.awt.ActionMenu;
import com.sshtools.virtualsession.VirtualSession;
import com.sshtools.virtualsession.VirtualSessionAdapter;
import com.sshtools.virtualsession.status.StatusElement;
import com.sshtools.virtualsession.status.awt.AWTStatusConnectionMonitor;
import com.sshtools.virtualsession.status.awt.AWTStatusLabel;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Vector;

public class AppletTerminalVirtualSession extends AWTVirtualTerminal
		implements AppletVirtualSession, ClipboardOwner {

	/**
	 * Built once in the constructor in the order copy, paste, clear; copy and paste are absent
	 * when clipboard access was refused.
	 */
	private AppletAction[] actions;
	private StatusElement[] statusElements;
	private ActionMenu[] actionMenus;
	/**
	 * copyAction and pasteAction stay null without clipboard access, so every use must check for
	 * null.
	 */
	private AppletAction copyAction;
	private AppletAction pasteAction;
	private AppletAction clearAction;
	/**
	 * Created only inside getStatusElements; they are null until that method has been called.
	 */
	private AWTStatusLabel hostnameLabel;
	private AWTStatusLabel protocolLabel;
	private AWTStatusLabel transportLabel;

	public AppletTerminalVirtualSession() throws IOException {
		addVirtualSessionListener(new VirtualTerminalAdapter() {

			// The size goes out only while a transport exists and is connected, and that transport
			// must implement TerminalProtocolTranport or the cast fails.
			public void screenResized(VirtualTerminal terminal, int w, int h, boolean remote) {
				// Resize strategy 2 tells the remote side about the new size
				if(terminal.getDisplay().getResizeStrategy() == 2 &&
						terminal.getTransport() != null && terminal.getTransport().isConnected()) {
					System.out.println("Setting screen size to " + w + "," + h);
					((TerminalProtocolTranport)terminal.getTransport()).setScreenSize(w, h);
				}
			}

			public void disconnected(VirtualSession session) {
				getEmulation().reset();
			}
		});

		Vector actionList = new Vector();
		 
		try {
			// With a security manager, checkSystemClipboardAccess throws when clipboard use is
			// denied; the catch below then skips copy and paste, leaving only clear.
			if (System.getSecurityManager() != null) {
				System.getSecurityManager()
						.checkSystemClipboardAccess();
			}
			actionList.addElement(copyAction = new CopyAction());
			actionList.addElement(pasteAction = new PasteAction());
		} catch (Throwable t) {
		}

		actionList.addElement(clearAction = new ClearAction());

		// Copies the Vector into a typed array: length 3 when both clipboard actions were added, 1
		// when only clear was.
		actions = new AppletAction[actionList.size()];
		for (int i = 0; i < actionList.size(); i++) {
			actions[i] = (AppletAction) actionList.elementAt(i);
		}

		actionMenus = new ActionMenu[] { new ActionMenu("Edit", "Edit",
				'e', 20, null) };
		
		addVirtualTerminalComponent(new AWTScrollBar(), "East", 0);
	}
	
	/**
	 * Example: host h with port -1 gives "h (description)", and port 2222 gives "h:2222
	 * (description)". It must run only after getStatusElements has created the labels, which holds
	 * because only its listener calls this.
	 */
	private void updateStatusBar() {
		if(isConnected()) {
			hostnameLabel.setText(getTransport().getProfile().getURI().getHost()
					+ (getTransport().getProfile().getURI().getPort() == -1 ? ""
							: ":" + getTransport().getProfile().getURI().getPort()) + " ("
					+ ((TerminalProtocolTranport)getTransport()).getHostDescription() + ")");
			protocolLabel.setText(((TerminalProtocolTranport)getTransport()).getProtocolDescription());
			transportLabel.setText(((TerminalProtocolTranport)getTransport()).getTransportDescription());
		}
		else {
			hostnameLabel.setText("");
			protocolLabel.setText("");
			transportLabel.setText("");
		}
	}

	public StatusElement[] getStatusElements() {
		// Built lazily and then cached, so the connect and disconnect listener is registered only
		// once.
		if (statusElements == null) {
			statusElements = new StatusElement[6];
			statusElements[0] = new AWTStatusConnectionMonitor(0, this);
			statusElements[1] = hostnameLabel = new AWTStatusLabel(0, 2.0);
			statusElements[2] = protocolLabel = new AWTStatusLabel(0, 0.3);
			statusElements[3] = transportLabel = new AWTStatusLabel(0, 0.3);
			statusElements[4] = new AWTStatusScreenSizeMonitor(0, getVirtualSessionManager());
			statusElements[5] = new AWTDataLights(0, getVirtualSessionManager());
			addVirtualSessionListener(new VirtualSessionAdapter() {
				public void connected(VirtualSession session) {
					updateStatusBar();
				}

				public void disconnected(VirtualSession session) {
					updateStatusBar();
				}				
			});
		}
		return statusElements;
	}

	public AppletAction[] getActions() {
		return actions;
	}

	public ActionMenu[] getActionMenus() {
		return actionMenus;
	}

	class CopyAction extends AppletAction {
		CopyAction() {
			super("Copy", "COPY");
			putValue("MenuName", "Edit");
			putValue("OnMenuBar", Boolean.TRUE);
			putValue("LongDescription",
					"Copy the selected text to the clipboard");
			putValue("MenuItemGroup", new Integer(0));
			putValue("MenuItemWeight", new Integer(10));
			putValue("OnToolBar", Boolean.TRUE);
			putValue("HideToolBarText", Boolean.TRUE);
			putValue("ToolBarGroup", new Integer(10));
			putValue("ToolBarWeight", new Integer(10));
			putValue("SmallImagePath", "/images/copy-16x16.png");
			putValue("ImagePath", "/images/copy-24x24.png");
		}

		/**
		 * Puts the display's current selection on the system clipboard with this session as owner;
		 * losing ownership later is ignored.
		 */
		public void actionPerformed(ActionEvent evt) {
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
					new StringSelection(getDisplay().getSelection()),
					AppletTerminalVirtualSession.this);
		}
	}

	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

	class PasteAction extends AppletAction {
		PasteAction() {
			super("Paste", "PASTE");
			putValue("MenuName", "Edit");
			putValue("OnMenuBar", Boolean.TRUE);
			putValue("LongDescription",
					"Paste text from the clipboard");
			putValue("MenuItemGroup", new Integer(0));
			putValue("MenuItemWeight", new Integer(20));
			putValue("OnToolBar", Boolean.TRUE);
			putValue("HideToolBarText", Boolean.TRUE);
			putValue("ToolBarGroup", new Integer(10));
			putValue("ToolBarWeight", new Integer(20));
			putValue("SmallImagePath", "/images/paste-16x16.png");
			putValue("ImagePath", "/images/paste-24x24.png");
		}

		public void actionPerformed(ActionEvent evt) {
			// Clipboard text is written as bytes to the emulation's keyboard output stream, as
			// though typed; getBytes uses the platform default charset.
			Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard()
					.getContents(AppletTerminalVirtualSession.this);
			// Empty or non-text clipboard contents are ignored, and any failure while reading or
			// writing is silently swallowed.
			if (t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				try {
					getEmulation().getKeyboardOutputStream().write(
							t.getTransferData(DataFlavor.stringFlavor)
									.toString().getBytes());
				} catch (Exception e) {
				}
			}
		}
	}

	class ClearAction extends AppletAction {
		ClearAction() {
			super("Clear", "CLEAR");
			putValue("MenuName", "Edit");
			putValue("LongDescription",
					"Clear all text from the current terminal");
			putValue("OnMenuBar", Boolean.TRUE);
			putValue("MenuItemGroup", new Integer(0));
			putValue("MenuItemWeight", new Integer(30));
			putValue("OnToolBar", Boolean.TRUE);
			putValue("HideToolBarText", Boolean.TRUE);
			putValue("ToolBarGroup", new Integer(10));
			putValue("ToolBarWeight", new Integer(30));
			putValue("SmallImagePath",
					"/com/sshtools/applet/terminal/images/delete16x16.png");
			putValue("ImagePath",
					"/com/sshtools/applet/terminal/images/delete24x24.png");
		}

		public void actionPerformed(ActionEvent evt) {
			// The cursor is moved home to 0,0 and the display redrawn so the cleared screen
			// appears at once.
			getEmulation().clearScreen();
			getEmulation().setCursorPosition(0, 0);
			getDisplay().redisplay();
		}
	}

	/**
	 * Describes the two colour parameters as name, type and description triples.
	 */
	public String[][] getParameterInfo() {
		return new String[][] {
				{ "terminal.background", "color",
						"default terminal background" },
				{ "terminal.foreground", "color",
						"default terminal foreground" }
		};
	}

	/**
	 * The null checks cover the clipboard actions left out without clipboard access, while
	 * clearAction is always created and needs none.
	 */
	public void setAvailableActions() {
		boolean connected = isConnected();
		if (copyAction != null)
			copyAction.setEnabled(connected);
		if (pasteAction != null)
			pasteAction.setEnabled(connected);
		clearAction.setEnabled(connected);
	}
}
