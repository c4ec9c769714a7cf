/*
 * Registers four activation codes on the service, runs the blocking calls in order and prints each
 * result at once. It then issues the asynchronous calls, whose handlers only append lines to a
 * list; the main looper is pumped until all five lines arrive, and the lines are printed
 * afterwards. Both servers are stopped in the finally block even when a call throws.
 */
package LorraVo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.LorraVoServer;
import stubs.PadServer;

// The LorraVo example: `mvn -q test -Dtest=LorraVoExample`. It starts the LorraVo and pad
// stand-ins on this machine and calls each operation once through LorraVo (blocking) and once
// through LorraVoAsync (callbacks on the main thread), printing the results.
@RunWith(RobolectricTestRunner.class)
public class LorraVoExample {
	@Test
	public void run() throws Exception {
		PadServer pad = new PadServer(0);
		LorraVoServer service = new LorraVoServer("https://" + pad.host() + "/pad");
		try {
			// Each activation uses its own code, since activating a code a second time fails.
			for (String code : new String[] { "1001", "1002", "2001", "2002" }) {
				service.addActivationCode(code, "user-" + code, "JBSWY3DPEHPK3PXP");
			}

			LorraVo client = new LorraVo();
			client.setUrl(service.url());
			System.out.println("LorraVo TestSecurity: " + client.TestSecurity());
			System.out.println("LorraVo TestPfWsSdkConnection: " + client.TestPfWsSdkConnection());
			LorraVo_ActivateResponse activated = client.Activate("1001", "device-1", "Phone");
			System.out.println("LorraVo Activate: " + activated.getActivateResult() + " " + info(activated.getactivationInfo()));
			LorraVo_ActivateNewResponse activatedNew = client.ActivateNew(params("2001"));
			System.out.println("LorraVo ActivateNew: " + activatedNew.getActivateNewResult() + " " + info(activatedNew.getactivationInfo()));
			// Confirms the code from the blocking Activate; the ActivateNew code is confirmed
			// later through LorraVoAsync, so each confirmation code is used once.
			LorraVo_ConfirmActivationResponse confirmed = client.ConfirmActivation(activated.getactivationInfo().getConfirmationCode());
			System.out.println("LorraVo ConfirmActivation: " + confirmed.getConfirmActivationResult());

			final List<String> lines = new ArrayList<String>();
			LorraVoAsync async = new LorraVoAsync();
			async.setUrl(service.url());
			async.TestSecurity(async.new TestSecurityResultHandler() {
				protected void onResult(String r) {
					lines.add("LorraVoAsync TestSecurity: " + r);
				}
			});
			async.TestPfWsSdkConnection(async.new TestPfWsSdkConnectionResultHandler() {
				protected void onResult(String r) {
					lines.add("LorraVoAsync TestPfWsSdkConnection: " + r);
				}
			});
			// 1002 is fresh, because 1001 was already activated above.
			async.Activate("1002", "device-1", "Phone", async.new ActivateResultHandler() {
				protected void onResult(LorraVo_ActivateResponse r) {
					lines.add("LorraVoAsync Activate: " + r.getActivateResult() + " " + info(r.getactivationInfo()));
				}
			});
			// 9999 is not registered, so the handler prints the error code and description instead
			// of activation info.
			async.ActivateNew(params("9999"), async.new ActivateNewResultHandler() {
				protected void onResult(LorraVo_ActivateNewResponse r) {
					lines.add("LorraVoAsync ActivateNew: " + r.getActivateNewResult() + " error " + r.geterror().getCode()
							+ " " + r.geterror().getDescription());
				}
			});
			async.ConfirmActivation(activatedNew.getactivationInfo().getConfirmationCode(), async.new ConfirmActivationResultHandler() {
				protected void onResult(LorraVo_ConfirmActivationResponse r) {
					lines.add("LorraVoAsync ConfirmActivation: " + r.getConfirmActivationResult());
				}
			});
			// Handlers run on the main looper, which idle() drains. The loop stops at five lines,
			// one per asynchronous call, or after 20 seconds, sleeping 10 ms between passes so
			// background requests can finish.
			for (long end = System.currentTimeMillis() + 20000; lines.size() < 5 && System.currentTimeMillis() < end; Thread.sleep(10)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Lines appear in the order the handlers ran, not the order the calls were made.
			for (String line : lines) {
				System.out.println(line);
			}
		} finally {
			service.stop();
			pad.stop();
		}
	}

	/**
	 * Same device token and name as the Activate calls, with the OATH counter at 0.
	 */
	private static ActivationParams params(String code) {
		ActivationParams p = new ActivationParams();
		p.setActivationCode(code);
		p.setDeviceToken("device-1");
		p.setDeviceName("Phone");
		p.setOathCounter(0L);
		p.setVersion("1.0");
		return p;
	}

	private static String info(ActivationInfo i) {
		return i.getUsername() + " confirmation " + i.getConfirmationCode() + " OATH " + i.getOathTokenEnabled();
	}
}
