// Stand-in for NeuroSpeech's wsclient runtime: the body of a SOAP reply.
package com.neurospeech.wsclient;

import org.w3c.dom.Element;

public class SoapResponse {
	public Element body;
}
