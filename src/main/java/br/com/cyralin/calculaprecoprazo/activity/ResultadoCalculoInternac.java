/*
 * Shows the result of an international shipping calculation as a fragment, and lets the user share
 * that result or save the search criteria as a named history entry. newInstance puts the criteria
 * and the raw services XML into fields, which onCreateView parses into a list and shows under
 * origin, destination and weight headers. Enabling the options menu leads to onCreateOptionsMenu,
 * which builds the share text from that list. The save action opens a name dialog, then
 * salvaFavoritos joins the criteria into one string and stores it through the DAO. The fields
 * survive recreation only through the nested bundle written in onSaveInstanceState and read back
 * in onCreateView.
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
import br.com.cyralin.calculaprecoprazo.adapters.ServicosInternacionalAdapter;
import br.com.cyralin.calculaprecoprazo.content.ContentItem;
import br.com.cyralin.calculaprecoprazo.dao.HistoricoConsultaDao;
import br.com.cyralin.calculaprecoprazo.entity.HistoricoConsulta;
import br.com.cyralin.calculaprecoprazo.entity.ServicoInternacional;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Fragment holding one calculation result; its fields act both as display data and as the criteria
 * that get saved.
 */
public class ResultadoCalculoInternac extends Fragment {

	/**
	 * Key of the only value kept in the arguments bundle; onAttach reads it back.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Search criteria kept as strings exactly as received; none of them go into the arguments
	 * bundle.
	 */
	private String ufOrigem, muniOrigemEscolhido, muniPaisEscolhido,
			paisEscolhido, peso, strNomeCalculo, siglaPaisEscolhido,
			codMuniPaisEscolhido, tipoEnc, altura, largura, comprimento;

	private TextView tvLblOrigem, tvLblDestino, tvLblPeso, tvOrigem, tvDestino, tvPeso;
	private ListView lvServicos;
	private List<ServicoInternacional> listaServicos;
	/**
	 * Raw services XML, the single source for listaServicos, which is parsed again on every
	 * onCreateView.
	 */
	private String xmlServicos;
	/**
	 * Stays null until onCreateOptionsMenu finds a provider on the share item; setShareIntent
	 * checks for this.
	 */
	private ShareActionProvider mShareActionProvider;

	public static ResultadoCalculoInternac newInstance(int sectionNumber,
			String _ufOrigem, String _muniOrigemEscolhido,
			String _siglaPaisEscolhido, String _paisEscolhido,
			String _codMuniPaisEscolhido, String _muniPaisEscolhido,
			String _tipoEnc, String _altura, String _largura,
			String _comprimento, String _peso, String _xmlServicos) {
		// Only the section number goes into the arguments; every other value is set directly on
		// the new instance, so a recreated fragment has these fields only if saved state restores
		// them.
		ResultadoCalculoInternac resultadoCalculoFragment = new ResultadoCalculoInternac();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		resultadoCalculoFragment.setArguments(args);
		resultadoCalculoFragment.setUfOrigem(_ufOrigem);
		resultadoCalculoFragment.setMuniOrigemEscolhido(_muniOrigemEscolhido);
		resultadoCalculoFragment.setSiglaPaisEscolhido(_siglaPaisEscolhido);
		resultadoCalculoFragment.setPaisEscolhido(_paisEscolhido);
		resultadoCalculoFragment.setCodMuniPaisEscolhido(_codMuniPaisEscolhido);
		resultadoCalculoFragment.setMuniPaisEscolhido(_muniPaisEscolhido);
		resultadoCalculoFragment.setTipoEnc(_tipoEnc);
		resultadoCalculoFragment.setAltura(_altura);
		resultadoCalculoFragment.setLargura(_largura);
		resultadoCalculoFragment.setComprimento(_comprimento);
		resultadoCalculoFragment.setPeso(_peso);
		resultadoCalculoFragment.setXmlServicos(_xmlServicos);
		return resultadoCalculoFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.lista_servicos_inter,
				container, false);

