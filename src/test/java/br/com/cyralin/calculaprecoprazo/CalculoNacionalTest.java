/*
 * Drives the national quote flow: the origin and destination CEP screen, the package dimensions,
 * the optional services and the result list. Further tests cover deadline-only queries, CEP
 * validation, a stopped web service, the package size rules, and the text shared and saved to
 * history.
 */
package br.com.cyralin.calculaprecoprazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;

import br.com.cyralin.calculaprecoprazo.activity.CalcOrigemDestinoFragment;
import br.com.cyralin.calculaprecoprazo.activity.CalculoDimensoesFragment;
import br.com.cyralin.calculaprecoprazo.activity.CalculoOpcionaisFragment;
import br.com.cyralin.calculaprecoprazo.activity.ResultadoCalculo;
import br.com.cyralin.calculaprecoprazo.dao.HistoricoConsultaDao;
import br.com.cyralin.calculaprecoprazo.entity.HistoricoConsulta;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorWs;

public class CalculoNacionalTest extends Telas {


	/**
	 * Fills both CEPs, ticks deadline-only when asked and presses Next; a deadline-only query goes
	 * straight to the result screen.
	 */
	private void origemDestino(String origem, String destino, boolean soPrazo) {
		escrever(R.id.txt_cep_ori, origem);
		escrever(R.id.txt_cep_dest, destino);
		if (soPrazo) {
			clicar(R.id.checkSoPrazo);
		}
		clicar(R.id.button_prox);
	}

	/** Row of a priced service: name, deadline, price, MP, AR, VD and total. */
	private String servico(int posicao) {
		View l = linha(R.id.lista, posicao);
		// A row with view_sem_dados visible shows the service name and its message.
		if (l.findViewById(R.id.view_sem_dados).getVisibility() == View.VISIBLE) {
			return texto(l, R.id.nome_servico) + ": " + texto(l, R.id.tv_mensagem);
		}
		// Fields in order: deadline, price, MP, AR, VD and total.
		return texto(l, R.id.nome_servico) + ": " + texto(l, R.id.prazo) + "; " + texto(l, R.id.preco) + " " + texto(l, R.id.vl_mp) + " "
				+ texto(l, R.id.vl_ar) + " " + texto(l, R.id.vl_vd) + " = " + texto(l, R.id.vl_total);
	}

	@Test
	public void precoEPrazoDeUmaCaixaComMaoPropriaEValorDeclarado() {
		clicar(R.id.txt_data);
		// Recreating while the date picker is open checks that the dialog still fills in the date
		// field afterward.
		recriar();
		DatePickerDialog calendario = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 11 is shown as 12 in the field.
		calendario.updateDate(2026, 11, 24);
		calendario.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar();
		assertEquals("24/12/2026", texto(R.id.txt_data));
		origemDestino("01310100", "20040020", false);
		assertTela(CalculoDimensoesFragment.class);
		clicar(R.id.imgCaixa);
		escrever(R.id.txt_comprimento, "20");
		escrever(R.id.txt_altura, "10");
		escrever(R.id.txt_largura, "15");
		((SeekBar) view(R.id.seekBarPeso)).setProgress(2);
		clicar(R.id.button_prox);
		assertTela(CalculoOpcionaisFragment.class);
		clicar(R.id.checkMP);
		clicar(R.id.checkDeclValor);
		escrever(R.id.txt_valor, "10000");
		// The money mask reads the typed 10000 as cents.
		assertEquals("R$100,00", texto(R.id.txt_valor));
		clicar(R.id.button_calcular);

		assertTela(ResultadoCalculo.class);
		assertEquals("Data de postagem: 24/12/2026", texto(R.id.lbl_data));
		assertEquals("Origem: 01310-100", texto(R.id.lbl_origem));
		assertEquals("Avenida Rio Branco, Centro - Rio de Janeiro/RJ", texto(R.id.tv_destino));
		// 35,00 + 7,50 + 0,00 + 1,00 = 43,50.
		assertEquals("SEDEX: Dia da postagem + 3 dias úteis; R$ 35,00 R$ 7,50 R$ 0,00 R$ 1,00 = R$ 43,50", servico(0));
		// Row 3 shows only the message, since the service does not cover this route.
		assertEquals("SEDEX Hoje: Serviço indisponível para o trecho informado.", servico(3));
		assertEquals("PAC: Dia da postagem + 7 dias úteis; R$ 24,00 R$ 7,50 R$ 0,00 R$ 1,00 = R$ 32,50", servico(5));
	}

