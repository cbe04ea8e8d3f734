/*
 * Command-line demo that registers one host from the first two arguments, makes a Bls
 * authentication code for the third argument, verifies it against that text and against an altered
 * copy, then packages the file named by the fourth argument with Pkcs7, printing each result code
 * and failed host.
 */
package sadd.example;

import sadd.HostError;
import sadd.SaddApiResult;
import sadd.SaddConfig;
import sadd.api.bls.Bls;
import sadd.api.bls.BlsResult;
import sadd.api.bls.BlsVerifyResult;
import sadd.api.pkcs7.Pkcs7;
import sadd.api.pkcs7.Pkcs7Result;

/**
 * Exemplo de uso da biblioteca: java sadd.example.Example host porta texto arquivo
 */
public class Example {
	public static void main(String[] args) throws Exception {
		SaddConfig conf = SaddConfig.getInstance();
		// Needs four arguments: fewer throw ArrayIndexOutOfBoundsException, and a non-numeric port
		// throws NumberFormatException.
		conf.addHost(args[0], Integer.parseInt(args[1]));
		conf.setTimeout(5000);
		String text = args[2];

		BlsResult auth = Bls.getInstance().makeAuth(text);
		print("makeAuth", auth.getResult(), auth);

		BlsVerifyResult valid = Bls.getInstance().verify(text, auth.getAuthCode());
		print("verify", valid.getResult(), valid);

		// The text no longer matches the code, which shows the result verify gives on a mismatch.
		BlsVerifyResult altered = Bls.getInstance().verify(text + " (alterado)", auth.getAuthCode());
		print("verify of the altered text", altered.getResult(), altered);

		Pkcs7Result pkg = Pkcs7.getInstance().createPackage(args[3]);
		print("createPackage", pkg.getResult(), pkg);
	}

	private static void print(String call, int result, SaddApiResult r) {
		System.out.println(call + ": " + result);
		for (HostError e : r.getErrors()) {
			System.out.println("  failed host: " + e.getHost());
		}
	}
}
