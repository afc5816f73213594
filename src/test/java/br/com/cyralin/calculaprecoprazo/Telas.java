package br.com.cyralin.calculaprecoprazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.ShareActionProvider;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.cyralin.calculaprecoprazo.activity.CalcInternacDestFragment;
import br.com.cyralin.calculaprecoprazo.activity.CalcInternacDimensFragment;
import br.com.cyralin.calculaprecoprazo.activity.MainActivity;
import br.com.cyralin.calculaprecoprazo.application.CalculaPrecoPrazoApplication;
import br.com.cyralin.calculaprecoprazo.dao.SQLiteHelper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import servidor.ServidorWs;

/**
 * Base of the screen tests: the app started from its launcher intent against the stand-in of
 * stubs/, with each AsyncTask's background work run at once on the calling thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Telas {

	protected MainActivity activity;
	private ActivityController<MainActivity> controle;

	@Before
	public void iniciarApp() throws Exception {
		ServidorWs.iniciar();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable tarefa) {
				tarefa.run();
			}
		});
		Intent lancador = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("br.com.cyralin.calculaprecoprazo");
		controle = Robolectric.buildActivity(MainActivity.class, lancador).setup();
		activity = controle.get();
		esperar();
	}

	/**
	 * The activity destroyed and built again from its saved state, as on a rotation.
	 */
	protected void recriar() {
		activity = controle.recreate().get();
		esperar();
	}

	protected void voltar() {
		activity.onBackPressed();
		esperar();
	}

	/**
	 * The app keeps one database connection for its life; each test starts on its own database.
	 */
	@After
	public void fecharBanco() {
		CalculaPrecoPrazoApplication.getDataBase(new SQLiteHelper(activity)).close();
	}

	protected void esperar() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Fragment tela() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	protected void assertTela(Class<?> classe) {
		assertTrue("tela " + tela().getClass().getSimpleName(), classe.isInstance(tela()));
	}

	protected View view(int id) {
		return tela().getView().findViewById(id);
	}

	protected String texto(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected void escrever(int id, String texto) {
		((TextView) view(id)).setText(texto);
	}

	protected void clicar(int id) {
		view(id).performClick();
		esperar();
	}

	protected void secao(int posicao) {
		((ListView) activity.getNavigationDrawerFragment().getView()).performItemClick(null, posicao, posicao);
		esperar();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Picks the item with this text in the list dialog shown last.
	 */
	protected void escolher(String item) {
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		Adapter itens = shadowOf(dialogo).getAdapter();
		for (int i = 0; i < itens.getCount(); i++) {
			if (itens.getItem(i).toString().equals(item)) {
				shadowOf(dialogo).clickOnItem(i);
				esperar();
				return;
			}
		}
		throw new AssertionError(item + " fora da lista");
	}

	/**
	 * The row the screen's list adapter builds for this position.
	 */
	protected View linha(int idLista, int posicao) {
		ListView lista = (ListView) view(idLista);
		return lista.getAdapter().getView(posicao, null, lista);
	}

	protected void buscar(int campo, String texto, int botao) {
		escrever(campo, texto);
		clicar(botao);
	}

	/**
	 * The items of the list dialog shown last.
	 */
	protected String itensDaLista() {
		return Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
	}

	/**
	 * On the international origin screen, São Paulo / Santo André picked from the searches; ends on
	 * the destination screen.
	 */
	protected void origemPorEstadoEMunicipio() {
		buscar(R.id.edEstado, "sao", R.id.btn_busca_estado);
		assertEquals("[São Paulo]", itensDaLista());
		buscar(R.id.edEstado, "pa", R.id.btn_busca_estado);
		escolher("São Paulo");
		buscar(R.id.edMuni, "SANTO", R.id.btn_busca_muni);
		assertEquals("[Santos, Santo André]", itensDaLista());
		escolher("Santo André");
		assertEquals("São Paulo", texto(R.id.edEstado));
		clicar(R.id.button_prox);
		assertTela(CalcInternacDestFragment.class);
	}

	/**
	 * Picks the country and city from their searches and goes on to the package screen.
	 */
	protected void destino(String busca, String pais, String buscaCidade, String cidade) {
		buscar(R.id.edPais, busca, R.id.btn_busca_pais);
		escolher(pais);
		buscar(R.id.edMuni, buscaCidade, R.id.btn_busca_muni);
		escolher(cidade);
		clicar(R.id.button_prox);
		assertTela(CalcInternacDimensFragment.class);
	}

	/**
	 * Saves the result on screen under this name through the save action's dialog.
	 */
	protected void salvar(String nome) {
		shadowOf(activity).clickMenuItem(R.id.action_salvar);
		esperar();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		((EditText) dialogo.findViewById(R.id.ed_nome_calculo)).setText(nome);
		dialogo.findViewById(R.id.bt_ok).performClick();
		esperar();
	}

	/**
	 * The text of the intent that the share action's provider holds.
	 */
	protected String textoCompartilhado() throws Exception {
		Method get = Class.forName("android.support.v7.widget.ActivityChooserModel").getMethod("get", Context.class, String.class);
		get.setAccessible(true);
		Object modelo = get.invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
		Method getIntent = modelo.getClass().getMethod("getIntent");
		getIntent.setAccessible(true);
		Intent intent = (Intent) getIntent.invoke(modelo);
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		return intent.getStringExtra(Intent.EXTRA_TEXT);
	}

	protected static String texto(View raiz, int id) {
		return ((TextView) raiz.findViewById(id)).getText().toString();
	}

}
