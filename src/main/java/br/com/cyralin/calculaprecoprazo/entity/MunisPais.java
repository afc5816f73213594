package br.com.cyralin.calculaprecoprazo.entity;

import android.util.Log;

import br.com.cyralin.calculaprecoprazo.application.CalculaPrecoPrazoApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * City of a country, parsed from a JSON array of objects with codigo and nome keys.
 */
public class MunisPais implements Serializable {

	private static final long serialVersionUID = 1L;

	private String codigo;
	private String nome;

	/**
	 * @param json
	 * @return lista cidades
	 */
	public static List<MunisPais> toMunisPais(String json) {

		// Never returns null. Malformed JSON gives an empty list; a missing key stops parsing and
		// keeps the cities read before it.
		List<MunisPais> lista = new ArrayList<MunisPais>();

		try {
			JSONArray jArray = new JSONArray(json);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jsonMuni = jArray.getJSONObject(i);
				MunisPais muni = new MunisPais();
				muni.setCodigo(jsonMuni.getString("codigo").trim());
				muni.setNome(jsonMuni.getString("nome").trim());
				lista.add(muni);
			}
		} catch (JSONException e) {
			Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
		}

		return lista;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

}
