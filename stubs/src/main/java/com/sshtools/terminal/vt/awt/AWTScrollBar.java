// Replacement of an outside library (terminal): a scroll bar through a terminal's scroll-back.
package com.sshtools.terminal.vt.awt;

import com.sshtools.terminal.vt.VirtualTerminal;
import com.sshtools.terminal.vt.VirtualTerminalAdapter;
import com.sshtools.virtualsession.VirtualSession;

import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

public class AWTScrollBar extends Scrollbar implements AdjustmentListener {

	private AWTVirtualTerminal terminal;

	public AWTScrollBar() {
		super(VERTICAL);
		setFocusable(false);
		addAdjustmentListener(this);
	}

	void setTerminal(AWTVirtualTerminal terminal) {
		this.terminal = terminal;
		terminal.addVirtualSessionListener(new VirtualTerminalAdapter() {
			public void dataReceived(VirtualSession session, byte[] data, int len) {
				update();
			}

			public void screenResized(VirtualTerminal t, int width, int height, boolean remote) {
				update();
			}
		});
		update();
	}

	private synchronized void update() {
		int sb = terminal.getEmulation().getScrollBack(), h = terminal.getEmulation().getHeight();
		// The value is the top line of the view; at the bottom it stays at the bottom
		boolean bottom = getValue() >= getMaximum() - getVisibleAmount();
		setValues(bottom ? sb : Math.min(getValue(), sb), h, 0, sb + h);
		setBlockIncrement(h);
		adjustmentValueChanged(null);
	}

	public void adjustmentValueChanged(AdjustmentEvent e) {
		terminal.display.offset = getMaximum() - getVisibleAmount() - getValue();
		terminal.display.repaint();
	}
}
