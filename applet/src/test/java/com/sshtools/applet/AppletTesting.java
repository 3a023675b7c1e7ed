package com.sshtools.applet;

import static org.junit.jupiter.api.Assertions.fail;

import com.sshtools.terminal.vt.VirtualTerminal;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;

/**
 * Starts the manager as its main does, an SSH server on 127.0.0.1 (user alice, password secret,
 * /bin/sh as shell and for commands), and reads and drives what the user sees.
 */
public final class AppletTesting {

	public static final List<ChannelSession> shells = new CopyOnWriteArrayList<>();
	private static SshServer sshd;

	public static synchronized int sshPort() throws Exception {
		if (sshd == null) {
			sshd = SshServer.setUpDefaultServer();
			sshd.setHost("127.0.0.1");
			sshd.setPort(0);
			sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
			sshd.setPasswordAuthenticator((u, p, s) -> "alice".equals(u) && "secret".equals(p));
			sshd.setShellFactory(ch -> {
				shells.add(ch);
				return new ProcessShellFactory("/bin/sh", "/bin/sh", "-i").createShell(ch);
			});
			sshd.setCommandFactory((ch, cmd) -> new ProcessShellFactory(cmd, "/bin/sh", "-c", cmd).createShell(ch));
			sshd.start();
		}
		return sshd.getPort();
	}

	/** @param params name=value, as main takes them after -p */
	public static AppletVirtualSessionManager start(String... params) {
		Properties p = new Properties();
		for (String s : params) {
			p.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
		}
		AppletVirtualSessionManager applet = new AppletVirtualSessionManager(p);
		Frame frm = new Frame();
		frm.add(applet);
		frm.setSize(800, 600);
		frm.setVisible(true);
		applet.init();
		frm.validate();
		applet.start();
		return applet;
	}

	public static void stop(AppletVirtualSessionManager applet) {
		applet.destroy();
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("Timed out waiting for " + what);
	}

	public static Dialog dialog() throws InterruptedException {
		Dialog[] d = new Dialog[1];
		waitFor("a dialog", () -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing()) {
					d[0] = (Dialog) w;
					return true;
				}
			}
			return false;
		});
		return d[0];
	}

	/** The labels' and text fields' text of the container, one line each. */
	public static String text(Container c) {
		StringBuilder b = new StringBuilder();
		for (Component child : c.getComponents()) {
			b.append(child instanceof Label ? ((Label) child).getText() + "\n"
					: child instanceof Container ? text((Container) child) : "");
		}
		return b.toString();
	}

	/** Presses the button of the open dialog, after typing the text into its field if one is given. */
	public static String answer(String field, String button) throws InterruptedException {
		Dialog d = dialog();
		String shown = text(d);
		find(d, field, button);
		waitFor("the dialog to close", () -> !d.isShowing());
		return shown;
	}

	private static void find(Container c, String field, String button) {
		for (Component child : c.getComponents()) {
			if (child instanceof TextField && field != null) {
				((TextField) child).setText(field);
			} else if (child instanceof Button && ((Button) child).getLabel().equals(button)) {
				child.dispatchEvent(new ActionEvent(child, ActionEvent.ACTION_PERFORMED, button));
			} else if (child instanceof Container) {
				find((Container) child, field, button);
			}
		}
	}

	/** The screen's rows run together, so text wrapped at the margin reads whole. */
	public static String screen(VirtualTerminal t) {
		StringBuilder b = new StringBuilder();
		for (int row = 0; row < t.getEmulation().getHeight(); row++) {
			b.append(t.getEmulation().getLine(row));
		}
		return b.toString();
	}

	/** Types the text into the terminal's display as keys, '\n' being Enter. */
	public static void type(VirtualTerminal t, String s) {
		Component display = (Component) t.getDisplay();
		for (char c : s.toCharArray()) {
			display.dispatchEvent(new KeyEvent(display, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
					KeyEvent.VK_UNDEFINED, c));
		}
	}
}
