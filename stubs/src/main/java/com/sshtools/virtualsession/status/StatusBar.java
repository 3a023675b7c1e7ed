// Replacement of an outside library (virtual sessions): a bar of status elements.
package com.sshtools.virtualsession.status;

public interface StatusBar {

	void setSeparators(boolean separators);

	void addElement(StatusElement element);

	void removeAllElements();
}
