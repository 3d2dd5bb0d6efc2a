package com.lanbebex.sdk.Util;

import java.security.Provider;

/**
 * Provider that LTEncryptDecrypt asks for "SHA1PRNG". Seeded before first use, SHA1PRNG is
 * deterministic, so the same AES key comes out of the fixed seed on every run. The algorithm
 * is served by the JDK's SHA1-based generator.
 */
public class CryptoProvider extends Provider {
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("deprecation")
	public CryptoProvider() {
		super("Crypto", 1.0, "SHA1PRNG SecureRandom");
		put("SecureRandom.SHA1PRNG", "sun.security.provider.SecureRandom");
		put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
	}
}
