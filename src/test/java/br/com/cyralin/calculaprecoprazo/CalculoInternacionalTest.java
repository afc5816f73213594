/*
 * Drives the international quote flow through the screens of section 2. It picks the origin by CEP
 * or by state and municipality, the destination by country and city search, then fills in the
 * package and checks the result rows. The tests check validation toasts, the country and city
 * lists cached in preferences, the text that is shared, the strings saved to history, and how the
 * state holds up through recreation and back navigation. The last test parses a single-service XML
 * answer directly.
 */
package br.com.cyralin.calculaprecoprazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Spinner;

import br.com.cyralin.calculaprecoprazo.activity.CalcInternacDestFragment;
import br.com.cyralin.calculaprecoprazo.activity.CalcInternacRemetFragment;
import br.com.cyralin.calculaprecoprazo.activity.ResultadoCalculoInternac;
import br.com.cyralin.calculaprecoprazo.dao.HistoricoConsultaDao;
import br.com.cyralin.calculaprecoprazo.entity.HistoricoConsulta;
import br.com.cyralin.calculaprecoprazo.entity.ServicoInternacional;

import java.util.List;

import org.junit.Test;

public class CalculoInternacionalTest extends Telas {

	/** Row of a service: name, deadline, price, insurance and maximum weight, or its message. */
	private String servico(int posicao) {
		// A row whose layout_sem_dados is visible carries a message in place of values, as EXPORTA
		// FACIL does above 20 kg.
		View l = linha(R.id.lista_inter, posicao);
		if (l.findViewById(R.id.layout_sem_dados).getVisibility() == View.VISIBLE) {
			return texto(l, R.id.servico_interacional) + ": " + texto(l, R.id.tv_texto_internacional);
		}
		// Joins the values as in "SEDEX MUNDI: 6 dia(s) útil(eis); R$ 307,50 seguro R$ 0,00 máx.
		// 30,00 Kg".
		return texto(l, R.id.servico_interacional) + ": " + texto(l, R.id.tv_prazo_internacional) + "; " + texto(l, R.id.tv_preco_internacional)
				+ " seguro " + texto(l, R.id.tv_vl_seguro_internacional) + " máx." + texto(l, R.id.tv_vl_peso_max_internacional);
	}

	/** From the origin CEP in Rio de Janeiro to Buenos Aires; ends on the package screen. */
	private void doRioParaBuenosAires() {
		secao(2);
		// The result screen later shows this CEP as "Rio de Janeiro - RJ".
		escrever(R.id.txt_cep_ori, "20040020");
		clicar(R.id.button_prox);
		destino("argen", "ARGENTINA", "aires", "BUENOS AIRES");
	}

	@Test
	public void documentoEmCaixaDeSantoAndreParaBerlim() throws Exception {
		secao(2);
		assertTela(CalcInternacRemetFragment.class);
		clicar(R.id.button_prox);
		// With no origin given yet, Next is refused.
		assertEquals("CEP de origem inválido", toast());
		// A blank search term is rejected before any search.
		buscar(R.id.edMuni, " ", R.id.btn_busca_muni);
		assertEquals("Digite parte do nome do município", toast());
		origemPorEstadoEMunicipio();
		// Once the origin is chosen, the country list is cached in the MainActivity preferences
		// under "paises".
		SharedPreferences preferencias = activity.getSharedPreferences("activity.MainActivity", 0);
		assertTrue(preferencias.getString("paises", "").contains("GERMANY"));
		clicar(R.id.button_prox);
		assertEquals("Escolha o país e a cidade de destino", toast());
		buscar(R.id.edPais, "r", R.id.btn_busca_pais);
		// The search "r" returns these three countries in this order.
		assertEquals("[ARGENTINA, ESTADOS UNIDOS DA AMERICA, PORTUGAL]", itensDaLista());
		destino("alem", "ALEMANHA", "r", "BERLIN");
		// Choosing ALEMANHA caches its cities under a key that ends with the country code DE.
		assertTrue(preferencias.getString("munisDE", "").contains("München"));

		clicar(R.id.button_calc);
		// Calculating without a weight is refused.
		assertEquals("Informe o peso", toast());
		escrever(R.id.txt_peso, "2500");
		clicar(R.id.button_calc);
		assertTela(ResultadoCalculoInternac.class);
		assertEquals("Santo André - SP", texto(R.id.tv_origem_inter));
		assertEquals("BERLIN - ALEMANHA", texto(R.id.tv_destino_inter));
		// The weight is entered and shown in grams.
		assertEquals("2500 g", texto(R.id.tv_peso_inter));
		assertEquals("SEDEX MUNDI: 6 dia(s) útil(eis); R$ 307,50 seguro R$ 0,00 máx. 30,00 Kg", servico(0));
		assertEquals("EMS: 8 dia(s) útil(eis); R$ 225,00 seguro R$ 0,00 máx. 30,00 Kg", servico(1));
		assertEquals("EXPORTA FACIL: 14 dia(s) útil(eis); R$ 135,00 seguro R$ 0,00 máx. 20,00 Kg", servico(2));
	}

