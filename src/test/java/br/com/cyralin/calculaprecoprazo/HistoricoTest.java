/*
 * Checks the history screen against rows written straight through HistoricoConsultaDao. It covers
 * how each kind of row is listed (newest first), how marked rows are deleted, and how a row
 * reopens its calculation screens with the saved values. Rows are semicolon-joined strings in a
 * national form (with or without package data) or an international form. linha and linhaHistorico
 * build rows from the list's adapter rather than reading them off the screen, and abrir clicks a
 * position and lets the fragment change it starts take place.
 */
package br.com.cyralin.calculaprecoprazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import br.com.cyralin.calculaprecoprazo.activity.CalcInternacDestFragment;
import br.com.cyralin.calculaprecoprazo.activity.CalcInternacDimensFragment;
import br.com.cyralin.calculaprecoprazo.activity.CalcInternacRemetFragment;
import br.com.cyralin.calculaprecoprazo.activity.CalcOrigemDestinoFragment;
import br.com.cyralin.calculaprecoprazo.activity.CalculoDimensoesFragment;
import br.com.cyralin.calculaprecoprazo.activity.CalculoOpcionaisFragment;
import br.com.cyralin.calculaprecoprazo.activity.ResultadoCalculo;
import br.com.cyralin.calculaprecoprazo.activity.ResultadoCalculoInternac;
import br.com.cyralin.calculaprecoprazo.dao.HistoricoConsultaDao;
import br.com.cyralin.calculaprecoprazo.entity.HistoricoConsulta;

import java.util.List;

import org.junit.Test;

public class HistoricoTest extends Telas {

	/**
	 * National form: origin and destination CEPs, weight 2.0, a 1 that reopens with the box
	 * picked, then 20, 10 and 15, which the list shows as 10x15x20 in height x width x length
	 * order. An empty field follows, then s for MP, a declared 100.00, n for AR and the date.
	 */
	private static final String CAIXA = "01310100;20040020;2.0;1;20;10;15;;s;100.00;n;10/12/2026";
	/**
	 * Deadline-only form with just the two CEPs and the date; it reopens with checkSoPrazo ticked.
	 */
	private static final String SO_PRAZO = "01310100;69005000;10/12/2026";
	/**
	 * International form: origin state and city, country code and name, city code and name, 4 for
	 * a document, then three measures shown as 9x18x27, and the grams.
	 */
	private static final String BERLIM = "SP;Santo André;DE;ALEMANHA;DE0001;BERLIN;4;9;18;27;2500";
	/**
	 * Same form with 1 for a non-document; the measures keep the comma decimal 35,3 as text.
	 */
	private static final String BUENOS_AIRES = "RJ;Rio de Janeiro;AR;ARGENTINA;AR0001;BUENOS AIRES;1;25;0;35,3;25000";

	/**
	 * Every row gets the same dataConsulta, yet the expected national rows show the date taken
	 * from their string instead.
	 */
	private void guardar(String nome, String consulta) throws Exception {
		HistoricoConsulta historico = new HistoricoConsulta();
		historico.setNomeConsulta(nome);
		historico.setDataConsulta("10/12/26 09:30");
		historico.setStrConsulta(consulta);
		new HistoricoConsultaDao(activity).salvar(historico);
	}

	/**
	 * Saved in this order, the rows list newest first: Berlim at 0, Prazo at 1, Buenos Aires at 2,
	 * Caixa at 3; the tests open rows by these positions.
	 */
	private void guardarDoisDeCadaTipo() throws Exception {
		guardar("Caixa", CAIXA);
		guardar("(INTERNACIONAL)Buenos Aires", BUENOS_AIRES);
		guardar("Prazo", SO_PRAZO);
		guardar("(INTERNACIONAL)Berlim", BERLIM);
	}

	/**
	 * Joins the text of each given view that is VISIBLE, each followed by a |, so a hidden field
	 * leaves no trace. The deadline-only row, for one, yields just its name, date and CEPs.
	 */
	private String linhaHistorico(int posicao, int... ids) {
		View l = linha(R.id.listView_historico, posicao);
		String texto = "";
		for (int id : ids) {
			texto += l.findViewById(id).getVisibility() == View.VISIBLE ? texto(l, id) + "|" : "";
		}
		return texto;
	}

	/**
	 * The drain lets the fragment change started by the click finish before the new screen is
	 * read.
	 */
	private void abrir(int posicao) {
		((ListView) view(R.id.listView_historico)).performItemClick(null, posicao, posicao);
		esperar();
	}

