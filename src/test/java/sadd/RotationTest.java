/*
 * Checks that nextHost hands out hosts in the order they were added, wraps around, and skips one
 * marked unavailable.
 */
package sadd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RotationTest {
	@Test
	void failedHostIsSkippedAndRotationGoesOn() throws Exception {
		SaddConfig conf = SaddConfig.getInstance();
		for (int port = 1; port <= 4; port++) {
			conf.addHost("127.0.0.1", port); // A, B, C, D
		}
		SaddInternal internal = SaddInternal.getInstance();
		assertEquals(1, internal.nextHost().getPort());
		Host b = internal.nextHost();
		assertEquals(2, b.getPort());
		// With B out, the next calls give ports 3 and 4, then wrap around to 1.
		internal.setHostUnavailable(b);
		assertEquals(3, internal.nextHost().getPort());
		assertEquals(4, internal.nextHost().getPort());
		assertEquals(1, internal.nextHost().getPort());
	}
}
