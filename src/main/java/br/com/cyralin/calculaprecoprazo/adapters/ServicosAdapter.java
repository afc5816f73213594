/*
 * Shows one row per Servico result from a national price and deadline query. Each row displays one
 * of three panels: an error message, a full price breakdown, or a deadline-only line, the last two
 * chosen by the soPrazo flag passed at construction. Views are looked up once per inflated row and
 * cached in a ViewHolder stored as the row tag, and the logo is chosen from the service code.
 */
package br.com.cyralin.calculaprecoprazo.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.cyralin.calculaprecoprazo.R;
import br.com.cyralin.calculaprecoprazo.entity.Servico;

import java.util.List;

public class ServicosAdapter extends BaseAdapter{
	
	private Context contexto;
	private List <Servico> servicos;
	private AssetManager assetManager;
	/**
	 * Reassigned on every getView call to the holder of the row being bound; it carries no state
	 * from one row to the next.
	 */
	private ViewHolder holder = new ViewHolder();
	/**
	 * Fixed for the adapter's lifetime: true shows only deadlines, false shows prices as well.
	 */
	private boolean soPrazo;
	
	public ServicosAdapter(Context contexto, List<Servico> servicos, boolean _soPrazo) {
		this.servicos = servicos;
		this.contexto = contexto;
		this.assetManager = contexto.getAssets();
		this.soPrazo = _soPrazo;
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
		// The service code is parsed as the row id; a non-numeric code makes Long.parseLong throw
		// NumberFormatException.
		return Long.parseLong(servicos.get(position).getCodigo());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Servico s = servicos.get(position);				
		
		LayoutInflater inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						
		if(convertView == null){		
			
			 convertView = inflater.inflate (R.layout.linha_servicos,null);
			 
			 holder = new ViewHolder();
			 holder.laySemDados = (LinearLayout) convertView.findViewById(R.id.view_sem_dados);
			 holder.layComDados = (RelativeLayout) convertView.findViewById(R.id.view_com_dados);
			 holder.layComDadosSoPrazo = (RelativeLayout) convertView.findViewById(R.id.view_com_dados_so_prazo);
			 
			 holder.msg = (TextView) convertView.findViewById(R.id.tv_mensagem);
			 holder.nome = (TextView) convertView.findViewById(R.id.nome_servico);
			 holder.logo = (ImageView) convertView.findViewById(R.id.logo_servico);
			 holder.prazo = (TextView) convertView.findViewById(R.id.prazo);			 
			 holder.soprazo = (TextView) convertView.findViewById(R.id.so_prazo);
			 holder.preco = (TextView) convertView.findViewById(R.id.preco);
			 holder.mp = (TextView) convertView.findViewById(R.id.vl_mp);
			 holder.ar = (TextView) convertView.findViewById(R.id.vl_ar);
			 holder.vd = (TextView) convertView.findViewById(R.id.vl_vd);
			 holder.total = (TextView) convertView.findViewById(R.id.vl_total);
			 convertView.setTag(holder);
			 
		} else {
			// Recycled rows reuse the holder cached in their tag instead of repeating the view
			// lookups.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// An erro of "0" or empty means the service returned a result; any other value shows the
		// error panel with getMsgErro.
		if(s.getErro().equals("0") || s.getErro().equals("")){
			
			holder.laySemDados.setVisibility(View.GONE);
			
			if(!soPrazo){
				holder.layComDados.setVisibility(View.VISIBLE);
				holder.layComDadosSoPrazo.setVisibility(View.GONE);		
				
				// The deadline is parsed as an integer to pick singular or plural: "1" gives "Dia
				// da postagem + 1 dia útil", "3" gives "Dia da postagem + 3 dias úteis". A
				// non-numeric deadline makes parseInt throw.
				holder.prazo.setText("Dia da postagem + " 
						+ s.getPrazoEntrega() 
						+ 
						(Integer.parseInt(s.getPrazoEntrega()) > 1 ? " dias úteis" : " dia útil")
						);			
				
				if(s.getValorSemAdicionais() != null){
				holder.preco.setText("R$ " + s.getValorSemAdicionais());
				}
				if(s.getValorMaoPropria() != null){
				holder.mp.setText("R$ " + s.getValorMaoPropria());
				}
				if(s.getValorAvisoRecebimento() != null){
				holder.ar.setText("R$ " + s.getValorAvisoRecebimento());
				}
				if(s.getValorValorDeclarado() != null){
				holder.vd.setText("R$ " + s.getValorValorDeclarado());
				}
				if(s.getValor() != null){
				holder.total.setText("R$ " + s.getValor());
				}
			} else {
				holder.layComDados.setVisibility(View.GONE);
				holder.layComDadosSoPrazo.setVisibility(View.VISIBLE);				
				
				holder.soprazo.setText("Dia da postagem + " 
						+ s.getPrazoEntrega() 
						+ 
						(Integer.parseInt(s.getPrazoEntrega()) > 1 ? " dias úteis" : " dia útil")
						);
				
			}
		} else {

			// Both result panels are hidden so a recycled row shows only the error panel.
			holder.layComDados.setVisibility(View.GONE);
			holder.layComDadosSoPrazo.setVisibility(View.GONE);
			holder.laySemDados.setVisibility(View.VISIBLE);
			holder.msg.setText(s.getMsgErro());
		}
		
		// The name is set on every path, including the error one.
		holder.nome.setText(s.getNome());

		
		// Known service codes select a logo; two of the codes share the same drawable.
		if(s.getCodigo().equals("41106"))
			holder.logo.setImageResource(R.drawable.ic_pac);
		if(s.getCodigo().equals("40010"))
			holder.logo.setImageResource(R.drawable.ic_sedex);
		if(s.getCodigo().equals("40215"))
			holder.logo.setImageResource(R.drawable.ic_sedex10);
		if(s.getCodigo().equals("40169"))
			holder.logo.setImageResource(R.drawable.ic_sedex12);
		if(s.getCodigo().equals("40290"))
			holder.logo.setImageResource(R.drawable.ic_sedex_hoje);
		if(s.getCodigo().equals("40819"))
			holder.logo.setImageResource(R.drawable.ic_sedex);

		return convertView;
	}
	
	static class ViewHolder {
		LinearLayout laySemDados;
		RelativeLayout layComDados;
		RelativeLayout layComDadosSoPrazo;
		TextView msg;
		TextView nome;
		ImageView logo;
		TextView prazo;
		TextView soprazo;
		TextView preco;
		TextView mp;
		TextView ar;
		TextView vd;
		TextView total;
	}

}
