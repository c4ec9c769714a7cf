/*
 * Checks the protocol layer's XML in both directions, and how the HTTP client reports errors. Each
 * request's toString must match the full envelope built by message(), including escaping of XML
 * special characters. Replies are parsed from text and read back through their getters. Malformed
 * replies must raise a ParseException that carries a message, and sending to a path the local
 * PadServer does not serve must raise a PopCommunicationException starting with "HTTP 404".
 */
package com.melvevia.protocol;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PadServer;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
	private static String message(String name, String body) {
		// For example, message("x", "<a/>") gives <pfpMessage
		// version="1.0"><x><a/></x></pfpMessage>.
		return "<pfpMessage version=\"1.0\"><" + name + ">" + body + "</" + name + "></pfpMessage>";
	}

	@Test
	public void requestsHoldOneEscapedElementPerArgument() {
		// Each constructor argument becomes one element, in argument order; the guid a<b>&"' comes
		// out as a&lt;b&gt;&amp;&quot;&apos;.
		assertEquals(message("authenticationRequest", "<guid>a&lt;b&gt;&amp;&quot;&apos;</guid><oathCode>123456</oathCode>"
				+ "<needDosPreventer>true</needDosPreventer><token>t</token><version>1.0</version><osVersion>15</osVersion>"),
				new AuthenticationRequest("a<b>&\"'", "123456", true, "t", "1.0", "15").toString());
		// A null token gives an empty element, and the counter 56789012345, which is beyond the
		// int range, is written out whole.
		assertEquals(message("authenticationResultRequest", "<guid>g</guid><token></token><version>v</version><osVersion>o</osVersion>"
				+ "<result>5</result><newToken>n</newToken><newNotificationType>gcm</newNotificationType><oathTokenCounter>56789012345</oathTokenCounter>"),
				new AuthenticationResultRequest("g", null, "v", "o", 5, "n", "gcm", 56789012345L).toString());
		assertEquals(message("checkForAuthenticationRequest", "<dosPreventer>d</dosPreventer><deviceToken>t</deviceToken><previousDeviceToken>p</previousDeviceToken>"),
				new CheckForAuthenticationRequest("d", "t", "p").toString());
		assertEquals(message("deviceTokenChangeRequest", "<dosPreventer>d</dosPreventer><oldDeviceToken>o</oldDeviceToken><newDeviceToken>n</newDeviceToken>"),
				new DeviceTokenChangeRequest("d", "o", "n").toString());
		assertEquals(message("pinChangeRequest", "<guid>g</guid><token>t</token><version>v</version><osVersion>o</osVersion><pin>1357</pin>"),
				new PinChangeRequest("g", "t", "v", "o", "1357").toString());
		assertEquals(message("pinValidationRequest", "<guid>g</guid><token>t</token><version>v</version><osVersion>o</osVersion><pin>1234</pin>"),
				new PinValidationRequest("g", "t", "v", "o", "1234").toString());

		// The account fields are set directly; the username u&v is escaped to u&amp;v inside the
		// nested accounts/account elements.
		Account a = new Account();
		a.m_groupKey = "k";
		a.m_username = "u&v";
		a.m_oathCode = "111111";
		assertEquals(message("validateDeviceTokenRequest", "<guid>g</guid><needDosPreventer>false</needDosPreventer><token>t</token>"
				+ "<version>v</version><osVersion>o</osVersion><result>true</result><accounts><account><groupKey>k</groupKey>"
				+ "<username>u&amp;v</username><oathCode>111111</oathCode></account></accounts>"),
				new ValidateDeviceTokenRequest("g", false, "t", "v", "o", true, new Account[] { a }).toString());
	}

	@Test
	public void repliesFillTheirFields() throws ParseException {
		// The reply mixes an XML declaration, whitespace between elements, an unknown element,
		// CDATA, a character reference and a single-quoted attribute, all of which the parser must
		// accept.
		AuthenticationResponse ar = new AuthenticationResponse("<?xml version=\"1.0\"?>\n" + message("authenticationResponse",
				"<responseGuid>g</responseGuid> <mode>pin</mode><fraudBlock>true</fraudBlock><groupKey>k</groupKey>"
				+ "<username>a &amp; b</username><accountName><![CDATA[<Acme>]]></accountName><oathTokenEnabled>true</oathTokenEnabled>"
				+ "<dosPreventer>d</dosPreventer><fraudAllowed>false</fraudAllowed><userCanChangePin>true</userCanChangePin>"
				+ "<pinChangeRequired>true</pinChangeRequired><pinRetries>3</pinRetries><gcmSupported>true</gcmSupported>"
				+ "<pushNotificationDeviceToken>p</pushNotificationDeviceToken><unknownField>x</unknownField>"
				+ "<phoneAppMessages><message name=\"pin\">Enter &#233;</message><message name='close'>Close</message></phoneAppMessages>"));
		assertEquals("g", ar.getResponseGuid());
		assertEquals("pin", ar.getMode());
		assertTrue(ar.getFraudBlock());
		assertEquals("k", ar.getGroupKey());
		assertEquals("a & b", ar.getUsername());
		assertEquals("<Acme>", ar.getAccountName());
		assertTrue(ar.getOathTokenEnabled());
		assertEquals("d", ar.getDosPreventer());
		assertFalse(ar.getFraudAllowed());
		assertTrue(ar.getUserCanChangePin());
		assertTrue(ar.getPinChangeRequired());
		assertEquals(3, ar.getPinRetries());
		assertTrue(ar.getGcmSupported());
		assertEquals("p", ar.getPushNotificationDeviceToken());
		assertEquals("Enter \u00e9", ar.getMessages().get("pin"));
		assertEquals("Close", ar.getMessages().get("close"));
		// voiceprintReset is absent from the reply and reads as false.
		assertFalse(ar.getVoiceprintReset());

		CheckForAuthenticationResponse cr = new CheckForAuthenticationResponse(message("checkForAuthenticationResponse",
				"<result>1</result><groupKey>k</groupKey><username>u</username><oathCounter>56789012345</oathCounter><padUrl>h:8443</padUrl>"));
		assertEquals(1, cr.getResult());
		// The counter is read as a long, so values beyond the int range keep their value.
		assertEquals(56789012345L, cr.getOathCounter());
		assertEquals("h:8443", cr.getPadUrl());
		assertEquals("u", cr.getUsername());

		assertTrue(new AuthenticationResultResponse(message("authenticationResultResponse", "<result>true</result>")).getResult());
		assertEquals(101, new DeviceTokenChangeResponse(message("deviceTokenChangeResponse", "<result>101</result>")).getResult());
		assertEquals(4, new PinChangeResponse(message("pinChangeResponse", "<result>4</result>")).getResult());
		assertEquals(2, new PinValidationResponse(message("pinValidationResponse", "<result>2</result>")).getResult());

		ValidateDeviceTokenResponse vr = new ValidateDeviceTokenResponse(message("validateDeviceTokenResponse",
				"<dosPreventer></dosPreventer><groupKey>k</groupKey><accountName>n</accountName>"));
		// An empty element reads as "", while an absent one, such as username, reads as null.
		assertEquals("", vr.getDosPreventer());
		assertEquals("k", vr.getGroupKey());
		assertEquals("n", vr.getAccountName());
		assertNull(vr.getUsername());
	}

	@Test
	public void unreadableRepliesThrowParseException() {
		// In order: empty text, text that is not XML, an unclosed root, a mismatched end tag, the
		// wrong root, a different reply type, a non-numeric result, and an undefined entity.
		String[] bad = {
				"",
				"not xml",
				"<pfpMessage version=\"1.0\"><pinValidationResponse><result>1</result></pinValidationResponse>",
				"<pfpMessage><pinValidationResponse><result>1</wrong></pinValidationResponse></pfpMessage>",
				"<other><pinValidationResponse><result>1</result></pinValidationResponse></other>",
				message("pinChangeResponse", "<result>1</result>"),
				message("pinValidationResponse", "<result>one</result>"),
				message("pinValidationResponse", "<result>&bogus;</result>"),
		};
		for (String reply : bad) {
			try {
				new PinValidationResponse(reply);
				fail("parsed: " + reply);
			} catch (ParseException e) {
				// Every failure must carry a message, not just the right exception type.
				assertNotNull(e.getMessage());
			}
		}
	}

	@Test
	public void popConnReportsHttpErrors() throws Exception {
		// Port 0 lets the system choose a free port, which host() reports, so this test does not
		// depend on port 443 being free.
		PadServer pad = new PadServer(0);
		try {
			// The /missing path gets an HTTP error reply, which send must report as a
			// PopCommunicationException.
			new PopConn("https://" + pad.host() + "/missing").send("<pfpMessage/>");
			fail();
		} catch (PopCommunicationException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP 404"));
		} finally {
			pad.stop();
		}
	}
}
