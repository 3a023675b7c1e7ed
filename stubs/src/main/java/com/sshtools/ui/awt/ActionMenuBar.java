// Replacement of an outside library (AWT UI): a bar of menu titles opening popups.
package com.sshtools.ui.awt;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;
import javax.swing.Action;

public class ActionMenuBar extends Panel {

	private PopupMenu popup;
	// Actions and their listeners of the popup last opened, in pairs.
	private Vector live = new Vector();

	public ActionMenuBar() {
		super(new FlowLayout(FlowLayout.LEFT, 4, 1));
	}

	// AWT menu items cannot show icons, so the icon type is not used.
	public void setIconType(String iconType) {
	}

	public void removeAllMenuItems() {
		removeAll();
	}

	public void setBaseBackground(Color c) {
		setBackground(c);
	}

	public void setBaseForeground(Color c) {
		setForeground(c);
	}

	public void addActionMenu(final ActionMenu menu) {
		final Label l = new Label(menu.displayName);
		l.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				open(menu, l);
			}
		});
		add(l);
	}

	private void open(ActionMenu menu, Label title) {
		for (int i = 0; i < live.size(); i += 2) {
			((Action) live.elementAt(i)).removePropertyChangeListener((PropertyChangeListener) live.elementAt(i + 1));
		}
		live.removeAllElements();
		if (popup != null) {
			remove(popup);
		}
		popup = new PopupMenu();
		for (Object o : menu.children) {
			if (o == null) {
				popup.addSeparator();
				continue;
			}
			final Action a = (Action) o;
			final MenuItem item = new MenuItem((String) a.getValue(Action.NAME));
			item.setEnabled(a.isEnabled());
			item.addActionListener(a);
			PropertyChangeListener l = e -> {
				if ("enabled".equals(e.getPropertyName())) {
					item.setEnabled(a.isEnabled());
				}
			};
			a.addPropertyChangeListener(l);
			live.addElement(a);
			live.addElement(l);
			popup.add(item);
		}
		add(popup);
		popup.show(title, 0, title.getHeight());
	}
}
