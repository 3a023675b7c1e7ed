// Replacement of an outside library (AWT UI): a named menu of actions.
package com.sshtools.ui.awt;

import java.util.Vector;
import javax.swing.Action;

public class ActionMenu {

	final String name, displayName;
	final int weight;
	// The actions in order, null for a separator.
	final Vector children = new Vector();

	public ActionMenu(String name, String displayName, int mnemonic, int weight, Object icon) {
		this.name = name;
		this.displayName = displayName;
		this.weight = weight;
	}

	public String getName() {
		return name;
	}

	public int getWeight() {
		return weight;
	}

	public void removeAllChildren() {
		children.removeAllElements();
	}

	public void addSeparator() {
		children.addElement(null);
	}

	public void add(Action action) {
		children.addElement(action);
	}
}
