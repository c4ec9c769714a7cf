// Stand-in for NeuroSpeech's wsclient runtime: reads children of a reply by local name and
// writes children of a request.
package com.neurospeech.wsclient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WSHelper {
	private Document m_document;

	public WSHelper(Document document) {
		m_document = document;
	}

	public Element createElement(String name) {
		return m_document.createElement(name);
	}

	public void addChild(Element parent, String name, String value, boolean nillable) {
		Element child = createElement(name);
		child.setTextContent(value);
		parent.appendChild(child);
	}

	public void addChildNode(Element parent, String name, String type, WSObject value) {
		Element child = createElement(name);
		value.fillXML(this, child);
		parent.appendChild(child);
	}

	// The first child element with this local name, or null.
	public static Element getElement(Element root, String name) {
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				String local = n.getLocalName() != null ? n.getLocalName() : n.getNodeName().replaceFirst(".*:", "");
				if (local.equals(name)) {
					return (Element) n;
				}
			}
		}
		return null;
	}

	public static String getString(Element root, String name, boolean nillable) {
		Element e = getElement(root, name);
		return e == null ? null : e.getTextContent();
	}

	public static Boolean getBoolean(Element root, String name, boolean nillable) {
		String s = getString(root, name, nillable);
		return s == null ? null : Boolean.valueOf(s.trim());
	}

	public static Integer getInteger(Element root, String name, boolean nillable) {
		String s = getString(root, name, nillable);
		return s == null ? null : Integer.valueOf(s.trim());
	}

	public static Long getLong(Element root, String name, boolean nillable) {
		String s = getString(root, name, nillable);
		return s == null ? null : Long.valueOf(s.trim());
	}
}
