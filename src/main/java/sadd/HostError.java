/*
 * Pairs a communication failure with the "ip:port" text of the host it came from.
 */
package sadd;

/**
 * @hidden
 */
public class HostError {
	private Throwable exception;
	private String host;
	
	public HostError(Throwable t, String h) {
		exception = t;
		host = h;
	}
	public Throwable getException() {
		return exception;
	}
	public String getHost() {
		return host;
	}
}
