/*
 * Sends a request naming a file path to a remote host, encrypted with EAX under a key from
 * EAXEngine.makeKey, and reports the host's status code through a Pkcs7Result. createPackage
 * builds the plaintext as a two-byte function id, a two-byte big-endian path length and the path
 * bytes, encrypts it once, then tries up to MAX_RETRIES hosts from SaddInternal, sending a fixed
 * header, a two-byte length and the ciphertext. The reply is a seven-byte prefix whose last two
 * bytes give the length of an encrypted body, and byte 4 of the decrypted body becomes the result.
 * A host that fails with an I/O error or a bad tag is marked unavailable and recorded as a
 * HostError.
 */
package sadd.api.pkcs7;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import sadd.Host;
import sadd.HostError;
import sadd.NoConfiguredHostException;
import sadd.NoHostAvailableException;
import sadd.SaddConfig;
import sadd.SaddInternal;
import sadd.eax.EAXEngine;

public class Pkcs7 {
	private static Pkcs7 instance;
	private static final byte ID_FUNCAO_PKCS7 = 0x02;
	private static final int MAX_RETRIES = 3;
	private static final byte header[] = new byte[] {0x00, 0x00, 0x01, 0x00, 0x01};
	private static final byte reqPkcs7[] = new byte[] {0x00, ID_FUNCAO_PKCS7};

	public static Pkcs7 getInstance(){
		if (Pkcs7.instance == null)
			Pkcs7.instance = new Pkcs7();
		return Pkcs7.instance;
	}

	private Pkcs7(){
		
	}

	public Pkcs7Result createPackage(String path) throws NoConfiguredHostException, NoHostAvailableException {

		byte[] key = EAXEngine.makeKey();
		Pkcs7Result res = new Pkcs7Result();

		byte[] bPath = path.getBytes();
		// reqPkcs7 supplies two bytes and the length two more, e.g. a 10-byte path gives a 14-byte
		// plaintext with bytes 2 and 3 equal to 0x00 and 0x0A.
		byte[] plaintext = new byte[reqPkcs7.length + 2 + bPath.length];
		System.arraycopy(reqPkcs7, 0, plaintext, 0, 2);
		plaintext[2] = (byte)(bPath.length >> 8);
		plaintext[3] = (byte)(bPath.length & 0xFF);
		System.arraycopy(bPath, 0, plaintext, 4, bPath.length);
		// encryptData appends a 16-byte nonce and a 16-byte tag after the ciphertext, hence the 32
		// extra bytes.
		byte[] ciphertext = new byte[plaintext.length + 32];
		EAXEngine.encryptData(key, plaintext, ciphertext);

		// The loop ends at the first decrypted reply, whether its status is OK or an error code.
		for (int i = 0; i < MAX_RETRIES; i++) {
			Host h = SaddInternal.getInstance().nextHost();
			Socket sock = null;
			
			try {
				// Conecta
				sock = new Socket();
				sock.connect(new InetSocketAddress(h.getIP(), h.getPort()), SaddConfig.getInstance().getTimeout());
				sock.setSoTimeout(SaddConfig.getInstance().getTimeout());
				OutputStream os = sock.getOutputStream();
				DataInputStream dis = new DataInputStream(sock.getInputStream());
				os.write(header);
				byte[] len = new byte[2];
				len[0] = (byte)(ciphertext.length >> 8);
				len[1] = (byte)(ciphertext.length & 0xFF);
				os.write(len);
				os.write(ciphertext);
				byte[] resp = new byte[7];
				dis.readFully(resp);
				// Bytes 5 and 6 of the prefix are the big-endian body length, e.g. 0x00 and 0x40
				// give 64.
				int l = (resp[5] & 0xFF)*256 + (resp[6] & 0xFF);
				resp = new byte[l];
				dis.readFully(resp);

				// The body also ends with its 16-byte nonce and 16-byte tag, so the cleartext is
				// 32 bytes shorter.
				byte[] cleartext = new byte[l - 32];
				if (!EAXEngine.decryptData(key, resp, cleartext))
					throw new IOException("Erro de comunicação - falha na autenticação do módulo");

				// Nonzero status bytes are passed through as the result, e.g. 88 for
				// RES_ARQUIVO_NAO_ENCONTRADO.
				if (cleartext[4] == 0)
					res.setResult(Pkcs7Result.RES_OK);
				else
					res.setResult(cleartext[4]);
				break;
			}
			catch (IOException ex){
				// If every attempt fails, the result stays RES_IOERROR_API with one HostError per
				// attempt.
				res.setResult(Pkcs7Result.RES_IOERROR_API);
				SaddInternal.getInstance().setHostUnavailable(h);
				res.addHostError(new HostError(ex, h.getIP() + ":" + h.getPort()));
			}
			finally {
				if (sock != null)
					try { sock.close(); } catch (IOException ex) { }
			}

		}

		return(res);
	}
}
