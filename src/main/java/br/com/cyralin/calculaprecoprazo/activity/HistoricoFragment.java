/*
 * Lists saved price queries and lets the user reopen or delete them. Each time the fragment
 * resumes, carregarListas reloads the list from HistoricoConsultaDao and swaps in a new
 * HistoricoBaseAdapter with this fragment as its callback. The adapter reports checkbox toggles
 * through OnCheckItem, which marks the ListView's checked positions, and the delete menu action
 * deletes the entries at those positions. Tapping an entry reopens it in the domestic or
 * international calculation screen, chosen by the entry's name.
 */
package br.com.cyralin.calculaprecoprazo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyralin.calculaprecoprazo.R;
import br.com.cyralin.calculaprecoprazo.adapters.HistoricoBaseAdapter;
import br.com.cyralin.calculaprecoprazo.application.CalculaPrecoPrazoApplication;
import br.com.cyralin.calculaprecoprazo.dao.HistoricoConsultaDao;
import br.com.cyralin.calculaprecoprazo.entity.HistoricoConsulta;

import java.util.ArrayList;
import java.util.List;

public class HistoricoFragment extends Fragment implements HistoricoBaseAdapter.ListaHistoricoCallback {

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Set only by newInstance, not restored from arguments; it is passed on to
	 * CalcInternacRemetFragment.
	 */
	private FragmentActivity context;
	HistoricoConsultaDao historicoDao;
	private TextView tvMensagem;
	private ListView lvHistorico;
	private List<HistoricoConsulta> historico;
	private String strFavoritoEscolhido;

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static HistoricoFragment newInstance(int sectionNumber, FragmentActivity context) {
		HistoricoFragment fragment = new HistoricoFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		fragment.context = context;
		return fragment;
	}

	public HistoricoFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_historico, container, false);
		
		tvMensagem = (TextView) rootView.findViewById(R.id.textView_mensagem_sem_historico);
			
		lvHistorico = (ListView) rootView.findViewById(R.id.listView_historico);
		lvHistorico.setItemsCanFocus(false);
		// Multiple choice makes the ListView track checked positions, which excluirCalculosSalvos
		// reads.
		lvHistorico.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lvHistorico.setItemsCanFocus(false);
		
		
		lvHistorico.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				HistoricoConsulta h = (HistoricoConsulta) lvHistorico
						.getItemAtPosition(position);

				// Keeps the chosen query string, readable through getStrFavoritoEscolhido.
				setStrFavoritoEscolhido(h.getStrConsulta());
				// Names containing "INTERNACIONAL" open the international flow; all others open
				// the domestic one, both prefilled from the saved query string.
				if (!h.getNomeConsulta().contains(
						"INTERNACIONAL")) {

					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					// Added to the back stack as "CALCULO" so back returns to this list.
					fragmentManager.beginTransaction()
							.replace(R.id.container, CalcOrigemDestinoFragment.newInstance(0,h.getStrConsulta()))
							.addToBackStack("CALCULO")
							.commit();
				} else {
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					fragmentManager.beginTransaction()
							.replace(R.id.container, CalcInternacRemetFragment.newInstance(0, null, "", context, h.getStrConsulta()))
							.addToBackStack("CALCULO")
							.commit();
				}
			}
		});
		
		setHasOptionsMenu(true);
		
		return rootView;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Reloading on every resume keeps the list current after entries change while the fragment
		// was not showing.
		carregarListas();
		
	}
	@Override
	public void onAttach(Activity activity) {
		// The host must be a MainActivity; the section number stored by newInstance is reported to
		// it.
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		inflater.inflate(R.menu.menu_calculos_salvos, menu);
		// Adds the delete action that onOptionsItemSelected handles.
		super.onCreateOptionsMenu(menu, inflater);
	}

	public String getStrFavoritoEscolhido() {
		return strFavoritoEscolhido;
	}

	public void setStrFavoritoEscolhido(String strFavoritoEscolhido) {
		this.strFavoritoEscolhido = strFavoritoEscolhido;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result;
		switch (item.getItemId()) {
			case R.id.action_delete:			
				excluirCalculosSalvos();
				result = true;
				break;
	
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}


	private void excluirCalculosSalvos() {
		// Positions come from the ListView's choice state, kept in step with the row checkboxes by
		// OnCheckItem.
		SparseBooleanArray itensSelecionados = lvHistorico.getCheckedItemPositions();
		
		List<HistoricoConsulta> listaCalculosDeletados = new ArrayList<HistoricoConsulta>();
		
		for (int i = 0; i < lvHistorico.getCount(); i++) {
			// get(i, false) treats positions never checked as unchecked.
			if(itensSelecionados.get(i, false)){
				try{
					HistoricoConsulta favorito = (HistoricoConsulta) lvHistorico.getItemAtPosition(i);
					listaCalculosDeletados.add(favorito);
					
				}catch(ClassCastException e){
					continue;
				}
			}
		}
		// With nothing selected the user is told so and no delete call is made.
		if(listaCalculosDeletados.isEmpty()){
			
			Toast.makeText(getActivity(),
					getString(R.string.msg_selecao_favoritos_vazia),
					Toast.LENGTH_SHORT).show();
		}else{
			try {
				// historicoDao is already set because onResume ran carregarListas before any menu
				// action; after deleting, the list is reloaded.
				historicoDao.excluir(listaCalculosDeletados);
				carregarListas();
			} catch (Exception e) {
				Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
			}
		}
	}


	private void carregarListas() {
		
		// Created on first load and reused afterwards.
		if( historicoDao == null ){
			historicoDao = new HistoricoConsultaDao(getActivity());
		}
		
		historico = historicoDao.listar("T");
		
		// Empty or null results hide the list and show the no-history message instead.
		if (historico == null || historico.isEmpty()) {
			tvMensagem.setVisibility(View.VISIBLE);
			lvHistorico.setVisibility(View.GONE);
		} else {
			tvMensagem.setVisibility(View.GONE);
			lvHistorico.setVisibility(View.VISIBLE);
			// A fresh adapter each load; passing this fragment lets the adapter call OnCheckItem.
			HistoricoBaseAdapter adapter=new HistoricoBaseAdapter(HistoricoFragment.this, historico);
	        lvHistorico.setAdapter(adapter);

		}
	}

	@Override
	public void OnCheckItem(int position, boolean checked) {
		
		// Mirrors an adapter checkbox change into the ListView's checked state.
		lvHistorico.setItemChecked(position, checked);
	}
}