		// Restores from the nested bundle that onSaveInstanceState writes under "SAVEDE"; the keys
		// must match the ones used there.
		if (savedInstanceState != null) {
			Bundle saved = savedInstanceState.getBundle("SAVEDE");
			ufOrigem = (String) saved.getSerializable("ufOrigem");
			muniOrigemEscolhido = (String) saved
					.getSerializable("muniOrigemEscolhido");
			paisEscolhido = (String) saved.getSerializable("paisEscolhido");
			muniPaisEscolhido = (String) saved
					.getSerializable("muniPaisEscolhido");
			peso = (String) saved.getSerializable("peso");
			xmlServicos = (String) saved.getSerializable("xmlServicos");
			siglaPaisEscolhido = (String) saved.getSerializable("siglaPaisEscolhido");
			codMuniPaisEscolhido = (String) saved.getSerializable("codMuniPaisEscolhido");
			tipoEnc = (String) saved.getSerializable("tipoEnc");
			altura = (String) saved.getSerializable("altura");
			largura = (String) saved.getSerializable("largura");
			comprimento = (String) saved.getSerializable("comprimento");

		}

		// Parsing happens after the restore so that it uses the current xmlServicos; the adapter
		// and the share text both read this list.
		listaServicos = ServicoInternacional
				.toServicosInternacional(xmlServicos);

		tvLblOrigem = (TextView) rootView.findViewById(R.id.lbl_origem_inter);
		tvLblDestino = (TextView) rootView.findViewById(R.id.lbl_destino_inter);
		tvLblPeso = (TextView) rootView.findViewById(R.id.lbl_peso_inter);
		tvOrigem = (TextView) rootView.findViewById(R.id.tv_origem_inter);
		tvDestino = (TextView) rootView.findViewById(R.id.tv_destino_inter);
		tvPeso = (TextView) rootView.findViewById(R.id.tv_peso_inter);
		lvServicos = (ListView) rootView.findViewById(R.id.lista_inter);

		tvLblOrigem.setText("Origem: ");
		tvLblDestino.setText("Destino: ");
		tvLblPeso.setText("Peso: ");

		// Municipality comes before state, so "Campinas" and "SP" show as "Campinas - SP".
		tvOrigem.setText(muniOrigemEscolhido + " - " + ufOrigem);
		tvDestino.setText(muniPaisEscolhido + " - " + paisEscolhido);
		// The weight string is shown as grams with no conversion, so "500" becomes "500 g".
		tvPeso.setText(peso + " g");

		ServicosInternacionalAdapter adapter = new ServicosInternacionalAdapter(
				getActivity(), listaServicos);

		lvServicos.setAdapter(adapter);

		// This is called after listaServicos is built, because the options menu it enables reads
		// that list to make the share text.
		setHasOptionsMenu(true);

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the save action so the event counts as handled; other items take whatever
		// the superclass returns.
		boolean retorno = true;
		switch (item.getItemId()) {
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
					// An empty name shows a toast and keeps the dialog open; the text is not
					// trimmed, so a name of spaces only is accepted.
					if (edNomeCalculo.getText().toString().equals("")) {
						Toast.makeText(getActivity(),
								getString(R.string.msg_calculo_invalido),
								Toast.LENGTH_SHORT).show();
					} else {
						// Kept in a field because salvaFavoritos reads the name from there instead
						// of taking a parameter.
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
			break;

		default:
			retorno = super.onOptionsItemSelected(item);
			break;
		}
		return retorno;
	}

