/*
 * Holds two HTTP helpers. getHttpClient gives a plain Apache client. lerHttps builds a key store
 * holding one certificate loaded from a raw resource, makes a TLS context that trusts only that
 * store and opens the URL with it. It then reads the whole body as UTF-8 text.
 */
package br.com.cyralin.calculaprecoprazo.http;

import android.content.Context;

import br.com.cyralin.calculaprecoprazo.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientUtil {

	/**
	 * Ignores context and builds a new client with default settings on every call.
	 */
	public static DefaultHttpClient getHttpClient(Context context) {
		return new DefaultHttpClient();
	}

	/**
	 * Reads the body of an HTTPS GET whose server must present the pinned certificate in
	 * R.raw.wsmobile, with the 20 s timeouts PrecoPrazoClient uses. A non-2xx status throws.
	 */
	public static String lerHttps(Context context, String url) throws Exception {
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with nulls gives an empty store; setCertificateEntry throws if the store was
		// never loaded.
		keyStore.load(null, null);
		InputStream caInput = context.getResources().openRawResource(R.raw.wsmobile);
		try {
			// This is the only entry, so the trust manager accepts only chains that lead to this
			// certificate, not to the system's authorities.
			keyStore.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(caInput));
		} finally {
			// Closes the resource stream even when parsing the certificate fails.
			caInput.close();
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keyStore);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, tmf.getTrustManagers(), null);

		HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(url).openConnection();
		urlConnection.setReadTimeout(20000);
		urlConnection.setConnectTimeout(20000);
		urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
		StringBuilder entity = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
		try {
			String aux;
			while ((aux = reader.readLine()) != null) {
				// readLine drops line breaks, so a body such as "[\n{...}\n]" comes back as
				// "[{...}]".
				entity.append(aux);
			}
		} finally {
			reader.close();
		}
		return entity.toString();
	}

}
