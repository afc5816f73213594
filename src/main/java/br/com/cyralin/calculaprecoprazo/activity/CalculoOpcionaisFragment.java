/*
 * Collects the optional services for a domestic price-and-deadline query (own-hands delivery,
 * declared value, receipt notice) and starts the calculation. Two semicolon-separated strings
 * drive it: dadosOriDest carries date, origin and destination, and dadosParaCalculo carries the
 * package fields plus an optional MP, value and AR trio. onCreateView splits both into fields and
 * shows the saved choices. Calcular hands the current choices to PrecoPrazoAsyncTak.
 * onSaveInstanceState writes the current choices back into dadosParaCalculo, or copies both
 * strings from a ResultadoCalculo fragment, and stores them under "SAVEDE" for onCreateView to
 * read.
 */
package br.com.cyralin.calculaprecoprazo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.cyralin.calculaprecoprazo.R;
import br.com.cyralin.calculaprecoprazo.application.CalculaPrecoPrazoApplication;
import br.com.cyralin.calculaprecoprazo.asynctasks.PrecoPrazoAsyncTak;
import br.com.cyralin.calculaprecoprazo.dao.HistoricoConsultaDao;
import br.com.cyralin.calculaprecoprazo.entity.Servico;
import br.com.cyralin.calculaprecoprazo.textwatcher.MonetaryMask;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class CalculoOpcionaisFragment extends Fragment {
	
	/**
	 * Start empty so the equals checks in onCreateView work when the incoming data has no optional
	 * trio.
	 */
	private String strMp = "";
	private String strAr = "";
	private String strVlAdicional = "";
	private Button btnCalcular, btnVoltar;
	private CheckBox checkMP, checkAR, checkValorAdic;
	private EditText txtValorAdic;
	private LinearLayout layOutValOpcionais;
	/**
	 * Set straight on the instance by newInstance rather than through the arguments bundle, so
	 * after the system recreates the fragment they come back only through the "SAVEDE" bundle.
	 */
	private String dadosOriDest, dadosParaCalculo;
	private String strData, strCepOri, strCepDest, strPeso, strTpEmb, strAltura, 
				strLargura, strComprimento, strDiametro,
				strDsCepOri, strDsCepDest; 
	private List<Servico> listaServicos;
	private HistoricoConsultaDao historicoDao;
	/**
	 * Formats the stored declared value as Brazilian reais for display in the value field.
	 */
	NumberFormat mNF = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static CalculoOpcionaisFragment newInstance(int sectionNumber, String dadosOriDest, String dadosParaCalculo) {
		CalculoOpcionaisFragment fragment = new CalculoOpcionaisFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		
		// Not in the arguments, so onSaveInstanceState must save them for the fragment to be
		// rebuilt.
		fragment.dadosOriDest = dadosOriDest;
		fragment.dadosParaCalculo = dadosParaCalculo;
		return fragment;
	}

	public CalculoOpcionaisFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_opcionais, container, false);
		
		if (savedInstanceState != null) {
			// Written by onSaveInstanceState as a nested bundle holding both strings.
			Bundle saved = savedInstanceState.getBundle("SAVEDE");
			dadosOriDest = (String) saved.getSerializable("dadosOriDest");
			dadosParaCalculo = (String) saved.getSerializable("dadosParaCalculo");
		}
		
		// A leading ";" is forced so the last field of dadosOriDest and the first package field
		// stay apart once joined; null becomes "", giving only the five origin/destination fields.
		dadosParaCalculo = (dadosParaCalculo != null)? (dadosParaCalculo.substring(0, 1).equals(";")? dadosParaCalculo : ";"+dadosParaCalculo) : ""; 
		// Fields 0–4 come from dadosOriDest and 5–10 from dadosParaCalculo, e.g. "d;o;de;so;sd" +
		// ";tp;a;l;c;di;p" splits into 11 parts.
		String dados[] = (dadosOriDest + dadosParaCalculo).split(";");
		
		strData = dados[0];
		strCepOri = dados[1];
		strCepDest = dados[2];
		strDsCepOri = dados[3];
		strDsCepDest = dados[4];
		strTpEmb = dados[5];
		strAltura = dados[6]; 
		strLargura = dados[7]; 
		strComprimento = dados[8]; 
		strDiametro = dados[9];
		strPeso = dados[10];
		// Fields 11–13 (MP flag, declared value, AR flag) are present together or not at all.
		// Field 12 must parse as a Double with "." as the decimal sign, e.g. "10.5" shows as "R$
		// 10,50"; "0", no declared value, stays "0" for the checks below.
		if (dados.length > 11) {
			strMp = dados[11];
			strVlAdicional = dados[12].equals("0") ? "0" : mNF.format(Double.parseDouble(dados[12]));
			strAr = dados[13];
		}
		layOutValOpcionais = (LinearLayout) rootView.findViewById(R.id.view_decl_valor);
		// The value section is shown only when a nonzero declared value came in.
		if (strVlAdicional == null || strVlAdicional.equals("") || strVlAdicional.equals("0") ){
			layOutValOpcionais.setVisibility(View.GONE);
		}else{
			layOutValOpcionais.setVisibility(View.VISIBLE);
		}
		checkMP = (CheckBox) rootView.findViewById(R.id.checkMP);
		// "s" is the flag value for a chosen service; anything else leaves the box unchecked.
		if(strMp.equals("s")){
			checkMP.setChecked(true);
		}
		
		checkAR = (CheckBox) rootView.findViewById(R.id.checkAR);
		if(strAr.equals("s")){
			checkAR.setChecked(true);
		}
		
		checkValorAdic = (CheckBox) rootView.findViewById(R.id.checkDeclValor);
		if (strVlAdicional == null || strVlAdicional.equals("") || strVlAdicional.equals("0") ){
		}else{
			checkValorAdic.setChecked(true);
			
		}
		
		checkValorAdic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(checkValorAdic.isChecked()){
					layOutValOpcionais.setVisibility(View.VISIBLE);
				}else{
					layOutValOpcionais.setVisibility(View.GONE);
					// Unchecking clears the saved value. Calcular sends "0" while the box is
					// unchecked, whatever the text field holds.
					strVlAdicional = "0";
				}

			}
		});
		
		txtValorAdic = (EditText) rootView.findViewById(R.id.txt_valor);
		// Added before the restored value is set, so that value also takes the mask's form, which
		// Calcular reads back.
		txtValorAdic.addTextChangedListener(new MonetaryMask(txtValorAdic));
		// When unchecked, strVlAdicional becomes "" so the field starts blank.
		if(!checkValorAdic.isChecked()){
			txtValorAdic.setText("");
			strVlAdicional = "";
		}else{
			txtValorAdic.setText(strVlAdicional);
		}
		
		btnVoltar = (Button) rootView.findViewById(R.id.button_voltar);
		btnVoltar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returns to the previous screen on the back stack.
				getFragmentManager().popBackStackImmediate();
			}
		});
		
		btnCalcular = (Button) rootView.findViewById(R.id.button_calcular);
		btnCalcular.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The message is shown when the value box is checked but the field is empty; the
				// value sent in that case is "0", as chosen below.
				if(checkValorAdic.isChecked() && txtValorAdic.getText().toString().equals("")){
					Toast.makeText(getActivity(), getString(R.string.mensagem_valor_adicional),
							Toast.LENGTH_SHORT).show();
				}
					
				// Turns the masked text back into a plain decimal by removing "R", "$" and "." and
				// turning "," into ".", e.g. "R$1.234,56" becomes "1234.56".
				strVlAdicional = txtValorAdic.getText().toString();
				if(strVlAdicional.length() != 0 ){
					strVlAdicional = strVlAdicional.replaceAll("[R$]", "")
							.replaceAll("[.]", "").replaceAll("[,]", ".");

				}
				// Empty dimensions are sent as "0". The service codes are sent as one
				// comma-separated string. Only the package fields are handed on, as in
				// onSaveInstanceState; the task appends the trio that is sent.
				PrecoPrazoAsyncTak precoPrazoAsyncTak = new PrecoPrazoAsyncTak(getActivity(), 
						CalculaPrecoPrazoApplication.SERVICOS,
						strCepOri, strCepDest, 
						strPeso,
						strTpEmb, 
						strComprimento.equals("") ? "0" : strComprimento, 
						strAltura.equals("") ? "0" : strAltura, 
						strLargura.equals("")? "0" : strLargura, 
						strDiametro.equals("") ? "0" : strDiametro, 
						checkMP.isChecked() ? "s" : "n", 
						!checkValorAdic.isChecked() || txtValorAdic.getText().toString().equals("") ? "0" : strVlAdicional,  
						checkAR.isChecked() ? "s" : "n", strData, dadosOriDest, ";" + strTpEmb + ";" + strAltura
						+ ";" + strLargura + ";" + strComprimento + ";" + strDiametro + ";" + strPeso);
				// A task instance can run only once, so each click builds a new one.
				precoPrazoAsyncTak.execute();
			}
		});
		
		
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		Bundle saveOld = new Bundle();
		// A null dadosOriDest means this fragment has no data of its own, so the else branch
		// borrows it from a ResultadoCalculo fragment.
		if(dadosOriDest != null){
			
			// View fields are null when no view was ever created; the flags then keep their
			// earlier values.
			if(checkMP != null){
				strMp = checkMP.isChecked()? "s" : "n";
			}
			// The value is saved in the same plain decimal form Calcular sends; an empty field or
			// an unchecked box saves "0".
			if(txtValorAdic != null && !txtValorAdic.getText().toString().equals("")){
				if(checkValorAdic != null){
					strVlAdicional = checkValorAdic.isChecked()? txtValorAdic.getText().toString().replaceAll("[R$]", "")
							.replaceAll("[.]", "").replaceAll("[,]", ".") : "0";
				}
			}else{
				strVlAdicional = "0";
			}
			if(checkAR != null){
				strAr = checkAR.isChecked()? "s" : "n";
			}
			
			// With a leading ";" the first part is empty, so more than seven parts means an old
			// trio is present; keeping parts 0–6 drops it, e.g. ";tp;a;l;c;di;p;s;10.5;n" becomes
			// ";tp;a;l;c;di;p;".
			String[] aux = dadosParaCalculo.split(";");
			if(aux.length > 7){
				dadosParaCalculo = "";
				for(int i = 0; i <= 6; i++){
					dadosParaCalculo = dadosParaCalculo + aux[i] + ";";
				}
			}
			// Adds the new trio, e.g. ";tp;a;l;c;di;p;" becomes ";tp;a;l;c;di;p;n;0;s".
			if(dadosParaCalculo.endsWith(";")){
				dadosParaCalculo = dadosParaCalculo + strMp + ";" + strVlAdicional 
						+ ";" + strAr;
			}else{
				dadosParaCalculo = dadosParaCalculo + ";" + strMp + ";" + strVlAdicional 
						+ ";" + strAr;
			}
		}else{
			
			int indiceResultadoCalculo = 0;
			// The search starts after a HistoricoFragment at index 1, otherwise at index 1; the
			// last fragment whose class is named ResultadoCalculo wins.
			if(getFragmentManager().getFragments().get(1).getClass().getSimpleName().equals("HistoricoFragment")){
				for(int i = 2;i < getFragmentManager().getFragments().size();i++){
					if(getFragmentManager().getFragments().get(i) != null){
						if (getFragmentManager().getFragments().get(i).getClass().getSimpleName().equals("ResultadoCalculo")){
							indiceResultadoCalculo = i;
						}
					}
				}
			}else{
				for(int i = 1;i < getFragmentManager().getFragments().size();i++){
					if(getFragmentManager().getFragments().get(i) != null){
						if (getFragmentManager().getFragments().get(i).getClass().getSimpleName().equals("ResultadoCalculo")){
							indiceResultadoCalculo = i;
						}
					}
				}
			}
			// If none was found the index stays 0, and this check keeps a different fragment there
			// from being read.
			if (getFragmentManager().getFragments().get(indiceResultadoCalculo) instanceof ResultadoCalculo){
				dadosOriDest = ((ResultadoCalculo) getFragmentManager().getFragments().get(indiceResultadoCalculo)).getDadosOriDest();
				dadosParaCalculo = ((ResultadoCalculo) getFragmentManager().getFragments().get(indiceResultadoCalculo)).getDadosParaCalculo();
			}
		}
		// Saved even when null or unchanged, so onCreateView can always read both keys.
		saveOld.putSerializable("dadosOriDest", dadosOriDest);
		saveOld.putSerializable("dadosParaCalculo", dadosParaCalculo);
		outState.putBundle("SAVEDE", saveOld);
	}

	public String getDadosOriDest() {
		return dadosOriDest;
	}

	public void setDadosOriDest(String dadosOriDest) {
		this.dadosOriDest = dadosOriDest;
	}

	public String getDadosParaCalculo() {
		return dadosParaCalculo;
	}

	public void setDadosParaCalculo(String dadosParaCalculo) {
		this.dadosParaCalculo = dadosParaCalculo;
	}

}
