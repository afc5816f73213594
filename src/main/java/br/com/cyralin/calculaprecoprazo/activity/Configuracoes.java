/*
 * Settings screen with two confirm-first actions, clearing the saved query history in the database
 * or all keys of the "activity.MainActivity" preferences file, plus a way to open the about
 * screen.
 */
package br.com.cyralin.calculaprecoprazo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import br.com.cyralin.calculaprecoprazo.R;
import br.com.cyralin.calculaprecoprazo.application.CalculaPrecoPrazoApplication;
import br.com.cyralin.calculaprecoprazo.dao.HistoricoConsultaDao;

public class Configuracoes extends ActionBarActivity {

	private SharedPreferences sharedPref;
	private SharedPreferences.Editor editor;
	HistoricoConsultaDao historicoConsultaDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configuracoes);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		// One DAO per activity, used by the confirm handler in apagarHistorico.
		historicoConsultaDao = new HistoricoConsultaDao(this);

	}

	/**
	 * Asks before deleting; "no" closes the dialog without changes.
	 */
	public void apagarHistorico(View view) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.label_confirmacao)
				.setMessage(R.string.label_confirmacao_apagar_historico)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								try {
									// Removes every stored query; any failure is only logged, and
									// the user gets no message either way.
									historicoConsultaDao.excluirTodos();
								} catch (Exception e) {
									Log.e(CalculaPrecoPrazoApplication.TAG, "", e);
								}
							}
						}).setNegativeButton(android.R.string.no, null).show();
	}

	public void apagarHistoricoSharedPref(View view) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.label_confirmacao)
				.setMessage(R.string.action_del_hist)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// Preferences are opened only once the user confirms; clear()
								// removes every key in this file and commit() writes at once
								// before the toast appears.
								sharedPref = getSharedPreferences(
										"activity.MainActivity",
										Context.MODE_PRIVATE);
								editor = sharedPref.edit();
								editor.clear();
								editor.commit();
								Toast
										.makeText(Configuracoes.this,
												getString(R.string.del_hist_ok),
												Toast.LENGTH_SHORT).show();
							}
						}).setNegativeButton(android.R.string.no, null).show();
	}

	/**
	 * Opens the about screen on top of this one.
	 */
	public void abrirActivitySobre(View view) {
		startActivity(new Intent(this, SobreActivity.class));
	}

}
