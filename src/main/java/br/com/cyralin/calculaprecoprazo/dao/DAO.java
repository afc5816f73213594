package br.com.cyralin.calculaprecoprazo.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.cyralin.calculaprecoprazo.application.CalculaPrecoPrazoApplication;

/**
 * Base of the DAOs: holds the one connection that the application shares.
 */
public class DAO {

	protected SQLiteDatabase db;

	public DAO(Context context) {
		db = CalculaPrecoPrazoApplication.getDataBase(new SQLiteHelper(context));
	}

}
