// Stand-in for NeuroSpeech's wsclient runtime: a data object that writes itself as XML.
package com.neurospeech.wsclient;

import org.w3c.dom.Element;

public abstract class WSObject {
	public abstract Element toXMLElement(WSHelper ws, Element root);

	public abstract void fillXML(WSHelper ws, Element e);
}
