/*
 * Generates time-based codes and counter-based validation codes from a shared secret through
 * native methods; the Java methods only forward their arguments.
 */
package com.melvevia.crypto;

public class Otp {
	static {
		// The shared C++ runtime is loaded before the library that holds the native methods.
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("pf");
	}

	public static String totp(String sharedSecret) {
		return generateTotp(sharedSecret);
	}

	public static String validationCode(String sharedSecret, long oathCounter) {
		return generateValidationCode(sharedSecret, oathCounter);
	}

	private static native String generateTotp(String sharedSecret);
	private static native String generateValidationCode(String sharedSecret, long oathCounter);
}
