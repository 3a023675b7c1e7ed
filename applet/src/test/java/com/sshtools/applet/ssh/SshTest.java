package com.sshtools.applet.ssh;

import static com.sshtools.applet.AppletTesting.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sshtools.applet.AppletVirtualSessionManager;
import com.sshtools.terminal.vt.VirtualTerminal;

import java.awt.Component;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.sshd.server.channel.ChannelSession;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SshTest {

	private AppletVirtualSessionManager applet;

	@AfterEach
	void close() {
		stop(applet);
	}

	private VirtualTerminal connect(String... params) throws Exception {
		VirtualTerminal t = open(params);
		waitFor("connected", t::isConnected);
		return t;
	}

	/** Answers the password dialog; the session may already have ended when this returns. */
	private VirtualTerminal open(String... params) throws Exception {
		String[] p = new String[params.length + 2];
		p[0] = "connection.uri=ssh://alice@127.0.0.1:" + sshPort();
		p[1] = "connection.connectOnStart=true";
		System.arraycopy(params, 0, p, 2, params.length);
		applet = start(p);
		answer("secret", "OK");
		return (VirtualTerminal) applet.getSelectedVirtualSession();
	}

	@Test
	void shellRunsTypedLineAndShowsHostInStatusBar() throws Exception {
		VirtualTerminal t = connect();
		type(t, "echo hel''lo $((6*7))\n");
		waitFor("the output", () -> screen(t).contains("hello 42"));
		assertTrue(text(applet).contains("127.0.0.1:" + sshPort() + " (APACHE-SSHD"), text(applet));
		assertTrue(text(applet).contains("SSH 2.0\nDirect\n"), text(applet));
		type(t, "exit\n");
		waitFor("the session to disconnect", () -> !t.isConnected());
		waitFor("Connect to be enabled again", () -> text(applet).contains("Disconnected"));
	}

	@Test
	void shellWithoutPseudoTerminalRunsCommandsOnEnter() throws Exception {
		int before = shells.size();
		VirtualTerminal t = connect("schemeOption.requiresPseudoTerminal=false");
		waitFor("the shell", () -> shells.size() > before);
		assertEquals(null, shells.get(before).getEnvironment().getEnv().get("TERM"));
		type(t, "echo no''pty\n");
		waitFor("the output", () -> screen(t).contains("nopty"));
	}

	@Test
	void commandsShowTheirOutputAndErrorsAndOnlyTwoKindsOfSessionExist() throws Exception {
		VirtualTerminal t = open("schemeOption.onceAuthenticatedCommand=2",
				"schemeOption.commandsToExecute=echo to-out; echo to-err >&2");
		waitFor("the output", () -> screen(t).contains("to-out") && screen(t).contains("to-err"));
		stop(applet);

		applet = start("connection.uri=ssh://alice:secret@127.0.0.1:" + sshPort(),
				"connection.connectOnStart=true", "schemeOption.onceAuthenticatedCommand=3");
		assertTrue(answer(null, "OK").contains("Must create a session."));
		assertFalse(applet.getSelectedVirtualSession().isConnected());
	}

	@Test
	void refusedPasswordShowsErrorAndStaysDisconnected() throws Exception {
		applet = start("connection.uri=ssh://alice:wrong@127.0.0.1:" + sshPort(), "connection.connectOnStart=true");
		assertTrue(answer(null, "OK").contains("Authentication failed."));
		assertFalse(applet.getSelectedVirtualSession().isConnected());
	}

	@Test
	void resizingTheWindowTellsTheServer() throws Exception {
		int before = shells.size();
		VirtualTerminal t = connect();
		waitFor("the shell", () -> shells.size() > before);
		ChannelSession server = shells.get(before);
		assertEquals(String.valueOf(t.getEmulation().getWidth()), server.getEnvironment().getEnv().get("COLUMNS"));
		((Component) applet).getParent().setSize(500, 400);
		((Component) applet).getParent().validate();
		waitFor("the new size on the server", () -> t.getEmulation().getWidth() < 70 && String.valueOf(
				t.getEmulation().getWidth()).equals(server.getEnvironment().getEnv().get("COLUMNS"))
				&& String.valueOf(t.getEmulation().getHeight()).equals(server.getEnvironment().getEnv().get("LINES")));
	}

	@Test
	void connectsThroughHttpProxy() throws Exception {
		AtomicInteger tunnels = new AtomicInteger();
		try (ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			Thread relay = new Thread(() -> {
				try (Socket c = proxy.accept()) {
					InputStream in = c.getInputStream();
					StringBuilder head = new StringBuilder();
					while (!head.toString().endsWith("\r\n\r\n")) {
						head.append((char) in.read());
					}
					String[] target = head.toString().split(" ")[1].split(":");
					try (Socket s = new Socket(target[0], Integer.parseInt(target[1]))) {
						tunnels.incrementAndGet();
						OutputStream out = c.getOutputStream();
						out.write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes());
						Thread up = new Thread(() -> pipe(in, s));
						up.start();
						s.getInputStream().transferTo(out);
					}
				} catch (Exception e) {
				}
			});
			relay.setDaemon(true);
			relay.start();
			VirtualTerminal t = connect("connection.proxyURL=http://127.0.0.1:" + proxy.getLocalPort());
			assertEquals(1, tunnels.get());
			waitFor("the proxy in the status bar", () -> text(applet).contains(
					"HTTP proxy 127.0.0.1:" + proxy.getLocalPort()));
			type(t, "echo via''proxy\n");
			waitFor("the output", () -> screen(t).contains("viaproxy"));
		}
	}

	private static void pipe(InputStream in, Socket s) {
		try {
			in.transferTo(s.getOutputStream());
		} catch (Exception e) {
		}
	}
}
