// Replacement of an outside library (AWT UI): modal message and prompt dialogs.
package com.sshtools.ui.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class OptionDialog {

	public static void error(Component parent, String title, String message) {
		error(parent, title, message, null);
	}

	public static void error(Component parent, String title, Throwable t) {
		error(parent, title, null, t);
	}

	/** Shows the message and the throwable's message (its class name when it has none). */
	public static void error(Component parent, String title, String message, Throwable t) {
		String s = t == null ? null : t.getMessage() == null ? t.getClass().getName() : t.getMessage();
		s = message == null ? s : s == null ? message : message + "\n" + s;
		show(parent, title, new MultilineLabel(s), null);
	}

	/** The entered text, or null on Cancel or when the window is closed. */
	public static String promptForText(Component parent, String title, String initial, Component message, char echo,
			String label, int columns, String position) {
		TextField field = new TextField(initial, columns);
		if (echo != '\0') {
			field.setEchoChar(echo);
		}
		Panel p = new Panel(new BorderLayout(4, 4));
		if (message != null) {
			p.add(message, position);
		}
		Panel row = new Panel(new BorderLayout(4, 0));
		row.add(new Label(label), "West");
		row.add(field, "Center");
		p.add(row, "Center");
		return show(parent, title, p, field);
	}

	// Blocks until the dialog closes, also when called off the event thread; with a field there is a Cancel button.
	private static String show(Component parent, String title, Component body, final TextField field) {
		Component f = parent;
		while (f != null && !(f instanceof Frame)) {
			f = f.getParent();
		}
		// A null owner is allowed and stands for a hidden frame.
		final Dialog d = new Dialog((Frame) f, title, true);
		final String[] result = new String[1];
		Panel content = new Panel(new BorderLayout()) {
			public Insets getInsets() {
				return new Insets(8, 8, 4, 8);
			}
		};
		Panel buttons = new Panel(new FlowLayout(FlowLayout.RIGHT));
		Button ok = new Button("OK");
		ActionListener okay = e -> {
			result[0] = field == null ? null : field.getText();
			d.dispose();
		};
		ok.addActionListener(okay);
		buttons.add(ok);
		if (field != null) {
			field.addActionListener(okay);
			Button cancel = new Button("Cancel");
			cancel.addActionListener(e -> d.dispose());
			buttons.add(cancel);
		}
		d.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				d.dispose();
			}
		});
		content.add(body, "Center");
		content.add(buttons, "South");
		d.add(content);
		d.pack();
		d.setLocationRelativeTo(parent);
		d.setVisible(true);
		return result[0];
	}
}
