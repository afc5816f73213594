/*
 * Shows one row per ServicoInternacional result from an international query, each row displaying
 * either an error message or the deadline, price, insurance and maximum weight. Views are cached
 * per inflated row in a ViewHolder kept in the row tag, and the logo is chosen by comparing the
 * service name.
 */
package br.com.cyralin.calculaprecoprazo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.cyralin.calculaprecoprazo.R;
import br.com.cyralin.calculaprecoprazo.entity.ServicoInternacional;

import java.util.List;

public class ServicosInternacionalAdapter extends BaseAdapter{
	
	private Context contexto;
	private List <ServicoInternacional> servicos;	
	/**
	 * Reassigned on every getView call to the holder of the row being bound.
	 */
	private ViewHolder holder = new ViewHolder();
	
	public ServicosInternacionalAdapter(Context contexto, List<ServicoInternacional> servicos) {
		this.servicos = servicos;
		this.contexto = contexto;
	}
	
	@Override
	public int getCount() {
		return servicos.size();
	}

	@Override
	public Object getItem(int position) {
		return servicos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is parsed from the service id string; a non-numeric id makes Long.parseLong throw
		// NumberFormatException.
		return Long.parseLong(servicos.get(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ServicoInternacional s = servicos.get(position);				
		
		LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						
		if(convertView == null){		
			
			 convertView = inflater.inflate (R.layout.linha_servicos_inter,null);
			 
			 holder = new ViewHolder();

			 holder.laySemDados = (LinearLayout) convertView.findViewById(R.id.layout_sem_dados);
			 holder.layComDados = (RelativeLayout) convertView.findViewById(R.id.layout_com_dados);
			 holder.msg = (TextView) convertView.findViewById(R.id.tv_texto_internacional);
			 holder.nome = (TextView) convertView.findViewById(R.id.servico_interacional);
			 holder.logo = (ImageView) convertView.findViewById(R.id.logo_internacionais);
			 holder.prazo = (TextView) convertView.findViewById(R.id.tv_prazo_internacional);
			 holder.preco = (TextView) convertView.findViewById(R.id.tv_preco_internacional);
			 holder.seguro = (TextView) convertView.findViewById(R.id.tv_vl_seguro_internacional);
			 holder.peso = (TextView) convertView.findViewById(R.id.tv_vl_peso_max_internacional);			
			 convertView.setTag(holder);
			 
		} else {
			// Recycled rows reuse the holder cached in their tag instead of repeating the view
			// lookups.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The error panel is shown when erro is present and neither "0" nor empty, or otherwise
		// when msgErro is non-empty, so a message alone is enough to replace the data panel.
		if(s.getErro() != null && (!s.getErro().equals("0") && !s.getErro().equals(""))){
			holder.layComDados.setVisibility(View.GONE);
			holder.laySemDados.setVisibility(View.VISIBLE);
			holder.msg.setText(s.getMsgErro());
		} else if(s.getMsgErro() != null && !s.getMsgErro().equals("")){
			holder.layComDados.setVisibility(View.GONE);
			holder.laySemDados.setVisibility(View.VISIBLE);
			holder.msg.setText(s.getMsgErro());

		} else {
			
			holder.laySemDados.setVisibility(View.GONE);
			holder.layComDados.setVisibility(View.VISIBLE);				
				
				// The deadline is shown as stored with a fixed singular/plural suffix, so unlike
				// the national adapter it is not parsed as a number.
				holder.prazo.setText(s.getPrazoEntrega() + " dia(s) útil(eis)"
						);			
				
			if(s.getValor() != null){
				holder.preco.setText("R$ " + s.getValor());
				}
			if(s.getValorSeguro() != null){
				holder.seguro.setText("R$ " + s.getValorSeguro());
				}
			if(s.getPeso() != null){									
				// Strips the label text around the weight, e.g. "Peso máximo 30" becomes " 30 Kg"
				// once the unit is appended.
				String soPeso = s.getPeso().replace("Não Cadastrado.", "").replace("Peso máximo", "");
				holder.peso.setText(soPeso + " Kg");
				}				
		}
		
		holder.nome.setText(s.getNome());
		// Hidden first on every bind so a recycled row drops a logo left from another service;
		// INVISIBLE still keeps its space in the layout.
		holder.logo.setVisibility(View.INVISIBLE);
		// Names are compared upper-cased, so any letter case matches; the last check accepts the
		// name with or without the accent.
		if(s.getNome().toUpperCase().equals("SEDEX MUNDI")){
			holder.logo.setVisibility(View.VISIBLE);
			holder.logo.setImageResource(R.drawable.ic_sedex_mundi);}
		if(s.getNome().toUpperCase().equals("EMS")){
			holder.logo.setVisibility(View.VISIBLE);
			holder.logo.setImageResource(R.drawable.ic_ems_brasil);}
		if(s.getNome().toUpperCase().equals("EXPORTA FACIL") || s.getNome().toUpperCase().equals("EXPORTA FÁCIL")){
			holder.logo.setVisibility(View.VISIBLE);
			holder.logo.setImageResource(R.drawable.ic_exporta_facil);}
		

		return convertView;
	}
	
	static class ViewHolder {
		LinearLayout laySemDados;
		RelativeLayout layComDados;
		TextView msg;
		TextView nome;
		ImageView logo;
		TextView prazo;
		TextView preco;
		TextView seguro;
		TextView peso;
	}

}