	@Test
	public void naoDocumentoEmEnvelopeDoCepDeOrigemParaBuenosAires() {
		doRioParaBuenosAires();
		clicar(R.id.rbNDoc);
		clicar(R.id.rbEnvelope);
		((Spinner) view(R.id.spinEnvelope)).setSelection(2);
		// Lets the spinner's selection callback run before the weight is typed.
		esperar();
		escrever(R.id.txt_peso, "25000");
		clicar(R.id.button_calc);
		// A custom-size envelope needs its measures before it can be calculated.
		assertEquals("Informe as medidas da embalagem", toast());
		escrever(R.id.txt_comprimento, "30");
		escrever(R.id.txt_altura, "20");
		clicar(R.id.button_calc);

		assertEquals("Rio de Janeiro - RJ", texto(R.id.tv_origem_inter));
		assertEquals("SEDEX MUNDI: 4 dia(s) útil(eis); R$ 1330,00 seguro R$ 66,50 máx. 30,00 Kg", servico(0));
		assertEquals("EMS: 6 dia(s) útil(eis); R$ 960,00 seguro R$ 0,00 máx. 30,00 Kg", servico(1));
		// 25000 g is above the 20 kg maximum of this service, so its row shows the message.
		assertEquals("EXPORTA FACIL: Peso acima do máximo de 20,00 kg para o serviço.", servico(2));
	}

	@Test
	public void salvarECompartilharResultadoInternacional() throws Exception {
		documentoEmCaixaDeSantoAndreParaBerlim();
		// Checked character for character, spacing included, as the screen builds it.
		assertEquals("De Santo André/SP para BERLIN-ALEMANHA\nPeso: 2500 g\nSEDEX MUNDI\nPrazo de entrega: 6útil(eis)\nPreço: R$ 307,50\n"
				+ "Peso máximo:  30,00 Kg\nEMS\nPrazo de entrega: 8útil(eis)\nPreço: R$ 225,00\nPeso máximo:  30,00 Kg\n"
				+ "EXPORTA FACIL\nPrazo de entrega: 14útil(eis)\nPreço: R$ 135,00\nPeso máximo:  20,00 Kg\n", textoCompartilhado());

		// An empty name is refused with a toast.
		salvar("");
		assertEquals("Informe um nome para o cálculo", toast());
		salvar("Berlim");
		assertEquals("Cálculo salvo", toast());
		// listar("I") returns the international queries; the saved name carries the
		// "(INTERNACIONAL)" prefix.
		HistoricoConsulta salvo = new HistoricoConsultaDao(activity).listar("I").get(0);
		assertEquals("(INTERNACIONAL)Berlim", salvo.getNomeConsulta());
		// Fields separated by semicolons: origin state and city, country code and name, city code
		// and name, four numbers, then the weight 2500.
		assertEquals("SP;Santo André;DE;ALEMANHA;DE0001;BERLIN;4;9;18;27;2500", salvo.getStrConsulta());

		// After recreation, saving again must still use the same query.
		recriar();
		salvar("Berlim outra vez");
		// Both saves must hold the same string, so whichever one get(0) returns, the comparison
		// holds.
		assertEquals(salvo.getStrConsulta(), new HistoricoConsultaDao(activity).listar("I").get(0).getStrConsulta());
	}

