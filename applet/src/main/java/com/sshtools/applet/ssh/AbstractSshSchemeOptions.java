package com.sshtools.applet.ssh;

import com.sshtools.profile.SchemeOptions;

/**
 * What an SSH connection does once authenticated. The manager sets these from
 * <code>schemeOption.&lt;name&gt;</code> parameters through the setters.
 */
public abstract class AbstractSshSchemeOptions implements SchemeOptions {

	/**
	 * Defaults to 1 with a pseudo terminal, so an unconfigured connection starts an interactive
	 * shell.
	 */
	private int onceAuthenticatedCommand = 1;
	private boolean requiresPseudoTerminal = true;
	/**
	 * Null until set.
	 */
	private String commandsToExecute;

	/** @return 1 to start a shell, 2 to execute {@link #getCommandsToExecute()} */
	public int getOnceAuthenticatedCommand() {
		return onceAuthenticatedCommand;
	}

	public void setOnceAuthenticatedCommand(int onceAuthenticatedCommand) {
		this.onceAuthenticatedCommand = onceAuthenticatedCommand;
	}

	public boolean isRequiresPseudoTerminal() {
		return requiresPseudoTerminal;
	}

	public void setRequiresPseudoTerminal(boolean requiresPseudoTerminal) {
		this.requiresPseudoTerminal = requiresPseudoTerminal;
	}

	public String getCommandsToExecute() {
		return commandsToExecute;
	}

	public void setCommandsToExecute(String commandsToExecute) {
		this.commandsToExecute = commandsToExecute;
	}
}
