/*
 * Represents one international shipping option and turns the service's XML reply into a list of
 * them. The XML is converted to JSON with org.json's XML converter. Each Servico under the
 * PrecoPrazo root then becomes one object whose id is its position in the reply. Parse failures
 * are logged, and the services collected so far are returned, which may be an empty list.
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
import org.json.XML;

public class ServicoInternacional implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private String id;
	private String msgErro;
	private String erro;
	private String nome;
	private String valor;
	private String peso;
	private String prazoEntrega;
	private String valorSeguro;
	
	
	/**
	 * @param xml
	 * @return Lista
	 */
	public static List<ServicoInternacional> toServicosInternacional(String xml){
		 
		 List<ServicoInternacional> lista = new ArrayList<ServicoInternacional>();
		 
		 try {			 
			 JSONObject jObj = XML.toJSONObject(xml);
			 
			 if(jObj != null){
				 
				  // Expects PrecoPrazo/Servico. org.json turns a single Servico element into an
				  // object, not an array, so that object is read as a list of one.
				  JSONArray jArrayServico = jObj.getJSONObject("PrecoPrazo").optJSONArray("Servico");	 			   
				  // A missing PrecoPrazo root throws on the line above. A missing Servico makes
				  // optJSONArray return null, and the fallback getJSONObject then throws. Both
				  // cases end in the catch and return an empty list.
				  if (jArrayServico == null) {
					  jArrayServico = new JSONArray().put(jObj.getJSONObject("PrecoPrazo").getJSONObject("Servico"));
				  }
				  
				  // One Servico yields one loop pass; three yield ids "0", "1" and "2".
				  for(int i = 0; i < jArrayServico.length(); i++){
					  
					  JSONObject jsonObject = jArrayServico.getJSONObject(i);		   
					  ServicoInternacional servico = new ServicoInternacional();
					  // The id is the service's position in this reply, so it is unique only
					  // within one parsed list.
					  servico.setId(Integer.valueOf(i).toString());
					  // getString throws JSONException for a missing key, so all six tags are
					  // required; one missing tag stops the loop, and the services added before it
					  // are returned.
					  servico.setNome(jsonObject.getString("Modalidade") != null ? jsonObject.getString("Modalidade") : null);
					  servico.setValor(jsonObject.getString("Preco") != null ? jsonObject.getString("Preco") : null);
					  servico.setPrazoEntrega(jsonObject.getString("Prazo") != null ? jsonObject.getString("Prazo") : null);
					  servico.setValorSeguro(jsonObject.getString("SeguroAutomatico") != null ? jsonObject.getString("SeguroAutomatico") : null);
					  servico.setPeso(jsonObject.getString("PesoMaximo") != null ? jsonObject.getString("PesoMaximo") : null);
					  servico.setMsgErro(jsonObject.getString("MensagemErroServico") != null ? jsonObject.getString("MensagemErroServico") : null);
					  lista.add(servico);   
				  }				  
			 }
		 } 
		 catch (JSONException e) {
		  // Only JSONException is caught here; other exceptions propagate to the caller.
		  Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
		 }
		 	 	 
		 return lista;	
	}
	
	/**
	 * @return valor
	 */
	public String getValor() {
		return valor;
	}

	/**
	 * @param valor
	 */
	public void setValor(String valor) {
		this.valor = valor;
	}

	/**
	 * @return prazoEntrega
	 */
	public String getPrazoEntrega() {
		return prazoEntrega;
	}

	/**
	 * @param prazoEntrega
	 */
	public void setPrazoEntrega(String prazoEntrega) {
		this.prazoEntrega = prazoEntrega;
	}

	/**
	 * @return erro
	 */
	public String getErro() {
		return erro;
	}

	/**
	 * @param erro
	 */
	public void setErro(String erro) {
		this.erro = erro;
	}

	/**
	 * @return msgErro
	 */
	public String getMsgErro() {
		return msgErro;
	}

	/**
	 * @param msgErro
	 */
	public void setMsgErro(String msgErro) {
		this.msgErro = msgErro;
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
	 * @return valorSeguro
	 */
	public String getValorSeguro() {
		return valorSeguro;
	}

	/**
	 * @param valorSeguro
	 */
	public void setValorSeguro(String valorSeguro) {
		this.valorSeguro = valorSeguro;
	}

	/**
	 * @return peso
	 */
	public String getPeso() {
		return peso;
	}

	/**
	 * @param peso
	 */
	public void setPeso(String peso) {
		this.peso = peso;
	}


	/**
	 * @return id
	 */
	public String getId() {
		return id;
	}

	
	/**
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}
	
}
