/*
 * Adapts the JDK's AES in ECB mode without padding to BlockCipher, one 16-byte block per call.
 * makeKey must run first. It builds a Cipher only for each direction whose flag is set, so a
 * direction that was not requested keeps a null Cipher.
 */
package sadd.eax;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with 16-byte blocks over the JDK's "AES/ECB/NoPadding", one block per call.
 */
public final class AES extends BlockCipher {
  private Cipher enc;
  private Cipher dec;
  private int key_size;

  public int blockSize() {
    return 16;
  }

  public int keySize() {
    return key_size;
  }

  public void makeKey(byte[] K, int k, int enc_dec) throws RuntimeException {
    try {
      // k is a bit count, and the key is the first k / 8 bytes of K, so k = 128 takes 16 bytes; a
      // length AES refuses fails in init and becomes the RuntimeException below.
      SecretKeySpec spec = new SecretKeySpec(K, 0, k / 8, "AES");
      if ((enc_dec & DIR_ENCRYPT) != 0) {
        enc = Cipher.getInstance("AES/ECB/NoPadding");
        enc.init(Cipher.ENCRYPT_MODE, spec);
      }
      if ((enc_dec & DIR_DECRYPT) != 0) {
        dec = Cipher.getInstance("AES/ECB/NoPadding");
        dec.init(Cipher.DECRYPT_MODE, spec);
      }
      // Holds bytes, so keySize returns 16 after makeKey(K, 128, ...), not the bit count passed
      // in.
      key_size = k / 8;
    } catch (GeneralSecurityException e) {
      throw new RuntimeException("invalid key", e);
    }
  }

  // P and C may be the same array: the JDK's Cipher is copy-safe.
  public void encrypt(byte[] P, byte[] C) {
    crypt(enc, P, C);
  }

  public void decrypt(byte[] C, byte[] P) {
    crypt(dec, C, P);
  }

  private static void crypt(Cipher c, byte[] in, byte[] out) {
    try {
      // Bytes 0 to 15 of in go to bytes 0 to 15 of out, and any bytes past the first block are
      // ignored.
      c.doFinal(in, 0, 16, out, 0);
    } catch (GeneralSecurityException e) {
      throw new RuntimeException(e);
    }
  }

  public void finalize() {
    enc = null;
    dec = null;
  }
}
