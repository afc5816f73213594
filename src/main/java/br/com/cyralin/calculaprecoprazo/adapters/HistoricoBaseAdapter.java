/*
 * Binds a list of saved HistoricoConsulta queries to ListView rows using two layouts, a national
 * one and an international one, chosen by whether the query name contains "(INTERNACIONAL". For
 * each row, getView first parses the entry's semicolon-separated query string into the adapter's
 * own fields and then copies those fields into the row's views, so the parse must run right before
 * binding the same position. Checkbox selections are kept in a per-position boolean array, and
 * each change is also passed to the ListaHistoricoCallback given at construction.
 */
package br.com.cyralin.calculaprecoprazo.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import br.com.cyralin.calculaprecoprazo.R;
import br.com.cyralin.calculaprecoprazo.entity.HistoricoConsulta;
import br.com.cyralin.calculaprecoprazo.util.CepUtil;

import java.util.List;

public class HistoricoBaseAdapter extends BaseAdapter {
	
	/**
	 * Backing list; counts, items, ids and view types are all read from it by position.
	 */
	List<HistoricoConsulta> historico;
	
	/**
	 * One checked flag per list position. It outlives recycled row views, so a row's checkbox is
	 * restored from here rather than from the view.
	 */
	boolean[] dataCheckboxes;
	/**
	 * Receives every checkbox change, together with the position read from the checkbox tag.
	 */
	ListaHistoricoCallback callback;
	
	// Variáveis da consulta nacional.
	boolean soPrazo;
	/**
	 * These fields and soPrazo are overwritten by setaPropriedadesDoHistorico for each national
	 * row bound, so they only describe the last parsed entry; altura, largura, comprimento and
	 * peso are also overwritten by the international parser.
	 */
	String dataBase;
	String cepOrigem;
	String cepDestino;
	String altura;
	String largura;
	String comprimento;
	String diametro;
	String peso;
	String mp;
	String vlDeclarado;
	String ar;
	String servicosAdicionais;
	String tipoEmbalagem;
	
	// Variaveis da consulta internacional.
	String origem;
	/**
	 * Filled by setaPropriedadesDoHistoricoInter just before an international row is bound.
	 */
	String destino;
	String tpEncomenda;
	String medidas;
	
	public HistoricoBaseAdapter(ListaHistoricoCallback _callback, List<HistoricoConsulta> _historico){
		historico = _historico;
		callback = _callback;
		// The array length is fixed here to the list size at construction.
		dataCheckboxes = new boolean[historico.size()];
	}
	
	@Override
	 public int getViewTypeCount() {
	     // Two view types make ListView hand a recycled row only to a position with the same
	     // layout, so the holder cast in getView matches the class stored in the tag.
	     return 2;
	 }

	@Override
	public int getItemViewType(int position) {
		// 0 marks an international entry and 1 a national one; getView branches on exactly these
		// two values.
		return historico.get(position).getNomeConsulta().contains("(INTERNACIONAL") ? 0 : 1;
	}
	
	@Override
	public int getCount() {
		return historico.size();
	}

