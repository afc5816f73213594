/*
 * Turns the price service's JSON text into lists of Servico entries. Both parsers read the five
 * fields common to every entry through toServicoSoPrazo. toServicos then adds the five money
 * fields, while toServicosSoPrazo leaves them null. Each parser wraps its whole loop in a single
 * try, so the first bad entry ends the parse and the caller gets only the entries read before it.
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

/**
 * One national service option from the price service's JSON array; every field is kept as text,
 * money with a decimal comma ("12,50"). erro "0" means success, any other code comes with msgErro.
 */
public class Servico implements Serializable {

	/**
	 * Fixed, so serialized instances stay readable while the fields keep this shape.
	 */
	private static final long serialVersionUID = 1L;

	private String codigo;
	private String nome;
	private String prazoEntrega;
	private String valor;
	private String valorSemAdicionais;
	private String valorMaoPropria;
	private String valorAvisoRecebimento;
	private String valorValorDeclarado;
	private String erro;
	private String msgErro;

	/**
	 * Price and deadline entries.
	 * 
	 * @param json
	 * @return lista servicos
	 */
	public static List<Servico> toServicos(String json) {

		// Never returns null. Malformed JSON gives an empty list; a missing key stops parsing and
		// keeps the services read before it.
		List<Servico> lista = new ArrayList<Servico>();

		// With one try around the loop, a six-entry array whose third entry lacks valor returns
		// the first two services.
		try {
			JSONArray jArray = new JSONArray(json);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jsonServico = jArray.getJSONObject(i);
				// The common fields come first; the money fields below are added to the same
				// object.
				Servico servico = toServicoSoPrazo(jsonServico);
				// Each value is kept as text, unformatted, e.g. "12,50"; a missing key throws
				// JSONException and ends the loop.
				servico.setValor(jsonServico.getString("valor"));
				servico.setValorSemAdicionais(jsonServico.getString("valorSemAdicionais"));
				servico.setValorMaoPropria(jsonServico.getString("valorMaoPropria"));
				servico.setValorAvisoRecebimento(jsonServico.getString("valorAvisoRecebimento"));
				servico.setValorValorDeclarado(jsonServico.getString("valorValorDeclarado"));
				lista.add(servico);
			}
		} catch (JSONException e) {
			Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
		}

		return lista;
	}

	/**
	 * Deadline-only entries: no money fields.
	 * 
	 * @param json
	 * @return lista servicos
	 */
	public static List<Servico> toServicosSoPrazo(String json) {

		// Never returns null. Malformed JSON gives an empty list, and a missing key keeps the
		// entries read before it; every entry leaves the money fields null.
		List<Servico> lista = new ArrayList<Servico>();

		try {
			JSONArray jArray = new JSONArray(json);
			for (int i = 0; i < jArray.length(); i++) {
				lista.add(toServicoSoPrazo(jArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
		}

		return lista;
	}

	/**
	 * JSONObject.getString throws on a missing key and turns non-string values into text, so a
	 * numeric prazoEntrega of 3 becomes "3".
	 */
	private static Servico toServicoSoPrazo(JSONObject jsonServico) throws JSONException {
		Servico servico = new Servico();
		servico.setCodigo(jsonServico.getString("codigo"));
		servico.setNome(jsonServico.getString("nome"));
		servico.setPrazoEntrega(jsonServico.getString("prazoEntrega"));
		// erro and msgErro are read for every entry, so a service that failed still appears in the
		// list, carrying its message.
		servico.setErro(jsonServico.getString("erro"));
		servico.setMsgErro(jsonServico.getString("msgErro"));
		return servico;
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

	public String getPrazoEntrega() {
		return prazoEntrega;
	}

	public void setPrazoEntrega(String prazoEntrega) {
		this.prazoEntrega = prazoEntrega;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getValorSemAdicionais() {
		return valorSemAdicionais;
	}

	public void setValorSemAdicionais(String valorSemAdicionais) {
		this.valorSemAdicionais = valorSemAdicionais;
	}

	public String getValorMaoPropria() {
		return valorMaoPropria;
	}

	public void setValorMaoPropria(String valorMaoPropria) {
		this.valorMaoPropria = valorMaoPropria;
	}

	public String getValorAvisoRecebimento() {
		return valorAvisoRecebimento;
	}

	public void setValorAvisoRecebimento(String valorAvisoRecebimento) {
		this.valorAvisoRecebimento = valorAvisoRecebimento;
	}

	public String getValorValorDeclarado() {
		return valorValorDeclarado;
	}

	public void setValorValorDeclarado(String valorValorDeclarado) {
		this.valorValorDeclarado = valorValorDeclarado;
	}

	public String getErro() {
		return erro;
	}

	public void setErro(String erro) {
		this.erro = erro;
	}

	public String getMsgErro() {
		return msgErro;
	}

	public void setMsgErro(String msgErro) {
		this.msgErro = msgErro;
	}

}
