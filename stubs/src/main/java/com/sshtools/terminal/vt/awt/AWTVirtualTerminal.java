// Replacement of an outside library (terminal): an AWT panel that shows a terminal session.
package com.sshtools.terminal.vt.awt;

import com.sshtools.profile.ResourceProfile;
import com.sshtools.terminal.vt.TerminalDisplay;
import com.sshtools.terminal.vt.TerminalEmulation;
import com.sshtools.terminal.vt.TerminalProtocolTranport;
import com.sshtools.terminal.vt.VirtualTerminal;
import com.sshtools.terminal.vt.VirtualTerminalListener;
import com.sshtools.ui.GlobalUIUtil;
import com.sshtools.virtualsession.VirtualSessionListener;
import com.sshtools.virtualsession.VirtualSessionManager;
import com.sshtools.virtualsession.VirtualSessionTransport;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.StringJoiner;
import java.util.Vector;
import java.util.function.Consumer;

public class AWTVirtualTerminal extends Panel implements VirtualTerminal {

	private final Vector listeners = new Vector();
	private final TerminalEmulation emulation = new TerminalEmulation(new OutputStream() {
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		public void write(byte[] b, int off, int len) throws IOException {
			TerminalProtocolTranport t = transport;
			if (connected) {
				t.getOutputStream().write(b, off, len);
				t.getOutputStream().flush();
				byte[] d = Arrays.copyOfRange(b, off, off + len);
				fire(l -> l.dataSent(AWTVirtualTerminal.this, d, len));
			}
		}
	});
	final Display display = new Display();
	private VirtualSessionManager manager;
	private volatile TerminalProtocolTranport transport;
	private volatile boolean connected;
	private String title = "Terminal";

	public AWTVirtualTerminal() {
		super(new BorderLayout());
		add(display, "Center");
	}

	public void addVirtualTerminalComponent(Component c, String borderPosition, int unused) {
		add(c, borderPosition);
		if (c instanceof AWTScrollBar) {
			((AWTScrollBar) c).setTerminal(this);
		}
	}

	public void init(VirtualSessionManager manager) {
		this.manager = manager;
	}

	public VirtualSessionManager getVirtualSessionManager() {
		return manager;
	}

	public void connect(VirtualSessionTransport t) {
		transport = (TerminalProtocolTranport) t;
		connected = true;
		read(transport.getInputStream(), true);
		if (transport.getErrorInputStream() != null) {
			read(transport.getErrorInputStream(), false);
		}
		display.requestFocus();
		fire(l -> l.connected(this));
	}

	private void read(InputStream in, boolean main) {
		TerminalProtocolTranport t = transport;
		Thread r = new Thread(() -> {
			byte[] b = new byte[4096];
			IOException ex = null;
			try {
				for (;;) {
					int n = in.read(b);
					if (n < 0) {
						break;
					}
					emulation.write(b, 0, n);
					fire(l -> l.dataReceived(this, b, n));
					display.repaint();
				}
			} catch (IOException e) {
				ex = e;
			}
			// A reader of an earlier connection leaves the current one alone
			if (main && t == transport) {
				disconnect(true, ex);
			}
		}, "Terminal reader");
		r.setDaemon(true);
		r.start();
	}

	public void disconnect(boolean disconnectTransport, Throwable cause) {
		synchronized (listeners) {
			if (!connected) {
				return;
			}
			connected = false;
		}
		if (disconnectTransport) {
			transport.disconnect();
		}
		fire(l -> l.disconnected(this, cause));
	}

	public boolean isConnected() {
		return connected;
	}

	public void reset() {
		emulation.reset();
		emulation.clearScreen();
		emulation.setCursorPosition(0, 0);
		display.repaint();
	}

	public void setVirtualSessionProperties(ResourceProfile profile) {
		display.setBackground(GlobalUIUtil.stringToColor(profile.getApplicationProperty("terminal.background", null),
				Color.white));
		display.setForeground(GlobalUIUtil.stringToColor(profile.getApplicationProperty("terminal.foreground", null),
				Color.black));
		display.repaint();
		String t = profile.getURI().getHost();
		if (!t.equals(title)) {
			title = t;
			fire(l -> l.titleChanged(this, t));
		}
	}

	public String getSessionTitle() {
		return title;
	}

	public VirtualSessionTransport getTransport() {
		return transport;
	}

	public void addVirtualSessionListener(VirtualSessionListener l) {
		listeners.addElement(l);
	}

	public void removeVirtualSessionListener(VirtualSessionListener l) {
		listeners.removeElement(l);
	}

	public TerminalEmulation getEmulation() {
		return emulation;
	}

	public TerminalDisplay getDisplay() {
		return display;
	}

	private void fire(Consumer<VirtualSessionListener> c) {
		Object[] l = listeners.toArray();
		for (int i = 0; i < l.length; i++) {
			c.accept((VirtualSessionListener) l[i]);
		}
	}

	class Display extends Canvas implements TerminalDisplay {

