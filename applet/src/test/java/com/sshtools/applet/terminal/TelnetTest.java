package com.sshtools.applet.terminal;

import static com.sshtools.applet.AppletTesting.*;

import com.sshtools.applet.AppletVirtualSessionManager;
import com.sshtools.terminal.vt.VirtualTerminal;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TelnetTest {

	private static final int IAC = 255, SB = 250, SE = 240, DO = 253, NAWS = 31;

	private AppletVirtualSessionManager applet;
	private final List<String> sizes = new CopyOnWriteArrayList<>();

	@AfterEach
	void close() {
		stop(applet);
	}

	/** Asks for the window size, echoes each line and hangs up on "bye". */
	private void serve(ServerSocket server) {
		try (Socket s = server.accept()) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			out.write(new byte[] { (byte) IAC, (byte) DO, NAWS });
			StringBuilder line = new StringBuilder();
			for (int c; (c = in.read()) != -1;) {
				if (c == IAC && (c = in.read()) == SB) {
					int[] d = new int[5];
					for (int i = 0; i < 5; i++) {
						d[i] = in.read();
					}
					in.skip(2);
					sizes.add((d[1] << 8 | d[2]) + "x" + (d[3] << 8 | d[4]));
				} else if (c >= DO - 2) {
					in.read();
				} else if (c == '\n' && line.toString().equals("bye")) {
					return;
				} else if (c == '\n') {
					out.write(("echo:" + line + "\r\n").getBytes());
					line.setLength(0);
				} else if (c != '\r') {
					line.append((char) c);
				}
			}
		} catch (Exception e) {
		}
	}

	@Test
	void telnetSessionEchoesTellsItsSizeAndEndsWhenTheServerHangsUp() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> serve(server)).start();
			applet = start("connection.uri=telnet://127.0.0.1:" + server.getLocalPort(), "connection.connectOnStart=true");
			VirtualTerminal t = (VirtualTerminal) applet.getSelectedVirtualSession();
			waitFor("connected", t::isConnected);
			waitFor("the size", () -> sizes.contains(t.getEmulation().getWidth() + "x" + t.getEmulation().getHeight()));
			type(t, "hello\n");
			waitFor("the echo", () -> screen(t).contains("echo:hello"));
			((Component) applet).getParent().setSize(500, 400);
			((Component) applet).getParent().validate();
			waitFor("the new size", () -> t.getEmulation().getWidth() < 70
					&& sizes.contains(t.getEmulation().getWidth() + "x" + t.getEmulation().getHeight()));
			type(t, "bye\n");
			waitFor("the session to disconnect", () -> !t.isConnected());
		}
	}
}
