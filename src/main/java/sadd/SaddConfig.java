package sadd;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Classe de armazenamento dos dados de configuração da comunicação com a AC.
 * 
 * Esta classe é implementada pelo padrão Singleton, portanto o acesso a ela é
 * feito através do método {@link #getInstance()}
 * 
 * A configuração inicial da comunicação deve ser:
 * 
 * 1) Informar, através da função {@link #addHost(String, int)}, os endereços dos computadores e as portas onde 
 * rodam os serviços do SADD-AC 
 * 
 * 2) Definir o ID da aplicação cliente através da função {@link #setAplicacao(int)}
 * <p>
 * O exemplo abaixo consiste da configuração rudimentar de uma API
 * 
 * <pre>
 * SaddConfig conf = SaddConfig.getInstance();
 * conf.setAplicacao(0x00008100);
 * try {
 *   conf.addHost("203.0.113.10", 21399);
 *   conf.addHost("192.168.136.30", 23154);
 * } catch (UnknownHostException ex) {
 *   ex.printStackTrace();
 * }
 * </pre>
 * 
 * @see sadd.SaddInternal
 */
public class SaddConfig {

	/**
	 * Obtém a instância única da classe
	 * 
	 * @return Instância única
	 */
	public static SaddConfig getInstance() {
		if (instance == null) {
			instance = new SaddConfig();
		}

		return instance;
	}

	private SaddConfig() {
		// The application ID is 1 until setAplicacao is called.
		setAplicacao(1);
		// Both lists are synchronized wrappers, and the methods that move hosts between them also
		// lock this instance.
		available = Collections.synchronizedList(new ArrayList());
		unavailable = Collections.synchronizedList(new ArrayList());
		// Starts at -1 so that the first nextHost call moves to index 0.
		next = -1;
	}

	/**
	 * Informa o tempo máximo de espera por uma resposta do serviço
	 * 
	 * @param milliseconds Número de milissegundos de espera
	 */
	public void setTimeout(int milliseconds) {
		timeout = milliseconds;
	}

	/**
	 * Obtém o tempo máximo de espera por uma resposta do serviço
	 * 
	 * @return Número de milissegundos de espera
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * Adiciona um host de serviço
	 * 
	 * @param ip
	 *            Endereço do host
	 * @param port
	 *            Porta de conexão com o serviço
	 * @throws UnknownHostException
	 */
	public synchronized void addHost(String ip, int port) throws UnknownHostException {
		// No lookup or duplicate check is done, so the same ip and port added twice is used twice
		// per round.
		Host h = new Host();
		h.setAddress(ip, port);
		available.add(h);
	}

	/**
	 * @hidden
	 */
	synchronized Host nextHost() throws NoHostAvailableException, NoConfiguredHostException {
		if ((unavailable.size() + available.size()) == 0) {
			throw new NoConfiguredHostException();
		}

		/*
		 * Primeiro, recuperamos da lista de hosts indisponíveis aqueles que já
		 * atingiram seu tempo de reteste.
		 */
		for (int i = 0; i < unavailable.size(); i++) {

			Host h = (Host) unavailable.get(i);

			// Strictly after the retry time, so a host whose time equals now waits for a later
			// call.
			if (System.currentTimeMillis() > h.getTimeToRetry()) {
				unavailable.remove(h);
				available.add(h);
				i--; // the next host has moved down to index i
			}
		}

		if (available.size() == 0) {
			throw new NoHostAvailableException();
		}

		// Round-robin. The list may have shrunk since the last call, so the bound is checked after
		// incrementing and wraps to 0.
		next++;

		if (next >= available.size()) {
			next = 0;
		}

		return (Host) available.get(next);
	}

	/**
	 * @hidden
	 */
	synchronized void setHostUnavailable(Host h) {
		// Hosts that are not in the available list are ignored, so a repeated failure report does
		// not push back the retry time.
		int i = available.indexOf(h);
		if (i >= 0) {
			available.remove(i);
			unavailable.add(h);

			// The host stays out of rotation for hostRetryTime milliseconds, 30000 (30 s) by
			// default.
			h.setTimeToRetry(System.currentTimeMillis() + hostRetryTime);

			if (next >= i) {
				next--;
			}
		}
	}

	public int getAplicacao() {
		return aplicacao;
	}

	public void setAplicacao(int aplicacao) {
		this.aplicacao = aplicacao;
	}

	public int getHostRetryTime() {
		return hostRetryTime;
	}

	public void setHostRetryTime(int hostRetryTime) {
		this.hostRetryTime = hostRetryTime;
	}

	private static SaddConfig instance;

	private int timeout;
	private int aplicacao;
	private int hostRetryTime = 30000;

	private List available;
	private List unavailable;

	private int next;
}
