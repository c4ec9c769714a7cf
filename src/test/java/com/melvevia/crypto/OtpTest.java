/*
 * Checks validationCode against fixed HOTP values for counters 0, 1 and 9, and checks that totp
 * equals validationCode at the current 30-second step.
 */
package com.melvevia.crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtpTest {
	// "12345678901234567890" in base32, the secret of RFC 4226's test values
	static final String RFC_SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";

	@Test
	public void validationCodeIsRfc4226Hotp() {
		assertEquals("755224", Otp.validationCode(RFC_SECRET, 0));
		assertEquals("287082", Otp.validationCode(RFC_SECRET, 1));
		assertEquals("520489", Otp.validationCode(RFC_SECRET, 9));
		// A lowercase secret gives the same code.
		assertEquals("755224", Otp.validationCode(RFC_SECRET.toLowerCase(), 0));
	}

	@Test
	public void totpIsHotpAtCurrentThirtySecondStep() {
		String code;
		long step;
		// Repeats if a step boundary passes between reading the step and computing the code, so
		// both use one step.
		do {
			step = System.currentTimeMillis() / 30000;
			code = Otp.totp(RFC_SECRET);
		} while (step != System.currentTimeMillis() / 30000);
		assertEquals(Otp.validationCode(RFC_SECRET, step), code);
	}
}