	@Test
	public void historicoListaCadaTipoEExcluiOsMarcados() throws Exception {
		secao(1);
		// With no rows, the empty-history message shows and the list is gone.
		assertEquals(View.VISIBLE, view(R.id.textView_mensagem_sem_historico).getVisibility());
		assertEquals(View.GONE, view(R.id.listView_historico).getVisibility());

		guardarDoisDeCadaTipo();
		// The rows went in through the DAO, not the screen, so leaving the section and coming back
		// reloads the list.
		secao(0);
		secao(1);
		assertEquals(View.GONE, view(R.id.textView_mensagem_sem_historico).getVisibility());
		int[] nacional = { R.id.tv_nome_consulta, R.id.tv_data_calculo, R.id.tv_cep_origem, R.id.tv_cep_destino, R.id.tv_tp_embalagem, R.id.tv_adicionais };
		int[] internacional = { R.id.tv_nome_consulta, R.id.tv_data_calculo, R.id.tv_origem, R.id.tv_destino, R.id.tv_tp_encomenda, R.id.tv_medidas };
		assertEquals("(INTERNACIONAL)Berlim|Data do cálculo: 10/12/26 09:30|Origem: Santo André/SP|Destino: BERLIN-DE|"
				+ "Tipo de embalagem: Documento|Medidas (axlxc): 9x18x27|", linhaHistorico(0, internacional));
		assertEquals("Prazo|Data do cálculo: 10/12/2026|Origem: 01310-100|Destino: 69005-000|", linhaHistorico(1, nacional));
		assertEquals("(INTERNACIONAL)Buenos Aires|Data do cálculo: 10/12/26 09:30|Origem: Rio de Janeiro/RJ|Destino: BUENOS AIRES-AR|"
				+ "Tipo de embalagem: Não documento|Medidas (axlxc): 25x0x35,3|", linhaHistorico(2, internacional));
		assertEquals("Caixa|Data do cálculo: 10/12/2026|Origem: 01310-100|Destino: 20040-020|Caixa (altxlargxcomp): 10x15x20|"
				+ "Serviços adicionais: MP; Valor declarado (R$100,00)|", linhaHistorico(3, nacional));

		// Delete with nothing marked only asks for marks and removes nothing.
		shadowOf(activity).clickMenuItem(R.id.action_delete);
		assertEquals("Marque os cálculos a excluir", toast());
		// Rows built by linha start from no recycled view; Berlim's box is then ticked on its own
		// row.
		View berlim = linha(R.id.listView_historico, 0);
		View prazo = linha(R.id.listView_historico, 1);
		((CheckBox) berlim.findViewById(R.id.chk_selecao)).performClick();
		// Rows scrolled off the screen are handed back for other positions.
		ListView lista = (ListView) view(R.id.listView_historico);
		// Berlim's ticked row handed back for position 2 must come out unticked, so a mark follows
		// its position and not the recycled view.
		assertFalse(((CheckBox) lista.getAdapter().getView(2, berlim, lista).findViewById(R.id.chk_selecao)).isChecked());
		((CheckBox) lista.getAdapter().getView(3, prazo, lista).findViewById(R.id.chk_selecao)).performClick();
		shadowOf(activity).clickMenuItem(R.id.action_delete);
		esperar();

		// Prazo and Buenos Aires remain, still newest first in the DAO.
		assertEquals(2, ((ListView) view(R.id.listView_historico)).getCount());
		List<HistoricoConsulta> restantes = new HistoricoConsultaDao(activity).listar("T");
		assertEquals("Prazo", restantes.get(0).getNomeConsulta());
		assertEquals("(INTERNACIONAL)Buenos Aires", restantes.get(1).getNomeConsulta());
		assertEquals(2, restantes.size());
	}

