/*
 * Holds a country's name, code and language, and builds a list of them from a JSON array of
 * objects with "nome", "siglaPais" and "lingua" keys. Parsing errors are logged and not thrown to
 * the caller.
 */
package br.com.cyralin.calculaprecoprazo.entity;

import android.util.Log;

import br.com.cyralin.calculaprecoprazo.application.CalculaPrecoPrazoApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pais implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private String nome;
	private String siglaPais;
	private String lingua;	
	
	/**
	 * @param json
	 * @return lista paises
	 */
	public static List<Pais> toPaises(String json){
		
		// The list is returned even after a parse error, so callers get an empty or partial list
		// instead of null; countries read before a bad entry stay in it.
		List<Pais> lista = new ArrayList<Pais>();
		JSONArray jArray = null;
		
		try {

			jArray = new JSONArray(json);		
			// After the constructor succeeds jArray is not null, so the length check only skips
			// the loop for an empty array "[]".
			if(jArray != null && jArray.length() > 0){								
				for(int i = 0; i < jArray.length(); i++){
					
					JSONObject jsonPais = jArray.getJSONObject(i);
					Pais pais = new Pais();
					// getString throws when a key is missing, which ends the loop through the
					// catch below; each value is trimmed of surrounding whitespace.
					pais.setNome(jsonPais.getString("nome").trim());
					pais.setSiglaPais(jsonPais.getString("siglaPais").trim());
					pais.setLingua(jsonPais.getString("lingua").trim());			
					lista.add(pais);		
				}
			}
		} 
		catch (JSONException e) {
			Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
		}	
		
		return lista;
	}

	/**
	 * @return nome
	 */
	public String getNome() {
		return nome;
	}

	/**
	 * @param nome
	 */
	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * @return siglaPais
	 */
	public String getSiglaPais() {
		return siglaPais;
	}

	/**
	 * @param siglaPais
	 */
	public void setSiglaPais(String siglaPais) {
		this.siglaPais = siglaPais;
	}

	/**
	 * @return lingua
	 */
	public String getLingua() {
		return lingua;
	}

	/**
	 * @param lingua
	 */
	public void setLingua(String lingua) {
		this.lingua = lingua;
	}	
	
}
