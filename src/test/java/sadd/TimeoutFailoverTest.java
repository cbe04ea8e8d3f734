package sadd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import sadd.api.bls.Bls;
import sadd.api.bls.BlsResult;
import sadd.stub.ServiceStandIn;

class TimeoutFailoverTest {
	@Test
	@Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void silentHostTimesOutAndFailsOver() throws Exception {
		try (ServerSocket silent = new ServerSocket(0)) { // accepts connections, never answers
			SaddConfig conf = SaddConfig.getInstance();
			conf.setTimeout(500);
			conf.addHost("127.0.0.1", silent.getLocalPort());
			conf.addHost("127.0.0.1", new ServiceStandIn(0).start().getPort());

			BlsResult r = Bls.getInstance().makeAuth("texto");
			assertEquals(BlsResult.RES_OK, r.getResult());
			assertEquals(1, r.getErrors().length);
		}
	}
}
