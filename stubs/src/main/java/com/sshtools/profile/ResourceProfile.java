// Replacement of an outside library (profile API): a URI with its scheme options and
// application properties.
package com.sshtools.profile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ResourceProfile {

	private URI uri;
	private final Map schemeOptions = new LinkedHashMap();
	private final Properties applicationProperties = new Properties();

	public ResourceProfile(URI uri) {
		this.uri = uri;
	}

	public URI getURI() {
		return uri;
	}

	public void setURI(URI uri) {
		this.uri = uri;
	}

	public void setSchemeOptions(SchemeOptions options) {
		schemeOptions.put(options.getClass(), options);
	}

	public SchemeOptions getSchemeOptions(Class optionsClass) {
		return (SchemeOptions) schemeOptions.get(optionsClass);
	}

	public boolean hasSchemeOptions(Class optionsClass) {
		return schemeOptions.containsKey(optionsClass);
	}

	public List getSchemeOptionsList() {
		return new ArrayList(schemeOptions.values());
	}

	public void setApplicationProperty(String name, String value) {
		applicationProperties.setProperty(name, value);
	}

	public String getApplicationProperty(String name, String defaultValue) {
		return applicationProperties.getProperty(name, defaultValue);
	}

	/**
	 * Reads a properties file: <code>uri</code> sets the URI, every other key becomes an
	 * application property.
	 */
	public void load(InputStream in) throws IOException, URI.MalformedURIException {
		Properties p = new Properties();
		p.load(in);
		for (Enumeration e = p.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (key.equals("uri")) {
				setURI(new URI(p.getProperty(key)));
			} else {
				setApplicationProperty(key, p.getProperty(key));
			}
		}
	}

	public ProfileTransport createProfileTransport()
			throws ProfileException, IOException, AuthenticationException {
		SchemeHandler handler = uri == null ? null
				: ConnectionManager.getInstance().getSchemeHandler(uri.getScheme());
		if (handler == null) {
			throw new ProfileException("No scheme handler for URI " + uri);
		}
		return handler.createProfileTransport(this);
	}
}
