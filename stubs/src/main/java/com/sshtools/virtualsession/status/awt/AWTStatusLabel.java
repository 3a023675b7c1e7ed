// Replacement of an outside library (virtual sessions): a text element of a status bar.
package com.sshtools.virtualsession.status.awt;

import com.sshtools.virtualsession.status.StatusElement;
import com.sshtools.virtualsession.ui.commonawt.CommonAWTVirtualSessionComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Label;

public class AWTStatusLabel extends Label implements StatusElement, CommonAWTVirtualSessionComponent {

	private final double weight;

	public AWTStatusLabel(int alignment, double weight) {
		super("", alignment);
		this.weight = weight;
	}

	public void setText(String text) {
		super.setText(text);
		// The bar lays this out again for the new text's width
		EventQueue.invokeLater(() -> {
			Container p = getParent();
			if (p != null) {
				p.validate();
			}
		});
	}

	public double getWeight() {
		return weight;
	}

	public Component getComponent() {
		return this;
	}
}
