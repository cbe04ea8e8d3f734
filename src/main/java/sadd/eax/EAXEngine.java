/*
 * Static helpers wrapping EAX with AES and 16-byte nonces and tags. encryptData writes the
 * ciphertext followed by a random nonce and then the tag, so its output must be 32 bytes longer
 * than the input; decryptData splits that layout again and returns whether the tag verified.
 * makeKey derives a 16-byte key by EAX-encrypting a shared secret from KeyRepository and hashing
 * the nonce and output with SHA-256.
 */
package sadd.eax;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import sadd.digest.Sha256;

public class EAXEngine {
  public static void encryptData(byte[] key, byte[] plaintext, byte[] ciphertext){
    byte[] nonce = new byte[16];
    byte[] tag = new byte[16];
    EAX eax = new EAX();
    AES aes = new AES();
    try{
    	// If SHA1PRNG is unavailable, the exception is only printed and the ciphertext is left
    	// unwritten.
    	SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
    	random.nextBytes(nonce);

        eax.init(key, 16, aes); // tamanho da tag: 16 bytes
        eax.encrypt(nonce, nonce.length, plaintext, plaintext.length, ciphertext, tag);
        eax.zeroize();
        // For an n-byte plaintext the nonce fills bytes n to n+15 and the tag n+16 to n+31, e.g. a
        // 14-byte plaintext gives 46 bytes.
        System.arraycopy(nonce, 0, ciphertext, plaintext.length, nonce.length);
        System.arraycopy(tag, 0, ciphertext, plaintext.length + nonce.length, tag.length);
    }
    catch(NoSuchAlgorithmException e){
      System.out.println(e.getMessage());
    }
  }

  public static boolean decryptData(byte[] key, byte[] ciphertext, byte[] plaintext){
    byte[] nonce = new byte[16];
    byte[] tag = new byte[16];
    boolean ret = false;
    EAX eax = new EAX();
    AES aes = new AES();
    // The nonce starts 32 bytes before the end and the tag 16 bytes before it; everything earlier
    // is ciphertext, so plaintext needs the length minus 32.
    System.arraycopy(ciphertext, ciphertext.length - nonce.length - tag.length, nonce, 0, nonce.length);
    System.arraycopy(ciphertext, ciphertext.length - tag.length, tag, 0, tag.length);
    eax.init(key, 16, aes); // tamanho da tag: 16 bytes
    ret = eax.decrypt(nonce, nonce.length, ciphertext, ciphertext.length - nonce.length - tag.length, tag, plaintext);
    eax.zeroize();
    return(ret);
  }

  public static byte[] makeKey(){
    byte[] nonce = new byte[16];
    // placeholder key material
    byte[] key = new byte[] {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    byte[] sharedSecret = KeyRepository.getSharedSecret();
    byte[] out = new byte[32];
    byte[] tag = new byte[16];
    byte[] keyaux = new byte[32];
    Sha256 sha = new Sha256();

    EAX eax = new EAX();
    AES c = new AES();
    eax.init(key, 16, c);
    eax.provideNonce(nonce, nonce.length);
    eax.encrypt(nonce, nonce.length, sharedSecret, sharedSecret.length, out, tag);
    sha.update(nonce);
    sha.update(out);
    // The hash covers the 16-byte nonce followed by the whole 32-byte out buffer.
    keyaux = sha.digest();

    // the first 16 bytes of the digest become the session key
    System.arraycopy(keyaux, 0, key, 0, 16);

    return(key);
  }

  public static void main(String[] args){
    byte[] plaintext = new byte[128];
    // 160 bytes is the 128-byte plaintext plus 32 bytes of nonce and tag.
    byte[] ciphertext = new byte[160];
    byte[] key = EAXEngine.makeKey();
    EAXEngine.encryptData(key, plaintext, ciphertext);
    if(!EAXEngine.decryptData(key, ciphertext, plaintext))
      System.out.println("Erro");
    else
      System.out.println("OK");
  }
}
