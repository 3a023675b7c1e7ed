// Replacement of an outside library (virtual sessions): one element of a status bar.
package com.sshtools.virtualsession.status;

public interface StatusElement {

	/** @return the share of the bar's spare width this element takes; 0 keeps its preferred width */
	double getWeight();
}
