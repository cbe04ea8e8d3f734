/*
 * Contract for the block cipher used by the EAX classes: makeKey sets the key and direction, then
 * encrypt or decrypt turn one blockSize block of the first array into the second.
 */
package sadd.eax;

public abstract class BlockCipher {
  public static final int DIR_ENCRYPT = 1;
  public static final int DIR_DECRYPT = 2;
  public static final int DIR_BOTH    = 3;

  public abstract int blockSize();

  public abstract int keySize();

  public abstract void makeKey(byte[] K, int k, int enc_dec)
      throws RuntimeException; 

  public abstract void encrypt(byte[] P, byte[] C);


  public abstract void decrypt(byte[] C, byte[] P);

  public abstract void finalize();
}
