/*
 * Holds the app-wide constants and two pieces of static shared state: the running Application
 * instance and one SQLite connection. The constants are a log tag, the local database name, a
 * comma-separated list of service codes, REST path templates with {name} placeholders, and base
 * URLs in plain and https form. Android creates this Application subclass, when the manifest names
 * it, and calls onCreate before any activity runs. That sets the static instance; getInstance and
 * getDataBase then serve the shared state to the rest of the app.
 */
package br.com.cyralin.calculaprecoprazo.application;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import br.com.cyralin.calculaprecoprazo.dao.SQLiteHelper;

public class CalculaPrecoPrazoApplication extends Application {

	/**
	 * TAG utilizada para gravação no Log
	 */
	public final static String TAG = "CALCULAPRECOPRAZO";

	/**
	 * Nome do banco local (SQLite).
	 */
	public static final String NOME_BANCO = "PRECO_PRAZO";

	/**
	 * One string holding the codes joined by commas, with no spaces; anything needing the codes
	 * one by one must split on commas.
	 */
	public static final String SERVICOS = "40010,40215,40169,40290,40819,41106";
	
	public static final String METODO_PAIS = "/pais/{pais}";
	
	public static final String METODO_MUNI_PAIS = "/muni/{pais}";
	
	public static final String METODO_MUNICIPIO = "/{uf}";
	
	public static final String METODO_MUNICIPIO_PARAM = "/{uf}/{mu}";

	public static final String METODO_CEP = "/cep/{cep}";
	
	/**
	 * Thirteen placeholders, in the same order as the arguments PrecoPrazoAsyncTak passes to
	 * PrecoPrazoClient.listarServicos.
	 */
	public static final String METODO_LISTAR_SERVICOS = "/{cdServico}/{cepOrigem}/{cepDestino}/{peso}/{vlFormato}/{vlComprimento}/{vlAltura}/{vlLargura}/{vlDiametro}/{boolMaoPropria}/{vlDeclarado}/{boolAvisoRecebimento}/{strData}";
	
	public static final String METODO_LISTAR_SERVICOS_SO_PRAZO = "/{cdServico}/{cepOrigem}/{cepDestino}";
	
	/**
	 * Nine placeholders; the origin UF and the chosen origin municipality sit among the package
	 * dimensions.
	 */
	public static final String METODO_LISTAR_SERVICOS_INTERNACIONAL = "/internacional/{peso}/{pais}/{ufOrigem}/{mcuCidadeDest}/{indDoc}/{muniOrigemEscolhido}/{altura}/{largura}/{comprimento}";

	public static final boolean HOMOLOG = false;
	
	public static final boolean DEBUG = false;

	public static final String URL_WEBSERVICE = "http://wsmobile.cyralin.com.br/CalculaPrecoPrazoService/precoprazoservice";
	
	public static final String URL_WEBSERVICE_PAIS = "http://wsmobile.cyralin.com.br/PaisService/paisservice";

	public static final String URL_WEBSERVICE_CEP = "http://wsmobile.cyralin.com.br/DNECWService/rest";

	public static final String URL_DNEC_WEBSERVICE = "http://wsmobile.cyralin.com.br/DNECWService/rest/dnec";

	public static final String URL_WEBSERVICE_HTTPS = "https://wsmobile.cyralin.com.br/CalculaPrecoPrazoService/precoprazoservice";

	public static final String URL_WEBSERVICE_PAIS_HTTPS = "https://wsmobile.cyralin.com.br/PaisService/paisservice";

	public static final String URL_WEBSERVICE_CEP_HTTPS = "https://wsmobile.cyralin.com.br/DNECWService/rest";

	public static final String URL_DNEC_WEBSERVICE_HTTPS = "https://wsmobile.cyralin.com.br/DNECWService/rest/dnec";

	/**
	 * Stays null until onCreate runs, so getInstance throws if called before then.
	 */
	private static CalculaPrecoPrazoApplication instance = null;
	
	/**
	 * One connection shared by every caller of getDataBase; it is replaced only when it is missing
	 * or has been closed.
	 */
	private static SQLiteDatabase dataBase = null;

	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
	}


	public static CalculaPrecoPrazoApplication getInstance() {
		
		// Null here means this class never went through onCreate, which is what happens when the
		// manifest does not declare it as the application.
		if (instance == null) {
			throw new IllegalStateException("Configure a aplicação no AndroidManifest.xml");
		}
		
		return instance;		
	}


	public static SQLiteDatabase getDataBase(SQLiteHelper helper) {
		// While the cached connection is open, the helper passed on later calls is ignored; a new
		// writable database is requested only on first use or after a close.
		if (dataBase == null || !dataBase.isOpen()) {
			dataBase = helper.getWritableDatabase();	
		}
		
		return dataBase;
	}
	
}
