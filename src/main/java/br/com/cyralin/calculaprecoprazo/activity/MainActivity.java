/*
 * Runs the app's single screen, which hosts a navigation drawer and swaps fragments in and out of
 * R.id.container. Drawer picks load one of three starting screens after clearing the back stack.
 * The activity is also the callback target for the async tasks it implements. Each callback either
 * shows a Toast when the result is empty or missing, or replaces the container with the next
 * step's fragment on the back stack. mTitle is updated as sections attach and is copied to the
 * action bar whenever the options menu is built with the drawer closed.
 */
package br.com.cyralin.calculaprecoprazo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.Toast;

import br.com.cyralin.calculaprecoprazo.R;
import br.com.cyralin.calculaprecoprazo.application.CalculaPrecoPrazoApplication;
import br.com.cyralin.calculaprecoprazo.asynctasks.BuscaCepAsyncTak;
import br.com.cyralin.calculaprecoprazo.asynctasks.BuscaMunicipiosAsyncTak;
import br.com.cyralin.calculaprecoprazo.asynctasks.CepAsyncTak;
import br.com.cyralin.calculaprecoprazo.asynctasks.MunisPaisAsyncTak;
import br.com.cyralin.calculaprecoprazo.asynctasks.PaisAsyncTak;
import br.com.cyralin.calculaprecoprazo.asynctasks.PrecoPrazoAsyncTak;
import br.com.cyralin.calculaprecoprazo.asynctasks.PrecoPrazoInterAsyncTak;
import br.com.cyralin.calculaprecoprazo.entity.Cep;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ActionBarActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks,
		CepAsyncTak.CepAsyncTaskCallBack,
		PrecoPrazoAsyncTak.PrecoPrazoAsyncTaskCallBack,
		BuscaMunicipiosAsyncTak.BuscaMunicipiosAsyncTaskCallBack,
		BuscaCepAsyncTak.BuscaCepAsyncTaskCallBack,
		PaisAsyncTak.PaisAsyncTaskCallBack,
		MunisPaisAsyncTak.MunisPaisAsyncTaskCallBack,
        PrecoPrazoInterAsyncTak.PrecoPrazoInterAsyncTaskCallBack {

	/**
	 * Found in onCreate from the layout; it must exist before onCreateOptionsMenu, which asks it
	 * whether the drawer is open.
	 */
	private NavigationDrawerFragment navigationDrawerFragment;

	/**
	 * Starts as the activity title and is later replaced by onSectionAttached; it reaches the
	 * screen only through restoreActionBar.
	 */
	private CharSequence mTitle;
	String query;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findFragmentById and findViewById below, or both lookups
		// find nothing.
		setContentView(R.layout.activity_main);

		navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();

		// Set up the drawer.
		navigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));

		Intent intent = getIntent();
		handleIntent(intent);

		// The title is hidden here; restoreActionBar shows it again once the menu is built while
		// the drawer is closed.
		ActionBar actionbar = getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);
		actionbar.setDisplayShowTitleEnabled(false);

		getOverflowMenu();

	}

	// Forces the overflow menu to show even on devices with a hardware menu key
	private void getOverflowMenu() {

		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// Reads a private static field of the platform class by reflection; setting it to
			// false makes the menu key look absent.
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the new intent so that later getIntent calls return it rather than the one that
		// first started the activity.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onNavigationDrawerItemSelected(int position,
			boolean mudouOrientacao) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The drawer position runs from 0 to 2, and each case passes position + 1 as the section
		// number, so 0, 1 and 2 become sections 1, 2 and 3.
		switch (position) {
		case 0:
			// When the callback comes from an orientation change, the current fragment is kept, so
			// nothing is popped or replaced.
			if (!mudouOrientacao) {
				// popBackStack only queues a pop, so the count does not shrink during the loop;
				// one pop is queued for each entry present when the loop starts.
				for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
					fragmentManager.popBackStack();
				}
				fragmentManager
						.beginTransaction()
						.replace(R.id.container,
								CalcOrigemDestinoFragment.newInstance(
										position + 1, null), "INI_FRAG")
						.addToBackStack("CALCULO").commit();
			}
			break;
		case 1:
			// Same reset as case 0, but it opens the history screen and passes this activity to
			// it.
			if (!mudouOrientacao) {
				for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
					fragmentManager.popBackStack();
				}
				fragmentManager
						.beginTransaction()
						.replace(R.id.container,
								HistoricoFragment.newInstance(position + 1,
										this)).addToBackStack("HISTORICO_PESQUISA")
						.commit();
			}
			break;
		case 2:
            if (!mudouOrientacao) {
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                    fragmentManager.popBackStack();
                }
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.container,
                                CalcInternacRemetFragment.newInstance(
                                        position + 1, null, null, this, ""))
                        .addToBackStack("CALCULO").commit();
            }
            break;
		}
	}

	public void onSectionAttached(int number) {
		// Any number other than 1, 2 or 3 leaves mTitle unchanged.
		switch (number) {
		case 1:
			mTitle = getString(R.string.title_section1);
			break;
		case 2:
			mTitle = getString(R.string.title_section2);
			break;
		case 3:
			mTitle = getString(R.string.title_section3);
			break;
		}
	}

	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!navigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			return true;
		}
		// With the drawer open, the menu is not inflated and the action bar title is not restored.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			Intent configuracoesActivity = new Intent(this,
					Configuracoes.class);
			startActivity(configuracoesActivity);
		} else if (id == R.id.action_help) {
			Intent ajudaActivity = new Intent(this, AjudaActivity.class);
			startActivity(ajudaActivity);
		} else {
			return super.onOptionsItemSelected(item);
		}
		// Returns true only for the two items this method handles; every other item goes to the
		// superclass.
		return true;
	}

	public NavigationDrawerFragment getNavigationDrawerFragment() {
		return navigationDrawerFragment;
	}

	@Override
	public void setListaResultadoCep(String txtData, String cepOrigem,
			String cepDestino, String enderOrigem, String enderDest, String dadosFavoritos, boolean soPrazo) {

		// The origin address is checked first, so if both are empty only the origin message is
		// shown. Both strings must be non-null, because equals is called on them.
		if (enderOrigem.equals("")) {
			Toast.makeText(
					this,
					getString(R.string.mensagem_cep_ori_inexistente),
					Toast.LENGTH_SHORT).show();
		} else if (enderDest.equals("")) {
			Toast.makeText(
					this,
					getString(R.string.mensagem_cep_dest_inexistente),
					Toast.LENGTH_SHORT).show();
		} else {
			String dadosActivity = "";
			// Joins the five values with semicolons. For example, data "x", CEPs "01001000" and
			// "20040002", and addresses "A" and "B" give "x;01001000;20040002;A;B".
			dadosActivity += txtData + ";" + cepOrigem + ";" + cepDestino
					+ ";" + enderOrigem + ";" + enderDest;
			// A price request goes to the dimensions screen first. A deadline-only request skips
			// that screen and starts the price and deadline task at once, passing this activity as
			// its first argument.
			if ( !soPrazo ) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager
						.beginTransaction()
						.replace(
								R.id.container,
								CalculoDimensoesFragment.newInstance(1, dadosActivity, dadosFavoritos))
						.addToBackStack("CALCULO").commit();
			} else {
				PrecoPrazoAsyncTak precoAsyncTak = new PrecoPrazoAsyncTak(MainActivity.this, CalculaPrecoPrazoApplication.SERVICOS,
						cepOrigem, cepDestino, dadosActivity, "");
				precoAsyncTak.execute();
			}
		}
	}

	@Override
	public void setListaResultadoPrecoPrazo(String jsonServicos,
			String dadosOriDest, String dadosParaCalculo) {
		// Shows the domestic result screen on the back stack, so Back returns to the previous
		// calculation step.
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager
				.beginTransaction()
				.replace(
						R.id.container,
						ResultadoCalculo.newInstance(1, dadosOriDest,
								dadosParaCalculo, jsonServicos))
				.addToBackStack("CALCULO").commit();

	}

	@Override
	public void setListaResultado(List<Cep> listaCep, String ufCEP) {
		// The list must be non-null. An empty list gives a "no results" message instead of a new
		// screen.
		if (listaCep.size() > 0) {
			List<String> listMunicipios = new ArrayList<String>();
			// Keeps only each entry's getLocal value, in list order, and passes these names with
			// ufCEP to the sender screen.
			for (Cep cep : listaCep) {
				listMunicipios.add(cep.getLocal());
			}

			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager
					.beginTransaction()
					.replace(
							R.id.container,
							CalcInternacRemetFragment.newInstance(1,
									listMunicipios, ufCEP, this, ""))
					.addToBackStack("CALCULO").commit();
		} else {
			Toast.makeText(this, getString(R.string.msg_pesquisa_sem_resultado),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void setListaResultadoBuscaCep(List<Cep> listaCep) {
		if (listaCep.size() > 0) {
			// Only the first match is used; its local name and UF become the origin for the
			// destination screen.
			Cep cep = listaCep.get(0);
			String munCEP = cep.getLocal();
			String ufCEP = cep.getUf();
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager
					.beginTransaction()
					.replace(
							R.id.container,
							CalcInternacDestFragment.newInstance(1, ufCEP,
									munCEP, null, null, null, null, this, null))
					.addToBackStack("CALCULO").commit();
		} else {
			Toast.makeText(this, getString(R.string.msg_cep_nao_encontrado),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void setListaResultadoPaises(String ufOrigem, String muniOrigem,
			String strPaises) {
		// Both null and empty strings mean no countries were found.
		if (strPaises == null || strPaises.equals("")) {
			Toast.makeText(this, getString(R.string.msg_pais_nao_encontrado),
					Toast.LENGTH_SHORT).show();
		} else {
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager
					.beginTransaction()
					.replace(
							R.id.container,
							CalcInternacDestFragment.newInstance(1, ufOrigem,
									muniOrigem, null, null, strPaises, null,
									this, null)).addToBackStack("CALCULO")
					.commit();
		}

	}

	@Override
	public void setListaResultadoMunisPais(String ufOrigem,
			String muniOrigemEscolhido, String resultado, String siglaPais,
			String pais) {
		// A null or empty result means the chosen country had no municipalities to list.
		if (resultado == null || resultado.equals("")) {
			Toast.makeText(this, getString(R.string.msg_mun_pais_nao_encontrado),
					Toast.LENGTH_SHORT).show();
		} else {
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager
					.beginTransaction()
					.replace(
							R.id.container,
							CalcInternacDestFragment.newInstance(1, ufOrigem,
									muniOrigemEscolhido, siglaPais, pais, null,
									resultado, this, null)).addToBackStack("CALCULO")
					.commit();
		}
	}

    @Override
    public void setListaResultadoPrecoPrazoInter(String ufOrigem, String muniOrigemEscolhido, String siglaPaisEscolhido, String paisEscolhido, String codMuniPaisEscolhido, String muniPaisEscolhido, String tipoEnc, String altura, String largura, String comprimento, String peso, String xmlServicos) {
            // Passes every value collected on the previous screens through unchanged to the
            // international result screen.
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager
                    .beginTransaction()
                    .replace(
                            R.id.container,
                            ResultadoCalculoInternac.newInstance(1, ufOrigem, muniOrigemEscolhido, siglaPaisEscolhido, paisEscolhido, codMuniPaisEscolhido, muniPaisEscolhido, tipoEnc, altura, largura, comprimento, peso, xmlServicos)).addToBackStack("CALCULO")
                    .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only delegates to the superclass; no state of this activity is added to the bundle.
        super.onSaveInstanceState(outState);
    }

}
