// Replacement of an outside library (virtual sessions): a part that an AWT container shows.
package com.sshtools.virtualsession.ui.commonawt;

import java.awt.Component;

public interface CommonAWTVirtualSessionComponent {
	Component getComponent();
}
