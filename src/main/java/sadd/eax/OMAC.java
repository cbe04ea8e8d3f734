/*
 * Computes OMAC, a block-cipher MAC, incrementally: init derives the subkey L from an encrypted
 * zero block, update absorbs data into the running block T, and finish pads if needed, XORs in L
 * and encrypts once more. t counts the free bytes left in T; update and finish need state 0, and
 * getTag finishes on demand.
 */
package sadd.eax;

import java.util.Arrays;

public final class OMAC {
  private BlockCipher E;
  private int block_size;
  private byte[] L;
  private byte[] T;
  private int t;
  private int mask;
  private int state; // -1 = uninitialized, 0 = computing, 1 = finished

  public OMAC(BlockCipher E) {
    this.E = E;
    this.t = this.block_size = E.blockSize();
    // mask is the reduction constant for doubling: 0x87 for 16-byte blocks, 0x1B for 8-byte
    // blocks.
    if(block_size == 16 || block_size == 8)
      mask = (block_size == 16 ? 0x87 : 0x1B);
    else
      throw new RuntimeException("Block size not supported");
    L = new byte[block_size];
    Arrays.fill(L, (byte) 0);
    T = new byte[block_size];
    Arrays.fill(T, (byte) 0);
    state = -1;
  }

  public void init() {
    int b, c;
    Arrays.fill(L, (byte) 0);
    E.encrypt(L, L);
    // Doubling shifts L left one bit and XORs mask into the last byte when the top bit was set.
    c = L[0] & 0x80;
    for (b = 0; b < block_size - 1; b++)
      L[b] = (byte) (L[b] << 1 | ((L[b+1] & 0xFF) >>> 7));
    L[block_size-1] = (byte) ((L[block_size-1] << 1)^(c != 0 ? mask : 0));
    Arrays.fill(T, (byte) 0);
    t = block_size;
    state = 0;
  }

  public void update(byte[] M, int m) {
    if (state != 0)
      throw new RuntimeException("OMAC computation not initialized");
    int i = block_size-t, j = 0, b;
    // Strictly greater, so a full final block stays buffered for finish, where it takes L without
    // padding.
    while (m > t) {
      for (b = 0; b < t; b++)
        T[i+b] ^= M[j+b];
      E.encrypt(T, T);
      m -= t;
      j += t;
      t = block_size;
      i = 0;
    }
    for (b = 0; b < m; b++)
      T[i+b] ^= M[j+b];
    t -= m;
  }

  public void finish() {
    if (state != 0)
      throw new RuntimeException("OMAC computation not initialized");
    int b, c;
    // A partial or empty last block gets 0x80 padding and L is doubled again, e.g. with 5 of 16
    // bytes buffered t is 11 and the 0x80 goes at T[5].
    if (t > 0) {
      c = L[0] & 0x80;
      for (b = 0; b < block_size - 1; b++)
        L[b] = (byte) (L[b] << 1 | ((L[b+1] & 0xFF) >>> 7));
      L[block_size-1] = (byte) ((L[block_size-1] << 1)^(c != 0 ? mask : 0));
      T[block_size-t] ^= 0x80;
      t = 0;
    }
    for (b = 0; b < block_size; b++)
      T[b] ^= L[b];
    E.encrypt(T, T);
    state = 1;
  }

  public byte[] getTag() {
    if (state == 0)
      finish();
    else if (state != 1)
      throw new RuntimeException("OMAC computation not initialized");
    // Returns the internal array itself, which a later init or finalize clears.
    return T;
  }

  public void finalize() {
    Arrays.fill(L, (byte) 0);
    Arrays.fill(T, (byte) 0);
    state = -1;
  }
}
