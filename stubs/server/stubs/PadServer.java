// Stand-in for the pad, the vendor's sign-in server: a plain HTTPS server on this machine that
// answers the app's pfpMessage requests from the accounts, sign-ins and validations that a test
// or the start gives it. Pushes and registration replies are not sent from here: the tests and the
// start play the push service through C2dmReceiver's own intents.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PadServer {
	public static final String HOST = "pad.service.example";

	public static class Account {
		public String groupKey, username, accountName, deviceToken;
		public String mode = "standard", pin = "", oathSecret = "";
		public boolean fraudAllowed = true, fraudBlock, pinChangeRequired, userCanChangePin = true;
		public int pinRetries = 2;
	}

	public static class SignIn {
		public String guid = UUID.randomUUID().toString();
		public Account account;
		public long oathCounter;
	}

	private final List<Account> accounts = new ArrayList<Account>();
	public final List<SignIn> pending = new ArrayList<SignIn>();
	public final Set<String> dosPreventers = new HashSet<String>();
	private final Map<String, String[]> validations = new HashMap<String, String[]>();
	// every request received, in order
	private final List<Element> received = new ArrayList<Element>();

	private final HttpsServer m_server;
	private final int m_port;

	public PadServer(int port) throws Exception {
		m_server = https(port);
		m_server.createContext("/pad", this::handle);
		m_server.start();
		m_port = m_server.getAddress().getPort();
	}

	// An HTTPS server on this machine with the certificate that the build made (0: any port).
	static HttpsServer https(int port) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		char[] password = "changeit".toCharArray();
		keyStore.load(new FileInputStream(System.getProperty("pad.keyStore")), password);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		// the first provider's TLS: under Robolectric that is Conscrypt, beside which the JDK's
		// own TLS server fails to start
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		return server;
	}

	public void stop() {
		m_server.stop(0);
	}

	// host[:port], as the app puts it in https://.../pad
	public String host() {
		return m_port == 443 ? HOST : HOST + ":" + m_port;
	}

	public synchronized Account addAccount(String groupKey, String username, String accountName, String deviceToken) {
		Account a = new Account();
		a.groupKey = groupKey;
		a.username = username;
		a.accountName = accountName;
		a.deviceToken = deviceToken;
		accounts.add(a);
		return a;
	}

	public synchronized SignIn addSignIn(Account account, long oathCounter) {
		SignIn s = new SignIn();
		s.account = account;
		s.oathCounter = oathCounter;
		pending.add(s);
		return s;
	}

	public synchronized String issueDosPreventer() {
		String dosPreventer = UUID.randomUUID().toString();
		dosPreventers.add(dosPreventer);
		return dosPreventer;
	}

	// A validation that a "validate" push with this guid starts.
	public synchronized void addValidation(String guid, String groupKey, String username, String accountName) {
		validations.put(guid, new String[] { groupKey, username, accountName });
	}

	// The text of a field of the last request of this name, or null.
	public synchronized String lastField(String message, String field) {
		for (int i = received.size() - 1; i >= 0; --i) {
			if (received.get(i).getTagName().equals(message)) {
				Element e = child(received.get(i), field);
				return e == null ? null : e.getTextContent();
			}
		}
		return null;
	}

	private void handle(HttpExchange exchange) {
		try {
			byte[] reply;
			try {
				InputStream in = exchange.getRequestBody();
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
				Element message = child(root, null);
				synchronized (this) {
					received.add(message);
					reply = answer(message).getBytes("UTF-8");
				}
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
				exchange.sendResponseHeaders(200, reply.length);
			} catch (Exception e) {
				reply = String.valueOf(e).getBytes("UTF-8");
				exchange.sendResponseHeaders(400, reply.length);
			}
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		} catch (Exception e) {
			exchange.close();
		}
	}

	private String answer(Element request) throws Exception {
		String name = request.getTagName();
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		Map<String, String> texts = null;
		if (name.equals("checkForAuthenticationRequest")) {
			List<Account> device = device(request, "deviceToken", "previousDeviceToken");
			reply.put("result", device == null ? 100 : device.isEmpty() ? 101 : 1);
			SignIn s = null;
			for (SignIn p : pending) {
				if (s == null && device != null && device.contains(p.account)) {
					s = p;
				}
			}
			reply.put("groupKey", s == null ? "" : s.account.groupKey);
			reply.put("username", s == null ? "" : s.account.username);
			reply.put("oathCounter", s == null ? 0 : s.oathCounter);
			reply.put("padUrl", s == null ? "" : host());
		} else if (name.equals("authenticationRequest")) {
			SignIn s = signIn(field(request, "guid"));
			for (SignIn p : pending) {
				if (s == null && field(request, "guid").isEmpty() && hotp(p.account.oathSecret, p.oathCounter).equals(field(request, "oathCode"))) {
					s = p;
				}
			}
			reply.put("responseGuid", s == null ? field(request, "guid") : s.guid);
			reply.put("dosPreventer", field(request, "needDosPreventer").equals("true") ? issueDosPreventer() : "");
			if (s != null) {
				Account a = s.account;
				reply.put("groupKey", a.groupKey);
				reply.put("username", a.username);
				reply.put("accountName", a.accountName);
				reply.put("mode", a.mode);
				reply.put("fraudAllowed", a.fraudAllowed);
				reply.put("fraudBlock", a.fraudBlock);
				reply.put("pinChangeRequired", a.pinChangeRequired);
				reply.put("userCanChangePin", a.userCanChangePin);
				reply.put("pinRetries", a.pinRetries);
				reply.put("oathTokenEnabled", !a.oathSecret.isEmpty());
				reply.put("gcmSupported", true);
				reply.put("pushNotificationDeviceToken", a.deviceToken);
				texts = texts(a);
			}
		} else if (name.equals("pinValidationRequest")) {
			SignIn s = signIn(field(request, "guid"));
			reply.put("result", s == null ? 5 : s.account.pin.equals(field(request, "pin")) ? 1 : 2);
		} else if (name.equals("pinChangeRequest")) {
			SignIn s = signIn(field(request, "guid"));
			String pin = field(request, "pin");
			int result = s == null ? 2 : pin.length() < 4 ? 3 : sequential(pin) ? 4 : pin.matches("(.)\\1*") ? 5 : pin.equals(s.account.pin) ? 7 : 1;
			if (result == 1) {
				s.account.pin = pin;
				s.account.pinChangeRequired = false;
			}
			reply.put("result", result);
		} else if (name.equals("authenticationResultRequest")) {
			SignIn s = signIn(field(request, "guid"));
			pending.remove(s);
			reply.put("result", s != null);
		} else if (name.equals("deviceTokenChangeRequest")) {
			List<Account> device = device(request, "oldDeviceToken");
			reply.put("result", device == null ? 100 : device.isEmpty() ? 101 : 1);
			for (Account a : device == null ? new ArrayList<Account>() : device) {
				a.deviceToken = field(request, "newDeviceToken");
			}
		} else if (name.equals("validateDeviceTokenRequest")) {
			String[] v = validations.remove(field(request, "guid"));
			reply.put("dosPreventer", v != null && field(request, "needDosPreventer").equals("true") ? issueDosPreventer() : "");
			if (v != null) {
				reply.put("groupKey", v[0]);
				reply.put("username", v[1]);
				reply.put("accountName", v[2]);
			}
		} else {
			throw new IllegalArgumentException("unknown message " + name);
		}

		StringBuilder xml = new StringBuilder("<pfpMessage version=\"1.0\"><" + name.replace("Request", "Response") + ">");
		for (Map.Entry<String, Object> e : reply.entrySet()) {
			xml.append('<').append(e.getKey()).append('>').append(escape(String.valueOf(e.getValue()))).append("</").append(e.getKey()).append('>');
		}
		if (texts != null) {
			xml.append("<phoneAppMessages>");
			for (Map.Entry<String, String> e : texts.entrySet()) {
				xml.append("<message name=\"").append(e.getKey()).append("\">").append(escape(e.getValue())).append("</message>");
			}
			xml.append("</phoneAppMessages>");
		}
		return xml.append("</").append(name.replace("Request", "Response")).append("></pfpMessage>").toString();
	}

	// The accounts of the device that the request names; null for an unknown DOS preventer.
	private List<Account> device(Element request, String... tokenFields) {
		if (!dosPreventers.contains(field(request, "dosPreventer"))) {
			return null;
		}
		List<Account> device = new ArrayList<Account>();
		for (Account a : accounts) {
			for (String f : tokenFields) {
				if (!field(request, f).isEmpty() && field(request, f).equals(a.deviceToken) && !device.contains(a)) {
					device.add(a);
				}
			}
		}
		return device;
	}

	private SignIn signIn(String guid) {
		for (SignIn s : pending) {
			if (s.guid.equals(guid)) {
				return s;
			}
		}
		return null;
	}

	private static boolean sequential(String pin) {
		int up = 0, down = 0;
		for (int i = 1; i < pin.length(); ++i) {
			up += pin.charAt(i) - pin.charAt(i - 1) == 1 ? 1 : 0;
			down += pin.charAt(i) - pin.charAt(i - 1) == -1 ? 1 : 0;
		}
		return up == pin.length() - 1 || down == pin.length() - 1;
	}

	// The texts that the app shows, under the keys that it reads.
	private static Map<String, String> texts(Account a) {
		Map<String, String> t = new LinkedHashMap<String, String>();
		t.put("standard", "Approve the sign-in of " + a.username + "?");
		t.put("pin", "Enter your PIN to approve the sign-in of " + a.username + ".");
		t.put("pinField", "PIN");
		t.put("pinRetry", "Wrong PIN. Try again.");
		t.put("pinExpired", "Your PIN has expired. Choose a new one.");
		t.put("newPinField", "New PIN");
		t.put("confirmPinField", "Confirm new PIN");
		t.put("pinMismatch", "The PINs do not match.");
		t.put("pinLength", "The PIN is too short.");
		t.put("pinSequentialDigits", "The PIN may not be sequential digits.");
		t.put("pinAllSameDigits", "The PIN may not repeat one digit.");
		t.put("pinSubsetOfPhone", "The PIN may not be part of your phone number.");
		t.put("pinHistoryDuplicate", "The PIN was used before.");
		t.put("authenticateButton", "Approve");
		t.put("denyButton", "Deny");
		t.put("denyAndReportFraudButton", "Deny and report fraud");
		t.put("reportFraudButton", "Report");
		t.put("cancelButton", "Cancel");
		t.put("saveButton", "Save");
		t.put("closeButton", "Close");
		t.put("fraudConfirmationWithBlock", "Report fraud? The account will be blocked.");
		t.put("fraudConfirmationNoBlock", "Report fraud?");
		t.put("authenticationSuccessful", "The sign-in was approved.");
		t.put("authenticationDenied", "The sign-in was denied.");
		t.put("fraudReportedWithBlock", "Fraud was reported and the account is blocked.");
		t.put("fraudReportedNoBlock", "Fraud was reported.");
		return t;
	}

	// RFC 4226 HOTP of a base32 secret, 6 digits.
	public static String hotp(String base32Secret, long counter) throws Exception {
		ByteArrayOutputStream key = new ByteArrayOutputStream();
		int buffer = 0, bits = 0;
		for (char c : base32Secret.toUpperCase().toCharArray()) {
			int v = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
			if (v < 0) {
				continue;
			}
			buffer = (buffer << 5) | v;
			bits += 5;
			if (bits >= 8) {
				bits -= 8;
				key.write((buffer >> bits) & 0xFF);
			}
		}
		Mac mac = Mac.getInstance("HmacSHA1");
		// HMAC pads its key with zeros, so an empty secret is the key { 0 }, which Java accepts
		mac.init(new SecretKeySpec(key.size() == 0 ? new byte[1] : key.toByteArray(), "HmacSHA1"));
		byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
		int o = h[h.length - 1] & 0xF;
		int binary = ((h[o] & 0x7F) << 24) | ((h[o + 1] & 0xFF) << 16) | ((h[o + 2] & 0xFF) << 8) | (h[o + 3] & 0xFF);
		return String.format("%06d", binary % 1000000);
	}

	private static String field(Element message, String name) {
		Element e = child(message, name);
		return e == null ? "" : e.getTextContent();
	}

	// The first child element of this name, or the first of any name for null.
	private static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || n.getNodeName().equals(name))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
