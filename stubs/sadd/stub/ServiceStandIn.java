/*
 * Stand-in for the certificate authority's service, which can't be had here. It is not the real
 * service: it answers the library's makeAuth (1), createPackage (2) and verify (3) requests on
 * 127.0.0.1, one request per connection, with an Ed25519 key pair and a self-signed certificate
 * that it makes when it starts.
 */
package sadd.stub;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import sadd.eax.EAXEngine;

public class ServiceStandIn {
	private static final byte[] HEADER = new byte[] { 0, 0, 1, 0, 1 };
	private static final int OK = 0, INVALID_DATA = 81, INVALID_PARAMETERS = 84, NO_FILE = 88,
			CANNOT_WRITE = 89, OTHER = 92;

	private final ServerSocket server;
	private final byte[] key = EAXEngine.makeKey();
	private final KeyPair authKeys;
	private final KeyPair packageKeys;
	private final X509CertificateHolder certificate;

	/**
	 * Listens on 127.0.0.1 at the given port (0 for a free one) and makes its keys.
	 */
	public ServiceStandIn(int port) throws IOException, GeneralSecurityException, OperatorCreationException {
		authKeys = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
		KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
		ec.initialize(256);
		packageKeys = ec.generateKeyPair();
		X500Name name = new X500Name("CN=Service stand-in");
		long now = System.currentTimeMillis();
		certificate = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 60000),
				new Date(now + 365L * 86400000), name, packageKeys.getPublic()).build(signer());
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/**
	 * Serves in a daemon thread, for tests that start it in-process.
	 */
	public ServiceStandIn start() {
		Thread t = new Thread(this::serve, "service-stand-in");
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void serve() {
		while (true) {
			try (Socket s = server.accept()) {
				handle(s);
			} catch (IOException ex) {
				// a broken connection ends only that request; nothing closes the server
			}
		}
	}

	private void handle(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		byte[] head = new byte[7];
		in.readFully(head);
		byte[] request = new byte[(head[5] & 0xFF) * 256 + (head[6] & 0xFF)];
		in.readFully(request);
		if (request.length < 36) {
			return;
		}
		byte[] clear = new byte[request.length - 32];
		if (!EAXEngine.decryptData(key, request, clear)) {
			return; // closing without a reply is how a failed tag is answered
		}

		ByteBuffer req = ByteBuffer.wrap(clear);
		int function = req.getShort() & 0xFFFF;
		byte[] reply;
		try {
			switch (function) {
			case 1:
				reply = makeAuth(field(req));
				break;
			case 2:
				reply = createPackage(new String(field(req)));
				break;
			case 3:
				reply = verify(field(req), field(req));
				break;
			default:
				reply = new byte[] { OTHER };
			}
		} catch (RuntimeException ex) {
			reply = new byte[] { INVALID_PARAMETERS };
		}

		ByteBuffer body = ByteBuffer.allocate(4 + reply.length);
		body.putShort((short) function).putShort((short) reply.length).put(reply);
		byte[] sealed = new byte[body.capacity() + 32];
		EAXEngine.encryptData(key, body.array(), sealed);
		OutputStream out = s.getOutputStream();
		out.write(HEADER);
		out.write(new byte[] { (byte) (sealed.length >> 8), (byte) sealed.length });
		out.write(sealed);
		out.flush();
	}

	// A field: 2-byte big-endian length, then that many bytes.
	private static byte[] field(ByteBuffer req) {
		byte[] f = new byte[req.getShort() & 0xFFFF];
		req.get(f);
		return f;
	}

	private byte[] makeAuth(byte[] hash) {
		if (hash.length != 32) {
			return new byte[] { INVALID_PARAMETERS };
		}
		try {
			Signature sig = Signature.getInstance("Ed25519");
			sig.initSign(authKeys.getPrivate());
			sig.update(hash);
			byte[] code = sig.sign();
			return ByteBuffer.allocate(3 + code.length).put((byte) OK).putShort((short) code.length).put(code)
					.array();
		} catch (GeneralSecurityException ex) {
			return new byte[] { OTHER };
		}
	}

	private byte[] verify(byte[] hash, byte[] code) {
		if (hash.length != 32) {
			return new byte[] { INVALID_PARAMETERS };
		}
		try {
			Signature sig = Signature.getInstance("Ed25519");
			sig.initVerify(authKeys.getPublic());
			sig.update(hash);
			return new byte[] { (byte) (sig.verify(code) ? OK : INVALID_DATA) };
		} catch (GeneralSecurityException ex) {
			return new byte[] { INVALID_DATA };
		}
	}

	private byte[] createPackage(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return new byte[] { NO_FILE };
		}
		try {
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().build()).build(signer(), certificate));
			gen.addCertificate(certificate);
			byte[] p7 = gen.generate(new CMSProcessableByteArray(Files.readAllBytes(file.toPath())), true)
					.getEncoded();
			Files.write(new File(path + ".p7m").toPath(), p7);
			return new byte[] { OK };
		} catch (IOException | CMSException | OperatorCreationException ex) {
			return new byte[] { CANNOT_WRITE };
		}
	}

	private ContentSigner signer() throws OperatorCreationException {
		return new JcaContentSignerBuilder("SHA256withECDSA").build(packageKeys.getPrivate());
	}

	/**
	 * Runs in the foreground on the port given as the only argument.
	 */
	public static void main(String[] args) throws Exception {
		ServiceStandIn s = new ServiceStandIn(Integer.parseInt(args[0]));
		System.out.println("Service stand-in listening on 127.0.0.1:" + s.getPort());
		s.serve();
	}
}
