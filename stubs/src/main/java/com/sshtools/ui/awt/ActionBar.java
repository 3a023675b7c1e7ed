// Replacement of an outside library (AWT UI): a tool bar of action buttons.
package com.sshtools.ui.awt;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Panel;

public class ActionBar extends Panel {

	public ActionBar() {
		super(new FlowLayout(FlowLayout.LEFT, 2, 1));
	}

	public void setBaseBackground(Color c) {
		setBackground(c);
	}

	public void setBaseForeground(Color c) {
		setForeground(c);
	}
}
