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
 * Address entry parsed from a JSON array of objects with endereco, bairro, local and uf keys. A
 * municipality entry carries only local and uf.
 */
public class Cep implements Serializable {

	private static final long serialVersionUID = 1L;

	private String endereco;
	private String bairro;
	private String local;
	private String uf;

	/**
	 * @param json
	 * @return lista ceps
	 */
	public static List<Cep> toCeps(String json) {

		// Never returns null. Malformed JSON gives an empty list; absent keys give "".
		List<Cep> lista = new ArrayList<Cep>();

		try {
			JSONArray jArray = new JSONArray(json);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jsonCep = jArray.getJSONObject(i);
				Cep cep = new Cep();
				cep.setEndereco(jsonCep.optString("endereco").trim());
				cep.setBairro(jsonCep.optString("bairro").trim());
				cep.setLocal(jsonCep.optString("local").trim());
				cep.setUf(jsonCep.optString("uf").trim());
				lista.add(cep);
			}
		} catch (JSONException e) {
			Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
		}

		return lista;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

}
