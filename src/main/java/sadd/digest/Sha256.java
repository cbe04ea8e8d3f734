package sadd.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 sobre o MessageDigest do JDK.
 */
public class Sha256 {
	private final MessageDigest md;

	public Sha256() {
		try {
			md = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException ex) {
			// Every JDK must provide SHA-256.
			throw new IllegalStateException(ex);
		}
	}

	public void update(byte[] data) {
		md.update(data);
	}

	/**
	 * @return the 32-byte digest of everything given to update; the digest starts over
	 */
	public byte[] digest() {
		return md.digest();
	}
}
