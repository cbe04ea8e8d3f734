/*
 * Checks nextHost's three cases: no host configured, every host marked unavailable, and a host
 * offered again after the retry time.
 */
package sadd;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class HostAvailabilityTest {
	@Test
	void noHostThenAllWaitingThenBackAfterRetryTime() throws Exception {
		SaddInternal internal = SaddInternal.getInstance();
		assertThrows(NoConfiguredHostException.class, internal::nextHost);

		SaddConfig conf = SaddConfig.getInstance();
		conf.setHostRetryTime(200);
		conf.addHost("127.0.0.1", 1);
		Host h = internal.nextHost();
		internal.setHostUnavailable(h);
		assertThrows(NoHostAvailableException.class, internal::nextHost);

		// 300 is longer than the retry time of 200 set above, so h is handed out again.
		Thread.sleep(300);
		assertSame(h, internal.nextHost());
	}
}
