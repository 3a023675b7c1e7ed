package com.sshtools.applet.terminal;

import static com.sshtools.applet.AppletTesting.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sshtools.applet.AppletAction;
import com.sshtools.applet.AppletVirtualSessionManager;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AppletTerminalVirtualSessionTest {

	private AppletVirtualSessionManager applet;

	@AfterEach
	void close() {
		stop(applet);
	}

	@Test
	void copyPasteAndClearWorkWhileConnected() throws Exception {
		applet = start("connection.uri=ssh://alice:secret@127.0.0.1:" + sshPort(), "connection.connectOnStart=true");
		AppletTerminalVirtualSession t = (AppletTerminalVirtualSession) applet.getSelectedVirtualSession();
		waitFor("connected", t::isConnected);
		AppletAction[] a = t.getActions();
		assertEquals("COPY PASTE CLEAR", a[0].getId() + " " + a[1].getId() + " " + a[2].getId());
		waitFor("the actions enabled", () -> a[0].isEnabled() && a[1].isEnabled() && a[2].isEnabled());

		type(t, "echo mar''ked\n");
		waitFor("the output", () -> screen(t).contains("marked"));
		Component display = (Component) t.getDisplay();
		display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, 1, false));
		display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_DRAGGED, 0, 0, display.getWidth() - 1,
				display.getHeight() - 1, 0, false));
		a[0].actionPerformed(null);
		assertTrue(Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor).toString()
				.contains("marked"));

		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("echo pas''ted\n"), null);
		a[1].actionPerformed(null);
		waitFor("the pasted command's output", () -> screen(t).contains("pasted"));

		a[2].actionPerformed(null);
		assertEquals("", screen(t).trim());
		assertEquals(0, t.getEmulation().getCursorX() + t.getEmulation().getCursorY());

		t.disconnect(true, null);
		waitFor("the actions disabled", () -> !a[0].isEnabled() && !a[1].isEnabled() && !a[2].isEnabled());
		assertFalse(t.getTransport().isConnected());
	}
}
