// Stand-in for NeuroSpeech's wsclient runtime, which no registry serves: the SOAP 1.1 exchange
// that the LorraVo client calls, written from those calls.
package com.neurospeech.wsclient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

public abstract class SoapWebService {
	private String m_url;

	// The full address of the service, such as https://host:port/LorraVo.asmx.
	public void setUrl(String url) {
		m_url = url;
	}

	protected abstract String getNamespaces();

	protected abstract void appendNamespaces(Element e);

	protected SoapRequest buildSoapRequest(String action) throws Exception {
		SoapRequest req = new SoapRequest();
		req.action = action;
		req.document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		req.root = req.document.createElement("soap:Envelope");
		appendNamespaces(req.root);
		req.document.appendChild(req.root);
		return req;
	}

	// Posts the envelope with req.method in its body and returns the reply's body; a SOAP fault or
	// an HTTP error is thrown.
	protected SoapResponse getSoapResponse(SoapRequest req) throws Exception {
		Element body = req.document.createElement("soap:Body");
		body.appendChild(req.method);
		req.root.appendChild(body);
		ByteArrayOutputStream envelope = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(req.document), new StreamResult(envelope));

		HttpURLConnection conn = (HttpURLConnection) new URL(m_url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		conn.setRequestProperty("SOAPAction", "\"" + req.action + "\"");
		OutputStream out = conn.getOutputStream();
		envelope.writeTo(out);
		out.close();

		int status = conn.getResponseCode();
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		Element reply = null;
		if (in != null) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			try {
				reply = WSHelper.getElement(dbf.newDocumentBuilder().parse(in).getDocumentElement(), "Body");
			} catch (Exception e) {
				// not a SOAP reply: the status tells what went wrong
			}
			in.close();
		}
		Element fault = reply == null ? null : WSHelper.getElement(reply, "Fault");
		if (fault != null) {
			throw new Exception("SOAP fault: " + WSHelper.getString(fault, "faultstring", false));
		}
		if (status != HttpURLConnection.HTTP_OK || reply == null) {
			throw new Exception("HTTP " + status + " " + conn.getResponseMessage());
		}
		SoapResponse sr = new SoapResponse();
		sr.body = reply;
		return sr;
	}
}
