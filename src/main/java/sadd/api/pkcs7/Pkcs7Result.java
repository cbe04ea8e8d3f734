/*
 * Holds the status of a createPackage call, which stays RES_IOERROR_API until a host replies; the
 * package-private constructor and setters leave creation and updates to Pkcs7, while host errors
 * accumulate in the SaddApiResult base.
 */
package sadd.api.pkcs7;

import sadd.HostError;
import sadd.SaddApiResult;

public class Pkcs7Result extends SaddApiResult {
	public static final int RES_OK = 0x00;
	public static final int RES_IOERROR_API = -1;
	public static final int RES_EM_MANUTENCAO = 82;
	public static final int RES_CERTIFICADO_EXPIRADO = 83;
	public static final int RES_PARAMATROS_INVALIDOS = 84;
	public static final int RES_IOERROR_SERVICE = 87;
	public static final int RES_ARQUIVO_NAO_ENCONTRADO = 88;
	public static final int RES_IMPOSSIVEL_GRAVAR_PACOTE = 89;
	public static final int RES_OTHER = 92;

	private int result = RES_IOERROR_API;

	Pkcs7Result(){
		
	}

	void addHostError(HostError error){
		super.addError(error);
	}

	public int getResult(){
		return(this.result);
	}

	void setResult(int r){
		this.result = r;
	}
}
