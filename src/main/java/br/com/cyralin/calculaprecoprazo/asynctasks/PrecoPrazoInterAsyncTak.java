/*
 * Runs the international price-and-deadline lookup off the UI thread while a blocking progress
 * dialog is shown, then hands the result back to the activity that launched it. The constructor
 * stores the form inputs and casts the activity to the nested callback interface. onPreExecute
 * shows the dialog, and doInBackground calls the web-service client and keeps the returned XML in
 * a field. onPostExecute closes the dialog and either passes all inputs plus that XML to the
 * callback or shows an error toast. dialogDismiss can be called from outside to close the dialog.
 */
package br.com.cyralin.calculaprecoprazo.asynctasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import br.com.cyralin.calculaprecoprazo.R;
import br.com.cyralin.calculaprecoprazo.application.CalculaPrecoPrazoApplication;
import br.com.cyralin.calculaprecoprazo.webserviceclient.PrecoPrazoClient;

public class PrecoPrazoInterAsyncTak extends AsyncTask<Void, Void, Boolean> {
	
	Activity activity;
	ProgressDialog dialog;
	PrecoPrazoInterAsyncTaskCallBack callBack;
	
	String muniOrigemEscolhido;
	String ufOrigem;
	String paisEscolhido;
	String siglaPaisEscolhido;
	String codMuniPaisEscolhido;
	String muniPaisEscolhido;
	String tipoEnc;
	String altura;
	String largura;
	String comprimento;
	String peso;
	String xmlResultado;
	
	public PrecoPrazoInterAsyncTak(Activity _activity, 
					String _ufOrigem, String _muniOrigemEscolhido,
					String _siglaPaisEscolhido, String _paisEscolhido,
					String _codMuniPaisEscolhido, String _muniPaisEscolhido,
					String _tipoEnc, String _altura,
					String _largura, String _comprimento, String _peso) {
		
		ufOrigem = _ufOrigem;
		muniOrigemEscolhido = _muniOrigemEscolhido;
		siglaPaisEscolhido = _siglaPaisEscolhido;
		paisEscolhido = _paisEscolhido;
		codMuniPaisEscolhido = _codMuniPaisEscolhido;
		muniPaisEscolhido = _muniPaisEscolhido;
		tipoEnc = _tipoEnc;
		altura = _altura;
		largura = _largura;
		comprimento = _comprimento;
		peso = _peso;
		
		xmlResultado = "";
			
		try	{									
			activity = _activity;
			// The cast fails at construction when the activity does not implement the callback,
			// before any network call starts; the rethrow only replaces the exception message.
			callBack = (PrecoPrazoInterAsyncTaskCallBack) _activity;
			            
		}
		catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement PrecoPrazoInterAsyncTaskCallBack.");
		}
		
	}
	
	@Override
	protected void onPreExecute() {
	      super.onPreExecute();
	    	  // The indeterminate flag is true and the cancelable flag is false, so the user
	    	  // cannot dismiss the dialog while the request runs.
	    	  dialog = ProgressDialog.show(
	    			  								activity, "Aguarde", "Buscando pre\u00e7o e prazo internacional...",
		                      						true, false
	    			  							  );
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		PrecoPrazoClient client = new PrecoPrazoClient(activity);	
		try {
			// Any exception from the client is logged and turned into a false result, so
			// onPostExecute chooses between callback and toast from this boolean alone; on failure
			// xmlResultado keeps its empty initial value.
			xmlResultado = client.listarServicosInter(
					siglaPaisEscolhido, ufOrigem, codMuniPaisEscolhido, 
					tipoEnc, muniOrigemEscolhido, altura, largura, comprimento, peso);
		} 
		catch (Exception e) {
	    	  Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
	    	  return false;
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The dialog is dismissed before the branch, so it closes on success and on failure alike.
		dialog.dismiss();
	
		   if (result){
			   // Every original input is echoed back with the XML, so the receiver gets the full
			   // query context with the result.
			   callBack.setListaResultadoPrecoPrazoInter(
					   ufOrigem, muniOrigemEscolhido, 
					   siglaPaisEscolhido, paisEscolhido, 
					   codMuniPaisEscolhido, muniPaisEscolhido,
					   tipoEnc, altura, largura, comprimento, peso, 
					   xmlResultado
			   );
		   } 
		   else {
			   Toast.makeText(
					   activity, activity.getString(R.string.msg_erro_buscar_precoprazo), 
					   Toast.LENGTH_SHORT
			   ).show();
		   }
	      super.onPostExecute(result);
	}
	
	/**
	 * The null check covers a call before onPreExecute has created the dialog, and isShowing
	 * covers a dialog already dismissed by onPostExecute.
	 */
	public void dialogDismiss() {
		   if (dialog != null && dialog.isShowing())
			   dialog.dismiss();
	}
	
	/**
	 * Implemented by the activity given to the constructor and invoked from onPostExecute only
	 * when the lookup succeeded.
	 */
	public interface PrecoPrazoInterAsyncTaskCallBack {
		void setListaResultadoPrecoPrazoInter(
				String ufOrigem, String muniOrigem, 
				String siglaPais, String pais,
				String codMuniPais, String muniPais, 
				String tipoEnc, String altura, String largura, String comprimento, String peso, 
				String xmlResultado);
	}
	
}