	@Test
	public void salvarECompartilharResultado() throws Exception {
		precoEPrazoDeUmaCaixaComMaoPropriaEValorDeclarado();
		String texto = textoCompartilhado();
		// In the package line, the declared value is written with a dot: R$100.00.
		assertTrue(texto, texto.startsWith("Postagem: 24/12/2026\nDe 01310-100 para 20040-020\nCaixa (10x15x20), 2.0Kg, MP, VD (R$100.00)\n"
				+ "SEDEX \nPrazo de entrega: 3 úteis\nPreço: R$ 35,00\nValor para mão própria: R$ 7,50\nValor para valor declarado: R$ 1,00\nTotal: R$ 43,50\n"));
		// Services with no result are left out of the shared text.
		assertFalse(texto, texto.contains("SEDEX HOJE"));

		salvar("");
		assertEquals("Informe um nome para o cálculo", toast());
		// The refused empty name leaves the dialog open, so it is cancelled before saving again.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancelar).performClick();
		salvar("Caixa para o Rio");
		assertEquals("Cálculo salvo", toast());
		HistoricoConsulta salvo = new HistoricoConsultaDao(activity).listar("T").get(0);
		assertEquals("Caixa para o Rio", salvo.getNomeConsulta());
		// listar("T") holds full quotes; with MP and VD checked and AR not, the string holds s,
		// the declared 100.00 and n.
		assertEquals("01310100;20040020;2.0;1;20;10;15;;s;100.00;n;24/12/2026", salvo.getStrConsulta());

		secao(0);
		// Takes the default date the field shows when the section is opened again.
		String hoje = texto(R.id.txt_data);
		origemDestino("01310100", "69005000", true);
		// Deadline-only text has an empty package line and no prices.
		assertEquals("Postagem: " + hoje + "\nDe 01310-100 para 69005-000\n\nSEDEX \nPrazo de entrega: 7 úteis\n"
				+ "SEDEX A COBRAR \nPrazo de entrega: 7 úteis\nPAC \nPrazo de entrega: 15 úteis\n", textoCompartilhado());
		salvar("Prazo para Manaus");
		// listar("N") holds deadline-only queries, which are saved as just the two CEPs and the
		// date.
		assertEquals("01310100;69005000;" + hoje, new HistoricoConsultaDao(activity).listar("N").get(0).getStrConsulta());
	}

	@Test
	public void precoEPrazoDeUmEnvelopeAte300gComAR() {
		origemDestino("01310100", "90010000", false);
		clicar(R.id.imgCarta);
		escrever(R.id.txt_comprimento, "20");
		escrever(R.id.txt_largura, "15");
		clicar(R.id.checkAte300);
		clicar(R.id.button_prox);
		clicar(R.id.checkDeclValor);
		escrever(R.id.txt_valor, "5000");
		// Unticking VD after typing a value leaves VD at R$ 0,00 in the row below.
		clicar(R.id.checkDeclValor);
		clicar(R.id.checkAR);
		clicar(R.id.button_calcular);

		assertTela(ResultadoCalculo.class);
		// 51,50 + 5,90 = 57,40.
		assertEquals("SEDEX: Dia da postagem + 10 dias úteis; R$ 51,50 R$ 0,00 R$ 5,90 R$ 0,00 = R$ 57,40", servico(0));
		assertEquals("SEDEX 10: Serviço indisponível para o trecho informado.", servico(1));
		assertEquals("PAC: Dia da postagem + 21 dias úteis; R$ 35,50 R$ 0,00 R$ 5,90 R$ 0,00 = R$ 41,40", servico(5));
	}

	@Test
	public void pesoMostradoNaTelaVaiParaOCalculo() throws Exception {
		origemDestino("01310100", "20040020", false);
		clicar(R.id.imgCaixa);
		escrever(R.id.txt_comprimento, "20");
		escrever(R.id.txt_altura, "10");
		escrever(R.id.txt_largura, "15");
		// A drag that ends on 3 kg.
		SeekBar barra = (SeekBar) view(R.id.seekBarPeso);
		barra.setProgress(3);
		// setProgress does not fire the stop-tracking callback, so it is called by hand to end the
		// drag on 3 kg.
		shadowOf(barra).getOnSeekBarChangeListener().onStopTrackingTouch(barra);
		clicar(R.id.checkAte300);
		// Ticking and unticking the up-to-300 g box must leave the weight at 3.0Kg.
		clicar(R.id.checkAte300);
		clicar(R.id.button_prox);
		clicar(R.id.button_calcular);
		assertTrue(textoCompartilhado(), textoCompartilhado().contains("Caixa (10x15x20), 3.0Kg\n"));

		voltar();
		// Two backs return from the result screen to the dimensions screen.
		voltar();
		// Focus first, as a user would before typing; the typed 5 must reach the quote as 5.0Kg.
		view(R.id.edDisplay).requestFocus();
		escrever(R.id.edDisplay, "5");
		clicar(R.id.button_prox);
		clicar(R.id.button_calcular);
		assertTrue(textoCompartilhado(), textoCompartilhado().contains("Caixa (10x15x20), 5.0Kg"));
	}

