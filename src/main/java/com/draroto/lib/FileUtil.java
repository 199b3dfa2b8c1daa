/*
 * Finds a library's version by scanning every MANIFEST.MF the class loader sees and matching its
 * Implementation-Title.
 */
package com.draroto.lib;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class FileUtil {

	/**
	 * Version written in the manifest whose Implementation-Title is that name, null if none
	 */
	public String getMyVersion(String name) {
		// The catch sits outside the loop, so one unreadable manifest, or a null name, ends the
		// whole search with null.
		try {
			Enumeration<URL> manifests = getClass().getClassLoader().getResources("META-INF/MANIFEST.MF");
			while (manifests.hasMoreElements()) {
				try (InputStream in = manifests.nextElement().openStream()) {
					Attributes attributes = new Manifest(in).getMainAttributes();
					if (name.equals(attributes.getValue(Attributes.Name.IMPLEMENTATION_TITLE))) {
						return attributes.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
					}
				}
			}
		} catch (Exception ignore) {
		}
		return null;
	}
}
