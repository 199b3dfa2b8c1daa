/*
 * Reads instance, user and password from the child elements of an XML config file's root element
 * and rejects the file if any of the three is absent. Other element names are ignored, and a
 * repeated name overwrites the earlier value.
 */
package com.draroto.testrunner;

import com.draroto.lib.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Config {
	String instance;
	String user;
	String password;

	public void loadConfig(String configFile) throws Exception {
		try {
			Document doc = XmlUtil.loadXmlFile(configFile);
			for (Element optionElem = XmlUtil.getFirstChildElement(doc.getDocumentElement()); optionElem != null; optionElem = XmlUtil
					.getNextSiblingElement(optionElem)) {
				switch (optionElem.getLocalName()) {
					case "instance":
						instance = optionElem.getTextContent();
						break;
					case "user":
						user = optionElem.getTextContent();
						break;
					case "password":
						password = optionElem.getTextContent();
						break;
				}
			}
			// Checked after the loop, so the order of the elements in the file does not matter.
			if (instance == null || user == null || password == null) {
				throw new Exception("Error in " + configFile
						+ ": missing instance, user or password");
			}
		} catch (XmlUtil.XmlUtilException ex) {
			// The XML error's own message is dropped; the caller gets only this generic text.
			throw new Exception("Can't load config file");
		}
	}

	public String getInstance() {
		return instance;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
