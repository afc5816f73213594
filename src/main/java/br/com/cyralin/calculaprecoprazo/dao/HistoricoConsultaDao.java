/*
 * Persists consultation-history records in the HISTORICO_CONSULTAS table through the db handle
 * inherited from DAO. salvar routes by id: a null id means insert, which writes date, name and
 * query text and stores the generated row id back on the entity. Any other id means update, which
 * rewrites date and query text for that row. listar reads rows newest-first, optionally filtered
 * by whether the name starts with "(INTERNACIONAL)". jaExiste looks for a row with the same name,
 * and the excluir methods delete one, several or all rows.
 */
package br.com.cyralin.calculaprecoprazo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.cyralin.calculaprecoprazo.entity.HistoricoConsulta;

import java.util.ArrayList;
import java.util.List;

public class HistoricoConsultaDao extends DAO {
	
	/**
	 * The order matters because listar reads the cursor by index: 0 id, 1 date, 2 name, 3 query
	 * text.
	 */
	private static final String[] COLUNAS = {HistoricoConsulta.ID, 
		                                     HistoricoConsulta.DATA,     
                                             HistoricoConsulta.STR_NOME_CONSULTA,
                                             HistoricoConsulta.STR_CONSULTA};
	
	public HistoricoConsultaDao(Context context){
		super(context);
	}
	
	public HistoricoConsulta salvar(HistoricoConsulta historicoConsulta) throws Exception {
		if(historicoConsulta.getId() == null){
			return insert(historicoConsulta);
		}
		
		return update(historicoConsulta);
	}
	
	/**
	 * Only date and query text are written, so the stored name stays as it was inserted.
	 */
	private HistoricoConsulta update(HistoricoConsulta historicoConsulta) throws Exception {
		// Cria os valores
        ContentValues valores = new ContentValues();        
        valores.put(HistoricoConsulta.DATA, historicoConsulta.getDataConsulta());
        valores.put(HistoricoConsulta.STR_CONSULTA, historicoConsulta.getStrConsulta());
        
        String _id = String.valueOf(historicoConsulta.getId());
        String where = HistoricoConsulta.ID + "=?";
        String[] whereArgs = {_id};
        
        db.update(HistoricoConsulta.NOME_TABELA, valores, where, whereArgs);
          
        return historicoConsulta;
	}
	
	private HistoricoConsulta insert(HistoricoConsulta historicoConsulta) throws Exception {
		
		// Cria os valores
        ContentValues valores = new ContentValues();        
        valores.put(HistoricoConsulta.DATA, historicoConsulta.getDataConsulta());
        valores.put(HistoricoConsulta.STR_NOME_CONSULTA, historicoConsulta.getNomeConsulta());
        valores.put(HistoricoConsulta.STR_CONSULTA, historicoConsulta.getStrConsulta());       
        		
		// Insere o HistoricoConsulta
        long id = db.insert(HistoricoConsulta.NOME_TABELA, "", valores);
        
        // Storing the returned row id on the entity makes a later salvar of the same object take
        // the update path.
        historicoConsulta.setId(id);
		return historicoConsulta;
	}
	
	public int excluir(HistoricoConsulta historicoConsulta) throws Exception {

		 int qtdExcluidos = 0;
	     // An unsaved record with a null id deletes nothing and returns 0.
	     if(historicoConsulta.getId() != null)
	     {
	           // Condição para exclusão            
	           String where = HistoricoConsulta.ID + "=?";
	           String _id = String.valueOf(historicoConsulta.getId());
	           String[] whereArgs = {_id};
	           qtdExcluidos = db.delete(HistoricoConsulta.NOME_TABELA, where, whereArgs);
	     }
	     return qtdExcluidos;
	}
	
	/**
	 * Builds one placeholder per item, so three items give "_id in (?,?,?)" with their three ids
	 * as arguments.
	 */
	public int excluir(List<HistoricoConsulta> historicoConsultas) throws Exception {

		// Um marcador "?" por id, para que cada id seja comparado separadamente
		String _ids  = "";
		List<String> args = new ArrayList<String>();
		for(HistoricoConsulta item : historicoConsultas) {
			_ids += "?,";
			args.add(String.valueOf(item.getId()));
		}
		// Strips the trailing comma; with an empty list _ids is empty and substring(0, -1) throws,
		// so callers must pass at least one item.
		_ids = _ids.substring(0,_ids.length()-1);
		String where = HistoricoConsulta.ID + " in (" + _ids + ")";
		String[] whereArgs = args.toArray(new String[0]);
		int qtdExcluidos = db.delete(HistoricoConsulta.NOME_TABELA, where, whereArgs);
	    return qtdExcluidos;
	}
	
	/**
	 * "I" selects names starting with "(INTERNACIONAL)", "N" the remaining rows, and any other
	 * value returns every row; each query orders by id descending, so the newest inserts come
	 * first.
	 */
	public List<HistoricoConsulta> listar(String tipo) {
		List<HistoricoConsulta> resultado = new ArrayList<HistoricoConsulta>();
			
		Cursor cursor = null;
		if(tipo.equals("I")){
			cursor = db.query(true, HistoricoConsulta.NOME_TABELA, COLUNAS, 
				 	HistoricoConsulta.STR_NOME_CONSULTA + " LIKE '(INTERNACIONAL)%'", 
					null, null, null, 
					HistoricoConsulta.ID + " DESC", null);
		}else if(tipo.equals("N")){
			cursor = db.query(true, HistoricoConsulta.NOME_TABELA, COLUNAS, 
				 	HistoricoConsulta.STR_NOME_CONSULTA + " NOT LIKE '(INTERNACIONAL)%'", 
					null, null, null, 
					HistoricoConsulta.ID + " DESC", null);
		}else{
			cursor = db.query(true, HistoricoConsulta.NOME_TABELA, COLUNAS, 
				 	null, 
					null, null, null, 
					HistoricoConsulta.ID + " DESC", null);
		}
						
		// The indices follow the COLUNAS order.
		while(cursor.moveToNext()) {
			HistoricoConsulta historicoConsulta = new HistoricoConsulta();
			historicoConsulta.setId(cursor.getLong(0));
			historicoConsulta.setDataConsulta(cursor.getString(1));	
			historicoConsulta.setNomeConsulta(cursor.getString(2));
			historicoConsulta.setStrConsulta(cursor.getString(3));
			
			resultado.add(historicoConsulta);
		}
		
		cursor.close();
		
		return resultado;
	}
	
	/**
	 * Matches on the exact name only, and any number of matching rows gives true; String.valueOf
	 * turns a null name into the text "null" for the comparison.
	 */
	public boolean jaExiste(HistoricoConsulta historicoConsulta) {
		
		boolean resultado = false;
		Cursor cursor = db.query(true, HistoricoConsulta.NOME_TABELA, COLUNAS, 
				HistoricoConsulta.STR_NOME_CONSULTA + "=?", new String[] {String.valueOf(historicoConsulta.getNomeConsulta())}, null, 
                null, null, null);
		
		if(cursor.getCount() > 0 ){
			resultado = true;
		}
		
		cursor.close();
				
		return resultado;
	}
	
	/**
	 * A null where clause deletes every row, and the count removed is returned.
	 */
	public int excluirTodos() throws Exception {
		int qtdExcluidos = db.delete(HistoricoConsulta.NOME_TABELA, null, null);
		return qtdExcluidos;
	}

}
