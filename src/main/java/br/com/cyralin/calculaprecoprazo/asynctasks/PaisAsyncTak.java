/*
 * Fetches the country list for a search value off the UI thread through PaisClient.listarPaises
 * and returns it to the activity as one raw string. The origin UF and municipality given to the
 * constructor are not sent; they are handed back with the result so the activity can keep the form
 * state. The activity must implement the nested callback, which the constructor checks by casting.
 * A non-cancelable progress dialog covers the request. Exceptions are logged and end in a toast
 * rather than the callback.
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

public class PaisAsyncTak extends AsyncTask<Void, Void, Boolean> {
	
	Activity activity;
	
	ProgressDialog dialog;
	
	PaisAsyncTaskCallBack callBack;

	String pais;
	
	/**
	 * Starts blank; on success it holds the client's string unparsed.
	 */
	String strPaises = "";
	
	String ufOrigem;
	
	String muniOrigem;
			
	
	/**
	 * 
	 * @param _ufOrigem
	 * @param _muniOrigem
	 * @param _pais
	 */
	public PaisAsyncTak(Activity _activity, String _ufOrigem, String _muniOrigem, String _pais) {
				
		this.pais = _pais;
		
		this.ufOrigem = _ufOrigem;
		
		this.muniOrigem = _muniOrigem;
		
		try {
			 this.activity = _activity;
			 this.callBack = (PaisAsyncTaskCallBack) _activity;
		} catch (ClassCastException e) {
		      throw new ClassCastException("Activity must implement PaisAsyncTaskCallBack.");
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
			// Any exception from the client turns into a false result.
			strPaises = client.listarPaises(pais);			
			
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
			callBack.setListaResultadoPaises(ufOrigem, muniOrigem, strPaises);
		}else{
			Toast.makeText(activity, activity.getString(R.string.msg_erro_buscar_municipio), Toast.LENGTH_SHORT).show();
		}		
		
		super.onPostExecute(result);
	}
	
	
	
	public interface PaisAsyncTaskCallBack{    
		
		/**
		 * @param ufOrigem
		 * @param muniOrigem
		 * @param strPaises
		 */
		public void setListaResultadoPaises(String ufOrigem, String muniOrigem, String strPaises); 
   }
	
	
}
