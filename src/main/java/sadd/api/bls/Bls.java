package sadd.api.bls;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;

import sadd.Host;
import sadd.HostError;
import sadd.NoConfiguredHostException;
import sadd.NoHostAvailableException;
import sadd.SaddConfig;
import sadd.SaddInternal;
import sadd.digest.Sha256;
import sadd.eax.EAXEngine;

/**
 * Classe que implementa as chamadas aos serviços de geração e verificação de 
 * autenticações de segurança do SADD.
 * 
 * Esta classe é implementada pelo padrão Singleton, portanto o acesso a ela é
 * feito através do método {@link #getInstance()}
 * 
 * @see BlsResult
 * @see BlsVerifyResult
 */
public class Bls {

	private static Bls instance;

	/**
	 * Obtém a instância única da classe
	 * 
	 * @return Instância única
	 */
	public static Bls getInstance() {
		if (instance == null) {
			instance = new Bls();
		}

		return instance;
	}

	/**
	 * Executa o serviço de Auteticação de texto
	 * <p>
	 * Em alguns casos, pode ser preferível utilizar um código binário como
	 * autenticação. Para utilizar um código binário, basta fazer:
	 * 
	 * <pre>
	 * String auth = new String(codigo, &quot;ISO-8859-1&quot;);
	 * </pre>
	 * 
	 * Depois disto, basta utilizar normalmente a String auth na função de
	 * validação.
	 * 
	 * @param text
	 *            Texto que será assinado
	 * @return o resultado da operação
	 * @see BlsResult
	 * @throws NoHostAvailableException
	 *             Todos os hosts configurados estão indisponíveis para
	 *             comunicação no momento.
	 * @throws NoConfiguredHostException
	 *             Nenhum host foi ainda especificado para comunicação.
	 */
	public BlsResult makeAuth(String text) throws NoConfiguredHostException, NoHostAvailableException {
		// A new key on each call. The same key decrypts the reply, so it stays fixed across
		// retries.
		byte[] key = EAXEngine.makeKey();
		BlsResult res = new BlsResult();
		byte[] hash = null;

		try {
			hash = makeHash(text);
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
			// Returns null instead of a result when the digest cannot be computed.
			return null;
		}

		// Request body: a 2-byte function ID, a 2-byte hash length and the hash. With SHA-256 this
		// is 4 + 32 = 36 bytes.
		byte[] plaintext = new byte[4 + hash.length];
		// 32 bytes larger than the plaintext, the same overhead removed when replies are
		// decrypted: 36 bytes become 68.
		byte[] ciphertext = new byte[plaintext.length + 32];

		System.arraycopy(reqBls, 0, plaintext, 0, 2); // ID
		// The high length byte is always 0 here, so the hash must stay under 256 bytes.
		plaintext[2] = 0;
		plaintext[3] = (byte) (hash.length & 0xFF);
		System.arraycopy(hash, 0, plaintext, 4, hash.length); // Hash

		// Encrypted once before the loop, so every retry sends the same bytes.
		EAXEngine.encryptData(key, plaintext, ciphertext);

		// Each attempt takes the next host. A failed host is marked unavailable, so retries go to
		// other hosts. If no host is left, nextHost throws out of this method.
		for (int i = 0; i < MAX_RETRIES; i++) {
			Host h = SaddInternal.getInstance().nextHost();
			Socket sock = null;

			try {
				sock = new Socket();
				sock.connect(new InetSocketAddress(h.getIP(), h.getPort()), SaddConfig.getInstance().getTimeout());
				sock.setSoTimeout(SaddConfig.getInstance().getTimeout());
				OutputStream os = sock.getOutputStream();
				DataInputStream dis = new DataInputStream(sock.getInputStream());

				os.write(header);
				byte[] len = new byte[2];
				// Big-endian 16-bit length: 68 is sent as 0x00, 0x44.
				len[0] = (byte) (ciphertext.length >> 8);
				len[1] = (byte) (ciphertext.length & 0xFF);
				os.write(len); // Vem o tamanho
				os.write(ciphertext); // Vem o conteudo

				// Le o inicio da resposta
				byte[] resp = new byte[7];
				// The reply header is 7 bytes; bytes 5 and 6 hold the big-endian length of the
				// rest.
				dis.readFully(resp);

				// Obtemos o tamanho do resto
				int l = (resp[5] & 0xFF) * 256 + (resp[6] & 0xFF);
				// 32 bytes of overhead plus at least 5 clear bytes, so that cleartext[4] exists.
				if (l < 32 + 5) {
					throw new IOException("Erro de comunicação - resposta inválida do módulo");
				}

				resp = new byte[l];// Conteudo
				dis.readFully(resp);

				byte[] cleartext = new byte[l - 32];
				// A false return means the reply failed authentication. It is handled like an I/O
				// error, so the next host is tried.
				if (!EAXEngine.decryptData(key, resp, cleartext)) {
					throw new IOException("Erro de comunicação - falha na autenticação do módulo");
				}

				// Byte 4 is the status: 0 is success, and any other value is copied as the result
				// code.
				if (cleartext[4] == 0) {
					// A success reply carries the code length in bytes 5–6 and the code from byte
					// 7 on.
					if (cleartext.length < 7) {
						throw new IOException("Erro de comunicação - resposta inválida do módulo");
					}
					l = (cleartext[5] & 0xFF) * 256 + (cleartext[6] & 0xFF);
					// The declared length must fit within the bytes received.
					if (l > cleartext.length - 7) {
						throw new IOException("Erro de comunicação - resposta inválida do módulo");
					}

					byte[] auth = new byte[l];
					System.arraycopy(cleartext, 7, auth, 0, l);

					res.setAuthCode(formatAuth(auth));
					res.setResult(BlsResult.RES_OK);
				} else {
					res.setResult(cleartext[4]);
				}

				// Any decoded reply, success or error status, ends the retries.
				break;
			} catch (IOException ex) {
				// A later attempt overwrites this. After MAX_RETRIES failures the result stays
				// RES_IOERROR_API, with one HostError per attempt.
				res.setResult(BlsResult.RES_IOERROR_API);
				SaddInternal.getInstance().setHostUnavailable(h);
				res.addHostError(new HostError(ex, h.getIP() + ":" + h.getPort()));
			} finally {
				closeQuietly(sock);
			}
		}

		return res;
	}

