/*
 * Counter-mode keystream for EAX: init copies the starting counter and encrypts it into S, and
 * update XORs input with S, carrying leftover keystream across calls. s counts the unused bytes at
 * the end of S.
 */
package sadd.eax;

import java.util.Arrays;

public final class CTR {
  private BlockCipher E;
  private int block_size;
  private byte[] N;
  private byte[] S;
  private int s;

  public CTR(BlockCipher E) {
    this.E = E;
    block_size = E.blockSize();
    N = new byte[block_size];
    Arrays.fill(N, (byte) 0);
    S = new byte[block_size];
    Arrays.fill(S, (byte) 0);
    s = 0;
  }

  public void init(byte[] N) {
    System.arraycopy(N, 0, this.N, 0, block_size);
    E.encrypt(N, S);
    s = block_size;
  }

  public void update(byte[] M, int m, byte[] C) {
    int i = block_size-s, j = 0, b;
    while (m >= s) {
      for (b = 0; b < s; b++)
        C[j+b] = (byte) (M[j+b] ^ S[i+b]);
      m -= s;
      j += s;
      // Big-endian increment with carry, e.g. a counter ending 0x01, 0xFF becomes 0x02, 0x00.
      for (b = block_size - 1; b >= 0; b--)
        if (((++N[b]) & 0xFF) != 0)
          break;
      E.encrypt(N, S);
      s = block_size;
      i = 0;
    }
    for (b = 0; b < m; b++)
      C[j+b] = (byte) (M[j+b] ^ S[i+b]);
    s -= m;
  }

  public byte[] finish() {
    return null;
  }

  public void finalize() {
    Arrays.fill(N, (byte) 0);
    Arrays.fill(S, (byte) 0);
  }
}
