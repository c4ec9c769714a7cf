// Stand-in for NeuroSpeech's wsclient runtime: one SOAP request being built.
package com.neurospeech.wsclient;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SoapRequest {
	public String action;
	public Document document;
	// the envelope
	public Element root;
	// the operation's element, put in the body when sent
	public Element method;
}
