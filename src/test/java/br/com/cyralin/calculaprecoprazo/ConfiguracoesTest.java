/*
 * Drives the settings screen on the app that Telas starts. It fills the history database and the
 * stored preferences, then opens Configuracoes from the menu. It confirms each delete dialog and
 * checks that both stores are empty, then follows the about and help links. abrir checks that each
 * screen opened by an intent has the expected class and builds it from that same intent, while
 * confirmar answers a button's dialog with its positive button.
 */
package br.com.cyralin.calculaprecoprazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import br.com.cyralin.calculaprecoprazo.activity.AjudaActivity;
import br.com.cyralin.calculaprecoprazo.activity.Configuracoes;
import br.com.cyralin.calculaprecoprazo.activity.SobreActivity;
import br.com.cyralin.calculaprecoprazo.dao.HistoricoConsultaDao;
import br.com.cyralin.calculaprecoprazo.entity.HistoricoConsulta;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ConfiguracoesTest extends Telas {

	/**
	 * Takes the intent the origin activity started, fails unless it targets classe, and builds
	 * classe from that intent through setup, so the new screen sees the same extras.
	 */
	private <T extends Activity> T abrir(Activity origem, Class<T> classe) {
		Intent intent = shadowOf(origem).getNextStartedActivity();
		assertEquals(classe.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(classe, intent).setup().get();
	}

	/**
	 * The looper is drained after the positive answer, so whatever that answer starts has finished
	 * before the next assertion.
	 */
	private void confirmar(Activity tela, int botao) {
		tela.findViewById(botao).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar();
	}

	@Test
	public void configuracoesApagamHistoricoEListasEAbremSobre() throws Exception {
		HistoricoConsultaDao dao = new HistoricoConsultaDao(activity);
		// One national row and one international row, the latter marked by the (INTERNACIONAL)
		// prefix, so the delete is seen to remove both kinds.
		for (String nome : new String[] { "Prazo", "(INTERNACIONAL)Lisboa" }) {
			HistoricoConsulta historico = new HistoricoConsulta();
			historico.setNomeConsulta(nome);
			historico.setStrConsulta("01310100;69005000;10/12/2026");
			dao.salvar(historico);
		}
		// After the international section's first step, the activity.MainActivity preferences hold
		// a paises entry, which the list delete must clear.
		secao(2);
		escrever(R.id.txt_cep_ori, "20040020");
		clicar(R.id.button_prox);
		SharedPreferences listas = activity.getSharedPreferences("activity.MainActivity", 0);
		assertTrue(listas.contains("paises"));

		shadowOf(activity).clickMenuItem(R.id.action_settings);
		Configuracoes configuracoes = abrir(activity, Configuracoes.class);
		configuracoes.findViewById(R.id.bt_apagar_historico).performClick();
		assertEquals("Apagar todo o histórico de cálculos?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Opening the dialog alone deletes nothing: both rows are still listed.
		assertEquals(2, dao.listar("T").size());
		// confirmar clicks the button again, which opens a new dialog, and answers yes on that
		// one.
		confirmar(configuracoes, R.id.bt_apagar_historico);
		assertEquals(0, dao.listar("T").size());

		confirmar(configuracoes, R.id.bt_apagar_listas);
		assertTrue(listas.getAll().isEmpty());
		assertEquals("Listas apagadas", toast());

		configuracoes.findViewById(R.id.bt_sobre).performClick();
		assertEquals("Sobre", abrir(configuracoes, SobreActivity.class).getTitle());
	}

	@Test
	public void menuAjudaAbreAjuda() {
		shadowOf(activity).clickMenuItem(R.id.action_help);
		assertEquals("Ajuda", abrir(activity, AjudaActivity.class).getTitle());
	}

}
