// Replacement of an outside library (AWT UI): image loading.
package com.sshtools.ui.awt;

import java.awt.Image;
import java.net.URL;
import javax.imageio.ImageIO;

public class UIUtil {

	private static URL codeBase;

	public static void setCodeBase(URL url) {
		codeBase = url;
	}

	/** The class path resource, else the path under the code base, else null. */
	public static Image loadImage(String path) {
		try {
			URL u = UIUtil.class.getResource(path);
			return ImageIO.read(u != null ? u : new URL(codeBase, path.startsWith("/") ? path.substring(1) : path));
		} catch (Exception e) {
			return null;
		}
	}
}
