/*
 * Tests createPackage against a ServiceStandIn started once for the class. One test reads the .p7m
 * written beside the input with Bouncy Castle, checking that it holds the original bytes and a
 * signature that verifies with its own certificate. Another checks the result code for a missing
 * file. The last checks that repeated calls leave no extra file descriptors open.
 */
package sadd.api.pkcs7;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.management.UnixOperatingSystemMXBean;

import sadd.SaddConfig;
import sadd.stub.ServiceStandIn;

class Pkcs7Test {
	@BeforeAll
	static void pointAtStandIn() throws Exception {
		SaddConfig.getInstance().addHost("127.0.0.1", new ServiceStandIn(0).start().getPort());
	}

	@Test
	void createPackage(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("documento.txt");
		byte[] content = "conteúdo do documento".getBytes("UTF-8");
		Files.write(file, content);

		assertEquals(Pkcs7Result.RES_OK, Pkcs7.getInstance().createPackage(file.toString()).getResult());

		// The package is read from the input path plus ".p7m", which ServiceStandIn writes on this
		// same machine.
		CMSSignedData p7 = new CMSSignedData(Files.readAllBytes(dir.resolve("documento.txt.p7m")));
		assertArrayEquals(content, (byte[]) p7.getSignedContent().getContent());
		SignerInformation signer = p7.getSignerInfos().getSigners().iterator().next();
		// The signer's SID selects its certificate from those embedded in the package.
		X509CertificateHolder cert = (X509CertificateHolder) p7.getCertificates().getMatches(signer.getSID())
				.iterator().next();
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
	}

	@Test
	void createPackageOfMissingFile(@TempDir Path dir) throws Exception {
		assertEquals(Pkcs7Result.RES_ARQUIVO_NAO_ENCONTRADO,
				Pkcs7.getInstance().createPackage(dir.resolve("nao-existe").toString()).getResult());
	}

	@Test
	void createPackageClosesItsConnections(@TempDir Path dir) throws Exception {
		String file = Files.write(dir.resolve("documento.txt"), new byte[] {1}).toString();
		// This cast only works on JVMs that expose the Unix bean; elsewhere it throws
		// ClassCastException.
		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		Pkcs7.getInstance().createPackage(file); // loads the classes and jars that the calls use
		long before = os.getOpenFileDescriptorCount();
		for (int i = 0; i < 5; i++)
			Pkcs7.getInstance().createPackage(file);
		Thread.sleep(200); // the stand-in closes its side after replying
		// The count may fall but must not rise over the five calls.
		assertTrue(os.getOpenFileDescriptorCount() <= before, "connections left open");
	}
}