	@Test
	public void paisEscolhidoLevaSuaSiglaESoSuasCidades() {
		secao(2);
		escrever(R.id.txt_cep_ori, "20040020");
		clicar(R.id.button_prox);
		buscar(R.id.edPais, "argen", R.id.btn_busca_pais);
		// Argentina is chosen first; then Japan and Tokyo are chosen in turn, and the country is
		// switched back to Argentina.
		escolher("ARGENTINA");
		buscar(R.id.edPais, "jap", R.id.btn_busca_pais);
		escolher("JAPAO");
		buscar(R.id.edMuni, "tok", R.id.btn_busca_muni);
		escolher("TOKYO");
		buscar(R.id.edPais, "argen", R.id.btn_busca_pais);
		escolher("ARGENTINA");
		// Tokyo is not an Argentine city, so once the country changes back there is no destination
		// city and Next is refused.
		clicar(R.id.button_prox);
		assertEquals("Escolha o país e a cidade de destino", toast());
		assertTela(CalcInternacDestFragment.class);
	}

	@Test
	public void estadoTrocadoFicaAoVoltar() {
		secao(2);
		origemPorEstadoEMunicipio();
		// Two backs return from the destination screen to the origin screen.
		voltar();
		voltar();
		assertTela(CalcInternacRemetFragment.class);
		buscar(R.id.edEstado, "rio de", R.id.btn_busca_estado);
		escolher("Rio de Janeiro");
		clicar(R.id.button_prox);
		// The back from the destination screen must keep the state just chosen.
		voltar();
		buscar(R.id.edMuni, "NITER", R.id.btn_busca_muni);
		// The municipality search now looks only in Rio de Janeiro.
		assertEquals("[Niterói]", itensDaLista());
	}

	@Test
	public void caixaPadraoDepoisDeEnvelopeSobMedida() throws Exception {
		doRioParaBuenosAires();
		clicar(R.id.rbEnvelope);
		((Spinner) view(R.id.spinEnvelope)).setSelection(2);
		esperar();
		escrever(R.id.txt_comprimento, "30");
		escrever(R.id.txt_altura, "20");
		// The envelope measures 30 and 20 are typed before switching to a box.
		clicar(R.id.rbCaixa);
		escrever(R.id.txt_peso, "500");
		clicar(R.id.button_calc);
		salvar("Caixa");
		// The middle fields 4;9;18;27 equal those of the Berlin box save, so the envelope measures
		// were not carried into the box query.
		assertEquals("RJ;Rio de Janeiro;AR;ARGENTINA;AR0001;BUENOS AIRES;4;9;18;27;500",
				new HistoricoConsultaDao(activity).listar("I").get(0).getStrConsulta());
	}

	@Test
	public void telaDaEmbalagemRecriadaGuardaOrigemEDestino() {
		doRioParaBuenosAires();
		// Recreated on the package screen, the screen must keep the origin and destination chosen
		// before.
		recriar();
		escrever(R.id.txt_peso, "500");
		clicar(R.id.button_calc);
		assertEquals("Rio de Janeiro - RJ", texto(R.id.tv_origem_inter));
		assertEquals("BUENOS AIRES - ARGENTINA", texto(R.id.tv_destino_inter));
	}

	@Test
	public void umSoServicoNaRespostaViraUmaLinha() {
		List<ServicoInternacional> servicos = ServicoInternacional.toServicosInternacional("<PrecoPrazo><Servico><Modalidade>EMS</Modalidade>"
				+ "<Preco>60,00</Preco><Prazo>5</Prazo><SeguroAutomatico>0,00</SeguroAutomatico><PesoMaximo>Peso máximo 30,00</PesoMaximo>"
				+ "<MensagemErroServico></MensagemErroServico></Servico></PrecoPrazo>");
		// A response with a single Servico element must still become one entry.
		assertEquals(1, servicos.size());
		assertEquals("EMS", servicos.get(0).getNome());
	}

}