	/**
	 * Executa o serviço de verificação de autenticidade de texto
	 * 
	 * @param text
	 *            Texto que será checado
	 * @param auth
	 *            Autenticação do texto
	 * @return O resultado da operação
	 * @see BlsVerifyResult
	 * @see BlsVerifyResult#getResult()
	 * @throws NoHostAvailableException
	 *             Todos os hosts configurados estão indisponíveis para
	 *             comunicação no momento.
	 * @throws NoConfiguredHostException
	 *             Nenhum host foi ainda especificado para comunicação.
	 */
	public BlsVerifyResult verify(String text, String auth) throws NoConfiguredHostException, NoHostAvailableException {

		byte[] key = EAXEngine.makeKey();
		BlsVerifyResult res = new BlsVerifyResult();

		byte[] hash = null;
		// ISO-8859-1 reverses formatAuth, so binary codes come back byte for byte.
		byte[] bAuth = decodeAuth(auth);

		try {
			hash = makeHash(text);
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
			return null;
		}

		// Body: ID, hash length, hash, 2-byte code length and code. With a 10-byte code: 4 + 32 +
		// 2 + 10 = 48 bytes.
		byte[] plaintext = new byte[4 + hash.length + 2 + bAuth.length];
		byte[] ciphertext = new byte[plaintext.length + 32];

		// Monta o conteudo da requisição
		System.arraycopy(reqVerify, 0, plaintext, 0, 2); // ID
		plaintext[2] = (byte) (hash.length >> 8);
		plaintext[3] = (byte) (hash.length & 0xFF);
		// This offset and those below (36, 38) assume the 32-byte hash that Sha256 produces.
		System.arraycopy(hash, 0, plaintext, 4, 0x20); // Hash

		plaintext[36] = (byte) (bAuth.length >> 8);
		plaintext[37] = (byte) (bAuth.length & 0xFF);
		System.arraycopy(bAuth, 0, plaintext, 38, bAuth.length); // Código de
																	// autenticação

		// Encripta os dados
		EAXEngine.encryptData(key, plaintext, ciphertext);

		for (int i = 0; i < MAX_RETRIES; i++) {
			Host h = SaddInternal.getInstance().nextHost();
			Socket sock = null;

			try {
				sock = new Socket();
				sock.connect(new InetSocketAddress(h.getIP(), h.getPort()), SaddConfig.getInstance().getTimeout());
				sock.setSoTimeout(SaddConfig.getInstance().getTimeout());

				OutputStream os = sock.getOutputStream();
				DataInputStream dis = new DataInputStream(sock.getInputStream());

				os.write(header);
				byte[] len = new byte[2];
				len[0] = (byte) (ciphertext.length >> 8);
				len[1] = (byte) (ciphertext.length & 0xFF);
				os.write(len); // Vem o tamanho
				os.write(ciphertext); // Vem o conteudo

				byte[] resp = new byte[7];
				dis.readFully(resp);
				int l = (resp[5] & 0xFF) * 256 + (resp[6] & 0xFF);
				if (l < 32 + 5) {
					throw new IOException("Erro de comunicação - resposta inválida do módulo");
				}

				resp = new byte[l];// Conteudo
				dis.readFully(resp);

				byte[] cleartext = new byte[l - 32];
				if (!EAXEngine.decryptData(key, resp, cleartext)) {
					throw new IOException("Erro de comunicação - falha na autenticação do módulo");
				}

				// Status 0 means the text and code matched; other values are copied as the result.
				if (cleartext[4] == 0) {
					res.setResult(BlsVerifyResult.RES_VALID);
				} else {
					res.setResult(cleartext[4]);
				}

				break;
			} catch (IOException ex) {
				res.setResult(BlsVerifyResult.RES_IOERROR_API);
				SaddInternal.getInstance().setHostUnavailable(h);
				res.addHostError(new HostError(ex, h.getIP() + ":" + h.getPort()));
			} finally {
				closeQuietly(sock);
			}
		}

		return res;
	}