	@Override
	public Object getItem(int position) {
		return historico.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id comes from the entity id, not from the position.
		return historico.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Only the holder matching the row type is assigned; the other stays null and is not read
		// on that call.
		ViewHolder holder = null;
        ViewHolderInternac holderInternac = null;
        
        int type = getItemViewType(position);
		
		if(convertView == null){
			
            if(type == 1) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lista_historico, null);
			holder = new ViewHolder();
			holder.tvStrConsulta = (TextView) convertView.findViewById(R.id.tv_str_consulta);
			holder.tvNomeReferencia = (TextView) convertView.findViewById(R.id.tv_nome_consulta);
			holder.tvData = (TextView) convertView.findViewById(R.id.tv_data_calculo);
			holder.tvTpEmbalagem = (TextView) convertView.findViewById(R.id.tv_tp_embalagem);
			holder.tvOrigem = (TextView) convertView.findViewById(R.id.tv_cep_origem);
			holder.tvDestino = (TextView) convertView.findViewById(R.id.tv_cep_destino);
			holder.tvServicosAdicionais = (TextView) convertView.findViewById(R.id.tv_adicionais);
			holder.cbSelecionado = (CheckBox) convertView.findViewById(R.id.chk_selecao);
			// The position is stored on the checkbox so the listener reads the row's current
			// position rather than the one it was created for.
			holder.cbSelecionado.setTag(position);
			// The state is applied before the listener is attached, so this first setChecked does
			// not reach the callback.
			holder.cbSelecionado.setChecked(dataCheckboxes[position]);
			holder.cbSelecionado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The stored flag is updated before notifying, so the callback sees the array
					// already in the new state.
					dataCheckboxes[(Integer) buttonView.getTag()] = isChecked;
					callback.OnCheckItem((Integer)buttonView.getTag(), isChecked);
				}
			});
			convertView.setTag(holder);
            }else {

                // International layout, with the same tag, state and listener scheme as the
                // national branch.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lista_historico_internac, null);
                holderInternac = new ViewHolderInternac();
                holderInternac.tvStrConsulta = (TextView) convertView.findViewById(R.id.tv_str_consulta);
                holderInternac.tvNomeReferencia = (TextView) convertView.findViewById(R.id.tv_nome_consulta);
                holderInternac.tvData = (TextView) convertView.findViewById(R.id.tv_data_calculo);
                holderInternac.tvTpEncomenda = (TextView) convertView.findViewById(R.id.tv_tp_encomenda);
                holderInternac.tvOrigem = (TextView) convertView.findViewById(R.id.tv_origem);
                holderInternac.tvDestino = (TextView) convertView.findViewById(R.id.tv_destino);
                holderInternac.tvMedidas = (TextView) convertView.findViewById(R.id.tv_medidas);
                holderInternac.cbSelecionado = (CheckBox) convertView.findViewById(R.id.chk_selecao);
                holderInternac.cbSelecionado.setTag(position);
                holderInternac.cbSelecionado.setChecked(dataCheckboxes[position]);
                holderInternac.cbSelecionado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        dataCheckboxes[(Integer) buttonView.getTag()] = isChecked;
                        callback.OnCheckItem((Integer)buttonView.getTag(), isChecked);
                    }
                });
                convertView.setTag(holderInternac);
            }
		} else {
            // A recycled row takes this position's tag and state; the tag is set first, so the
            // listener records the state under this position.
            if (type == 1) {
                holder = (ViewHolder) convertView.getTag();
                holder.cbSelecionado.setTag(position);
                holder.cbSelecionado.setChecked(dataCheckboxes[position]);
            }
            if (type == 0) {
                holderInternac = (ViewHolderInternac) convertView.getTag();
                holderInternac.cbSelecionado.setTag(position);
                holderInternac.cbSelecionado.setChecked(dataCheckboxes[position]);
            }
		}
		
		if(type == 1){
		// Must run before the lines below, since they read the fields this call fills for this
		// position.
		setaPropriedadesDoHistorico(historico.get(position).getStrConsulta());
		holder.tvStrConsulta.setText(historico.get(position).getStrConsulta().toString());
		holder.tvNomeReferencia.setText(historico.get(position).getNomeConsulta().toString());
		// For national rows the date shown comes from the parsed query string, not from
		// getDataConsulta.
		holder.tvData.setText("Data do cálculo: " + dataBase);		
		// Deadline-only queries hide the packaging line; the VISIBLE branch restores it on a
		// recycled row that was hidden before.
		if(soPrazo){
			holder.tvTpEmbalagem.setVisibility(View.GONE);
		} else {
			holder.tvTpEmbalagem.setVisibility(View.VISIBLE);
			holder.tvTpEmbalagem.setText(tipoEmbalagem);
		}
		
		holder.tvOrigem.setText("Origem: " + CepUtil.formataCep(cepOrigem));		
		holder.tvDestino.setText("Destino: " + CepUtil.formataCep(cepDestino));
		
		if(soPrazo){
			holder.tvServicosAdicionais.setVisibility(View.GONE);
		} else {
			holder.tvServicosAdicionais.setVisibility(View.VISIBLE);
			holder.tvServicosAdicionais.setText(servicosAdicionais);
		}
		
		
		}
        if(type == 0){

            // Fills origem, destino, tpEncomenda and medidas for this entry before they are
            // displayed.
            setaPropriedadesDoHistoricoInter(historico.get(position).getStrConsulta());
            holderInternac.tvStrConsulta.setText(historico.get(position).getStrConsulta().toString());
            holderInternac.tvNomeReferencia.setText(historico.get(position).getNomeConsulta().toString());
            holderInternac.tvData.setText("Data do cálculo: " + historico.get(position).getDataConsulta().toString());
            holderInternac.tvOrigem.setText("Origem: " + origem);
            holderInternac.tvDestino.setText("Destino: " + destino);
            holderInternac.tvTpEncomenda.setText("Tipo de embalagem: " + tpEncomenda);
            holderInternac.tvMedidas.setText(medidas);
        }

		return convertView;
	}
	
	/**
	 * With more than 3 fields the layout is: [0] origin CEP, [1] destination CEP, [2] weight, [3]
	 * package type, [4] length, [5] height, [6] width, [7] diameter, [8] mp flag, [9] declared
	 * value, [10] ar flag, [11] date. Three or fewer fields mean a deadline-only query holding
	 * origin, destination and date; for example "a;b;c" sets soPrazo true and dataBase to "c".
	 */
	private void setaPropriedadesDoHistorico(String dadosConsulta){
		String[] dados = dadosConsulta.split(";");
		if(dados.length > 3) {
			soPrazo = false;
			dataBase = dados[11];
		cepOrigem = dados[0];
		cepDestino = dados[1];		
		tipoEmbalagem = dados[3];
		altura = dados[5];
		largura = dados[6];
		comprimento = dados[4];
		diametro = dados[7];
		
		// Type codes 1, 2 and 3 become a label with the matching measures; any other value is
		// shown as stored.
		if(tipoEmbalagem.equals("1")){
			tipoEmbalagem = "Caixa (altxlargxcomp): " + altura + "x" + largura + "x" + comprimento;
		}
		
		if(tipoEmbalagem.equals("2")){
			tipoEmbalagem = "Rolo/Cilindro (compxdiam): " + comprimento + "x" + diametro;
		}
		
		if(tipoEmbalagem.equals("3")){
			tipoEmbalagem = "Carta/Envelope (largxcomp): " + largura + "x" + comprimento;
		}
		
		peso = dados[2];
		mp = dados[8];
		
		vlDeclarado = dados[9];
		// The decimal point becomes a comma for display, e.g. "50.00" becomes "50,00".
		vlDeclarado = vlDeclarado.replace('.', ',');
		ar = dados[10];
		// Records that a service was already added, so the next one is preceded by ";".
		boolean virgula = false;
		servicosAdicionais = "Serviços adicionais: ";
		
		// "s" means the service was requested. With ar "s", mp "s" and value "50.00" the text
		// becomes "Serviços adicionais: AR;MP; Valor declarado (R$50,00)".
		if(ar.equals("s")){
			servicosAdicionais += "AR";
			virgula = true;
		}
		if(mp.equals("s")){
			servicosAdicionais += virgula ? ";" : "";
			servicosAdicionais += "MP";
			virgula = true;
		} 
			
		if(!vlDeclarado.equals("") && !vlDeclarado.equals("0")){
			servicosAdicionais += virgula ? ";" : "";
			servicosAdicionais += " Valor declarado (R$" + vlDeclarado + ")";
		}
		
		// If nothing was appended, the line reads N/A.
		if(servicosAdicionais.equals("Serviços adicionais: ")){
			servicosAdicionais = "Serviços adicionais: N/A";
		}
		
		} else {
			
			soPrazo = true;
			this.cepOrigem = dados[0];
			this.cepDestino = dados[1];
			this.dataBase = dados[2];
			
		}
	}
	
	private void setaPropriedadesDoHistoricoInter(String dadosConsulta){
		
		// Field order: origin is built as "[1]/[0]", destination as "[5]-[2]", then [6] type code,
		// [7] height, [8] width, [9] length, [10] weight.
		String[] dados = dadosConsulta.split(";");
		origem = dados[1] + "/" + dados[0];
		destino = dados[5] + "-" + dados[2];
		tpEncomenda = dados[6];
		altura = dados[7];
		largura = dados[8];
		comprimento = dados[9];
		peso = dados[10];
		
		// Code 4 becomes Documento and 1 Não documento; other codes are displayed unchanged.
		if(tpEncomenda.equals("4")) tpEncomenda = "Documento";
		if(tpEncomenda.equals("1")) tpEncomenda = "Não documento";
		
		medidas = "Medidas (axlxc): " + altura + "x" + largura + "x" + comprimento;
	}
	
	/**
	 * Implemented by the list's owner to learn which history entries are selected.
	 */
	public interface ListaHistoricoCallback{
		public void OnCheckItem(int position, boolean isChecked);
	}
		
	/**
	 * Caches the national row's views in the row tag so findViewById runs only when a row is first
	 * inflated.
	 */
	public class ViewHolder{
		TextView tvStrConsulta;
		TextView tvNomeReferencia;
		TextView tvData;
		TextView tvTpEmbalagem;
		TextView tvOrigem;
		TextView tvDestino;
		TextView tvServicosAdicionais;
		CheckBox cbSelecionado;
	}

    public class ViewHolderInternac{
        TextView tvStrConsulta;
        TextView tvNomeReferencia;
        TextView tvData;
        TextView tvTpEncomenda;
        TextView tvOrigem;
        TextView tvDestino;
        TextView tvMedidas;
        CheckBox cbSelecionado;
    }
	
}
