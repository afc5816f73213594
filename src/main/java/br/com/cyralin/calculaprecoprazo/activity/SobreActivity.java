/*
 * About screen: shows the activity_sobre layout and turns on the action bar title, with no other
 * logic.
 */
package br.com.cyralin.calculaprecoprazo.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import br.com.cyralin.calculaprecoprazo.R;

public class SobreActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sobre);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
	}

}
