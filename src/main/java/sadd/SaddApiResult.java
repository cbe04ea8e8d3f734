package sadd;

import java.util.ArrayList;

/**
 * Classe que representa o resultado de uma operação nos serviços da Autoridade 
 * Certificadora.
 * 
 * Em adição ao resultado propriamente dito, o objeto {@link SaddApiResult}
 * guarda os erros de comunicação (hosts inválidos, erro de comunicação, etc)
 * que ocorreram durante a execução do método.
 */
public class SaddApiResult {

	/**
	 * HostError entries in the order the failures happened, one per failed attempt.
	 */
	private ArrayList unavailableHosts;

	protected SaddApiResult() {
		unavailableHosts = new ArrayList();
	}

	/**
	 * Obtém a lista de erros de comunicação ocorridos durante a execução do
	 * método que retornou este objeto.
	 * 
	 * @return A lista de erros de comunicação
	 */
	public HostError[] getErrors() {
		// A new array on each call, so callers cannot change the internal list; empty when no
		// failure was recorded.
		HostError[] e = new HostError[unavailableHosts.size()];
		for (int i = 0; i < unavailableHosts.size(); i++) {
			e[i] = (HostError) unavailableHosts.get(i);
		}
		return e;
	}

	protected void addError(HostError error) {
		unavailableHosts.add(error);
	}

}
