/*
 * Collects an origin state sigla and municipality and passes them to CalcInternacDestFragment.
 * Values come from saved state, from the historico string, or from two pick-list dialogs. The
 * state search filters the resources ufs_array and ufs_siglas_array as parallel lists, where the
 * same index gives a state name and its sigla. The municipality search is handed to
 * BuscaMunicipiosAsyncTak, and a munisRetorno list passed to newInstance is offered as a pick list
 * when the view is built. With no state or municipality chosen, Continuar falls back to a lookup
 * of the origin CEP through BuscaCepAsyncTak.
 */
package br.com.cyralin.calculaprecoprazo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyralin.calculaprecoprazo.R;
import br.com.cyralin.calculaprecoprazo.asynctasks.BuscaCepAsyncTak;
import br.com.cyralin.calculaprecoprazo.asynctasks.BuscaMunicipiosAsyncTak;
import br.com.cyralin.calculaprecoprazo.util.CepUtil;
import br.com.cyralin.calculaprecoprazo.util.UtilString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CalcInternacRemetFragment extends Fragment {
	
	/**
	 * Key of the section number in the arguments bundle; onAttach reads it back.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	private ImageButton btnBuscaMuni;
	private ImageButton btnBuscaUF;
	private Button btnContinuar;
	private EditText txtTextoBuscaMuni;
	private EditText txtTextoBuscaUF;
	private List<String> listUfs;
	/**
	 * Continuar moves on only when this and siglaEscolhida are both non-null and non-empty.
	 */
	private String muniEscolhido;
	private String siglaEscolhida;
	/**
	 * Sigla to preselect in the state field; it also changes whenever a state is picked.
	 */
	private String ufRetorno;
	private List<String> munisRetorno;
	private String historico;
	private TextView txtCepOri;
	
	
	/**
	 * Only the section number goes into the arguments bundle. The lists and strings are set on
	 * fields, so a fragment rebuilt by the system keeps only what onSaveInstanceState stored.
	 */
	public static CalcInternacRemetFragment newInstance(int sectionNumber, List<String> _munisRetorno, String _ufRetorno, FragmentActivity _context, String _historico) {
		CalcInternacRemetFragment calcInternacRemetFragment = new CalcInternacRemetFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        calcInternacRemetFragment.setArguments(args);
        calcInternacRemetFragment.setMunisRetorno(_munisRetorno);
        calcInternacRemetFragment.setUfRetorno(_ufRetorno);        
        calcInternacRemetFragment.setHistorico(_historico);
        return calcInternacRemetFragment;
    }
	
	
	

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_internac_remet, container, false);
		// A screen rebuilt by the system gets back the state and municipality chosen.
		if (savedInstanceState != null){
			// This bundle is the one put under "SAVEDE" by onSaveInstanceState; a value stored as
			// null comes back as null.
			Bundle saved = savedInstanceState.getBundle("SAVEDE");
			siglaEscolhida = (String) saved.getSerializable("siglaEscolhida");
			muniEscolhido = (String) saved.getSerializable("muniEscolhido");
		}
		// historico holds "sigla;municipio". It is read only while nothing is chosen, so a return
		// to this screen keeps the user's choices.
		if (historico!=null && !historico.equals("") && siglaEscolhida == null){
			// For "SP;Campinas", dados[0] is "SP" and dados[1] is "Campinas". The sigla also goes
			// into ufRetorno so the state field below is filled from it.
			String[] dados = historico.split(";");
			siglaEscolhida=dados[0];
			ufRetorno = dados[0];
			muniEscolhido = dados[1];
		}

        txtCepOri = (TextView) rootView.findViewById(R.id.txt_cep_ori);
		
        txtTextoBuscaUF = (EditText) rootView.findViewById(R.id.edEstado);
        
        // The sigla's index in ufs_siglas_array gives the full name at the same index of
        // ufs_array. That name is what the field shows.
        if (ufRetorno!=null){
        	siglaEscolhida = ufRetorno;
        	List<String> listUfs = Arrays.asList(getResources().getStringArray(R.array.ufs_array));
			List<String> listSiglasUfs = Arrays.asList(getResources().getStringArray(R.array.ufs_siglas_array));
			int posEscolhida = listSiglasUfs.indexOf(siglaEscolhida);
			
			txtTextoBuscaUF.setText(listUfs.get(posEscolhida));
			
		}
        
        btnBuscaUF = (ImageButton) rootView.findViewById(R.id.btn_busca_estado);
        btnBuscaUF.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The typed text filters the states. An empty field matches every state, because
				// contains("") is always true.
				listUfs = buscaUfs(txtTextoBuscaUF.getText().toString());				
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, listUfs);
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
		        builderSingle.setIcon(R.drawable.ic_launcher);
		        builderSingle.setTitle(getString(R.string.mensagem_selecione_uf));
		        builderSingle.setNegativeButton(getString(R.string.labelcancelar), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                        dialog.dismiss();
		                }
		        });
		        builderSingle.setAdapter(adapter,
		                new DialogInterface.OnClickListener() {
	
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                        	// The item is a full state name, so its index in ufs_array
		                        	// gives the sigla at the same index in ufs_siglas_array.
		                        	String ufEscolhido = adapter.getItem(which);
		                        	siglaEscolhida = "";
		        					List<String> listUfs = Arrays.asList(getResources().getStringArray(R.array.ufs_array));
		        					List<String> listSiglasUfs = Arrays.asList(getResources().getStringArray(R.array.ufs_siglas_array));
		        					int posEscolhida = listUfs.indexOf(ufEscolhido);
		        					siglaEscolhida = listSiglasUfs.get(posEscolhida);
		        					// Kept as ufRetorno too, so a return to this screen shows it.
		        					ufRetorno = siglaEscolhida;
		        					txtTextoBuscaUF.setText(ufEscolhido);
		                        }
		                });
		        builderSingle.show();
			}
		});


        txtTextoBuscaMuni = (EditText) rootView.findViewById(R.id.edMuni);

        if (muniEscolhido!=null && !muniEscolhido.equals("")){
        	txtTextoBuscaMuni.setText(muniEscolhido);
		}
        
        btnBuscaMuni = (ImageButton) rootView.findViewById(R.id.btn_busca_muni);
        btnBuscaMuni.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only trimmed, non-empty text starts a search. The search runs within the
				// currently chosen sigla.
				if ((txtTextoBuscaMuni.getText().toString().trim().length() > 0)) { 					
					BuscaMunicipiosAsyncTak buscaMunicipiosAsyncTak = new BuscaMunicipiosAsyncTak(getActivity(), siglaEscolhida, txtTextoBuscaMuni.getText().toString().trim());
					buscaMunicipiosAsyncTak.execute();
				}else {
					Toast.makeText(getActivity(), getString(R.string.mensagem_digite), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
        
        // Municipalities returned by a previous search: let the user pick one
        if (munisRetorno!=null){
        	
        	// This list opens when the view is created while munisRetorno is non-null. The field
        	// is cleared once the list is shown, so a return to this screen does not open it again.
        	final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, munisRetorno);			
			// Built the same way as the state picker, but over the municipalities passed in.
			AlertDialog.Builder builderSingle2 = new AlertDialog.Builder(getActivity());
	        builderSingle2.setIcon(R.drawable.ic_launcher);
	        builderSingle2.setTitle(getString(R.string.mensagem_selecione_cidade));
	        builderSingle2.setNegativeButton(getString(R.string.labelcancelar), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                }
	        });
	        builderSingle2.setAdapter(adapter,
	                new DialogInterface.OnClickListener() {

	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {

	                        	// The picked name becomes the chosen municipality, which Continuar
	                        	// needs.
	                        	muniEscolhido = adapter.getItem(which);
	                        	txtTextoBuscaMuni.setText(muniEscolhido);

	                        }
	                });
	        builderSingle2.show();
	        munisRetorno = null;
        }
        
        
        btnContinuar = (Button) rootView.findViewById(R.id.button_prox);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With both values set, the destination screen replaces this one. The transaction
				// goes on the back stack as "CALCULO", so Back returns here, and historico is
				// passed on.
				if ((siglaEscolhida != null && !siglaEscolhida.equals("")) && (muniEscolhido != null && !muniEscolhido.equals(""))){
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					fragmentManager.beginTransaction().replace(R.id.container, CalcInternacDestFragment.newInstance(1, siglaEscolhida, muniEscolhido, null,null,null,null, getActivity(), historico)).addToBackStack("CALCULO").commit();
				}	else {
					// Without a full choice, the origin CEP is used instead, once it passes
					// CepUtil.isCep.
					if (CepUtil.isCep(txtCepOri.getText().toString())){
						BuscaCepAsyncTak buscaCepAsyncTak = new BuscaCepAsyncTak(getActivity(), txtCepOri.getText().toString());
						buscaCepAsyncTak.execute();
					} else {
						Toast.makeText(getActivity(), getString(R.string.mensagem_cep_ori_invalido), Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		});
        
        return rootView;
    }
	
	
	/**
	 * The query and each state name go through UtilString.removeAcentos and upper-casing, so both
	 * are compared in the same form. The sigla is compared without that treatment. The counter i
	 * keeps the sigla index in step with the name. For example, "pa" becomes "PA" and matches any
	 * treated name containing "PA", or any sigla containing it. Full names are returned, in array
	 * order.
	 */
	private List<String> buscaUfs(String param){
		List<String> retorno = new ArrayList<String>();
		List<String> listUfs = Arrays.asList(getResources().getStringArray(R.array.ufs_array));
		List<String> listSiglasUfs = Arrays.asList(getResources().getStringArray(R.array.ufs_siglas_array));
		int i = 0;
		String paramAux = UtilString.removeAcentos(param);
		paramAux = paramAux.toUpperCase();
		for (String uf : listUfs){
			
			String ufAux = UtilString.removeAcentos(uf);
			
			if (ufAux.toUpperCase().contains(paramAux) || listSiglasUfs.get(i).contains(paramAux)){
				retorno.add(uf);
			}
			i++;
		}		
		return retorno;
	}
	
	@Override
    public void onResume() {
        super.onResume();
        
    }
    
    @Override
	public void onAttach(Activity activity) {        
        // The host must be MainActivity, because the cast fails otherwise. It is told the section
        // number from the arguments, so setArguments must come before attach, as newInstance does.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
	}
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // The state and municipality chosen are stored under "SAVEDE".
        Bundle saveOld = new Bundle();
        // Only the two choices are kept. ufRetorno, munisRetorno and historico live in fields set
        // by newInstance.
        saveOld.putSerializable("siglaEscolhida", siglaEscolhida);
        saveOld.putSerializable("muniEscolhido", muniEscolhido);
        outState.putBundle("SAVEDE", saveOld);
    }

	public String getUfRetorno() {
		return ufRetorno;
	}

	/**
	 * Setters used by newInstance before the view exists; onCreateView reads the values.
	 */
	public void setUfRetorno(String ufRetorno) {
		this.ufRetorno = ufRetorno;
	}

	public List<String> getMunisRetorno() {
		return munisRetorno;
	}

	public void setMunisRetorno(List<String> munisRetorno) {
		this.munisRetorno = munisRetorno;
	}
	
	public String getHistorico() {
		return historico;
	}

	public void setHistorico(String historico) {
		this.historico = historico;
	}

}
