/*
 * Implements EAX authenticated encryption over a BlockCipher with three OMAC instances and one
 * CTR. init sets the key and tag size; provideNonce must come next, computing the OMAC of the
 * nonce under tweak 0 as the CTR start and restarting the header MAC (tweak 1) and ciphertext MAC
 * (tweak 2). The tag is the XOR of the three OMAC tags cut to tag_size. Encryption MACs the
 * ciphertext after producing it, while decryption MACs it first and decrypts only when the tag
 * matches.
 */
package sadd.eax;

import java.util.Arrays;

public final class EAX {
  private BlockCipher E;
  private OMAC N, H, M;
  private int tag_size;
  private int block_size;
  private CTR C;
  /**
   * A block of zeros whose last byte is set to the tweak 0, 1 or 2 before being fed to an OMAC as
   * its first block.
   */
  private byte[] t_n;

  public void init(byte[] K, int t, BlockCipher E) {

    if (K == null) 
      throw new RuntimeException("invalid key size");
    if (t > E.blockSize())
      throw new RuntimeException("invalid tag size");

    this.E = E;
    // The key length is passed in bits, e.g. 16 bytes gives 128.
    this.E.makeKey(K, 8*K.length, BlockCipher.DIR_ENCRYPT);
    N = new OMAC(this.E);
    H = new OMAC(this.E);
    M = new OMAC(this.E);
    C = new CTR(this.E);
    tag_size = t;
    block_size = this.E.blockSize();
    t_n = new byte[this.E.blockSize()];
    Arrays.fill(t_n, (byte) 0);
  }

  /**
   * Must follow provideNonce, which restarts H; before any provideNonce the OMAC is uninitialized
   * and update throws.
   */
  public void provideHeader(byte[] H, int h) {

    if (H == null && h > 0)
      throw new RuntimeException("invalid header");
    this.H.update(H, h);
  }

  public void zeroize() {
    t_n[block_size-1] = 0;
    N.finalize();
    H.finalize();
    M.finalize();
    C.finalize();
  }
  
  public void encrypt(byte[] N, int n, byte[] M, int m, byte[] C, byte[] T) {
    provideNonce(N, n);
    computeCiphertext(M, m, C);
    computeTag(T);
  }

  /**
   * Returns false without writing P when the tag does not match.
   */
  public boolean decrypt(byte[] N, int n, byte[] C, int c, byte[] T, byte[] P){
    provideNonce(N, n);
    provideCiphertext(C, c);
    if (checkTag(T)) {
      computePlaintext(C, c, P);
      return true;
    }
    return false;
  }

  public void provideNonce(byte[] N, int n) {
    if (N == null && n > 0)
      throw new RuntimeException("invalid nonce");
    t_n[block_size-1] = (byte) 0;
    this.N.init();
    this.N.update(t_n, block_size);
    this.N.update(N, n);
    this.N.finish();
    C.init(this.N.getTag());
    t_n[block_size-1] = (byte) 1;
    H.init();
    H.update(t_n, block_size);
    t_n[block_size-1] = (byte) 2;
    M.init();
    M.update(t_n, block_size);
  }

  public void computeCiphertext(byte[] M, int m, byte[] C) {
    if (M == null && m > 0 || C == null)
      throw new RuntimeException("invalid buffer(s)");
    this.C.update(M, m, C);
    // The ciphertext just written, not the message, is what the tweak-2 MAC covers.
    this.M.update(C, m); 
  }

  public void computeTag(byte[] T) {
    if (T == null && tag_size > 0)
      throw new RuntimeException("invalid tag");

    H.finish();
    M.finish();

    byte[] nt = this.N.getTag();
    byte[] ht = this.H.getTag();
    byte[] mt = this.M.getTag();
    // Only the first tag_size bytes are written, e.g. all 16 with the AES block size.
    for (int i=0 ; i<tag_size ; i++)
      T[i] = (byte) (nt[i] ^ ht[i] ^ mt[i]);
  }

  public void provideCiphertext(byte[] C, int c) {
    if (C == null && c > 0)
      throw new RuntimeException("invalid ciphertext");
    this.M.update(C, c);
  }

  public boolean checkTag(byte[] T) {
    if (T == null && tag_size > 0)
      throw new RuntimeException("invalid tag");
  
    H.finish();
    M.finish();

    byte[] nt = N.getTag();
    byte[] ht = H.getTag();
    byte[] mt = M.getTag();

    for (int i=0 ; i<tag_size ; i++)
      if (T[i] != (byte) (nt[i] ^ ht[i] ^ mt[i]))
        return false;
    return true;
  }

  public void computePlaintext(byte[] C, int c, byte[] P) {
    if (C == null && c > 0 || P == null)
      throw new RuntimeException("invalid buffer(s)");
    this.C.update(C, c, P);
  }
}
