package sadd;

/**
 * Métodos de uso interno das APIs.
 * 
 * Esta classe é implementada pelo padrão Singleton, portanto o acesso a ela é
 * feito através do método {@link #getInstance()}
 * <p>
 * Estes métodos são utilizados pelos drivers das APIs para obtenção de hosts
 * disponíveis para a conexão dos serviços e pela informação de erro de
 * comunicação com um determinado host.
 * 
 * @see sadd.SaddConfig
 */
public class SaddInternal {

	private static SaddInternal instance;

	/**
	 * Obtém a instância única da classe
	 * 
	 * @return Instância única
	 */
	public static SaddInternal getInstance() {
		if (instance == null) {
			instance = new SaddInternal();
		}

		return instance;
	}

	/**
	 * Holds no state; all host data lives in SaddConfig.
	 */
	private SaddInternal() {
	}

	/**
	 * Marca um determinado host como indisponível para o tráfego de serviços a
	 * ele endereçados.
	 * 
	 * @param h
	 *            Descrição (endereço e porta) do host
	 */
	public void setHostUnavailable(Host h) {
		// Delegates to the configuration singleton, which owns both host lists.
		SaddConfig.getInstance().setHostUnavailable(h);
	}

	/**
	 * Obtém, em sequência, o próximo host de serviço disponível para execução
	 * de alguma operação da AC.
	 * <p>
	 * Hosts indisponíveis são sistematicamente evitados. Retentativas somente
	 * ocorrem após o fim do temporizador padrão.
	 * 
	 * @return O próximo host disponível.
	 * @throws NoHostAvailableException
	 *             Todos os hosts configurados estão indisponíveis para
	 *             comunicação no momento.
	 */
	public Host nextHost() throws NoHostAvailableException, NoConfiguredHostException {
		// Hosts past their retry time rejoin first. Throws NoConfiguredHostException when no host
		// was ever added and NoHostAvailableException when all are waiting.
		return SaddConfig.getInstance().nextHost();
	}
}
