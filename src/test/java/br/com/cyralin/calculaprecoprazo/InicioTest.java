/*
 * Launches MainActivity from its launcher intent and checks three things. The first is the start
 * state: the national form, today's date in dd/MM/yyyy and the matching action bar title. The
 * second is that each navigation drawer section swaps the container's fragment and the title
 * together. The third is that a typed CEP survives the activity being recreated.
 */
package br.com.cyralin.calculaprecoprazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import br.com.cyralin.calculaprecoprazo.activity.CalcInternacRemetFragment;
import br.com.cyralin.calculaprecoprazo.activity.CalcOrigemDestinoFragment;
import br.com.cyralin.calculaprecoprazo.activity.HistoricoFragment;
import br.com.cyralin.calculaprecoprazo.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

	@Test
	public void lancadorMostraFormularioNacionalESecoesDoMenu() {
		Intent lancador = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("br.com.cyralin.calculaprecoprazo");
		ActivityController<MainActivity> controle = Robolectric.buildActivity(MainActivity.class, lancador).setup();
		MainActivity activity = controle.get();
		shadowOf(Looper.getMainLooper()).idle();

		// The fragment in the container is the section on screen.
		Fragment atual = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		assertTrue(atual instanceof CalcOrigemDestinoFragment);
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()),
				((TextView) activity.findViewById(R.id.txt_data)).getText().toString());
		assertEquals("Cálculo nacional", activity.getSupportActionBar().getTitle());

		ListView secoes = (ListView) activity.getNavigationDrawerFragment().getView();
		Class<?>[] telas = { CalcOrigemDestinoFragment.class, HistoricoFragment.class, CalcInternacRemetFragment.class };
		String[] titulos = { "Cálculo nacional", "Histórico", "Cálculo internacional" };
		// Going from 2 down to 0 makes every click a change of section and ends on the national
		// form, whose txt_cep_ori is used below.
		for (int i = 2; i >= 0; i--) {
			secoes.performItemClick(null, i, i);
			shadowOf(Looper.getMainLooper()).idle();
			// The title is read only after the options menu is rebuilt and the looper drained
			// again.
			activity.supportInvalidateOptionsMenu();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(telas[i], activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
			assertEquals(titulos[i], activity.getSupportActionBar().getTitle());
		}

		((TextView) activity.findViewById(R.id.txt_cep_ori)).setText("01310100");
		// recreate destroys and rebuilds the activity from its saved state, as on a rotation; the
		// CEP must come back from that state.
		activity = controle.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("01310100", ((TextView) activity.findViewById(R.id.txt_cep_ori)).getText().toString());
	}

}
