/*
 * Serializable record of one saved consultation, holding its row id, date, display name and stored
 * query text, together with the table and column names that HistoricoConsultaDao uses to map it to
 * the database.
 */
package br.com.cyralin.calculaprecoprazo.entity;

import java.io.Serializable;

public class HistoricoConsulta implements Serializable
{  

	private static final long serialVersionUID = 1L;
	
	public final static String NOME_TABELA = "HISTORICO_CONSULTAS";
	public final static String ID = "_id";
	public final static String STR_NOME_CONSULTA = "nome_consulta";
	public final static String DATA = "data_consulta";
	public final static String STR_CONSULTA = "str_consulta";

	/**
	 * Stays null until the record is inserted; the DAO uses null to choose insert over update.
	 */
	private Long id;
	
	private String strNomeConsulta;
	
	private String dataConsulta;
	
	private String strConsulta;
	
	/**
	 * Produces one line for sharing, such as "Data: d; Nome: n; JSON: q"; a null field appears as
	 * "null".
	 */
	public String toStringFormatShare(){
		return "Data: " + dataConsulta + "; " + 
	           "Nome: " + strNomeConsulta + "; " +
	           "JSON: " + strConsulta;
	}
	
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNomeConsulta() {
		return strNomeConsulta;
	}

	public void setNomeConsulta(String strNomeConsulta) {
		this.strNomeConsulta = strNomeConsulta;
	}

	public String getDataConsulta() {
		return dataConsulta;
	}

	public void setDataConsulta(String dataConsulta) {
		this.dataConsulta = dataConsulta;
	}

	public String getStrConsulta() {
		return strConsulta;
	}

	public void setStrConsulta(String strConsulta) {
		this.strConsulta = strConsulta;
	}

}
