package sadd.eax;

/**
 * The secret shared with the service, from which EAXEngine.makeKey derives the session key.
 */
public final class KeyRepository {
  private static final byte[] SHARED_SECRET = new byte[] {
      0x5a, 0x11, (byte) 0xc3, 0x27, (byte) 0x9e, 0x40, 0x6b, (byte) 0xd8,
      0x13, (byte) 0xf5, 0x72, 0x0c, (byte) 0xa4, 0x39, (byte) 0xe1, 0x56};

  /**
   * @return a copy of the 16-byte shared secret
   */
  public static byte[] getSharedSecret() {
    return SHARED_SECRET.clone();
  }

  private KeyRepository() {
  }
}
