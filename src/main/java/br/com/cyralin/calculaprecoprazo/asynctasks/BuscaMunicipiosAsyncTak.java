/*
 * Fetches municipalities for a state and a search text off the UI thread through DnecClient, then
 * returns them to the launching activity. The activity must implement the nested callback, and the
 * constructor checks this by casting it. A non-cancelable progress dialog covers the request. A
 * failure in the background step is logged and reported with a toast instead of the callback.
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
import br.com.cyralin.calculaprecoprazo.webserviceclient.DnecClient;

import java.util.ArrayList;
import java.util.List;

public class BuscaMunicipiosAsyncTak extends AsyncTask<Void, Void, Boolean> {
	
	Activity activity;
	
	ProgressDialog dialog;
	
	BuscaMunicipiosAsyncTaskCallBack callBack;

	String query;
	
	String uf;
	
	List<Cep> resultado = new ArrayList<Cep>();
	
			
	
	/**
	 * @param _uf
	 * @param _query
	 */
	public BuscaMunicipiosAsyncTak(Activity _activity, String _uf, String _query) {
				
		// Kept so it can be echoed back in the callback, telling the activity which state the list
		// belongs to.
		this.uf = _uf;
		
		this.query = _query;
		
		try {
			 this.activity = _activity;
			 this.callBack = (BuscaMunicipiosAsyncTaskCallBack) _activity;
		} catch (ClassCastException e) {
		      throw new ClassCastException("Activity must implement BuscaMunicipiosAsyncTaskCallBack.");
		}
		
	}	
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();		
		this.dialog = ProgressDialog.show(activity, "Aguarde", "Buscando resultados...", true, false);
	}
	
	
	@Override
	protected Boolean doInBackground(Void... params) {
		DnecClient client = new DnecClient(activity);
		
		try{
			// Any exception from the client, network or parsing alike, ends the task as a failure.
			resultado = client.listarMunicipios(uf, query);
			
		} catch (Exception e) {
			Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
			
			return false;
		}
		
		return true;
	}
	
	
	@Override
	protected void onPostExecute(Boolean result) {
		// Dismisses only a dialog that exists and is still showing, so a dialog already closed
		// elsewhere does not break this step.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}		
		
		if(result){
			callBack.setListaResultado(resultado, uf);
		}else{
			Toast.makeText(activity, activity.getString(R.string.msg_erro_buscar_municipio), Toast.LENGTH_SHORT).show();
		}		
		
		super.onPostExecute(result);
	}
	
	
	
	
	public interface BuscaMunicipiosAsyncTaskCallBack{    
		
		/**
		 * @param cepsEnderecos
		 * @param uf
		 */
		public void setListaResultado(List<Cep> cepsEnderecos, String uf); 
   }
	
	
}