	@Test
	public void somentePrazo() {
		origemDestino("01310100", "01001000", true);
		assertTela(ResultadoCalculo.class);
		View sedexHoje = linha(R.id.lista, 3);
		// In deadline-only mode, the SEDEX Hoje row shows the deadline view instead of the price
		// view.
		assertEquals(View.VISIBLE, sedexHoje.findViewById(R.id.view_com_dados_so_prazo).getVisibility());
		assertEquals(View.GONE, sedexHoje.findViewById(R.id.view_com_dados).getVisibility());
		// A deadline of 0 takes the singular "dia útil".
		assertEquals("Dia da postagem + 0 dia útil", texto(sedexHoje, R.id.so_prazo));
		assertEquals("Dia da postagem + 3 dias úteis", texto(linha(R.id.lista, 5), R.id.so_prazo));

		secao(0);
		origemDestino("01310100", "69005000", true);
		assertEquals("Dia da postagem + 7 dias úteis", texto(linha(R.id.lista, 0), R.id.so_prazo));
		// On the Manaus route, row 1 has no deadline and shows the message.
		assertEquals("Serviço indisponível para o trecho informado.", texto(linha(R.id.lista, 1), R.id.tv_mensagem));
		assertEquals("Dia da postagem + 15 dias úteis", texto(linha(R.id.lista, 5), R.id.so_prazo));
	}

	@Test
	public void cepsInvalidosOuSemEnderecoFicamNaTela() {
		// Seven digits for the origin; the next call puts a letter in the destination.
		origemDestino("0131010", "20040020", false);
		assertEquals("CEP de origem inválido", toast());
		origemDestino("01310100", "2004002a", false);
		assertEquals("CEP de destino inválido", toast());
		// Well-formed CEPs for which the server finds no address are refused one side at a time.
		origemDestino("01310999", "20040020", false);
		assertEquals("CEP de origem não encontrado", toast());
		origemDestino("01310100", "20040999", false);
		assertEquals("CEP de destino não encontrado", toast());
		assertTela(CalcOrigemDestinoFragment.class);
	}

	@Test
	public void servicoForaDoArMostraErroDaTarefa() throws Exception {
		// Stops the test server; finally restarts it for the later tests, even if this step
		// throws.
		ServidorWs.parar();
		try {
			origemDestino("01310100", "20040020", false);
		} finally {
			ServidorWs.iniciar();
		}
		// A failed connection shows a general CEP validation error and keeps the first screen.
		assertEquals("Erro ao validar os CEPs", toast());
		assertTela(CalcOrigemDestinoFragment.class);
	}

	@Test
	public void regrasDeTamanhoDaEmbalagemMostramCadaFalha() {
		origemDestino("01310100", "20040020", false);
		// Next with no package type chosen is refused.
		clicar(R.id.button_prox);
		assertEquals("Escolha um tipo de embalagem", toast());

		clicar(R.id.imgCaixa);
		escrever(R.id.txt_comprimento, "106");
		escrever(R.id.txt_altura, "1");
		escrever(R.id.txt_largura, "11");
		clicar(R.id.button_prox);
		// 3 counts the earlier toast plus two for this box; the last one shown is the height rule.
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("A altura não pode ser menor que 2 cm", toast());

		clicar(R.id.imgCilindro);
		escrever(R.id.txt_comprimento, "18");
		escrever(R.id.txt_diametro, "5");
		clicar(R.id.button_prox);
		// The cylinder's measures fall below the minimum sum.
		assertEquals("A soma das medidas não pode ser menor que 28 cm", toast());

		clicar(R.id.imgCarta);
		escrever(R.id.txt_comprimento, "60");
		escrever(R.id.txt_largura, "61");
		clicar(R.id.button_prox);
		// Six counts one more for the cylinder and two for this envelope, the last being 60 + 61 =
		// 121, above 120.
		assertEquals(6, ShadowToast.shownToastCount());
		assertEquals("A soma das medidas não pode ser maior que 120 cm", toast());
		// Every failure keeps the user on the dimensions screen.
		assertTela(CalculoDimensoesFragment.class);
	}

}
