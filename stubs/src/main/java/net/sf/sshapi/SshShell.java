// Replacement of an outside library (SSH API): a shell channel, carried by JSch.
package net.sf.sshapi;

import com.jcraft.jsch.ChannelShell;

import java.io.IOException;
import java.io.InputStream;

public class SshShell extends SshStreamChannel {

	private final InputStream err;

	SshShell(ChannelShell channel) throws IOException {
		super(channel, false);
		err = channel.getExtInputStream();
	}

	public InputStream getExtendedInputStream() throws IOException {
		return err;
	}

	public void requestPseudoTerminalChange(int cols, int rows, int pixW, int pixH) throws SshException {
		((ChannelShell) channel).setPtySize(cols, rows, pixW, pixH);
	}
}