	/**
	 * Joins the eleven criteria values with ';' in a fixed order, which is the layout of the
	 * stored string; a null field is written as the text "null".
	 */
	private void salvaFavoritos() {
		// junta valores dos campos do criterio de busca
		String dadosHistorico = ufOrigem + ";" + muniOrigemEscolhido + ";"
				+ siglaPaisEscolhido + ";" + paisEscolhido + ";"
				+ codMuniPaisEscolhido + ";" + muniPaisEscolhido + ";"
				+ tipoEnc + ";" + altura + ";" + largura + ";" + comprimento
				+ ";" + peso;

		// gera item historico
		HistoricoConsulta historico = new HistoricoConsulta();
		// Two-digit year, with time to the minute, in the device's default locale and time zone.
		SimpleDateFormat dateHourFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
		String dataAtual = dateHourFormat.format(new Date());
		historico.setDataConsulta(dataAtual);
		// The prefix has no space, so the name "Caixa" is stored as "(INTERNACIONAL)Caixa".
		historico.setNomeConsulta("(INTERNACIONAL)" + strNomeCalculo);
		historico.setStrConsulta(dadosHistorico);

		// salva valores na base
		HistoricoConsultaDao historicoDao = new HistoricoConsultaDao(
				getActivity());
		// The DAO's jaExiste decides what counts as a duplicate; a duplicate is not written again.
		if (!historicoDao.jaExiste(historico)) {
			try {
				// A failure while saving is only printed to the log.
				historicoDao.salvar(historico);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// This toast appears in every case: a new save, an existing record, or a caught exception.
		Toast.makeText(getActivity(),
				getString(R.string.mensagem_calc_salvo), Toast.LENGTH_SHORT)
				.show();

	}

	@Override
	public void onAttach(Activity activity) {
		// Reports this fragment's section number to the host; the cast requires the activity to be
		// a MainActivity, and the arguments must have been set by newInstance.
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The share menu is inflated before its item is looked up, so that findItem can find
		// menu_share.
		inflater.inflate(R.menu.share_menu, menu);
		// Locate MenuItem with ShareActionProvider
		MenuItem shareItem = menu.findItem(R.id.menu_share);
		// Fetch and store ShareActionProvider
		mShareActionProvider = (ShareActionProvider) MenuItemCompat
				.getActionProvider(shareItem);

		// The share text is built once, when the menu is created, from the list that onCreateView
		// already parsed.
		String textResultado = geraTextoCurtoCompartilhamento();
		setShareIntent(textResultado);

		super.onCreateOptionsMenu(menu, inflater);
	}

	/** Cria e chama icone de compartilhamento do android */
	private void setShareIntent(String textShare) {
		if (mShareActionProvider != null) {

			// Wraps the text in a ContentItem with id 1 and a null third argument; ContentItem
			// produces the actual share Intent.
			ContentItem item = new ContentItem(1, textShare, null);
			Intent shareIntent = item.getShareIntent(getActivity());
			mShareActionProvider.setShareIntent(shareIntent);

		}
	}

	/**
	 * Builds a route line and a weight line, then one block for each service that returned without
	 * an error.
	 */
	private String geraTextoCurtoCompartilhamento() {
		StringBuffer textoRetorno = new StringBuffer("");
		String separador = System.getProperty("line.separator");// acha
																// separador de
																// linha(enter)
																// do device

		// informações da consulta feita
		textoRetorno.append("De " + muniOrigemEscolhido + "/" + ufOrigem
				+ " para " + muniPaisEscolhido + "-" + paisEscolhido
				+ separador);

		textoRetorno.append("Peso: " + peso + " g");
		textoRetorno.append(separador);

		StringBuffer textoServico = new StringBuffer("");
		for (ServicoInternacional s : listaServicos) {
			// A service counts as successful when its error is null, "0" or empty; every other
			// error code leaves the service out of the text.
			if ((s.getErro() == null) || s.getErro().equals("0")
					|| s.getErro().equals("")) {
				textoServico.append(s.getNome() + separador);
				textoServico.append("Prazo de entrega: " + s.getPrazoEntrega()
						+ "útil(eis)" + separador);
				textoServico.append("Preço: R$ " + s.getValor() + separador);

				// The insurance line is added only when there is an actual value, so empty and
				// "0,00" are skipped.
				if (!s.getValorSeguro().equals("")
						&& !s.getValorSeguro().equals("0,00")) {
					textoServico.append("Valor seguro: R$ "
							+ s.getValorSeguro() + separador);
				}
				if (!s.getPeso().equals("") && !s.getPeso().equals("0,00")) {
					// Strips label text from the weight field, so "Peso máximo 30" becomes " 30"
					// and prints as "Peso máximo:  30 Kg".
					String soPeso = s.getPeso()
							.replace("Não Cadastrado.", "")
							.replace("Peso máximo", "");
					textoServico.append("Peso máximo: " + soPeso + " Kg"
							+ separador);
				}
			}
		}
		// If no service qualifies, the text has only the route and weight lines.
		textoRetorno.append(textoServico);

		return textoRetorno.toString();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nested under "SAVEDE" with the same keys that onCreateView reads; listaServicos is not
		// saved because it is rebuilt from xmlServicos.
		Bundle saveOld = new Bundle();
		saveOld.putSerializable("ufOrigem", ufOrigem);
		saveOld.putSerializable("muniOrigemEscolhido", muniOrigemEscolhido);
		saveOld.putSerializable("paisEscolhido", paisEscolhido);
		saveOld.putSerializable("muniPaisEscolhido", muniPaisEscolhido);
		saveOld.putSerializable("peso", peso);
		saveOld.putSerializable("xmlServicos", xmlServicos);
		saveOld.putSerializable("siglaPaisEscolhido", siglaPaisEscolhido);
		saveOld.putSerializable("codMuniPaisEscolhido", codMuniPaisEscolhido);
		saveOld.putSerializable("tipoEnc", tipoEnc);
		saveOld.putSerializable("altura", altura);
		saveOld.putSerializable("largura", largura);
		saveOld.putSerializable("comprimento", comprimento);
		outState.putBundle("SAVEDE", saveOld);
	}

	/**
	 * Plain accessors; newInstance uses the setters to fill the fields before the fragment is
	 * attached.
	 */
	public String getXmlServicos() {
		return xmlServicos;
	}

	public void setXmlServicos(String xmlServicos) {
		this.xmlServicos = xmlServicos;
	}

	public String getUfOrigem() {
		return ufOrigem;
	}

	public void setUfOrigem(String ufOrigem) {
		this.ufOrigem = ufOrigem;
	}

	public String getMuniOrigemEscolhido() {
		return muniOrigemEscolhido;
	}

	public void setMuniOrigemEscolhido(String muniOrigemEscolhido) {
		this.muniOrigemEscolhido = muniOrigemEscolhido;
	}

	public String getMuniPaisEscolhido() {
		return muniPaisEscolhido;
	}

	public void setMuniPaisEscolhido(String muniPaisEscolhido) {
		this.muniPaisEscolhido = muniPaisEscolhido;
	}

	public String getPaisEscolhido() {
		return paisEscolhido;
	}

	public void setPaisEscolhido(String paisEscolhido) {
		this.paisEscolhido = paisEscolhido;
	}

	public String getPeso() {
		return peso;
	}

	public void setPeso(String peso) {
		this.peso = peso;
	}

	public String getSiglaPaisEscolhido() {
		return siglaPaisEscolhido;
	}

	public void setSiglaPaisEscolhido(String siglaPaisEscolhido) {
		this.siglaPaisEscolhido = siglaPaisEscolhido;
	}

	public String getCodMuniPaisEscolhido() {
		return codMuniPaisEscolhido;
	}

	public void setCodMuniPaisEscolhido(String codMuniPaisEscolhido) {
		this.codMuniPaisEscolhido = codMuniPaisEscolhido;
	}

	public String getTipoEnc() {
		return tipoEnc;
	}

	public void setTipoEnc(String tipoEnc) {
		this.tipoEnc = tipoEnc;
	}

	public String getAltura() {
		return altura;
	}

	public void setAltura(String altura) {
		this.altura = altura;
	}

	public String getLargura() {
		return largura;
	}

	public void setLargura(String largura) {
		this.largura = largura;
	}

	public String getComprimento() {
		return comprimento;
	}

	public void setComprimento(String comprimento) {
		this.comprimento = comprimento;
	}
}
