package br.com.cyralin.calculaprecoprazo.webserviceclient;

import android.content.Context;

import br.com.cyralin.calculaprecoprazo.application.CalculaPrecoPrazoApplication;
import br.com.cyralin.calculaprecoprazo.http.HttpClientUtil;

import java.net.URLEncoder;

/**
 * Client for the countries and their cities. Both methods return the JSON text as received, for
 * Pais.toPaises and MunisPais.toMunisPais.
 */
public class PaisClient {

	Context context = null;

	public PaisClient(Context context) {
		this.context = context;
	}

	/**
	 * "ALL" asks for every country; any other text for those whose name contains it.
	 */
	public String listarPaises(String pais) throws Exception {
		String url = CalculaPrecoPrazoApplication.URL_WEBSERVICE_PAIS_HTTPS
				+ CalculaPrecoPrazoApplication.METODO_PAIS.replace("{pais}", URLEncoder.encode(pais, "UTF-8"));
		return HttpClientUtil.lerHttps(context, url);
	}

	public String listarMunicipiosDoPais(String siglaPais) throws Exception {
		String url = CalculaPrecoPrazoApplication.URL_WEBSERVICE_PAIS_HTTPS
				+ CalculaPrecoPrazoApplication.METODO_MUNI_PAIS.replace("{pais}", URLEncoder.encode(siglaPais, "UTF-8"));
		return HttpClientUtil.lerHttps(context, url);
	}

}
