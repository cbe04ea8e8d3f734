package sadd.api.bls;

import sadd.HostError;
import sadd.SaddApiResult;

/**
 * Classe que representa o resultado de uma operação de verificação de 
 * autenticidade do serviço de segurança do SADD.
 * 
 * @see Bls#verify
 */
public class BlsVerifyResult extends SaddApiResult {

	/**
	 * Constante de resultado - Operação OK e dados válidos
	 */
	public final static int RES_VALID = 0;

	/**
	 * Constante de resultado - Erro de entrada e saída na comunicação com a
	 * API.
	 */
	public final static int RES_IOERROR_API = -1;

	/**
	 * Constante de resultado - Dados inválidos.
	 */
	public final static int RES_DADOS_INVALIDOS = 81;

	/**
	 * Constante de resultado - Sistema em manutenção.
	 */
	public final static int RES_EM_MANUTENCAO = 82;

	/**
	 * Constante de resultado - Parâmetros da requisição inválidos
	 */
	public final static int RES_PARAMATROS_INVALIDOS = 84;

	/**
	 * Constante de resultado - Chave de assinatura não encontrada
	 */
	public final static int RES_CHAVE_NAO_ENCONTRADA = 85;

	/**
	 * Constante de resultado - Identificador da aplicação inválido ou sem
	 * permissão para executar a operação.
	 */
	public final static int RES_AUTENTICACAO_INVALIDA = 86;

	/**
	 * Constante de resultado - Erro de entrada e saída com o servidor de
	 * serviços.
	 */
	public final static int RES_IOERROR_SERVICE = 87;

	/**
	 * Constante de resultado - Outro erro.
	 */
	public final static int RES_OTHER = 92;

	/**
	 * Starts at RES_IOERROR_API; verify replaces it on every attempt.
	 */
	private int result = RES_IOERROR_API;

	BlsVerifyResult() {
	}

	void addHostError(HostError error) {
		super.addError(error);
	}

	/**
	 * Obtém o resultado da operação
	 * 
	 * @return O resultado
	 */
	public int getResult() {
		return result;
	}

	/**
	 * Takes the raw status byte, so codes not listed here are possible. Values above 127 arrive
	 * negative because Java bytes are signed.
	 */
	void setResult(int result) {
		this.result = result;
	}

}
