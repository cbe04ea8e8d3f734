/*
 * Checks that when every configured host refuses connections, makeAuth gives RES_IOERROR_API and
 * one HostError per host.
 */
package sadd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import sadd.api.bls.Bls;
import sadd.api.bls.BlsResult;

class AllHostsFailTest {
	@Test
	void threeClosedPortsGiveIoErrorAndThreeHostErrors() throws Exception {
		for (int i = 0; i < 3; i++) {
			SaddConfig.getInstance().addHost("127.0.0.1", FailoverTest.closedPort());
		}
		BlsResult r = Bls.getInstance().makeAuth("texto");
		assertEquals(BlsResult.RES_IOERROR_API, r.getResult());
		assertEquals(3, r.getErrors().length);
	}
}
