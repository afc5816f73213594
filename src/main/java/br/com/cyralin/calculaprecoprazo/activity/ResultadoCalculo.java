/*
 * Shows the result of a postage price and delivery-time query as a fragment. It splits two
 * semicolon-separated strings into a date, origin and destination postal codes with their
 * descriptions and, when present, package dimensions and options, then parses a JSON string of
 * services into a list shown through ServicosAdapter. An empty package string switches the
 * fragment to a time-only mode, which changes the JSON parser, the adapter flag, the saved history
 * record and the shared text. The options menu saves the query to history after asking for a name,
 * and feeds a short text summary to a share action.
 */
package br.com.cyralin.calculaprecoprazo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyralin.calculaprecoprazo.R;
import br.com.cyralin.calculaprecoprazo.adapters.ServicosAdapter;
import br.com.cyralin.calculaprecoprazo.content.ContentItem;
import br.com.cyralin.calculaprecoprazo.dao.HistoricoConsultaDao;
import br.com.cyralin.calculaprecoprazo.entity.HistoricoConsulta;
import br.com.cyralin.calculaprecoprazo.entity.Servico;
import br.com.cyralin.calculaprecoprazo.util.CepUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * A fragment representing the resultado de calculo.
 */
public class ResultadoCalculo extends Fragment {

	/**
	 * Header views and the service list, looked up from the inflated layout in onCreateView.
	 */
	private TextView tvLblData;
	private TextView tvLblOrigem;
	private TextView tvLblDestino;
	private TextView tvOrigem;
	private TextView tvDestino;
	private ListView lvServicos;
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Package fields filled from indices 5 to 13 of the split input, and only in full mode; in
	 * time-only mode they stay null.
	 */
	private String strTpEmb;
	private String strAltura;
	private String strLargura;
	private String strComprimento;
	private String strDiametro;
	private String strPeso;
	private String strMaoPropria;
	private String vlDeclarado;
	private String strAvisoRecebimento;
	private String strNomeCalculo;
	private String strData;
	private String strCepOri;
	private String strCepDest;
	private String dsCepOri;
	private String dsCepDest;
	/**
	 * Raw service JSON, turned into listaServicos by either Servico.toServicos or
	 * Servico.toServicosSoPrazo.
	 */
	private String jsonServicos;
	/**
	 * Always split into at least five fields: date, origin code, destination code, origin
	 * description, destination description.
	 */
	private String dadosOriDest;
	/**
	 * Nine package fields, or empty for time-only mode; after onCreateView it is either empty or
	 * starts with ";".
	 */
	private String dadosParaCalculo;
	private ShareActionProvider mShareActionProvider;
	private List<Servico> listaServicos;

	
	/**
	 * Only the section number goes into the arguments bundle; the three strings are set directly
	 * on fields, so they outlive recreation only through the "SAVEDE" bundle written in
	 * onSaveInstanceState.
	 */
	public static ResultadoCalculo newInstance(int sectionNumber, String _dadosOriDest, String _dadosParaCalculo, String _jsonServicos) {
		ResultadoCalculo resultadoCalculoFragment = new ResultadoCalculo();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		resultadoCalculoFragment.setArguments(args);
		resultadoCalculoFragment.dadosOriDest = _dadosOriDest;
		resultadoCalculoFragment.dadosParaCalculo = _dadosParaCalculo;
		resultadoCalculoFragment.jsonServicos = _jsonServicos;
		return resultadoCalculoFragment;
	}

