/*
 * Mutable record of one service endpoint: address, port and the retry deadline used while it sits
 * in the unavailable list.
 */
package sadd;

/**
 * @hidden
 */
public class Host {

	private String ip;
	private int port;
	/**
	 * Milliseconds since the epoch, compared against System.currentTimeMillis().
	 */
	private long timeToRetry;

	public String getIP() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public void setAddress(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public long getTimeToRetry() {
		return timeToRetry;
	}

	public void setTimeToRetry(long timeToRetry) {
		this.timeToRetry = timeToRetry;
	}

}
