package br.com.cyralin.calculaprecoprazo.util;

/**
 * Checks and formats CEPs, which are written as eight digits.
 */
public class CepUtil {

	public static boolean isCep(String cep) {
		return cep != null && cep.matches("\\d{8}");
	}

	/**
	 * "01310100" shows as "01310-100"; anything that is not a CEP is returned as it is.
	 */
	public static String formataCep(String cep) {
		if (!isCep(cep)) {
			return cep;
		}
		return cep.substring(0, 5) + "-" + cep.substring(5);
	}

}
