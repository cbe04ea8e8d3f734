/*
 * Checks that makeAuth fails over past two hosts that never reply, one silent and one with a full
 * connection queue, and reaches a working ServiceStandIn. The result is RES_OK with two
 * HostErrors. The timeout of 500 set on the config bounds the wait at each silent host.
 */
package sadd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import sadd.api.bls.Bls;
import sadd.api.bls.BlsResult;
import sadd.stub.ServiceStandIn;

class TimeoutFailoverTest {
	@Test
	@Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void silentAndStalledHostsTimeOutAndFailOver() throws Exception {
		try (ServerSocket silent = new ServerSocket(0); // accepts connections, never answers
				ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// Fills the stalled host's queue until a connect gets no answer, as the call's will.
			List<Socket> queued = new ArrayList<>();
			try {
				// Connects until one attempt times out. Every socket stays open in the list, so
				// the queue stays full for the rest of the test.
				while (true) {
					queued.add(new Socket());
					queued.get(queued.size() - 1).connect(stalled.getLocalSocketAddress(), 500);
				}
			} catch (SocketTimeoutException full) {
			}
			SaddConfig conf = SaddConfig.getInstance();
			conf.setTimeout(500);
			conf.addHost("127.0.0.1", silent.getLocalPort());
			conf.addHost("127.0.0.1", stalled.getLocalPort());
			conf.addHost("127.0.0.1", new ServiceStandIn(0).start().getPort());

			BlsResult r = Bls.getInstance().makeAuth("texto");
			assertEquals(BlsResult.RES_OK, r.getResult());
			assertEquals(2, r.getErrors().length);
		}
	}
}
