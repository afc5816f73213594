/*
 * Checks the origin and destination CEPs by looking each one up with CepClient, then turns the
 * first match of each into a one-line address. The remaining form values (date, favorites data,
 * deadline-only flag) are not used here. They are carried through unchanged and passed back with
 * the addresses through the nested callback. The activity must implement that callback, which the
 * constructor enforces by a cast. A blocking progress dialog covers both lookups, and any
 * exception in either makes the whole task fail with a toast.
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

import java.util.List;

public class CepAsyncTak extends AsyncTask<Void, Void, Boolean> {
		
	Activity activity;
	
	ProgressDialog dialog;
	
	CepAsyncTaskCallBack callBack;

	String txtData;
	
	String cepOrigem;
	
	String cepDestino;
	
	/**
	 * Opaque to this task: stored and returned to the callback unchanged.
	 */
	String dadosFavoritos;
	
	/**
	 * Not used by the lookups; only forwarded so the activity can continue the same flow
	 * afterwards.
	 */
	boolean soPrazo;
	
	List<Cep> listResultadoCepOr;
	
	List<Cep> listResultadoCepDest;
			
	
	
	/**
	 * 
	 * @param _txtData
	 * @param _cepOrigem
	 * @param _cepDestino
	 */
	public CepAsyncTak(Activity _activity, String _txtData, String _cepOrigem, String _cepDestino, String _dadosFavoritos, boolean _soPrazo) {
				
		this.txtData = _txtData;
		
		this.cepOrigem = _cepOrigem;
		
		this.cepDestino = _cepDestino;
		
		this.dadosFavoritos = _dadosFavoritos;
		
		this.soPrazo = _soPrazo;
		
		try {
			 this.activity = _activity;
			 this.callBack = (CepAsyncTaskCallBack) _activity;
		} catch (ClassCastException e) {
		      throw new ClassCastException("Activity must implement CepAsyncTaskCallBack.");
		}
		
	}	
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();		
		this.dialog = ProgressDialog.show(activity, "Aguarde", "Validando ceps de origem e destino...", true, false);
	}
	
	
	@Override
	protected Boolean doInBackground(Void... params) {
		CepClient clientCep = new CepClient(activity);
		
		try{
			// The two lookups run one after the other; if the origin lookup throws, the
			// destination is never queried and the task reports failure.
			listResultadoCepOr = clientCep.listarEnderecos(cepOrigem);
			listResultadoCepDest = clientCep.listarEnderecos(cepDestino);
			
		} catch (Exception e) {
			Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
			
			return false;
		}
		
		return true;
	}
	
	
	@Override
	protected void onPostExecute(Boolean result) {
		dialog.dismiss();
		
		// These stay blank when a list is null or empty, so the callback gets a blank address for
		// a CEP with no match.
		String endOri = "";
		String endDest = "";
		
		if(result){
			
			//Verifica se foi encontrado endereço para o cep de origem.
			if(listResultadoCepOr != null){
				if(listResultadoCepOr.size() > 0){
					// Only the first result is used; for example endereco "Rua A", bairro
					// "Centro", local "Cidade", uf "SP" gives "Rua A, Centro - Cidade/SP".
					Cep retorno = listResultadoCepOr.get(0);
					endOri = retorno.getEndereco() + ", " + retorno.getBairro() + " - " + retorno.getLocal() + "/" + retorno.getUf();
				}else{
					endOri = "";
				}				
			}
			
			//Verifica se foi encontrado endereço para o cep de destino.
			if(listResultadoCepDest != null){
				if(listResultadoCepDest.size() > 0){
					Cep retorno = listResultadoCepDest.get(0);
					endDest = retorno.getEndereco() + ", " + retorno.getBairro() + " - " + retorno.getLocal() + "/" + retorno.getUf();
				}else{
					endDest = "";
				}			
			}
			
			// Called whenever both requests returned, even if neither CEP produced an address, so
			// the activity decides how to treat blank addresses.
			callBack.setListaResultadoCep(txtData, cepOrigem, cepDestino, endOri, endDest, dadosFavoritos, soPrazo);
			
		}else{
			Toast.makeText(activity, activity.getString(R.string.msg_erro_validar_ceps), Toast.LENGTH_SHORT).show();
		}		
		
		super.onPostExecute(result);
	}	
	
	
	/**
	 * Closes the dialog only if it exists and is showing, so the activity can call it at any time.
	 */
	public void dialogDismiss(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}			
	}
	
	
	/**
	 * Interface que define o método de call back.
	 *
	 */
	public interface CepAsyncTaskCallBack{    
		
		/**
		 * 
		 * @param txtData
		 * @param cepOrigem
		 * @param cepDestino
		 * @param endOri
		 * @param endDest
		 * @param dadosFavoritos
		 * @param soPrazo
		 */
		public void setListaResultadoCep(String txtData, String cepOrigem, String cepDestino, String endOri, String endDest, String dadosFavoritos, boolean soPrazo); 
   }
	
	
}
