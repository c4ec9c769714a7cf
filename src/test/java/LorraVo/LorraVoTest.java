/*
 * Each test gets a new pad server and LorraVo service with two activation codes, alice's with an
 * OATH secret and bob's with an empty one, plus a blocking client pointed at the service; tearDown
 * stops both servers. The tests cover a full run of the operations, delivery of an asynchronous
 * result on the main thread, errors surfacing as exceptions, XML writing of unset flags, and a
 * Parcel round trip of a response.
 */
package LorraVo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;

import com.neurospeech.wsclient.WSHelper;

import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

import stubs.LorraVoServer;
import stubs.PadServer;

@RunWith(RobolectricTestRunner.class)
public class LorraVoTest {
	PadServer pad;
	LorraVoServer service;
	LorraVo client;

	@Before
	public void setUp() throws Exception {
		pad = new PadServer(0);
		service = new LorraVoServer("https://" + pad.host() + "/pad");
		service.addActivationCode("111-222", "alice", "JBFHX9CSUMMI2IFV");
		// An empty secret yields activation info with OATH disabled, as checked for ActivateNew
		// below.
		service.addActivationCode("333-444", "bob", "");
		client = new LorraVo();
		client.setUrl(service.url());
	}

	@After
	public void tearDown() {
		service.stop();
		pad.stop();
	}

	@Test
	public void operationsThroughBlockingClient() throws Exception {
		assertEquals("true", client.TestSecurity());
		assertEquals("true", client.TestPfWsSdkConnection());

		LorraVo_ActivateResponse activated = client.Activate("111-222", "device-1", "Phone");
		assertTrue(activated.getActivateResult());
		assertNull(activated.geterror());
		ActivationInfo info = activated.getactivationInfo();
		assertEquals("alice", info.getUsername());
		assertEquals("JBFHX9CSUMMI2IFV", info.getOathTokenSecretKey());
		assertTrue(info.getOathTokenEnabled());

		// A second activation with the same code fails with error code 1 and no activation info.
		LorraVo_ActivateResponse again = client.Activate("111-222", "device-1", "Phone");
		assertFalse(again.getActivateResult());
		assertNull(again.getactivationInfo());
		assertEquals(Integer.valueOf(1), again.geterror().getCode());

		ActivationParams params = new ActivationParams();
		params.setActivationCode("333-444");
		params.setOathCounter(5L);
		LorraVo_ActivateNewResponse activatedNew = client.ActivateNew(params);
		assertTrue(activatedNew.getActivateNewResult());
		assertFalse(activatedNew.getactivationInfo().getOathTokenEnabled());
		// The same params object is reused with an unknown code to get the error text.
		params.setActivationCode("999");
		assertEquals("The activation code is not valid.", client.ActivateNew(params).geterror().getDescription());

		assertTrue(client.ConfirmActivation(info.getConfirmationCode()).getConfirmActivationResult());
		// A confirmation code is accepted once; the repeat fails with error code 2.
		LorraVo_ConfirmActivationResponse unknown = client.ConfirmActivation(info.getConfirmationCode());
		assertFalse(unknown.getConfirmActivationResult());
		assertEquals(Integer.valueOf(2), unknown.geterror().getCode());
	}

	@Test
	public void callbackClientHandsResultOnMainThread() throws Exception {
		LorraVoAsync async = new LorraVoAsync();
		async.setUrl(service.url());
		final AtomicReference<LorraVo_ActivateResponse> result = new AtomicReference<LorraVo_ActivateResponse>();
		final AtomicReference<Looper> looper = new AtomicReference<Looper>();
		async.Activate("111-222", "device-1", "Phone", async.new ActivateResultHandler() {
			@Override
			protected void onResult(LorraVo_ActivateResponse r) {
				looper.set(Looper.myLooper());
				result.set(r);
			}
		});
		// Pumps the main looper until the handler has run or 20 seconds pass.
		long end = System.currentTimeMillis() + 20000;
		while (result.get() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("alice", result.get().getactivationInfo().getUsername());
		// Proves the handler ran on the main looper.
		assertSame(Looper.getMainLooper(), looper.get());
	}

	@Test
	public void faultAndHttpErrorReachCallerAsExceptions() throws Exception {
		try {
			// A null params object makes the service answer with a SOAP fault, which reaches the
			// caller as an exception carrying the fault text.
			client.ActivateNew(null);
			fail();
		} catch (Exception e) {
			assertEquals("SOAP fault: no activationParams in ActivateNew", e.getMessage());
		}
		// Pointing at an endpoint the service lacks turns the call into an HTTP 404, reported as
		// an exception whose message starts with the status.
		client.setUrl(service.url().replace("LorraVo.asmx", "missing.asmx"));
		try {
			client.TestSecurity();
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP 404"));
		}
	}

	@Test
	public void flagsLeftNullAreWrittenAsFalse() throws Exception {
		// ActivateResult and OathTokenEnabled are never set here, and the writer must still emit
		// them as false rather than leave them out.
		LorraVo_ActivateResponse response = new LorraVo_ActivateResponse();
		response.setactivationInfo(new ActivationInfo());
		WSHelper ws = new WSHelper(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
		Element e = response.toXMLElement(ws, null);
		assertEquals("false", WSHelper.getString(e, "ActivateResult", false));
		assertEquals("false", WSHelper.getString(WSHelper.getElement(e, "activationInfo"), "OathTokenEnabled", false));
	}

	@Test
	public void responseTravelsThroughParcel() {
		ActivationInfo info = new ActivationInfo();
		info.setUsername("alice");
		info.setConfirmationCode("c-1");
		info.setOathTokenSecretKey("S");
		info.setOathTokenEnabled(true);
		Error error = new Error();
		error.setCode(7);
		error.setDescription("d");
		LorraVo_ActivateResponse response = new LorraVo_ActivateResponse();
		// A false result together with filled info and error checks that the boolean and both
		// nested objects survive the round trip.
		response.setActivateResult(false);
		response.setactivationInfo(info);
		response.seterror(error);

		Parcel p = Parcel.obtain();
		response.writeToParcel(p, 0);
		// Rewinds the parcel so reading starts at the first written value.
		p.setDataPosition(0);
		LorraVo_ActivateResponse copy = LorraVo_ActivateResponse.CREATOR.createFromParcel(p);
		p.recycle();

		assertFalse(copy.getActivateResult());
		assertEquals("alice", copy.getactivationInfo().getUsername());
		assertEquals("c-1", copy.getactivationInfo().getConfirmationCode());
		assertEquals("S", copy.getactivationInfo().getOathTokenSecretKey());
		assertTrue(copy.getactivationInfo().getOathTokenEnabled());
		assertEquals(Integer.valueOf(7), copy.geterror().getCode());
		assertEquals("d", copy.geterror().getDescription());
	}
}
