package sadd.api.bls;

import sadd.HostError;
import sadd.SaddApiResult;

/**
 * Classe que representa o resultado de uma operação nos serviços de geração e 
 * verificação de autenticações de segurança do SADD.
 * 
 * @see Bls#makeAuth
 */
public class BlsResult extends SaddApiResult {

	/**
	 * Constante de resultado - Operação OK.
	 */
	public final static int RES_OK = 0;

	/**
	 * Constante de resultado - Erro de entrada e saída na comunicação com a
	 * API.
	 */
	public final static int RES_IOERROR_API = -1;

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
	 * Constante de resultado - Erro de entrada e saída com o servidor de
	 * serviços.
	 */
	public final static int RES_IOERROR_SERVICE = 87;

	/**
	 * Constante de resultado - Outro erro.
	 */
	public final static int RES_OTHER = 92;

	private int result;
	/**
	 * Stays empty unless the server returned status 0.
	 */
	private String authCode = "";

	BlsResult() {
		result = RES_OK;
	}

	/**
	 * Obtém o código de autenticação gerado pelo servidor da AC.
	 * 
	 * @see Bls#makeAuth(String)
	 * @return O código de autenticação
	 */
	public String getAuthCode() {
		return authCode;
	}

	void setAuthCode(String authCode) {
		this.authCode = authCode;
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
	 * Takes the raw status byte, so codes not listed here are possible. Bytes above 127 arrive
	 * negative because Java bytes are signed: 0xC8 becomes -56.
	 */
	void setResult(int result) {
		this.result = result;
	}
}
