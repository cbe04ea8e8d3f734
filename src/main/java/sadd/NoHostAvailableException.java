package sadd;

/**
 * Exceção lançada quando todos os hosts de serviço estão indisponíveis e não 
 * foi possível se comunicar com nennhum deles.
 */
public class NoHostAvailableException extends Exception {
	/**
	 * Cria uma nova de host não disponível
	 */
	public NoHostAvailableException() {
		// Thrown by SaddConfig.nextHost when hosts exist but every one is still waiting for its
		// retry time.
		super();
	}

	/**
	 * Cria uma nova de host não disponível
	 * 
	 * @param msg
	 *            Mensagem de erro
	 */
	public NoHostAvailableException(String msg) {
		super(msg);
	}
}