	/**
	 * Public no-argument constructor, which the framework needs to re-create the fragment; callers
	 * should use newInstance so the arguments bundle exists.
	 */
	public ResultadoCalculo() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.lista_servicos, container,
				false);

		// On recreation the fields set by newInstance are gone, so they are read back from the
		// nested bundle written by onSaveInstanceState.
		if (savedInstanceState != null) {
			Bundle saved = savedInstanceState.getBundle("SAVEDE");
			this.dadosOriDest = (String) saved.getSerializable("dadosOriDest");
			this.dadosParaCalculo = (String) saved.getSerializable("dadosParaCalculo");
			this.jsonServicos = (String) saved.getSerializable("jsonServicos");
		}
		/** garante que dadosParaCalculo seja vazio ou comece com ";" */
		dadosParaCalculo = (dadosParaCalculo!=null && !dadosParaCalculo.equals(""))?
				dadosParaCalculo.substring(0, 1).equals(";")?dadosParaCalculo:";"+dadosParaCalculo:"";
		// The ";" added above keeps the first package field apart from the last description. For
		// example "D;O;T;A;B" plus ";1;…" splits with the box type at dados[5] = "1".
		String[] dados = (dadosOriDest + dadosParaCalculo).split(";");		
		strData = dados[0];
		strCepOri = dados[1];
		strCepDest = dados[2];
		dsCepOri = dados[3];
		dsCepDest = dados[4];

		// Full mode reads the nine package fields and parses the JSON with prices; time-only mode
		// uses the parser for delivery times alone.
		if (!this.dadosParaCalculo.equals("")) {
			strTpEmb = dados[5];
			strAltura = dados[6];
			strLargura = dados[7];
			strComprimento = dados[8];
			strDiametro = dados[9];
			strPeso = dados[10];
			strMaoPropria = dados[11];
			vlDeclarado = dados[12];
			strAvisoRecebimento = dados[13];
			
			listaServicos = Servico.toServicos(jsonServicos);
		} else {
			listaServicos = Servico.toServicosSoPrazo(jsonServicos);
		}

		tvLblData = (TextView) rootView.findViewById(R.id.lbl_data);
		tvLblOrigem = (TextView) rootView.findViewById(R.id.lbl_origem);
		tvLblDestino = (TextView) rootView.findViewById(R.id.lbl_destino);
		tvOrigem = (TextView) rootView.findViewById(R.id.tv_origem);
		tvDestino = (TextView) rootView.findViewById(R.id.tv_destino);
		lvServicos = (ListView) rootView.findViewById(R.id.lista);

		tvLblData.setText("Data de postagem: "+strData);
		// CepUtil.formataCep formats the raw codes for display; the descriptions are shown as
		// received.
		tvLblOrigem.setText("Origem: "+CepUtil.formataCep(strCepOri));
		tvLblDestino.setText("Destino: "+CepUtil.formataCep(strCepDest));
		tvOrigem.setText(dsCepOri);
		tvDestino.setText(dsCepDest);
		
		ServicosAdapter adapter;
		// The adapter's third argument is true in time-only mode and false when prices were
		// calculated.
		if (!dadosParaCalculo.equals("")) {
			adapter = new ServicosAdapter(getActivity(), listaServicos, false);
		} else {
			adapter = new ServicosAdapter(getActivity(), listaServicos, true);
		}
		lvServicos.setAdapter(adapter);

		// Makes the framework call onCreateOptionsMenu, whose share text reads the fields parsed
		// above.
		setHasOptionsMenu(true);

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
		// Opens a dialog asking for a name before the query is stored in history.
		case R.id.action_salvar:

			final Dialog dialog = new Dialog(getActivity());
			dialog.setContentView(R.layout.popup_calculo);
			dialog.setTitle(getString(R.string.titulo_dialog_calculo));

			final EditText edNomeCalculo = (EditText) dialog
					.findViewById(R.id.ed_nome_calculo);
			Button ok = (Button) dialog.findViewById(R.id.bt_ok);
			Button cancelar = (Button) dialog.findViewById(R.id.bt_cancelar);

			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty name shows a message and leaves the dialog open, so the user can
					// retry or cancel.
					if (edNomeCalculo.getText().toString().equals("")) {
						Toast.makeText(getActivity(),
								getString(R.string.msg_calculo_invalido),
								Toast.LENGTH_SHORT).show();
					} else {
						// The name must be stored before salvaFavoritos, which reads
						// strNomeCalculo into the record.
						strNomeCalculo = edNomeCalculo.getText().toString();
						salvaFavoritos();
						dialog.dismiss();
					}
				}
			});

			cancelar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			return true;	
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 ** método que salva no banco os tipos de calculos que o usuario fez.
	 * 
	 */
	private void salvaFavoritos() {
		String dadosHistorico;
		// Five fields come from dadosOriDest and nine from the package data, so more than ten
		// means full mode. The record then holds twelve fields in its own order, postal codes
		// first and the date last; time-only mode stores just the two codes and the date.
		if((dadosOriDest+dadosParaCalculo).split(";").length>10) {
		dadosHistorico = strCepOri + ";"
				+ strCepDest + ";"
				+ strPeso + ";"
				+ strTpEmb + ";"
				+ strComprimento + ";"
				+ strAltura + ";"
				+ strLargura + ";"
				+ strDiametro + ";"
				+ strMaoPropria + ";"
				+ vlDeclarado + ";"
				+ strAvisoRecebimento + ";"
				+ strData;
		}else{
			dadosHistorico = strCepOri + ";"
					+ strCepDest + ";"
					+ strData;
		}

		HistoricoConsulta historico = new HistoricoConsulta();
		// Timestamp of when the query was saved, with a two-digit year and minute precision; it is
		// separate from the postage date in the record.
		SimpleDateFormat dateHourFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
		String dataAtual =  dateHourFormat.format(new Date());
		historico.setDataConsulta(dataAtual);
		historico.setNomeConsulta(strNomeCalculo);
		historico.setStrConsulta(dadosHistorico);
			
		HistoricoConsultaDao historicoDao = new HistoricoConsultaDao(getActivity());
		// An identical record already in history is not stored again. The confirmation message
		// appears in every case, including when salvar throws and the exception is only printed.
		if(!historicoDao.jaExiste(historico)) {
			try {
				historicoDao.salvar(historico);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Toast.makeText(getActivity(), getString(R.string.mensagem_calc_salvo), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAttach(Activity activity) {
		// The host must be a MainActivity and the arguments bundle must exist, since the section
		// number set by newInstance is passed back to the activity.
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate menu resource file.
		inflater.inflate(R.menu.share_menu, menu);

		// Locate MenuItem with ShareActionProvider
		MenuItem shareItem = menu.findItem(R.id.menu_share);

		// Fetch and store ShareActionProvider
		mShareActionProvider = (ShareActionProvider) MenuItemCompat
				.getActionProvider(shareItem);

		// The share text is built once, when the menu is created, from the fields parsed in
		// onCreateView.
		String textResultado = geraTextoCurtoCompartilhamento();

		try {
			setShareIntent(textResultado);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	// Call to update the share intent
	private void setShareIntent(String textShare) throws UnsupportedEncodingException {
		// Stays null when the menu item has no action provider; then no share intent is set.
		if (mShareActionProvider != null) {
			String textoTratado = new String( textShare.getBytes(), "UTF-8" );

			// The text is wrapped in a ContentItem, whose getShareIntent returns the intent handed
			// to the share provider.
			ContentItem item = new ContentItem(1, textoTratado, null);
			Intent shareIntent = item.getShareIntent(getActivity());
			mShareActionProvider.setShareIntent(shareIntent);
		}
	}

	/**
	 * Builds a long report listing every service, including each failure's error message and all
	 * add-on values, even zero ones.
	 */
	private String geraTextoCompartilhamento() {
		StringBuffer textoRetorno = new StringBuffer("");

		String separador = System.getProperty("line.separator");

		textoRetorno.append("Data de postagem: " + strData + separador);
		textoRetorno.append("CEP de origem: " + CepUtil.formataCep(strCepOri) + " ("+ dsCepOri + ")" + separador);
		textoRetorno.append("CEP de destino: " + CepUtil.formataCep(strCepDest) + " (" + dsCepDest + ")" + separador);

		// Box type codes "1", "2" and "3" select which dimensions are listed; any other code lists
		// none.
		if (strTpEmb.equals("1")) {
			textoRetorno.append("Tipo de embalagem: Caixa" + separador);
			textoRetorno.append("Altura: " + strAltura + separador);
			textoRetorno.append("Largura: " + strLargura + separador);
			textoRetorno.append("Comprimento: " + strComprimento + separador);
		}
		if (strTpEmb.equals("2")) {
			textoRetorno.append("Tipo de embalagem: Cilindro" + separador);
			textoRetorno.append("Diâmetro: " + strDiametro + separador);
			textoRetorno.append("Comprimento: " + strComprimento + separador);
		}
		if (strTpEmb.equals("3")) {
			textoRetorno.append("Tipo de embalagem: Envelope" + separador);
			textoRetorno.append("Largura: " + strLargura + separador);
			textoRetorno.append("Comprimento: " + strComprimento + separador);
		}
		textoRetorno.append("Peso: " + strPeso + separador);
		textoRetorno.append(separador);

		StringBuffer textoServico = new StringBuffer("");

		for (Servico s : listaServicos) {
			// Known service codes map to display names; a code not listed adds no name line but
			// its values still follow.
			if (s.getCodigo().equals("41106")) {
				textoServico.append("Serviço PAC " + separador);
			}
			if (s.getCodigo().equals("40010")) {
				textoServico.append("Serviço SEDEX " + separador);
			}
			if (s.getCodigo().equals("40215")) {
				textoServico.append("Serviço SEDEX 10 " + separador);
			}
			if (s.getCodigo().equals("40169")) {
				textoServico.append("Serviço SEDEX 12 " + separador);
			}
			if (s.getCodigo().equals("40290")) {
				textoServico.append("Serviço SEDEX HOJE " + separador);
			}
			if (s.getCodigo().equals("40819")) {
				textoServico.append("Serviço SEDEX A COBRAR " + separador);
			}										
			
			// An error code of "0" means the service returned prices; otherwise its error message
			// is shown in their place.
			if (s.getErro().equals("0")) {
				String strPrazo;
				// The delivery time is parsed as an integer to pick the plural: "3" gives "
				// úteis", "1" or "0" gives " útil". A non-numeric value throws
				// NumberFormatException.
				if (Integer.parseInt(s.getPrazoEntrega()) > 1) {
					strPrazo = " úteis";
				} else {
					strPrazo = " útil";
				}
				textoServico.append("Prazo de entrega: " + s.getPrazoEntrega() + strPrazo + separador);
				textoServico.append("Preço: R$ " + s.getValorSemAdicionais() + separador);
				textoServico.append("Valor para mão própria: R$ " + s.getValorMaoPropria() + separador);
				textoServico.append("Valor para AR: R$ " + s.getValorAvisoRecebimento() + separador);
				textoServico.append("Valor para valor declarado: R$ " + s.getValorValorDeclarado() + separador);
				textoServico.append("Total: R$ " + s.getValor() + separador);
			} else {
				textoServico.append(s.getMsgErro() + separador);
			}
			textoServico.append(separador);
		}
		textoRetorno.append(textoServico);
		textoRetorno.append(separador);
		textoRetorno.append("Dados gerados pelo aplicativo Calcula Preço e Prazo, da Empresa Brasileira de Correios e Telégrafos");
		return textoRetorno.toString();
	}

	/**
	 * Builds the compact summary given to the share action: date, route, a one-line package
	 * description, then successful services only.
	 */
	private String geraTextoCurtoCompartilhamento() {
		StringBuffer textoRetorno = new StringBuffer("");

		String separador = System.getProperty("line.separator");

		textoRetorno.append("Postagem: " + strData + separador);
		textoRetorno.append("De " + CepUtil.formataCep(strCepOri) + " para " + CepUtil.formataCep(strCepDest) + separador);

		// In time-only mode there is no package data, so the package line is skipped and only the
		// line break below is added.
		if(!dadosParaCalculo.equals("")) {
			if (strTpEmb.equals("1")) {
				textoRetorno.append("Caixa (" + strAltura + "x" + strLargura + "x" + strComprimento + ")");
			}
			if (strTpEmb.equals("2")) {
				textoRetorno.append("Cilindro (" + strDiametro + "x" + strComprimento + ")");
			}
			if (strTpEmb.equals("3")) {
				textoRetorno.append("Envelope (" + strLargura + "x" + strComprimento + ")");
			}
			textoRetorno.append(", " + strPeso + "Kg");

			// The flags are compared with "s"; any other value leaves out the MP or AR marker.
			if (strMaoPropria.equals("s")) {
				textoRetorno.append(", MP");
			}
			if (strAvisoRecebimento.equals("s")) {
				textoRetorno.append(", AR");
			}
			// An empty declared value, or the "0" sent when the box is off, means none was declared.
			if (!vlDeclarado.equals("") && !vlDeclarado.equals("0")) {
				textoRetorno.append(", VD (R$" + vlDeclarado + ")");
			}
		}
		textoRetorno.append(separador);

		StringBuffer textoServico = new StringBuffer("");

		for (Servico s : listaServicos) {
			// Both "0" and an empty error code count as success; services with any other code are
			// left out of the summary entirely.
			if((s.getErro().equals("0")) || (s.getErro().equals(""))) {
				if (s.getCodigo().equals("41106")) {
					textoServico.append("PAC " + separador);
				}
				if (s.getCodigo().equals("40010")) {
					textoServico.append("SEDEX " + separador);
				}
				if (s.getCodigo().equals("40215")) {
					textoServico.append("SEDEX 10 " + separador);
				}
				if (s.getCodigo().equals("40169")) {
					textoServico.append("SEDEX 12 " + separador);
				}
				if (s.getCodigo().equals("40290")) {
					textoServico.append("SEDEX HOJE " + separador);
				}
				if (s.getCodigo().equals("40819")) {
					textoServico.append("SEDEX A COBRAR " + separador);
				}										

				String strPrazo;
				if (Integer.parseInt(s.getPrazoEntrega()) > 1) {
					strPrazo = " úteis";
				} else {
					strPrazo = " útil";
				}
				textoServico.append("Prazo de entrega: " + s.getPrazoEntrega()
						+ strPrazo + separador);
				// Prices appear only in full mode; time-only results show just the service name
				// and delivery time.
				if (!dadosParaCalculo.equals("")) {
					textoServico.append("Preço: R$ " + s.getValorSemAdicionais() + separador);
					// Add-ons shown as "" or "0,00" were not charged, so they are skipped to keep
					// the text short; the total is always shown.
					if (!s.getValorMaoPropria().equals("") && !s.getValorMaoPropria().equals("0,00")) {
						textoServico.append("Valor para mão própria: R$ "+ s.getValorMaoPropria() + separador);
					}
					if (!s.getValorAvisoRecebimento().equals("") && !s.getValorAvisoRecebimento().equals("0,00")) {
						textoServico.append("Valor para AR: R$ "+ s.getValorAvisoRecebimento() + separador);
					}
					if (!s.getValorValorDeclarado().equals("") && !s.getValorValorDeclarado().equals("0,00")) {
						textoServico.append("Valor para valor declarado: R$ "+ s.getValorValorDeclarado() + separador);
					}
					textoServico.append("Total: R$ " + s.getValor() + separador);
				}
			}
		}

		textoRetorno.append(textoServico);

		return textoRetorno.toString();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The strings go into a nested bundle under "SAVEDE", the key onCreateView reads back. The
		// stored dadosParaCalculo is already normalized, and normalizing it again on restore
		// leaves it unchanged.
		Bundle saveOld = new Bundle();

		saveOld.putSerializable("dadosOriDest", dadosOriDest);
		saveOld.putSerializable("dadosParaCalculo", dadosParaCalculo);
		saveOld.putSerializable("jsonServicos", jsonServicos);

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

	/**
	 * The new value is only parsed by the next onCreateView; until then the shown views and
	 * package fields keep the old data.
	 */
	public void setDadosParaCalculo(String dadosParaCalculo) {
		this.dadosParaCalculo = dadosParaCalculo;
	}
}
