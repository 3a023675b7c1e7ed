package com.sshtools.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class UsageTest {

	@Test
	void unknownOptionOrParameterWithoutValuePrintsUsageAndExits1() throws Exception {
		String[][] params = new AppletVirtualSessionManager().getParameterInfo();
		for (String arg : new String[] { "-x", "-pconnection.uri" }) {
			Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
					+ File.separator + "java", "-cp", System.getProperty("java.class.path"),
					AppletVirtualSessionManager.class.getName(), arg).start();
			String err = new String(p.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
			assertEquals(1, p.waitFor(), err);
			assertTrue(err.contains(arg.equals("-x") ? "Invalid option." : "Invalid parameter."), err);
			for (String[] param : params) {
				assertTrue(err.contains("name: " + param[0]), param[0]);
			}
		}
	}
}
