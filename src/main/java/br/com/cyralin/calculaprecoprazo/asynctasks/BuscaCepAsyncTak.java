/*
 * Looks up addresses for a free-text query off the UI thread and hands the matching Cep list back
 * to the activity that started it. The constructor casts the activity to the nested callback
 * interface, so a wrong activity fails before any network work starts. onPreExecute shows a
 * progress dialog that cannot be cancelled. doInBackground calls CepClient.listarEnderecos and
 * turns any exception into false. onPostExecute closes the dialog and either delivers the list or
 * shows an error toast.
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
import br.com.cyralin.calculaprecoprazo.webserviceclient.CepClient;

import java.util.ArrayList;
import java.util.List;

public class BuscaCepAsyncTak extends AsyncTask<Void, Void, Boolean> {
		
	Activity activity;
	
	ProgressDialog dialog;
	
	BuscaCepAsyncTaskCallBack callBack;

	String query;
	
	List<Cep> resultado = new ArrayList<Cep>();
	
			
	
	/**
	 * 
	 * @param _activity
	 * @param _query
	 */
	public BuscaCepAsyncTak(Activity _activity, String _query) {
				
		this.query = _query;
		
		try {
			 this.activity = _activity;
			 this.callBack = (BuscaCepAsyncTaskCallBack) _activity;
		} catch (ClassCastException e) {
		      throw new ClassCastException("Activity must implement BuscaCepAsyncTaskCallBack.");
		}
		
	}	
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.dialog = ProgressDialog.show(activity, "Aguarde", "Buscando resultados...", true, false);
	}
	
	
	@Override
	protected Boolean doInBackground(Void... params) {
		CepClient client = new CepClient(activity);
		try{
			// Replaces the empty list set at declaration; on an exception the list is not
			// delivered at all.
			resultado = client.listarEnderecos(query);
			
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
			callBack.setListaResultadoBuscaCep(resultado);
		}else{
			Toast.makeText(activity, activity.getString(R.string.msg_erro_buscar_cep), Toast.LENGTH_SHORT).show();
		}
				
		super.onPostExecute(result);
	}
	
	
	/**
	 * Lets the activity close the dialog on its own; does nothing when the dialog was never
	 * created or is already hidden.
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
	public interface BuscaCepAsyncTaskCallBack{    
		
		/**
		 * 
		 * @param cepsEnderecos
		 */
		public void setListaResultadoBuscaCep(List<Cep> cepsEnderecos); 
   }
	
	
}
