/*
 * String helpers: a plain replace of every occurrence, and accent removal that splits characters
 * and drops the combining marks.
 */
package br.com.cyralin.calculaprecoprazo.util;

import java.text.Normalizer;

public class UtilString {

	public String substituirString(String texto, String de, String para) {
		return texto.replace(de, para);
	}

	/**
	 * "São Paulo" becomes "Sao Paulo".
	 */
	public static String removeAcentos(String texto) {
		return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

}
