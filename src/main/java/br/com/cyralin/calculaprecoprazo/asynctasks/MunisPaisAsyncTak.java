/*
 * Fetches the municipality list of a destination country off the UI thread through PaisClient and
 * returns it to the activity as one raw string. Only the country code is sent. The origin UF, the
 * chosen origin municipality and the country name are stored by the constructor and handed back
 * with the result. The activity must implement the nested callback; the constructor casts it and
 * fails at once if it does not. A progress dialog covers the request, and failures are logged and
 * shown as a toast.
 */
package br.com.cyralin.calculaprecoprazo.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import br.com.cyralin.calculaprecoprazo.R;
import br.com.cyralin.calculaprecoprazo.application.CalculaPrecoPrazoApplication;
import br.com.cyralin.calculaprecoprazo.webserviceclient.PaisClient;

public class MunisPaisAsyncTak extends AsyncTask<Void, Void, Boolean> {
	
	Activity activity;
	
	ProgressDialog dialog;
	
	MunisPaisAsyncTaskCallBack callBack;

	String ufOrigem;
	
	String muniOrigemEscolhido;
	
	String siglaPais;
	
	String pais;
	
	/**
	 * Starts blank and receives whatever string the client returns; splitting or parsing it is
	 * left to the callback.
	 */
	String resultado="";
			
	
	/**
	 * 
	 * @param _ufOrigem
	 * @param _muniOrigemEscolhido
	 * @param _siglaPais
	 * @param _pais
	 */
	public MunisPaisAsyncTak(Activity _activity, String _ufOrigem, String _muniOrigemEscolhido, String _siglaPais, String _pais) {
				
		this.ufOrigem = _ufOrigem;
		
		this.muniOrigemEscolhido = _muniOrigemEscolhido;
		
		this.siglaPais = _siglaPais;
		
		this.pais = _pais;
		
		try {
			 this.activity = _activity;
			 this.callBack = (MunisPaisAsyncTaskCallBack) _activity;
		} catch (ClassCastException e) {
		      throw new ClassCastException("Activity must implement MunisPaisAsyncTaskCallBack.");
		}
		
	}	
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();		
		this.dialog = ProgressDialog.show(activity, "Aguarde", "Buscando resultados...", true, false);
	}
	
	
	@Override
	protected Boolean doInBackground(Void... params) {
		PaisClient client = new PaisClient(activity);
		
		try{
			// Only siglaPais goes to the service; the other constructor values are just carried
			// through to the callback.
			resultado = client.listarMunicipiosDoPais(siglaPais);			
			
		} catch (Exception e) {
			Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
			
			return false;
		}
		
		return true;
	}
	
	
	@Override
	protected void onPostExecute(Boolean result) { 
		
		// Dismisses only a dialog that exists and is still showing.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}		
		
		if(result){
			// Argument order differs from the constructor: ufOrigem, muniOrigemEscolhido, result,
			// siglaPais, pais.
			callBack.setListaResultadoMunisPais(ufOrigem, muniOrigemEscolhido, resultado, siglaPais, pais);
		}else{
			Toast.makeText(activity, activity.getString(R.string.msg_erro_buscar_municipio), Toast.LENGTH_SHORT).show();
		}		
		
		super.onPostExecute(result);
	}
	
	
	
	public interface MunisPaisAsyncTaskCallBack{    
		
		/**
		 * @param ufOrigem
		 * @param muniOrigemEscolhido
		 * @param resultado
		 * @param siglaPais
		 * @param pais
		 */
		public void setListaResultadoMunisPais(String ufOrigem, String muniOrigemEscolhido, String resultado, String siglaPais, String pais); 
   }
	
	
}
