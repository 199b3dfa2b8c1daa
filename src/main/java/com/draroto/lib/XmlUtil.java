/*
 * Thin layer over the JDK DOM parser and transformer: parse from a file or a string, write a
 * document indented to a file, and walk child elements by local name. Builders are
 * namespace-aware, which lets nextElement match on getLocalName. The element walkers skip text,
 * comment and other non-element nodes. Failures become XmlUtilException, except in
 * stringToXmlDocSafe, which returns null.
 */
package com.draroto.lib;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XmlUtil {

	/**
	 * Keeps the wrapped exception's message and its cause.
	 */
	public static class XmlUtilException extends Exception {
		public XmlUtilException(Exception exception) {
			super(exception.getMessage(), exception);
		}
	}

	/**
	 * A fresh factory and builder per call, so no parser state is shared between calls.
	 */
	private static DocumentBuilder newBuilder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness getLocalName returns null for parsed elements, so lookups by
		// name would never match.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder();
	}

	public static Document loadXmlFile(String path) throws XmlUtilException {
		try {
			return newBuilder().parse(new File(path));
		} catch (Exception ex) {
			throw new XmlUtilException(ex);
		}
	}

	/**
	 * Parses an xml string, null if it can't be parsed
	 */
	public static Document stringToXmlDocSafe(String xml) {
		try {
			return newBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception ex) {
			return null;
		}
	}

	public static void storeXml(Document doc, File file) throws XmlUtilException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// INDENT only asks for line breaks between elements; the tree itself is copied as is.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(doc), new StreamResult(file));
		} catch (Exception ex) {
			throw new XmlUtilException(ex);
		}
	}

	public static void appendTextToElement(Document doc, Element elem, String text) {
		elem.appendChild(doc.createTextNode(text));
	}

	public static int getIntAttribute(Element elem, String name) {
		// getAttribute returns an empty string, not null, for an absent attribute; -1 is the
		// fallback handed to stringToInt.
		return StringUtil.stringToInt(elem.getAttribute(name), -1);
	}

	/**
	 * Text of the first child element with that name, null if there is none
	 */
	public static String getChildElementText(Element parent, String name) {
		Element child = getFirstChildElement(parent, name);
		// getTextContent joins all descendant text, e.g. <a>x<b>y</b></a> gives "xy".
		return child == null ? null : child.getTextContent();
	}

	public static Element getFirstChildElement(Element parent) {
		return getFirstChildElement(parent, null);
	}

	/**
	 * First child element with that local name (any element when name is null)
	 */
	public static Element getFirstChildElement(Element parent, String name) {
		// Starts at the first child, so only direct children are checked, never parent itself.
		return nextElement(parent.getFirstChild(), name);
	}

	public static Element getNextSiblingElement(Element elem) {
		return getNextSiblingElement(elem, null);
	}

	public static Element getNextSiblingElement(Element elem, String name) {
		// Starts after elem, so elem itself never matches; repeated calls walk the siblings in
		// order.
		return nextElement(elem.getNextSibling(), name);
	}

	private static Element nextElement(Node node, String name) {
		for (; node != null; node = node.getNextSibling()) {
			// Compares the local name, so ns:step matches "step"; a null name matches any element.
			if (node instanceof Element && (name == null || name.equals(node.getLocalName()))) {
				return (Element) node;
			}
		}
		return null;
	}
}
