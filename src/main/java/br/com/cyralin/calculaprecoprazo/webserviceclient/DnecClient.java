package br.com.cyralin.calculaprecoprazo.webserviceclient;

import android.content.Context;

import br.com.cyralin.calculaprecoprazo.application.CalculaPrecoPrazoApplication;
import br.com.cyralin.calculaprecoprazo.entity.Cep;
import br.com.cyralin.calculaprecoprazo.http.HttpClientUtil;

import java.net.URLEncoder;
import java.util.List;

/**
 * Client for the municipalities of a state.
 */
public class DnecClient {

	Context context = null;

	public DnecClient(Context context) {
		this.context = context;
	}

	/**
	 * The municipalities of the state uf whose names contain texto; each one's name is in getLocal.
	 */
	public List<Cep> listarMunicipios(String uf, String texto) throws Exception {
		String url = CalculaPrecoPrazoApplication.URL_DNEC_WEBSERVICE_HTTPS
				+ CalculaPrecoPrazoApplication.METODO_MUNICIPIO_PARAM.replace("{uf}", uf).replace("{mu}", URLEncoder.encode(texto, "UTF-8"));
		return Cep.toCeps(HttpClientUtil.lerHttps(context, url));
	}

}
