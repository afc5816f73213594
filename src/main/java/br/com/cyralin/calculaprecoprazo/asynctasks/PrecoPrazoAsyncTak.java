/*
 * Requests shipping results off the UI thread in one of two modes, chosen by which constructor is
 * used. The long constructor sets up a price-and-deadline query from service code, CEPs, weight,
 * format, dimensions, optional-service flags, declared value and date. The short constructor takes
 * only the service code and the two CEPs, for a deadline-only query. The soPrazo flag set by each
 * constructor selects both the dialog text and the PrecoPrazoClient method. The JSON string
 * returned is passed unparsed to the activity's callback, along with the two context strings.
 */
package br.com.cyralin.calculaprecoprazo.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import br.com.cyralin.calculaprecoprazo.R;
import br.com.cyralin.calculaprecoprazo.application.CalculaPrecoPrazoApplication;
import br.com.cyralin.calculaprecoprazo.entity.Cep;
import br.com.cyralin.calculaprecoprazo.util.UtilString;
import br.com.cyralin.calculaprecoprazo.webserviceclient.PrecoPrazoClient;

import java.util.List;

public class PrecoPrazoAsyncTak extends AsyncTask<Void, Void, Boolean> {
		
	Activity activity;
	
	ProgressDialog dialog;
	
	PrecoPrazoAsyncTaskCallBack callBack;
	
	String cdServico;
	
	String cepOrigem;

	String cepDestino;

	String peso;

	String vlFormato;

	String vlComprimento;

	String vlAltura;

	String vlLargura;

	String vlDiametro;

	String boolMaoPropria;

	String vlDeclarado;

	String boolAvisoRecebimento;

	String strData;
	
	/**
	 * Starts blank and, on success, holds the JSON string exactly as the client returned it.
	 */
	String jsonResultado = "";
	
	String jsonResultadoCepDest;
	
	List<Cep> listResultadoCepOr;
	
	List<Cep> listResultadoCepDest;
	
	/**
	 * Opaque here: stored by both constructors and returned unchanged to the callback.
	 */
	String dadosOriDest;
	
	String dadosParaCalculo;
	
	/**
	 * Never set by the caller: false from the long constructor and true from the short one.
	 */
	boolean soPrazo;
			
	
	/**
	 * 
	 * @param _activity
	 * @param _cdServico
	 * @param _cepOrigem
	 * @param _cepDestino
	 * @param _peso
	 * @param _vlFormato
	 * @param _vlComprimento
	 * @param _vlAltura
	 * @param _vlLargura
	 * @param _vlDiametro
	 * @param _boolMaoPropria
	 * @param _vlDeclarado
	 * @param _boolAvisoRecebimento
	 * @param _strData
	 * @param _dadosOriDest
	 * @param _dadosParaCalculo
	 */
	public PrecoPrazoAsyncTak(Activity _activity, final String _cdServico, final String _cepOrigem, String _cepDestino,
			final String _peso, final String _vlFormato, final String _vlComprimento, final String _vlAltura, 
			final String _vlLargura, final String _vlDiametro, final String _boolMaoPropria, final String _vlDeclarado, 
			final String _boolAvisoRecebimento, final String _strData, String _dadosOriDest, String _dadosParaCalculo) {
				
		this.cdServico = _cdServico;
		
		this.cepOrigem = _cepOrigem;
		
		this.cepDestino = _cepDestino;
		
		this.peso = _peso;
		
		this.vlFormato = _vlFormato;
		
		this.vlComprimento = _vlComprimento;
		
		this.vlAltura = _vlAltura;
		
		this.vlLargura = _vlLargura;
		
		this.vlDiametro = _vlDiametro;
		
		this.boolMaoPropria = _boolMaoPropria;
		
		this.vlDeclarado = _vlDeclarado;
		
		this.boolAvisoRecebimento = _boolAvisoRecebimento;
		
		UtilString util = new UtilString();
		
		// UtilString.substituirString is asked to replace "/" with nothing, so the slashes are
		// stripped from the date before it is sent.
		this.strData = util.substituirString(_strData, "/", "");
		
		this.dadosOriDest = _dadosOriDest;
		
		// Appends the three optional-service values with ";" separators, for example "X" with "N",
		// "0" and "S" gives "X;N;0;S"; the short constructor stores its value without this suffix.
		this.dadosParaCalculo = _dadosParaCalculo + ";" + boolMaoPropria + ";" + vlDeclarado + ";" + boolAvisoRecebimento;
		
		this.soPrazo = false;
		
		try {
			 this.activity = _activity;
			 this.callBack = (PrecoPrazoAsyncTaskCallBack) _activity;
		} catch (ClassCastException e) {
		      throw new ClassCastException("Activity must implement PrecoPrazoAsyncTaskCallBack.");
		}
		
	}	
	
	
	/**
	 * 
	 * @param _cdServico
	 * @param _cepOrigem
	 * @param _cepDestino
	 * @param _dadosOriDest
	 * @param _dadosParaCalculo
	 */
	public PrecoPrazoAsyncTak(Activity _activity, final String _cdServico, final String _cepOrigem,
			String _cepDestino, String _dadosOriDest, String _dadosParaCalculo) {
				
		// The weight, format, dimensions, flags and date stay null in this mode; the deadline-only
		// branch in doInBackground does not read them.
		this.cdServico = _cdServico;
		
		this.cepOrigem = _cepOrigem;
		
		this.cepDestino = _cepDestino;
		
		this.dadosOriDest = _dadosOriDest;
		
		this.dadosParaCalculo = _dadosParaCalculo;
		
		this.soPrazo = true;
		
		try {
			 this.activity = _activity;
			 this.callBack = (PrecoPrazoAsyncTaskCallBack) _activity;
		} catch (ClassCastException e) {
		      throw new ClassCastException("Activity must implement PrecoPrazoAsyncTaskCallBack.");
		}
		
	}	
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();	
		
