/*
 * Runs makeAuth and verify against a ServiceStandIn started once for the class. Two texts give
 * distinct, non-empty codes, and each code verifies as RES_VALID against its own text. A code
 * paired with the other text gives RES_DADOS_INVALIDOS.
 */
package sadd.api.bls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sadd.SaddConfig;
import sadd.stub.ServiceStandIn;

class BlsTest {
	@BeforeAll
	static void pointAtStandIn() throws Exception {
		SaddConfig.getInstance().addHost("127.0.0.1", new ServiceStandIn(0).start().getPort());
	}

	@Test
	void makeAuthThenVerify() throws Exception {
		Bls bls = Bls.getInstance();
		BlsResult a = bls.makeAuth("primeiro texto");
		BlsResult b = bls.makeAuth("segundo texto");
		assertEquals(BlsResult.RES_OK, a.getResult());
		assertEquals(BlsResult.RES_OK, b.getResult());
		assertFalse(a.getAuthCode().isEmpty());
		assertNotEquals(a.getAuthCode(), b.getAuthCode());

		assertEquals(BlsVerifyResult.RES_VALID, bls.verify("primeiro texto", a.getAuthCode()).getResult());
		assertEquals(BlsVerifyResult.RES_VALID, bls.verify("segundo texto", b.getAuthCode()).getResult());
		// A crossed text and code still complete normally: the mismatch shows in the result code,
		// not as an exception.
		assertEquals(BlsVerifyResult.RES_DADOS_INVALIDOS,
				bls.verify("primeiro texto", b.getAuthCode()).getResult());
	}
}
