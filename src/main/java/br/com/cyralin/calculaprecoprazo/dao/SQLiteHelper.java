/*
 * Opens the app's SQLite database under the shared name at schema version 1. When the database
 * file does not exist yet, it builds the history table.
 */
package br.com.cyralin.calculaprecoprazo.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.cyralin.calculaprecoprazo.application.CalculaPrecoPrazoApplication;
import br.com.cyralin.calculaprecoprazo.entity.HistoricoConsulta;

/**
 * Creates the local database and its HISTORICO_CONSULTAS table.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on databases that already exist.
	 */
	private static final int VERSAO_BANCO = 1;

	public SQLiteHelper(Context context) {
		super(context, CalculaPrecoPrazoApplication.NOME_BANCO, null, VERSAO_BANCO);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The id is assigned by SQLite and never reused; date, query name and query string are all
		// stored as TEXT.
		db.execSQL("CREATE TABLE " + HistoricoConsulta.NOME_TABELA + " ("
				+ HistoricoConsulta.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ HistoricoConsulta.DATA + " TEXT, "
				+ HistoricoConsulta.STR_NOME_CONSULTA + " TEXT, "
				+ HistoricoConsulta.STR_CONSULTA + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versaoAntiga, int versaoNova) {
		// Only version 1 exists, so there is nothing to migrate.
	}

}
