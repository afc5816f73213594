/*
 * Looks up a CEP's addresses: puts the URL-encoded CEP into the method template, fetches the
 * result over pinned HTTPS and parses the JSON into Cep entries.
 */
package br.com.cyralin.calculaprecoprazo.webserviceclient;

import android.content.Context;

import br.com.cyralin.calculaprecoprazo.application.CalculaPrecoPrazoApplication;
import br.com.cyralin.calculaprecoprazo.entity.Cep;
import br.com.cyralin.calculaprecoprazo.http.HttpClientUtil;

import java.net.URLEncoder;
import java.util.List;

/**
 * Client for the addresses of a CEP.
 */
public class CepClient {

	Context context = null;

	public CepClient(Context context) {
		this.context = context;
	}

	/**
	 * An unknown CEP gives an empty list.
	 */
	public List<Cep> listarEnderecos(String cep) throws Exception {
		// Encoding first keeps characters such as spaces or & from changing the query.
		String url = CalculaPrecoPrazoApplication.URL_WEBSERVICE_CEP_HTTPS
				+ CalculaPrecoPrazoApplication.METODO_CEP.replace("{cep}", URLEncoder.encode(cep, "UTF-8"));
		return Cep.toCeps(HttpClientUtil.lerHttps(context, url));
	}

}
