/*
 * Checks that makeAuth passes over a host that refuses connections, succeeds on a working
 * ServiceStandIn, and records the refusing host as "host:port".
 */
package sadd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

import sadd.api.bls.Bls;
import sadd.api.bls.BlsResult;
import sadd.stub.ServiceStandIn;

class FailoverTest {
	/**
	 * Binds a free port, then closes it on return, so nothing listens there afterwards.
	 */
	static int closedPort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	void closedPortFailsOverToStandIn() throws Exception {
		int closed = closedPort();
		SaddConfig conf = SaddConfig.getInstance();
		conf.addHost("127.0.0.1", closed);
		conf.addHost("127.0.0.1", new ServiceStandIn(0).start().getPort());

		BlsResult r = Bls.getInstance().makeAuth("texto");
		assertEquals(BlsResult.RES_OK, r.getResult());
		assertEquals(1, r.getErrors().length);
		assertEquals("127.0.0.1:" + closed, r.getErrors()[0].getHost());
	}
}