	private Bls() {
	}

	// Fecha a conexão, ignorando falhas no fechamento
	private void closeQuietly(Socket sock) {
		if (sock != null) {
			try {
				sock.close();
			} catch (IOException ex) {
				// nada a fazer
			}
		}
	}

	private byte[] makeHash(String text) throws NoSuchAlgorithmException {
		Sha256 md = new Sha256();
		byte[] buffer;

		try {
			// ISO-8859-1 gives one byte per char, and characters above U+00FF are replaced, so
			// different texts can hash the same.
			buffer = text.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException ex) {
			buffer = text.getBytes();
		}

		md.update(buffer);

		return md.digest();
	}

	private String formatAuth(byte[] auth) {
		try {
			// ISO-8859-1 maps each byte 0–255 to exactly one char, so decodeAuth recovers the same
			// bytes.
			return new String(auth, "ISO-8859-1");
		} catch (UnsupportedEncodingException ex) {
			return new String(auth);
		}
	}

	private byte[] decodeAuth(String formatedAuth) {
		try {
			return formatedAuth.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException ex) {
			return formatedAuth.getBytes();
		}

	}

	private final static byte ID_FUNCAO_BLS = 1;
	private final static byte ID_FUNCAO_VALIDA_BLS = 3;

	/**
	 * Attempts per call; each failed attempt marks its host unavailable.
	 */
	private final static int MAX_RETRIES = 3;

	/**
	 * Sent unchanged before the length field of every request.
	 */
	private final static byte[] header = new byte[] { 0, 0, 1, 0, 1 };

	private final static byte[] reqBls = new byte[] { 0, ID_FUNCAO_BLS };
	private final static byte[] reqVerify = new byte[] { 0, ID_FUNCAO_VALIDA_BLS };

}