	@Test
	public void reabrirCalculosNacionais() throws Exception {
		guardarDoisDeCadaTipo();
		secao(1);
		// Position 1 is the deadline-only Prazo row.
		abrir(1);
		assertTela(CalcOrigemDestinoFragment.class);
		assertTrue(((CheckBox) view(R.id.checkSoPrazo)).isChecked());
		assertEquals("10/12/2026", texto(R.id.txt_data));
		clicar(R.id.button_prox);
		assertTela(ResultadoCalculo.class);
		// Seven days matches the stub's SEDEX deadline: 1, plus 1 for each of the 6 steps between
		// the CEPs' first digits, 0 and 6.
		assertEquals("Dia da postagem + 7 dias úteis", texto(linha(R.id.lista, 0), R.id.so_prazo));

		secao(1);
		// Position 3 is Caixa, which walks through all three national screens with its saved
		// values.
		abrir(3);
		assertFalse(((CheckBox) view(R.id.checkSoPrazo)).isChecked());
		assertEquals("20040020", texto(R.id.txt_cep_dest));
		clicar(R.id.button_prox);
		assertTela(CalculoDimensoesFragment.class);
		assertTrue(view(R.id.imgCaixa).isSelected());
		assertEquals("20", texto(R.id.txt_comprimento));
		assertEquals("2.0", texto(R.id.edDisplay));
		clicar(R.id.button_prox);
		assertTela(CalculoOpcionaisFragment.class);
		assertTrue(((CheckBox) view(R.id.checkMP)).isChecked());
		assertFalse(((CheckBox) view(R.id.checkAR)).isChecked());
		assertEquals("R$100,00", texto(R.id.txt_valor));
		clicar(R.id.button_calcular);
		assertTela(ResultadoCalculo.class);
		assertEquals("Data de postagem: 10/12/2026", texto(R.id.lbl_data));
		// 43,50 is the stub's SEDEX total. It is 20, plus 4.50 × 2 kg (the cubic 20×10×15/6000 =
		// 0.5 kg being lower), plus 3 × 2 steps, plus 7.50 for MP and 1% of the declared 100.
		assertEquals("R$ 43,50", texto(linha(R.id.lista, 0), R.id.vl_total));
	}

	@Test
	public void calculoReabertoLevaOsAdicionaisEnviados() throws Exception {
		guardar("Caixa", CAIXA);
		secao(1);
		abrir(0);
		clicar(R.id.button_prox);
		clicar(R.id.button_prox);
		// MP came back ticked, so this click takes it off before the new calculation.
		clicar(R.id.checkMP);
		clicar(R.id.button_calcular);
		assertTela(ResultadoCalculo.class);
		// The shared text reflects what was sent, with no MP mentioned.
		String texto = textoCompartilhado();
		assertTrue(texto, texto.startsWith("Postagem: 10/12/2026\nDe 01310-100 para 20040-020\nCaixa (10x15x20), 2.0Kg, VD (R$100.00)\n"));
		salvar("Caixa sem MP");
		// The newest saved row is the original string with MP turned from s to n and every other
		// field unchanged.
		assertEquals("01310100;20040020;2.0;1;20;10;15;;n;100.00;n;10/12/2026",
				new HistoricoConsultaDao(activity).listar("T").get(0).getStrConsulta());
	}

	@Test
	public void reabrirCalculoInternacional() throws Exception {
		guardarDoisDeCadaTipo();
		// A fifth, international calculation made through the screens is saved as Lisboa and lands
		// at position 0.
		secao(2);
		origemPorEstadoEMunicipio();
		destino("portu", "PORTUGAL", "lis", "LISBOA");
		clicar(R.id.rbNDoc);
		escrever(R.id.txt_peso, "3000");
		clicar(R.id.button_calc);
		salvar("Lisboa");

		secao(1);
		abrir(0);
		assertTela(CalcInternacRemetFragment.class);
		assertEquals("São Paulo", texto(R.id.edEstado));
		assertEquals("Santo André", texto(R.id.edMuni));
		clicar(R.id.button_prox);
		assertTela(CalcInternacDestFragment.class);
		assertEquals("PORTUGAL", texto(R.id.edPais));
		assertEquals("LISBOA", texto(R.id.edMuni));
		clicar(R.id.button_prox);
		assertTela(CalcInternacDimensFragment.class);
		assertEquals("3000", texto(R.id.txt_peso));
		assertTrue(((CompoundButton) view(R.id.rbNDoc)).isChecked());
		clicar(R.id.button_calc);
		assertTela(ResultadoCalculoInternac.class);
		assertEquals("LISBOA - PORTUGAL", texto(R.id.tv_destino_inter));
		// 345,00 is SEDEX MUNDI's 80 + 25 × 6 half-kilos = 230, times a zone factor of 1.5. 17,25
		// is 5% of it, the automatic insurance given only to non-documents.
		assertEquals("R$ 345,00", texto(linha(R.id.lista_inter, 0), R.id.tv_preco_internacional));
		assertEquals("R$ 17,25", texto(linha(R.id.lista_inter, 0), R.id.tv_vl_seguro_internacional));

		secao(1);
		// With Lisboa in front, position 3 now holds Buenos Aires, as the DAO's fourth row
		// confirms.
		abrir(3);
		clicar(R.id.button_prox);
		clicar(R.id.button_prox);
		assertEquals("(INTERNACIONAL)Buenos Aires", new HistoricoConsultaDao(activity).listar("T").get(3).getNomeConsulta());
		// On its package screen, that non-document row reopens with the envelope spinner shown and
		// the box spinner hidden.
		assertEquals(View.VISIBLE, view(R.id.spinEnvelope).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.spinCaixa).getVisibility());
	}

}
