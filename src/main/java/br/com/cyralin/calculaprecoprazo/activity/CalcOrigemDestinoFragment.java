/*
 * Collects a date, origin and destination CEPs and a deadline-only flag, then starts CepAsyncTak
 * with them. An optional semicolon-separated favourite string prefills the fields. More than three
 * fields marks a full favourite, whose calculation fields are reordered into strFavoritosCalculos;
 * three or fewer marks a deadline-only one. Dates are picked through the nested
 * DatePickerDialogFragment, which calls back onDateSet on this fragment. Only strFavoritos is
 * saved across recreation.
 */
package br.com.cyralin.calculaprecoprazo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyralin.calculaprecoprazo.R;
import br.com.cyralin.calculaprecoprazo.asynctasks.CepAsyncTak;
import br.com.cyralin.calculaprecoprazo.util.CepUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalcOrigemDestinoFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

	private static final String ARG_SECTION_NUMBER = "section_number";
	private TextView txtData;
	private TextView txtCepOri;
	private TextView txtCepDest;
	private Button btnContinuar;
	private CheckBox chkSoPrazo;
	private String strFavoritos;
	private String strFavoritosCalculos;
	private boolean favoritoSoPrazo;
	private boolean soPrazo;

	/**
	 * The favourite string is set on the field, not in the arguments. onSaveInstanceState keeps it
	 * for recreation.
	 */
	public static CalcOrigemDestinoFragment newInstance(int sectionNumber, String _strFavoritos) {
		CalcOrigemDestinoFragment calcOrigemDestinoFragment = new CalcOrigemDestinoFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		calcOrigemDestinoFragment.setArguments(args);
		calcOrigemDestinoFragment.strFavoritos = _strFavoritos;
		return calcOrigemDestinoFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_origem_destino, container, false);
		
		
		if (savedInstanceState != null){
			// Restores the favourite stored under "SAVEDE", which may be null.
			strFavoritos = (String) savedInstanceState.getBundle("SAVEDE").getSerializable("strFavoritos");
		}

		txtData = (TextView) rootView.findViewById(R.id.txt_data);
		if (strFavoritos==null){			
			// Coming back from the history screen: return to it instead
			if (getFragmentManager().getFragments().get(1).getClass()!=null && getFragmentManager().getFragments().get(1).getClass().getSimpleName().equals("HistoricoFragment")){
				getFragmentManager().popBackStack();
			} else {	
				// Without a favourite, the date starts as today, with day and month zero-padded to
				// two digits.
				Date dataAtual = new Date();
				SimpleDateFormat formatador = new SimpleDateFormat("dd/MM/yyyy");
				txtData.setText(formatador.format(dataAtual));
			}		
		}	
		else {
			// Favourites with only origin, destination and date are deadline-only
			String[] dadosFavoritos = strFavoritos.split(";");
			// Layout used here: field 0 is the origin CEP and field 1 the destination. The date is
			// field 11 in a full favourite and field 2 in a short one.
			if (dadosFavoritos.length>3){
				favoritoSoPrazo = false;
				txtData.setText(strFavoritos.split(";")[11]);
			} else {
				favoritoSoPrazo = true;
				txtData.setText(strFavoritos.split(";")[2]);
			}
			
		}


		txtData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog(v);

			}
		});     






		txtCepOri = (TextView) rootView.findViewById(R.id.txt_cep_ori);
		txtCepDest = (TextView) rootView.findViewById(R.id.txt_cep_dest);
		
		if (strFavoritos!=null){
			txtCepOri.setText(strFavoritos.split(";")[0]);
			txtCepDest.setText(strFavoritos.split(";")[1]);
			if (favoritoSoPrazo){
				// An empty string marks a deadline-only favourite. The null passed on click marks
				// no favourite at all.
				strFavoritosCalculos = "";
			} else{
				// For fields f0..f11, this builds ";f3;f5;f6;f4;f7;f2;f8;f9;f10" with a leading
				// semicolon. The CEPs f0 and f1 and the date f11 are left out, since they are sent
				// separately.
				strFavoritosCalculos =  ";" + strFavoritos.split(";")[3] + ";" + strFavoritos.split(";")[5] + ";" + strFavoritos.split(";")[6] + ";" +  strFavoritos.split(";")[4] + ";" + strFavoritos.split(";")[7] + ";" + strFavoritos.split(";")[2] + ";" +  strFavoritos.split(";")[8] + ";" + strFavoritos.split(";")[9] + ";" + strFavoritos.split(";")[10];
			}
		}

		chkSoPrazo = (CheckBox) rootView.findViewById(R.id.checkSoPrazo);
		// A deadline-only favourite starts with the checkbox ticked; otherwise it starts unticked.
		if (favoritoSoPrazo){
			chkSoPrazo.setChecked(true);
		} else{
			chkSoPrazo.setChecked(false);
		}
		


		btnContinuar = (Button) rootView.findViewById(R.id.button_prox);

		btnContinuar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (verificaDados()){
					CepAsyncTak cepAsyncTak;
					// The flag is read at click time, so a user may change a favourite's prefilled
					// setting.
					if (chkSoPrazo.isChecked()){
						soPrazo=true;
					} else {
						soPrazo = false;
					}
					if (strFavoritos==null){
						cepAsyncTak = new CepAsyncTak(getActivity(), txtData.getText().toString(), txtCepOri.getText().toString(), txtCepDest.getText().toString(), null, soPrazo);
					} else {
						cepAsyncTak = new CepAsyncTak(getActivity(), txtData.getText().toString(), txtCepOri.getText().toString(), txtCepDest.getText().toString(), strFavoritosCalculos, soPrazo);
					}
					cepAsyncTak.execute();

				}

			}
		});




		return rootView;
	}
	/**
	 * Both CEPs are always checked, so two invalid CEPs show two toasts before false is returned.
	 */
	private boolean verificaDados(){
		boolean retorno = true;
		if (!CepUtil.isCep(txtCepOri.getText().toString())){
			Toast.makeText(getActivity(), getString(R.string.mensagem_cep_ori_invalido), Toast.LENGTH_SHORT).show();
			retorno = false;
		}
		if (!CepUtil.isCep(txtCepDest.getText().toString())){
			Toast.makeText(getActivity(), getString(R.string.mensagem_cep_dest_invalido), Toast.LENGTH_SHORT).show();
			retorno = false;
		}


		return retorno;
	}

	public void showDatePickerDialog(View v) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		// The listener is passed through this constructor. A dialog rebuilt by the system through
		// the no-arg constructor takes it from the target fragment, which it keeps.
		DialogFragment newFragment = new DatePickerDialogFragment(this);
		newFragment.setTargetFragment(this, 0);
		// The dialog is shown under the tag "date_dialog" in the activity's fragment manager.
		newFragment.show(ft, "date_dialog");

	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// monthOfYear comes zero-based from the picker, as Calendar expects. The format then
		// prints it one-based, so month 0 shows as "01". The text matches the dd/MM/yyyy form set
		// at start.
		Calendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
		txtData.setText(String.format("%1$td/%1$tm/%1$tY", cal));
	}

	@SuppressLint("ValidFragment")
	public static class DatePickerDialogFragment extends DialogFragment {

		private DatePickerDialog.OnDateSetListener mDateSetListener;

		public DatePickerDialogFragment() {

		}

		public DatePickerDialogFragment(DatePickerDialog.OnDateSetListener callback) {
			mDateSetListener = callback;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The picker always opens on today's date, whatever txtData shows.
			Calendar cal = Calendar.getInstance();
			if (mDateSetListener == null) {
				// The target must implement OnDateSetListener, because the cast fails otherwise.
				mDateSetListener = (DatePickerDialog.OnDateSetListener) getTargetFragment();
			}
			DatePickerDialog dDialog = new DatePickerDialog(getActivity(), mDateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			return dDialog;
		}
	}
	@Override
	public void onResume() {
		super.onResume();




	}
	@Override
	public void onAttach(Activity activity) {        
		// The host must be MainActivity. It receives the section number stored by newInstance.
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(
				getArguments().getInt(ARG_SECTION_NUMBER));
	}
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		//Save the fragment's state here
		Bundle saveOld = new Bundle();
		// Only the favourite string is saved. On recreation it is used again to prefill the
		// fields.
		saveOld.putSerializable("strFavoritos", strFavoritos);
		outState.putBundle("SAVEDE", saveOld);
	}

}
