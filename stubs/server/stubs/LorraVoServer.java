// Stand-in for the LorraVo activation service (the vendor's SOAP web service): a plain HTTPS
// server on this machine at /LorraVo.asmx, answering the five operations from the activation
// codes that a test or the example gives it.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LorraVoServer {
	private final HttpServer m_server;
	private final String m_padUrl;
	// activation code: username, OATH secret
	private final Map<String, String[]> m_codes = new HashMap<String, String[]>();
	private final Set<String> m_confirmationCodes = new HashSet<String>();

	// padUrl: the pad that TestPfWsSdkConnection tries
	public LorraVoServer(String padUrl) throws Exception {
		m_padUrl = padUrl;
		m_server = PadServer.https(0);
		m_server.createContext("/LorraVo.asmx", this::handle);
		m_server.start();
	}

	public void stop() {
		m_server.stop(0);
	}

	public String url() {
		return "https://localhost:" + m_server.getAddress().getPort() + "/LorraVo.asmx";
	}

	public synchronized void addActivationCode(String code, String username, String oathSecret) {
		m_codes.put(code, new String[] { username, oathSecret });
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Element envelope = dbf.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
			Element operation = child(child(envelope, "Body"), null);
			synchronized (this) {
				body = answer(operation, exchange instanceof HttpsExchange);
			}
		} catch (Exception e) {
			status = 500;
			body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault>";
		}
		byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private String answer(Element operation, boolean https) throws Exception {
		String name = operation.getLocalName();
		String result;
		if (name.equals("TestSecurity")) {
			result = element("TestSecurityResult", String.valueOf(https));
		} else if (name.equals("TestPfWsSdkConnection")) {
			result = element("TestPfWsSdkConnectionResult", String.valueOf(padAnswers()));
		} else if (name.equals("Activate")) {
			result = activate("ActivateResult", text(operation, "activationCode"));
		} else if (name.equals("ActivateNew")) {
			result = activate("ActivateNewResult", text(child(operation, "activationParams"), "ActivationCode"));
		} else if (name.equals("ConfirmActivation")) {
			boolean known = m_confirmationCodes.remove(text(operation, "confirmationCode"));
			result = element("ConfirmActivationResult", String.valueOf(known))
					+ (known ? "" : error(2, "The confirmation code is not valid."));
		} else {
			throw new IllegalArgumentException("unknown operation " + name);
		}
		return "<" + name + "Response xmlns=\"http://www.melvevia.com/LorraVo\">" + result + "</" + name + "Response>";
	}

	// A known code activates once: it gives the account and a confirmation code.
	private String activate(String resultName, String code) {
		String[] account = m_codes.remove(code);
		if (account == null) {
			return element(resultName, "false") + error(1, "The activation code is not valid.");
		}
		String confirmationCode = UUID.randomUUID().toString();
		m_confirmationCodes.add(confirmationCode);
		return element(resultName, "true") + element("activationInfo", element("Username", escape(account[0]))
				+ element("ConfirmationCode", confirmationCode) + element("OathTokenSecretKey", escape(account[1]))
				+ element("OathTokenEnabled", String.valueOf(!account[1].isEmpty())));
	}

	private boolean padAnswers() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(m_padUrl).openConnection();
			conn.setDoOutput(true);
			conn.getOutputStream().write("<pfpMessage version=\"1.0\"/>".getBytes("UTF-8"));
			conn.getResponseCode();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static String error(int code, String description) {
		return element("error", element("Code", String.valueOf(code)) + element("Description", description));
	}

	private static String element(String name, String content) {
		return "<" + name + ">" + content + "</" + name + ">";
	}

	private static String text(Element parent, String name) {
		return child(parent, name).getTextContent();
	}

	// The first child element of this local name, or the first of any name for null; a request
	// without it gets a fault.
	private static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || n.getLocalName().equals(name))) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("no " + name + " in " + parent.getLocalName());
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