		// The dialog text follows the mode, so the user sees whether price and deadline or only
		// the deadline is being fetched.
		if(!soPrazo){
			this.dialog = ProgressDialog.show(activity, "Aguarde", "Buscando preço e prazo...", true, false);	
		}else{
			this.dialog = ProgressDialog.show(activity, "Aguarde", "Buscando prazo...", true, false);	
		}		
	}
	
	
	@Override
	protected Boolean doInBackground(Void... params) {		
		PrecoPrazoClient client = new PrecoPrazoClient(activity);
		try {
			// The deadline-only call sends just the service code and the two CEPs.
			if(!soPrazo){
				jsonResultado = client.listarServicos(cdServico, cepOrigem, cepDestino, peso, vlFormato, vlComprimento, vlAltura, vlLargura, vlDiametro, boolMaoPropria, vlDeclarado, boolAvisoRecebimento, strData);
			}else{
				jsonResultado = client.listarServicosSoPrazo(cdServico, cepOrigem, cepDestino);
			}
		} catch (Exception e) {
			Log.e(CalculaPrecoPrazoApplication.TAG, "", e);

			return false;
		}		
		
		return true;
	}
	
	
	@Override
	protected void onPostExecute(Boolean result) {
		dialog.dismiss();
		
		if(result){
			// The callback gets the raw JSON plus the two context strings as the constructor
			// stored them; parsing is up to the activity.
			callBack.setListaResultadoPrecoPrazo(jsonResultado, dadosOriDest, dadosParaCalculo);
		}else{
			Toast.makeText(activity, activity.getString(R.string.msg_erro_buscar_precoprazo), Toast.LENGTH_SHORT).show();
		}		
		
		super.onPostExecute(result);
	}
	
	
	/**
	 * Closes the dialog only if it exists and is still showing, so the activity can call it at any
	 * point in the task.
	 */
	public void dialogDismiss(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}			
	}
	
	
	
	/**
	 * Interface de callback
	 *
	 */
	public interface PrecoPrazoAsyncTaskCallBack{    
		
		/**
		 * @param json
		 * @param dadosOriDest
		 * @param dadosParaCalculo
		 */
		public void setListaResultadoPrecoPrazo(String json, String dadosOriDest, String dadosParaCalculo);
		
   }
	
	
}
