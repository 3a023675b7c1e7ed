package com.sshtools.applet;

import static com.sshtools.applet.AppletTesting.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sshtools.terminal.vt.VirtualTerminal;
import com.sshtools.ui.awt.TabbedPanel;
import com.sshtools.virtualsession.VirtualSession;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AppletVirtualSessionManagerTest {

	private AppletVirtualSessionManager applet;

	@AfterEach
	void close() {
		stop(applet);
	}

	private String uri() throws Exception {
		return "ssh://alice:secret@127.0.0.1:" + sshPort();
	}

	private VirtualSession newSession(String uri) throws Exception {
		VirtualSession before = applet.getSelectedVirtualSession();
		Thread t = new Thread(() -> applet.doAction("NEW"));
		t.start();
		answer(uri, uri == null ? "Cancel" : "OK");
		t.join();
		return applet.getSelectedVirtualSession() == before ? null : applet.getSelectedVirtualSession();
	}

	@Test
	void newSessionsShowAsTabsAndCloseInAnyOrder() throws Exception {
		applet = start("connection.uri=" + uri(), "connection.connectOnStart=true");
		VirtualSession first = applet.getSelectedVirtualSession();
		waitFor("connected", first::isConnected);
		assertEquals(0, applet.getSelectedVirtualSessionIndex());
		assertEquals(null, newSession(null));
		assertEquals(1, applet.getVirtualSessionCount());

		VirtualSession second = newSession(uri());
		assertNotSame(first, second);
		assertTrue(((Component) first).getParent() instanceof TabbedPanel);
		waitFor("the new session to connect", second::isConnected);
		VirtualSession third = newSession(uri());
		waitFor("the third session to connect", third::isConnected);
		assertEquals(3, applet.getVirtualSessionCount());

		applet.setSelectedVirtualSession(second);
		applet.doAction("CLOSE");
		assertFalse(second.isConnected());
		assertEquals(2, applet.getVirtualSessionCount());
		applet.setSelectedVirtualSession(first);
		applet.doAction("CLOSE");
		assertSame(third, applet.getSelectedVirtualSession());
		assertFalse(((Component) third).getParent() instanceof TabbedPanel);
		applet.doAction("CLOSE");
		assertEquals(1, applet.getVirtualSessionCount());
		assertFalse(third.isConnected());
	}

	@Test
	void sessionsUndockIntoAFrameTitledBySessionAndDockBack() throws Exception {
		applet = start("connection.uri=" + uri(), "connection.connectOnStart=true",
				"sessionManager.allowDockToggle=true");
		VirtualSession s = applet.getSelectedVirtualSession();
		waitFor("connected", s::isConnected);
		applet.doAction("DOCK_TOGGLE");
		Frame undocked = (Frame) ((Component) s).getParent().getParent().getParent();
		assertEquals("127.0.0.1", undocked.getTitle());
		assertTrue(undocked.isShowing());
		applet.doAction("DOCK_TOGGLE");
		assertFalse(undocked.isShowing());
		assertTrue(applet.isAncestorOf((Component) s));
		assertTrue(((Component) s).getParent().getParent().getY() > 0, "the menu bar is laid out above the sessions");

		applet.doAction("DOCK_TOGGLE");
		Window w = (Window) ((Component) s).getParent().getParent().getParent();
		w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
		assertTrue(applet.isAncestorOf((Component) s));
		stop(applet);

		applet = start("connection.uri=" + uri(), "sessionManager.undocked=true");
		assertFalse(applet.isAncestorOf((Component) applet.getSelectedVirtualSession()));
	}

	@Test
	void doActionRunsApplicationAndSessionActionsById() throws Exception {
		applet = start("connection.uri=" + uri());
		VirtualTerminal t = (VirtualTerminal) applet.getSelectedVirtualSession();
		applet.doAction("CONNECT");
		waitFor("connected", t::isConnected);
		type(t, "echo some''thing\n");
		waitFor("the output", () -> screen(t).contains("something"));
		applet.doAction("UNKNOWN");
		applet.doAction("CLEAR");
		assertEquals("", screen(t).trim());
	}
}
