/*
 * Builds query URLs for a price-and-delivery-time web service and returns the raw response body as
 * a String. Each URL joins a fixed base address to a path template taken from a
 * CalculaPrecoPrazoApplication constant, then fills in the caller's values. There are three kinds
 * of query: full price and time, time only, and international. Each comes in two transports: a
 * plain-HTTP method that uses the DefaultHttpClient built in the constructor, and an HTTPS method
 * that opens its own HttpsURLConnection. The HTTPS method accepts only server chains rooted in the
 * bundled wsmobile certificate and needs the stored Context to read that resource.
 */
package br.com.cyralin.calculaprecoprazo.webserviceclient;

import android.content.Context;
import android.util.Log;

import br.com.cyralin.calculaprecoprazo.R;
import br.com.cyralin.calculaprecoprazo.application.CalculaPrecoPrazoApplication;
import br.com.cyralin.calculaprecoprazo.http.HttpClientUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PrecoPrazoClient {
	
	/**
	 * Created once per instance by HttpClientUtil and reused by every *Http method, so connection
	 * settings come from that utility, not from this class.
	 */
	DefaultHttpClient httpClient = null;
	/**
	 * Used only to open the wsmobile raw resource in the HTTPS methods, so a null Context fails
	 * there with a NullPointerException before any request is sent.
	 */
	Context context = null;

	/**
	 * Must receive a non-null Context for the HTTPS methods to work; the HTTP methods need only
	 * the client that is built here from it.
	 */
	public PrecoPrazoClient(Context context){
		this.context = context;
		httpClient = HttpClientUtil.getHttpClient(context);
		
	}

	/**
	 * Plain-HTTP form of the full price and time query; every parameter is inserted into the URL
	 * as given, with no encoding or number reformatting.
	 */
	public String listarServicosHttp(final String cdServico, final String cepOrigem, final String cepDestino, final String peso, final String vlFormato, final String vlComprimento, final String vlAltura, final String vlLargura, final String vlDiametro, final String boolMaoPropria, final String vlDeclarado, final String boolAvisoRecebimento, final String strData)
			throws Exception {
		String url = "http://ws.example/CalculaPrecoPrazoService/precoprazoservice";
		url = url + CalculaPrecoPrazoApplication.METODO_LISTAR_SERVICOS;
		
		// String.replace swaps every occurrence of the placeholder, and a placeholder the template
		// lacks leaves the URL unchanged; a null argument throws NullPointerException here.
		url = url.replace("{cdServico}", cdServico);
		url = url.replace("{cepOrigem}", cepOrigem);
		url = url.replace("{cepDestino}", cepDestino);
		url = url.replace("{peso}", peso);
		url = url.replace("{vlFormato}", vlFormato);
		url = url.replace("{vlComprimento}", vlComprimento);
		url = url.replace("{vlAltura}", vlAltura);
		url = url.replace("{vlLargura}", vlLargura);
		url = url.replace("{vlDiametro}", vlDiametro);
		url = url.replace("{boolMaoPropria}", boolMaoPropria);
		url = url.replace("{vlDeclarado}", vlDeclarado);
		url = url.replace("{boolAvisoRecebimento}", boolAvisoRecebimento);
		url = url.replace("{strData}", strData);
		
		HttpGet request = new HttpGet(url);
		String retorno = null;
		HttpResponse response;
		try {		
			response = httpClient.execute(request);
			// Only a 404 leads to a second attempt; any other non-200 status, such as 500, falls
			// through and its body is still read and returned as if it succeeded.
			if (response.getStatusLine().getStatusCode() != 200) {
				if (response.getStatusLine().getStatusCode() == 404) {
					
					// Repeats the same HttpGet once; if this also is not 200 (for example 404 then
					// 503), the caller gets the literal "Erro" instead of a body.
					response = httpClient.execute(request);
				
					if (response.getStatusLine().getStatusCode() != 200) {
						return "Erro";
					}
				}
			}			
			// Decodes the entity as UTF-8 into the return value.
			retorno = EntityUtils.toString(response.getEntity(), "UTF-8");						
		} catch (ClientProtocolException e) {
			// Both handlers log with the app TAG and rethrow the cause wrapped in a plain
			// Exception, so callers cannot catch the specific subtype without unwrapping
			// getCause().
			Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
			throw new Exception(e);
		} catch (IOException e) {
			Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
			throw new Exception(e);
		}		
		return retorno;
	}
	
	/**
	 * HTTPS form of the full query; it builds the same URL as listarServicosHttp but sends it over
	 * a fresh TLS setup each call instead of the shared client.
	 */
	public String listarServicos(final String cdServico, final String cepOrigem, final String cepDestino, final String peso, final String vlFormato, final String vlComprimento, final String vlAltura, final String vlLargura, final String vlDiametro, final String boolMaoPropria, final String vlDeclarado, final String boolAvisoRecebimento, final String strData)
			throws Exception {
		String url = "https://ws.example/CalculaPrecoPrazoService/precoprazoservice";
		url = url + CalculaPrecoPrazoApplication.METODO_LISTAR_SERVICOS;
		
		url = url.replace("{cdServico}", cdServico);
		url = url.replace("{cepOrigem}", cepOrigem);
		url = url.replace("{cepDestino}", cepDestino);
		url = url.replace("{peso}", peso);
		url = url.replace("{vlFormato}", vlFormato);
		url = url.replace("{vlComprimento}", vlComprimento);
		url = url.replace("{vlAltura}", vlAltura);
		url = url.replace("{vlLargura}", vlLargura);
		url = url.replace("{vlDiametro}", vlDiametro);
		url = url.replace("{boolMaoPropria}", boolMaoPropria);
		url = url.replace("{vlDeclarado}", vlDeclarado);
		url = url.replace("{boolAvisoRecebimento}", boolAvisoRecebimento);
		url = url.replace("{strData}", strData);
		
		try {
		    // Rebuilds the certificate, keystore and SSLContext on every call. Errors such as
		    // CertificateException or KeyStoreException are not IOExceptions, so they leave the
		    // method unlogged and unwrapped.
		    CertificateFactory cf = CertificateFactory.getInstance("X.509");
		    InputStream caInput = null;
		    Certificate ca = null;
		    // Reads through this.context; from the SSLContext declaration further down, the name
		    // context refers to that local and no longer to the field.
		    caInput = this.context.getResources().openRawResource(R.raw.wsmobile);
		    try {

		        ca = cf.generateCertificate(caInput);
		        System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
		    } finally {
		        // Closes the resource stream even when parsing throws, before the keystore work
		        // begins.
		        caInput.close();
		    }

		    String keyStoreType = KeyStore.getDefaultType();
		    KeyStore keyStore = KeyStore.getInstance(keyStoreType);
		    // An empty in-memory keystore must be loaded (null stream) before setCertificateEntry,
		    // or the keystore throws as uninitialized.
		    keyStore.load(null, null);
		    // The keystore holds exactly this one entry, so the resulting TrustManagers accept
		    // only chains that end at the wsmobile certificate.
		    keyStore.setCertificateEntry("ca", ca);

		    // Create a TrustManager that trusts the CAs in our KeyStore
		    String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		    TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
		    tmf.init(keyStore);

		    // Create an SSLContext that uses our TrustManager
		    SSLContext context = SSLContext.getInstance("TLS");
		    // Null key managers mean no client certificate is sent, and null randomness lets the
		    // provider choose its default source.
		    context.init(null, tmf.getTrustManagers(), null);
		    HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(url).openConnection();
            // Both timeouts are 20000 ms, 20 seconds; an expired read or connect surfaces as
            // SocketTimeoutException and is caught below.
            urlConnection.setReadTimeout(20000);
            urlConnection.setConnectTimeout(20000);
		    // Must be set before getInputStream, which is what actually connects; a later call
		    // would have no effect on this request.
		    urlConnection.setSSLSocketFactory(context.getSocketFactory());
		    StringBuilder entity = new StringBuilder();
		    // A non-2xx status makes getInputStream throw an IOException, so unlike the HTTP path
		    // no "Erro" string is ever returned.
		    InputStream in = urlConnection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		    String aux = "";
		    // readLine strips line terminators, so a body "a\nb" comes back as "ab"; the reader
		    // and connection are not closed afterwards.
		    while ((aux = reader.readLine()) != null) {
		        entity.append(aux);
		    }
		    return entity.toString();
		} catch(java.net.SocketTimeoutException e) {
			Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
			throw new Exception(e);
		} catch (ClientProtocolException e) {
			Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
			throw new Exception(e);
		} catch (IOException e) {
			Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
			throw new Exception(e);						
		}
	}
	
	/**
	 * Plain-HTTP time-only query filling just the service code and the two postal-code
	 * placeholders; status handling matches listarServicosHttp, including the single retry on 404.
	 */
	public String listarServicosSoPrazoHttp(final String cdServico, final String cepOrigem, final String cepDestino)
			throws Exception {
		String url = "http://ws.example/CalculaPrecoPrazoService/precoprazoservice";
		url = url + CalculaPrecoPrazoApplication.METODO_LISTAR_SERVICOS_SO_PRAZO;
		
		url = url.replace("{cdServico}", cdServico);
		url = url.replace("{cepOrigem}", cepOrigem);
		url = url.replace("{cepDestino}", cepDestino);
		
		HttpGet request = new HttpGet(url);
		String retorno = null;
		HttpResponse response;
		try {		
			response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() != 200) {
				if (response.getStatusLine().getStatusCode() == 404) {
					
					response = httpClient.execute(request);
				
					if (response.getStatusLine().getStatusCode() != 200) {
						return "Erro";
					}
				}
			}			
			retorno = EntityUtils.toString(response.getEntity(), "UTF-8");						
		} catch (ClientProtocolException e) {
			Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
			throw new Exception(e);
		} catch (IOException e) {
			Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
			throw new Exception(e);
		}		
		return retorno;
	}
	
	/**
	 * HTTPS time-only query using the same per-call certificate and TLS setup as listarServicos,
	 * with the same 20-second timeouts and line-joined result.
	 */
	public String listarServicosSoPrazo(final String cdServico, final String cepOrigem, final String cepDestino)
			throws Exception {
		String url = "https://ws.example/CalculaPrecoPrazoService/precoprazoservice";
		url = url + CalculaPrecoPrazoApplication.METODO_LISTAR_SERVICOS_SO_PRAZO;
		
		url = url.replace("{cdServico}", cdServico);
		url = url.replace("{cepOrigem}", cepOrigem);
		url = url.replace("{cepDestino}", cepDestino);
		
		// Any non-IO failure in the certificate or TLS steps propagates unwrapped, as in
		// listarServicos.
		try {
		    CertificateFactory cf = CertificateFactory.getInstance("X.509");
		    InputStream caInput = null;
		    Certificate ca = null;
		    caInput = this.context.getResources().openRawResource(R.raw.wsmobile);
		    try {

		        ca = cf.generateCertificate(caInput);
		        System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
		    } finally {
		        caInput.close();
		    }

		    String keyStoreType = KeyStore.getDefaultType();
		    KeyStore keyStore = KeyStore.getInstance(keyStoreType);
		    keyStore.load(null, null);
		    keyStore.setCertificateEntry("ca", ca);

		    // Create a TrustManager that trusts the CAs in our KeyStore
		    String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		    TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
		    tmf.init(keyStore);

		    // Create an SSLContext that uses our TrustManager
		    SSLContext context = SSLContext.getInstance("TLS");
		    context.init(null, tmf.getTrustManagers(), null);
		    HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(url).openConnection();
            urlConnection.setReadTimeout(20000);
            urlConnection.setConnectTimeout(20000);
		    urlConnection.setSSLSocketFactory(context.getSocketFactory());
		    StringBuilder entity = new StringBuilder();
		    InputStream in = urlConnection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		    String aux = "";
		    while ((aux = reader.readLine()) != null) {
		        entity.append(aux);
		    }
		    return entity.toString();
		} catch(java.net.SocketTimeoutException e) {
			Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
			throw new Exception(e);
		}
		catch (ClientProtocolException e) {
			Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
			throw new Exception(e);
		} catch (IOException e) {
			Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
			throw new Exception(e);						
		}		
	}
	
	/**
	 * Plain-HTTP international query. Unlike the domestic methods, it URL-encodes the origin
	 * municipality and normalises decimal commas in the three dimensions.
	 */
	public String listarServicosInterHttp(final String siglaPaisEscolhido, final String ufOrigem, final String mcuCidadeDest, final String indDoc, final String muniOrigemEscolhido, final String altura,
			final String largura, final String comprimento, final String peso )
			throws Exception {
		String url = "http://ws.example/CalculaPrecoPrazoService/precoprazoservice";
		url = url + CalculaPrecoPrazoApplication.METODO_LISTAR_SERVICOS_INTERNACIONAL;
		
		url = url.replace("{peso}", peso);
		url = url.replace("{pais}", siglaPaisEscolhido);
		url = url.replace("{ufOrigem}", ufOrigem);
		url = url.replace("{mcuCidadeDest}", mcuCidadeDest);
		url = url.replace("{indDoc}", indDoc);
		// Only this value is percent-encoded as UTF-8, so a name like "São Paulo" becomes
		// "S%C3%A3o+Paulo"; the other values go into the URL unencoded.
		url = url.replace("{muniOrigemEscolhido}", URLEncoder.encode(muniOrigemEscolhido, "UTF-8"));
		// Turns a decimal comma into a point, so "10,5" becomes "10.5"; peso is inserted without
		// this conversion.
		url = url.replace("{altura}", altura.replace(',', '.'));
		url = url.replace("{largura}", largura.replace(',', '.'));
		url = url.replace("{comprimento}", comprimento.replace(',', '.'));

		HttpGet request = new HttpGet(url);
		String retorno = null;
		HttpResponse response;
		try {		
			response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() != 200) {
				if (response.getStatusLine().getStatusCode() == 404) {
					
					response = httpClient.execute(request);
				
					if (response.getStatusLine().getStatusCode() != 200) {
						return "Erro";
					}
				}
			}			
			retorno = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (ClientProtocolException e) {
			Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
			throw new Exception(e);
		} catch (IOException e) {
			Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
			throw new Exception(e);						
		}
		return retorno;
	}
	
	/**
	 * HTTPS international query; it builds the same URL as listarServicosInterHttp and fetches it
	 * with the per-call TLS setup used by the other HTTPS methods.
	 */
	public String listarServicosInter(final String siglaPaisEscolhido, final String ufOrigem, final String mcuCidadeDest, final String indDoc, final String muniOrigemEscolhido, final String altura,
			final String largura, final String comprimento, final String peso )
			throws Exception {
		String url = "https://ws.example/CalculaPrecoPrazoService/precoprazoservice";
		url = url + CalculaPrecoPrazoApplication.METODO_LISTAR_SERVICOS_INTERNACIONAL;
		
		url = url.replace("{peso}", peso);
		url = url.replace("{pais}", siglaPaisEscolhido);
		url = url.replace("{ufOrigem}", ufOrigem);
		url = url.replace("{mcuCidadeDest}", mcuCidadeDest);
		url = url.replace("{indDoc}", indDoc);
		// The same UTF-8 encoding of the municipality as the HTTP variant, keeping both
		// transports' URLs identical for equal input.
		url = url.replace("{muniOrigemEscolhido}", URLEncoder.encode(muniOrigemEscolhido, "UTF-8"));
		url = url.replace("{altura}", altura.replace(',', '.'));
		url = url.replace("{largura}", largura.replace(',', '.'));
		url = url.replace("{comprimento}", comprimento.replace(',', '.'));
		
		try {
		    CertificateFactory cf = CertificateFactory.getInstance("X.509");
		    InputStream caInput = null;
		    Certificate ca = null;
		    caInput = this.context.getResources().openRawResource(R.raw.wsmobile);
		    try {

		        ca = cf.generateCertificate(caInput);
		        System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
		    } finally {
		        caInput.close();
		    }

		    String keyStoreType = KeyStore.getDefaultType();
		    KeyStore keyStore = KeyStore.getInstance(keyStoreType);
		    keyStore.load(null, null);
		    keyStore.setCertificateEntry("ca", ca);

		    // Create a TrustManager that trusts the CAs in our KeyStore
		    String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		    TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
		    tmf.init(keyStore);

		    // Create an SSLContext that uses our TrustManager
		    SSLContext context = SSLContext.getInstance("TLS");
		    context.init(null, tmf.getTrustManagers(), null);
		    HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(url).openConnection();
            urlConnection.setReadTimeout(20000);
            urlConnection.setConnectTimeout(20000);
		    urlConnection.setSSLSocketFactory(context.getSocketFactory());
		    StringBuilder entity = new StringBuilder();
		    InputStream in = urlConnection.getInputStream();
			// Passes the StandardCharsets.UTF_8 constant instead of the charset name, which
			// removes the name lookup but decodes the same way as the other HTTPS methods.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		    String aux = "";
		    while ((aux = reader.readLine()) != null) {
		        entity.append(aux);
		    }
		    return entity.toString();
		} catch(java.net.SocketTimeoutException e) {
			Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
			throw new Exception(e);
		}		
		catch (ClientProtocolException e) {
			Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
			throw new Exception(e);
		} catch (IOException e) {
			Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
			throw new Exception(e);						
		}	
	}
	
	
}