		private static final int NONE = Integer.MIN_VALUE;
		// How many lines the view is scrolled back
		int offset;
		private final Font font = new Font("Monospaced", Font.PLAIN, 12);
		private final FontMetrics fm = getFontMetrics(font);
		private final int cw = fm.charWidth('M'), ch = fm.getHeight();
		private Image buffer;
		// The marked text's ends, as line * 10000 + column with lines counted from the scroll-back's first
		private int selFrom, selTo = NONE;

		Display() {
			setBackground(Color.white);
			setForeground(Color.black);
			setFocusTraversalKeysEnabled(false);
			addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					int k = e.getKeyCode();
					if (k >= KeyEvent.VK_LEFT && k <= KeyEvent.VK_DOWN) {
						// the key codes run left, up, right, down
						type(new byte[] { 27, '[', (byte) "DACB".charAt(k - KeyEvent.VK_LEFT) });
					}
				}

				public void keyTyped(KeyEvent e) {
					char c = e.getKeyChar();
					int eol = transport == null ? TerminalProtocolTranport.EOL_CR : transport.getDefaultEOL();
					if (c == '\n') {
						type((eol == TerminalProtocolTranport.EOL_LF ? "\n"
								: eol == TerminalProtocolTranport.EOL_CR_LF ? "\r\n" : "\r").getBytes());
					} else if (c == '\b') {
						type(new byte[] { 127 });
					} else if (c != KeyEvent.CHAR_UNDEFINED) {
						type(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
					}
				}
			});
			MouseAdapter m = new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					requestFocus();
					selFrom = at(e);
					selTo = NONE;
					repaint();
				}

				public void mouseDragged(MouseEvent e) {
					selTo = at(e);
					repaint();
				}
			};
			addMouseListener(m);
			addMouseMotionListener(m);
			addComponentListener(new ComponentAdapter() {
				public void componentResized(ComponentEvent e) {
					int w = getWidth() / cw, h = getHeight() / ch;
					if (w > 0 && h > 0 && (w != emulation.getWidth() || h != emulation.getHeight())) {
						emulation.setScreenSize(w, h);
						fire(l -> {
							if (l instanceof VirtualTerminalListener) {
								((VirtualTerminalListener) l).screenResized(AWTVirtualTerminal.this, w, h, false);
							}
						});
					}
					repaint();
				}
			});
		}

		private void type(byte[] b) {
			try {
				emulation.getKeyboardOutputStream().write(b);
			} catch (IOException e) {
				// a broken connection shows in the reader
			}
		}

		private int at(MouseEvent e) {
			return (Math.floorDiv(e.getY(), ch) - offset + emulation.getScrollBack()) * 10000
					+ Math.max(0, Math.min(e.getX() / cw, 9999));
		}

		public Dimension getPreferredSize() {
			return new Dimension(emulation.getWidth() * cw, emulation.getHeight() * ch);
		}

		public int getResizeStrategy() {
			return RESIZE_SCREEN;
		}

		public String getSelection() {
			if (selTo == NONE) {
				return null;
			}
			int from = Math.min(selFrom, selTo), to = Math.max(selFrom, selTo);
			StringJoiner s = new StringJoiner("\n");
			synchronized (emulation) {
				for (int r = Math.floorDiv(from, 10000); r <= Math.floorDiv(to, 10000); r++) {
					char[] l = emulation.getLine(r - emulation.getScrollBack());
					if (l != null) {
						int a = Math.min(Math.max(from - r * 10000, 0), l.length);
						int b = Math.max(a, Math.min(to - r * 10000 + 1, l.length));
						s.add(new String(l, a, b - a).replaceAll(" +$", ""));
					}
				}
			}
			return s.toString();
		}

		public void redisplay() {
			repaint();
		}

		public void update(Graphics g) {
			paint(g);
		}

		public void paint(Graphics g) {
			int pw = getWidth(), ph = getHeight();
			if (pw <= 0 || ph <= 0) {
				return;
			}
			if (buffer == null || buffer.getWidth(null) != pw || buffer.getHeight(null) != ph) {
				buffer = createImage(pw, ph);
			}
			Graphics b = buffer.getGraphics();
			Color bg = getBackground(), fg = getForeground();
			b.setColor(bg);
			b.fillRect(0, 0, pw, ph);
			b.setFont(font);
			int from = Math.min(selFrom, selTo), to = Math.max(selFrom, selTo);
			synchronized (emulation) {
				int sb = emulation.getScrollBack();
				for (int r = 0; r * ch < ph; r++) {
					int row = r - offset, p = (row + sb) * 10000;
					char[] l = emulation.getLine(row);
					for (int c = 0; l != null && c < l.length; c++) {
						boolean inv = selTo != NONE && p + c >= from && p + c <= to
								|| row == emulation.getCursorY() && c == Math.min(emulation.getCursorX(), l.length - 1);
						if (inv) {
							b.setColor(fg);
							b.fillRect(c * cw, r * ch, cw, ch);
						}
						if (l[c] != ' ') {
							b.setColor(inv ? bg : fg);
							b.drawChars(l, c, 1, c * cw, r * ch + fm.getAscent());
						}
					}
				}
			}
			b.dispose();
			g.drawImage(buffer, 0, 0, null);
		}
	}
}
