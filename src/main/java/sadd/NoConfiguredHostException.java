package sadd;

/**
 * Exceção lançada quando nenhum host de serviço foi configurado através do 
 * método {@link sadd.SaddConfig#addHost}
 */
public class NoConfiguredHostException extends Exception {
	/**
	 * Cria uma nova exceção de host não configurado
	 */
	public NoConfiguredHostException() {
		// Thrown by SaddConfig.nextHost when both the available and unavailable lists are empty.
		super();
	}

	/**
	 * Cria uma nova exceção de host não configurado
	 * 
	 * @param msg
	 *            Mensagem de erro
	 */
	public NoConfiguredHostException(String msg) {
		super(msg);
	}
}
