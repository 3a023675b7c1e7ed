// Replacement of an outside library (terminal): a plain VT100-like emulation, a character grid with a scroll-back.
package com.sshtools.terminal.vt;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class TerminalEmulation {

	private static final int SCROLL_BACK = 1000;

	private final OutputStream keyboard;
	// The scroll-back lines, then the h lines of the screen
	private final ArrayList lines = new ArrayList();
	private int w = 80, h = 24, x, y;
	// 0 text, 1 after ESC, 2 in a CSI sequence, 3 in an OSC string
	private int state;
	private final StringBuilder params = new StringBuilder();
	private int utf, utfLeft;

	/** @param keyboard where the keyboard's bytes go */
	public TerminalEmulation(OutputStream keyboard) {
		this.keyboard = keyboard;
		while (lines.size() < h) {
			lines.add(blank());
		}
	}

	public String getTerminalType() {
		return "vt100";
	}

	public int getWidth() {
		return w;
	}

	public int getHeight() {
		return h;
	}

	/** Drops a half-read escape sequence or character; the screen stays. */
	public synchronized void reset() {
		state = 0;
		utfLeft = 0;
	}

	public synchronized void clearScreen() {
		for (int i = 0; i < h; i++) {
			erase(i, 0, w);
		}
	}

	public synchronized void setCursorPosition(int x, int y) {
		this.x = Math.max(0, Math.min(x, w - 1));
		this.y = Math.max(0, Math.min(y, h - 1));
	}

	public OutputStream getKeyboardOutputStream() {
		return keyboard;
	}

	/** @return the column, which is the width after a character was put in the last one */
	public int getCursorX() {
		return x;
	}

	public int getCursorY() {
		return y;
	}

	public int getScrollBack() {
		return lines.size() - h;
	}

	/** @param row 0 is the screen's top line, negative rows are in the scroll-back
	 *  @return the line, or null outside the scroll-back and screen */
	public synchronized char[] getLine(int row) {
		int i = row + lines.size() - h;
		return i < 0 || i >= lines.size() ? null : (char[]) lines.get(i);
	}

	/** Resizes the screen, keeping its bottom lines (lines below the cursor go first). */
	public synchronized void setScreenSize(int nw, int nh) {
		int a = lines.size() - h + y;
		for (int i = h; i > nh && lines.size() - 1 > a; i--) {
			lines.remove(lines.size() - 1);
		}
		for (int i = 0; i < lines.size(); i++) {
			char[] l = (char[]) lines.get(i);
			char[] n = Arrays.copyOf(l, nw);
			if (nw > l.length) {
				Arrays.fill(n, l.length, nw, ' ');
			}
			lines.set(i, n);
		}
		w = nw;
		h = nh;
		while (lines.size() < nh) {
			lines.add(blank());
		}
		y = a - (lines.size() - nh);
		x = Math.min(x, nw - 1);
		while (lines.size() - h > SCROLL_BACK) {
			lines.remove(0);
		}
	}

	/** Puts output of the remote side on the screen. */
	public synchronized void write(byte[] b, int off, int len) {
		for (int i = off; i < off + len; i++) {
			put(b[i] & 0xff);
		}
	}

	private void put(int c) {
		if (c == 27) {
			state = 1;
			utfLeft = 0;
		} else if (state == 3) {
			if (c == 7) {
				state = 0;
			}
		} else if (state == 2) {
			if (c >= 0x40 && c <= 0x7e) {
				state = 0;
				csi(c);
			} else {
				params.append((char) c);
			}
		} else if (state == 1) {
			// ESC, intermediates (0x20-0x2f), then one final character
			if (c < 0x20 || c >= 0x30) {
				state = c == '[' ? 2 : c == ']' ? 3 : 0;
				params.setLength(0);
			}
		} else if (utfLeft > 0 && (c & 0xc0) == 0x80) {
			utf = utf << 6 | c & 0x3f;
			if (--utfLeft == 0) {
				print(utf);
			}
		} else if (c >= 0xc0) {
			utfLeft = c >= 0xf0 ? 3 : c >= 0xe0 ? 2 : 1;
			utf = c & 0x3f >> utfLeft;
		} else {
			utfLeft = 0;
			if (c == '\r') {
				x = 0;
			} else if (c == '\n') {
				lf();
			} else if (c == '\b') {
				x = Math.max(0, x - 1);
			} else if (c == '\t') {
				x = Math.min(w - 1, (x / 8 + 1) * 8);
			} else if (c >= 32 && c < 127) {
				print(c);
			}
		}
	}

	private void print(int c) {
		if (x >= w) {
			x = 0;
			lf();
		}
		line(y)[x++] = c > 0xffff ? '?' : (char) c;
	}

	private void lf() {
		if (y < h - 1) {
			y++;
		} else {
			lines.add(blank());
			if (lines.size() - h > SCROLL_BACK) {
				lines.remove(0);
			}
		}
	}

	private void csi(int f) {
		int[] v = new int[2];
		String[] a = params.toString().split(";");
		try {
			for (int i = 0; i < 2 && i < a.length; i++) {
				v[i] = a[i].length() == 0 ? 0 : Integer.parseInt(a[i]);
			}
		} catch (NumberFormatException e) {
			// a private (?...) or unreadable sequence: skipped
			return;
		}
		int n = Math.max(1, v[0]);
		switch (f) {
		case 'A':
			y = Math.max(0, y - n);
			break;
		case 'B':
			y = Math.min(h - 1, y + n);
			break;
		case 'C':
			x = Math.min(w - 1, x + n);
			break;
		case 'D':
			x = Math.max(0, Math.min(x, w - 1) - n);
			break;
		case 'H':
		case 'f':
			setCursorPosition(Math.max(1, v[1]) - 1, n - 1);
			break;
		case 'J':
			if (v[0] > 2) {
				break;
			}
			for (int i = 0; i < h; i++) {
				if (v[0] == 2 || (v[0] == 0 ? i > y : i < y)) {
					erase(i, 0, w);
				}
			}
			// the cursor's line as K does
		case 'K':
			erase(y, v[0] == 0 ? x : 0, v[0] == 1 ? x + 1 : w);
		}
	}

	private void erase(int row, int from, int to) {
		Arrays.fill(line(row), from, Math.min(to, w), ' ');
	}

	private char[] line(int row) {
		return (char[]) lines.get(lines.size() - h + row);
	}

	private char[] blank() {
		char[] l = new char[w];
		Arrays.fill(l, ' ');
		return l;
	}
}
