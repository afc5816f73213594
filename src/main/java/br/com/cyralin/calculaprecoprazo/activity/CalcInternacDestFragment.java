/*
 * Runs the destination step of an international shipping calculation: the user picks a destination
 * country, then a city in that country, and both go on to the dimensions step. The country list
 * comes from the string the caller passes in, otherwise from the activity's SharedPreferences
 * cache, otherwise from an async fetch. City lists are cached per country under "munis" plus the
 * country code. Both search buttons filter the in-memory lists and show a single-choice dialog
 * whose pick updates the chosen fields. The continue button moves on only when both a country and
 * a city are set.
 */
package br.com.cyralin.calculaprecoprazo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.cyralin.calculaprecoprazo.R;
import br.com.cyralin.calculaprecoprazo.asynctasks.MunisPaisAsyncTak;
import br.com.cyralin.calculaprecoprazo.asynctasks.PaisAsyncTak;
import br.com.cyralin.calculaprecoprazo.entity.MunisPais;
import br.com.cyralin.calculaprecoprazo.entity.Pais;
import br.com.cyralin.calculaprecoprazo.util.UtilString;

import java.util.ArrayList;
import java.util.List;

public class CalcInternacDestFragment extends Fragment {
	private static final String ARG_SECTION_NUMBER = "section_number";

	private LinearLayout layoutProximo;
	private Button btnContinuar;

	private ImageButton btnBuscaPais;
	private ImageButton btnBuscaMuni;

	private EditText txtTextoBuscaPais;
	private EditText txtTextoBuscaMuni;

	private String strTodosPaises;
	private String strTodosMunis;
	private String ufOrigem;

	/**
	 * Set from the caller, from the history record, or from the country dialog; a dialog pick
	 * stores the accent-stripped, uppercased form shown in the list.
	 */
	private String paisEscolhido;
	private String siglaPaisEscolhido;
	private String muniOrigemEscolhido;

	/**
	 * City code and name are cleared whenever a new country is picked, so a city is only ever
	 * paired with the country it was searched under.
	 */
	private String codMuniPaisEscolhido;
	private String muniPaisEscolhido;

	/**
	 * Semicolon-separated record; onCreateView reads fields 2 to 5 as country code, country name,
	 * city code and city name.
	 */
	private String historico;

	private List<Pais> paises;
	private List<MunisPais> munisPais;

	/**
	 * Holds the result of the last city search; the city dialog's positions index into this list,
	 * so it must stay the list the adapter was built from.
	 */
	private List<MunisPais> munisPesquisa;

	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPref;

	/**
	 * Only the section number goes into the arguments Bundle, because onAttach reads it from
	 * there; every other value is handed over through setters before the view is created.
	 */
	public static CalcInternacDestFragment newInstance(int sectionNumber, String _ufOrigem, String _muniOrigemEscolhido, String _siglaPaisEscolhido,
			String _paisEscolhido, String _strTodosPaises, String _strTodosMunis, FragmentActivity _context, String _historico) {
		CalcInternacDestFragment calcInternacDestFragment = new CalcInternacDestFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		calcInternacDestFragment.setArguments(args);

		calcInternacDestFragment.setUfOrigem(_ufOrigem);
		calcInternacDestFragment.setMuniOrigemEscolhido(_muniOrigemEscolhido);
		calcInternacDestFragment.setSiglaPaisEscolhido(_siglaPaisEscolhido);

		calcInternacDestFragment.setPaisEscolhido(_paisEscolhido);
		calcInternacDestFragment.setStrTodosPaises(_strTodosPaises);
		calcInternacDestFragment.setStrTodosMunis(_strTodosMunis);

		calcInternacDestFragment.setHistorico(_historico);
		return calcInternacDestFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_internac_dest, container, false);

		// A non-empty history overrides the country and city passed in, and must have at least six
		// fields or the indexing throws.
		if (this.historico != null && !this.historico.equals("")) {
			String[] dados = this.historico.split(";");

			this.siglaPaisEscolhido = dados[2];
			this.paisEscolhido = dados[3];
			this.codMuniPaisEscolhido = dados[4];
			this.muniPaisEscolhido = dados[5];
		}

		sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);

		List<Pais> paisesAuxList = new ArrayList<Pais>();

		// A list supplied by the caller is written to the cache so later openings can reuse it
		// without fetching.
		if (this.strTodosPaises != null) {
			this.editor = this.sharedPref.edit();
			editor.putString("paises", this.strTodosPaises);
			editor.commit();

			paisesAuxList = Pais.toPaises(strTodosPaises);
		} else {
			String cachePaises = this.sharedPref.getString("paises", "");

			// With no cache the async task is started and this view keeps an empty country list,
			// so a search right away finds nothing.
			if (cachePaises.equals("")) {
				PaisAsyncTak paisAsyncTask = new PaisAsyncTak(getActivity(), ufOrigem, muniOrigemEscolhido, "ALL");
				paisAsyncTask.execute();
			} else {
				paisesAuxList = Pais.toPaises(cachePaises);
			}
		}

		this.paises = new ArrayList<Pais>();

		// Only entries whose language field trims to "P" are kept; getLingua must not return null
		// or this loop throws.
		for (Pais pais : paisesAuxList) {
			if (pais.getLingua().trim().equals("P")) {
				this.paises.add(pais);
			}
		}

		this.munisPais = new ArrayList<MunisPais>();

		// "[]" is treated as "no cities", so it is neither cached nor parsed, and the cached list
		// for the current country code is used instead, e.g. key "munisAR" for code "AR".
		if (this.strTodosMunis != null && !this.strTodosMunis.equals("[]")) {
			this.editor = this.sharedPref.edit();
			this.editor.putString("munis" + this.siglaPaisEscolhido, this.strTodosMunis);
			this.editor.commit();

			this.munisPais = MunisPais.toMunisPais(this.strTodosMunis);
		} else {
			String cacheMunis = this.sharedPref.getString("munis" + siglaPaisEscolhido, "");

			if (!cacheMunis.equals("") && !cacheMunis.equals("[]")) {
				this.munisPais = MunisPais.toMunisPais(cacheMunis);
			}
		}

		this.txtTextoBuscaPais = (EditText) rootView.findViewById(R.id.edPais);

		if (this.paisEscolhido != null && !this.paisEscolhido.equals("")) {
			this.txtTextoBuscaPais.setText(this.paisEscolhido);
		}

		this.btnBuscaPais = (ImageButton) rootView.findViewById(R.id.btn_busca_pais);

		this.btnBuscaPais.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// buscaPais returns "code;NAME" strings, so parts[1] keeps only the display name;
				// an empty search box matches every country because contains("") is true.
				List<String> paisPesquisa = buscaPais(txtTextoBuscaPais.getText().toString());
				List<String> paisAdapt = new ArrayList<String>();

				for (String p : paisPesquisa) {
					String[] parts = p.split(";");
					paisAdapt.add(parts[1]);
				}

				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, paisAdapt);

				AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
				builderSingle.setIcon(R.drawable.ic_launcher);
				builderSingle.setTitle(getString(R.string.mensagem_selecione_pais));
				builderSingle.setNegativeButton(getString(R.string.labelcancelar), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builderSingle.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						paisEscolhido = adapter.getItem(which);

						// The list shows the names accent-stripped and uppercased, so they are
						// compared in that form.
						for (Pais pais : paises) {
							// If no country matches, siglaPaisEscolhido keeps its earlier value
							// and no toast is shown.
							if (UtilString.removeAcentos(pais.getNome()).toUpperCase().equals(paisEscolhido)) {
								siglaPaisEscolhido = pais.getSiglaPais();
								Toast.makeText(getActivity(), getString(R.string.msg_digite_parte_nome_muni), Toast.LENGTH_SHORT).show();
								break;
							}
						}

						txtTextoBuscaPais.setText(paisEscolhido);

						// The city text and the chosen city are cleared because they belonged to
						// the previously chosen country.
						txtTextoBuscaMuni.setText("");
						muniPaisEscolhido = null;
						codMuniPaisEscolhido = null;

						// Reuses the cached city list for the new country when there is one;
						// otherwise the list is emptied and the async task is started to fetch it.
						String cacheMunis = sharedPref.getString("munis" + siglaPaisEscolhido, "");

						if (!cacheMunis.equals("") && !cacheMunis.equals("[]")) {
							munisPais = MunisPais.toMunisPais(cacheMunis);
						} else {
							munisPais = new ArrayList<MunisPais>();
							MunisPaisAsyncTak munisPaisAsyncTak = new MunisPaisAsyncTak(getActivity(), ufOrigem, muniOrigemEscolhido, siglaPaisEscolhido, paisEscolhido);
							munisPaisAsyncTak.execute();
						}
					}
				});

				builderSingle.show();
			}
		});

		this.txtTextoBuscaMuni = (EditText) rootView.findViewById(R.id.edMuni);

		if (this.muniPaisEscolhido != null && !this.muniPaisEscolhido.equals("")) {
			this.txtTextoBuscaMuni.setText(this.muniPaisEscolhido);
		}

		this.btnBuscaMuni = (ImageButton) rootView.findViewById(R.id.btn_busca_muni);
		this.btnBuscaMuni.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the country search, a blank city text opens no dialog at all.
				if (CalcInternacDestFragment.this.txtTextoBuscaMuni.getText().toString().trim().length() > 0) {
					CalcInternacDestFragment.this.munisPesquisa = buscaMunisPais(txtTextoBuscaMuni.getText().toString());
					List<String> munisAdapt = new ArrayList<String>();

					for (MunisPais munPais : CalcInternacDestFragment.this.munisPesquisa) {
						munisAdapt.add(munPais.getNome());
					}

					final ArrayAdapter<String> adapter = new ArrayAdapter<String>(CalcInternacDestFragment.this.getActivity(), android.R.layout.simple_dropdown_item_1line,
							munisAdapt);

					AlertDialog.Builder builderSingle = new AlertDialog.Builder(CalcInternacDestFragment.this.getActivity());
					builderSingle.setIcon(R.drawable.ic_launcher);
					builderSingle.setTitle(CalcInternacDestFragment.this.getString(R.string.mensagem_selecione_cidade));
					builderSingle.setNegativeButton(CalcInternacDestFragment.this.getString(R.string.labelcancelar), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					builderSingle.setAdapter(adapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CalcInternacDestFragment.this.muniPaisEscolhido = adapter.getItem(which);
							// The adapter was built from munisPesquisa in the same order, so the
							// dialog position picks the matching city code.
							CalcInternacDestFragment.this.codMuniPaisEscolhido = CalcInternacDestFragment.this.munisPesquisa.get(which).getCodigo();
							CalcInternacDestFragment.this.txtTextoBuscaMuni.setText(CalcInternacDestFragment.this.muniPaisEscolhido);
						}
					});

					builderSingle.show();
				}
			}
		});

		this.layoutProximo = (LinearLayout) rootView.findViewById(R.id.layout_prox);
		this.layoutProximo.setVisibility(View.VISIBLE);

		this.btnContinuar = (Button) rootView.findViewById(R.id.button_prox);
		btnContinuar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both the country name and the city name must be non-empty; the codes are not
				// checked here.
				if (CalcInternacDestFragment.this.paisEscolhido != null && !CalcInternacDestFragment.this.paisEscolhido.equals("") && CalcInternacDestFragment.this.muniPaisEscolhido != null && !CalcInternacDestFragment.this.muniPaisEscolhido.equals("")) {
					FragmentManager fragmentManager = CalcInternacDestFragment.this.getActivity().getSupportFragmentManager();
					// The step is added to the back stack under "CALCULO", so pressing back
					// returns to this destination screen.
					fragmentManager.beginTransaction().replace(R.id.container, CalcInternacDimensFragment.newInstance(1, CalcInternacDestFragment.this.ufOrigem, CalcInternacDestFragment.this.muniOrigemEscolhido, CalcInternacDestFragment.this.siglaPaisEscolhido, CalcInternacDestFragment.this.paisEscolhido, CalcInternacDestFragment.this.codMuniPaisEscolhido, CalcInternacDestFragment.this.muniPaisEscolhido, CalcInternacDestFragment.this.historico, CalcInternacDestFragment.this.getActivity())).addToBackStack("CALCULO").commit();
				} else {
					Toast.makeText(CalcInternacDestFragment.this.getActivity(), CalcInternacDestFragment.this.getString(R.string.mensagem_pais_mun_obrigatorios), Toast.LENGTH_SHORT).show();
				}
			}
		});

		return rootView;
	}

	/**
	 * Matches case- and accent-insensitively on any substring of the name, e.g. "bra" becomes
	 * "BRA" and matches a country named "Brasil", returning its code followed by ";BRASIL".
	 */
	private List<String> buscaPais(String param) {
		List<String> retorno = new ArrayList<String>();

		String paramAux = UtilString.removeAcentos(param);
		paramAux = paramAux.toUpperCase();

		for (Pais pais : paises) {
			String nomeAux = UtilString.removeAcentos(pais.getNome());
			nomeAux = nomeAux.toUpperCase();

			if (nomeAux.contains(paramAux)) {
				// The name is returned in its normalised form, which is why the dialog handler
				// compares normalised names when it looks up the code.
				retorno.add(pais.getSiglaPais() + ";" + nomeAux);
			}
		}

		return retorno;
	}

	/**
	 * Matches case-insensitively but, unlike the country search, does not strip accents, so "sao"
	 * does not match a name spelled with "ã".
	 */
	private List<MunisPais> buscaMunisPais(String param) {
		List<MunisPais> retorno = new ArrayList<MunisPais>();

		String paramAux = param.toUpperCase();

		for (MunisPais muniPais : munisPais) {
			// Copies are returned with uppercased names, so the cached list keeps its original
			// spelling while the dialog and the chosen city show uppercase.
			MunisPais muniPaisAux = new MunisPais();

			String nomeAux = muniPais.getNome().toUpperCase();
			muniPaisAux.setCodigo(muniPais.getCodigo());
			muniPaisAux.setNome(nomeAux);

			if (nomeAux.contains(paramAux)) {
				retorno.add(muniPaisAux);
			}
		}

		return retorno;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The hosting activity must be a MainActivity and the fragment must have arguments holding the
	 * section number, as set by newInstance; otherwise the cast or getInt fails.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// An empty Bundle is stored under "SAVEDE"; none of the chosen country or city fields are
		// written to the saved state.
		Bundle saveOld = new Bundle();

		outState.putBundle("SAVEDE", saveOld);
	}

	public String getStrTodosMunis() {
		return strTodosMunis;
	}

	public void setStrTodosMunis(String strTodosMunis) {
		this.strTodosMunis = strTodosMunis;
	}

	public String getStrTodosPaises() {
		return strTodosPaises;
	}

	public void setStrTodosPaises(String strTodosPaises) {
		this.strTodosPaises = strTodosPaises;
	}

	public String getSiglaPaisEscolhido() {
		return siglaPaisEscolhido;
	}

	public void setSiglaPaisEscolhido(String siglaPaisEscolhido) {
		this.siglaPaisEscolhido = siglaPaisEscolhido;
	}

	public String getPaisEscolhido() {
		return paisEscolhido;
	}

	public void setPaisEscolhido(String paisEscolhido) {
		this.paisEscolhido = paisEscolhido;
	}

	public String getUfOrigem() {
		return ufOrigem;
	}

	public void setUfOrigem(String estadoOrigem) {
		this.ufOrigem = estadoOrigem;
	}

	public String getMuniOrigemEscolhido() {
		return muniOrigemEscolhido;
	}

	public void setMuniOrigemEscolhido(String muniOrigemEscolhido) {
		this.muniOrigemEscolhido = muniOrigemEscolhido;
	}

	public String getHistorico() {
		return historico;
	}

	public void setHistorico(String historico) {
		this.historico = historico;
	}
}
