package com.sshtools.applet.ssh;

/**
 * The options of the "ssh" scheme.
 */
public class SSHSchemeOptions extends AbstractSshSchemeOptions {
}
