/*
 * Tests EAX over AES against two known-answer vectors, then checks that EAXEngine round-trips data
 * and rejects a tampered ciphertext.
 */
package sadd.eax;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class EAXTest {
  private static byte[] hex(String s) {
    return HexFormat.of().parseHex(s);
  }

  // Vectors of the EAX paper for AES-128: returns ciphertext followed by the 16-byte tag.
  private static byte[] seal(String key, String nonce, String header, String msg) {
    byte[] K = hex(key), N = hex(nonce), H = hex(header), M = hex(msg);
    // Holds the ciphertext, which has the message's length, and 16 more bytes for the tag appended
    // below.
    byte[] out = new byte[M.length + 16];
    byte[] T = new byte[16];
    EAX eax = new EAX();
    // The calls must run in this order: init, then nonce, header, message and, last, the tag.
    eax.init(K, 16, new AES());
    eax.provideNonce(N, N.length);
    eax.provideHeader(H, H.length);
    eax.computeCiphertext(M, M.length, out);
    eax.computeTag(T);
    System.arraycopy(T, 0, out, M.length, 16);
    return out;
  }

  @Test
  void knownAnswers() {
    // The message is empty, so the 16 expected bytes are the tag alone.
    assertArrayEquals(hex("E037830E8389F27B025A2D6527E79D01"),
        seal("233952DEE4D5ED5F9B9C6D6FF80FF478", "62EC67F9C3A4A407FCB2A8C49031A8B3",
            "6BFB914FD07EAE6B", ""));
    // The 17-byte message (34 hex digits) gives 33 expected bytes: 17 of ciphertext, then 16 of
    // tag.
    assertArrayEquals(hex("02083E3979DA014812F59F11D52630DA30137327D10649B0AA6E1C181DB617D7F2"),
        seal("7C77D6E813BED5AC98BAA417477A2E7D", "1A8C98DCD73D38393B2BF1569DEEFC19",
            "65D2017990D62528", "8B0A79306C9CE7ED99DAE4F87F8DD61636"));
  }

  @Test
  void engineRoundTripAndTamper() {
    byte[] key = EAXEngine.makeKey();
    byte[] plaintext = "texto de teste com mais de um bloco".getBytes();
    // EAXEngine's output is 32 bytes longer than its input, and decryptData's target below has
    // just the plaintext's length.
    byte[] ciphertext = new byte[plaintext.length + 32];
    EAXEngine.encryptData(key, plaintext, ciphertext);

    byte[] back = new byte[plaintext.length];
    assertTrue(EAXEngine.decryptData(key, ciphertext, back));
    assertArrayEquals(plaintext, back);

    // Flipping one bit must make decryptData return false rather than yield altered plaintext.
    ciphertext[3] ^= 1;
    assertFalse(EAXEngine.decryptData(key, ciphertext, new byte[plaintext.length]));
  }
}
