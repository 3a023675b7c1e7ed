// Replacement of an outside library (SSH API): a channel's streams, carried by JSch.
package net.sf.sshapi;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSchException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class SshStreamChannel {

	final Channel channel;
	private final InputStream in;
	private final OutputStream out;

	/** The streams are taken before the channel connects so no early output is lost. */
	SshStreamChannel(Channel channel, boolean mergeErr) throws IOException {
		this.channel = channel;
		if (mergeErr) {
			PipedInputStream pin = new PipedInputStream(32768);
			OutputStream pout = new PipedOutputStream(pin);
			channel.setOutputStream(pout);
			channel.setExtOutputStream(pout);
			in = pin;
		} else {
			in = channel.getInputStream();
		}
		out = channel.getOutputStream();
	}

	public void open() throws SshException {
		try {
			channel.connect();
		} catch (JSchException e) {
			throw new SshException(SshException.IO_ERROR, e.getMessage(), e);
		}
	}

	public void close() {
		channel.disconnect();
	}

	public boolean isOpen() {
		return channel.isConnected();
	}

	public InputStream getInputStream() throws IOException {
		return in;
	}

	public OutputStream getOutputStream() throws IOException {
		return out;
	}
}
