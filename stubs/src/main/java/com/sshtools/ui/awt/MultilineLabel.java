// Replacement of an outside library (AWT UI): a label of several lines.
package com.sshtools.ui.awt;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

public class MultilineLabel extends Panel {

	public MultilineLabel(String text) {
		super(new GridLayout(0, 1));
		for (String line : text.split("\n")) {
			add(new Label(line));
		}
	}
}
