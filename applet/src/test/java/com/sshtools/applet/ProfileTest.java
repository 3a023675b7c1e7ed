package com.sshtools.applet;

import static com.sshtools.applet.AppletTesting.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sshtools.applet.ssh.SSHSchemeOptions;
import com.sshtools.profile.ResourceProfile;
import com.sshtools.terminal.vt.VirtualTerminal;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ProfileTest {

	private AppletVirtualSessionManager applet;

	@AfterEach
	void close() {
		stop(applet);
	}

	@Test
	void connectsToTheUriOfAProfileFile() throws Exception {
		File f = File.createTempFile("test", ".profile");
		f.deleteOnExit();
		Files.write(f.toPath(), ("uri=ssh://alice:secret@127.0.0.1:" + sshPort() + "\nterminal.background=#000080\n")
				.getBytes());
		applet = start("connection.profileLocation=" + f.getAbsolutePath(), "connection.connectOnStart=true");
		VirtualTerminal t = (VirtualTerminal) applet.getSelectedVirtualSession();
		waitFor("connected", t::isConnected);
		assertEquals(new Color(0x000080), ((Component) t.getDisplay()).getBackground());
	}

	@Test
	void parametersAreSplitAndApplied() throws Exception {
		applet = start("connection.uri=ssh://127.0.0.1", "profile.propertyNames=a,'b,c',d\\,e,f",
				"profile.propertyValues=1,'x,y',z", "system.propertyNames=test.one,test.two",
				"system.propertyValues=v", "schemeOption.onceAuthenticatedCommand=2",
				"schemeOption.requiresPseudoTerminal=false", "schemeOption.commandsToExecute=ls -l",
				"connection.ticketUri=https://host:-1?ticket=abc");
		ResourceProfile p = applet.getProfile();
		assertEquals("1", p.getApplicationProperty("a", null));
		assertEquals("x,y", p.getApplicationProperty("b,c", null));
		assertEquals("z", p.getApplicationProperty("d,e", null));
		assertNull(p.getApplicationProperty("f", null));
		assertEquals("v", System.getProperty("test.one"));
		assertNull(System.getProperty("test.two"));
		assertFalse(System.getProperties().containsKey(""));
		SSHSchemeOptions o = (SSHSchemeOptions) p.getSchemeOptions(SSHSchemeOptions.class);
		assertEquals(2, o.getOnceAuthenticatedCommand());
		assertFalse(o.isRequiresPseudoTerminal());
		assertEquals("ls -l", o.getCommandsToExecute());
		assertEquals("https://host:443?ticket=abc", applet.getEmbeddedClientTicketURI().toString());
	}

	@Test
	void badUrisShowErrors() throws Exception {
		for (String[] c : new String[][] { { "ssh://bad host", "Failed to connect." },
				{ "vnc://host", "No scheme handler for URI vnc://host" } }) {
			Thread t = new Thread(() -> applet = start("connection.uri=" + c[0]));
			t.start();
			assertTrue(answer(null, "OK").contains(c[1]), c[1]);
			t.join();
			assertEquals(0, applet.getVirtualSessionCount());
			stop(applet);
		}
	}
}
