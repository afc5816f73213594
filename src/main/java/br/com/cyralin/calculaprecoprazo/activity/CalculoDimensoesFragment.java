/*
 * Second step of a multi-screen calculation: the user picks a package shape, enters its measures
 * and a weight of up to 30 kg, and the screen checks the measures against per-shape limits before
 * opening CalculoOpcionaisFragment. Data arrives and leaves as two semicolon-separated strings.
 * dadosOriDest passes through unchanged, while dadosParaCalculo is parsed in onCreateView and
 * rebuilt from the views on Continuar and in onSaveInstanceState. Both strings live in fields
 * rather than in the arguments Bundle, so after recreation they come back only through the SAVEDE
 * bundle. The shape buttons, weight box, seek bar and checkbox share state through fields, chiefly
 * tipoEscolhido and dblPeso.
 */
package br.com.cyralin.calculaprecoprazo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyralin.calculaprecoprazo.R;

public class CalculoDimensoesFragment extends Fragment {

	/**
	 * Key under which newInstance stores the section number in the arguments Bundle.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	private LinearLayout layOutComprimento;
	private LinearLayout layOutAltura;
	private LinearLayout layOutLargura;
	private LinearLayout layOutDiametro;

	private RelativeLayout layPeso;

	private TextView txtComprimento;
	private TextView txtAltura;
	private TextView txtLargura;
	private TextView txtDiametro;

	private ImageButton btnEnvelope;
	private ImageButton btnCaixa;
	private ImageButton btnCilindro;

	private Button btnContinuar;
	private Button btnVoltar;

	private TextView txtDisplay;
	private EditText txtPeso;
	private SeekBar seekBar;
	/**
	 * Current weight. It is 0 when none is entered, and 0.3 is the value chkAte300 sets and tests
	 * for.
	 */
	private double dblPeso = 0;
	private CheckBox chkAte300;

	/**
	 * Shape code: "1" for btnCaixa, "2" for btnCilindro and "3" for btnEnvelope. It stays empty
	 * until a shape is clicked or restored.
	 */
	private String tipoEscolhido = "";
	/**
	 * Measures restored from dadosParaCalculo, kept as text only to refill the boxes in
	 * onCreateView.
	 */
	private String strComprimento = "";
	private String strAltura = "";
	private String strLargura = "";
	private String strDiametro = "";
	
	/**
	 * Optional trailing fields of dadosParaCalculo. They are sent on only when all three are
	 * non-empty.
	 */
	private String strMp = "";
	private String strVlAdicional = "";
	private String strAr = "";

	/**
	 * Semicolon-separated data from the earlier steps. This screen only joins it in front of
	 * dadosParaCalculo for parsing and passes it on unchanged.
	 */
	private String dadosOriDest;
	private String dadosParaCalculo;

	public CalculoDimensoesFragment() {}

	/**
	 * Both strings go into fields, not into args, so they survive recreation only through what
	 * onSaveInstanceState writes under SAVEDE.
	 */
	public static CalculoDimensoesFragment newInstance(int sectionNumber, String _dadosOriDest, String _dadosParaCalculo) {
		CalculoDimensoesFragment calculoDimensoesFragment = new CalculoDimensoesFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		calculoDimensoesFragment.setArguments(args);

		calculoDimensoesFragment.dadosOriDest		=	_dadosOriDest;
		calculoDimensoesFragment.dadosParaCalculo	=	_dadosParaCalculo;

		return calculoDimensoesFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflate the layout for this fragment 
		View rootView = inflater.inflate(R.layout.activity_dim_peso, container, false);

		// After recreation the fields start out null, so both strings are read back from the
		// bundle that onSaveInstanceState stored under SAVEDE.
		if ((savedInstanceState !=  null) && (savedInstanceState.getBundle("SAVEDE") != null)) {
			Bundle saved = savedInstanceState.getBundle("SAVEDE");

			dadosOriDest = (String) saved.getSerializable("dadosOriDest");
			dadosParaCalculo = (String) saved.getSerializable("dadosParaCalculo");
		}
		
		dadosParaCalculo = (dadosParaCalculo != null) ? dadosParaCalculo : "";

		// Strings saved by this screen have no leading separator, so one is added to keep the
		// shape at index 5 after joining. For example, a five-field dadosOriDest plus
		// "1;10;20;30;;2.0" gives dados[5]="1", [6]="10", [7]="20", [8]="30", [9]="" and
		// [10]="2.0".
		if (!dadosParaCalculo.equals("") && !dadosParaCalculo.subSequence(0, 1).equals(";")) {
			dadosParaCalculo = ";" + dadosParaCalculo;
		}

		String[] dados = ( dadosOriDest + dadosParaCalculo ).split(";");

		// From index 5 on, the order is shape, altura, largura, comprimento, diametro, weight,
		// then strMp, strVlAdicional and strAr. Empty entries leave the defaults in place.
		if (dados.length > 5) {
			if (!dados[5].equals("")) {
				tipoEscolhido = dados[5];
			}

			if (!dados[6].equals("")) {
				strAltura = dados[6];
			}
	
			if (!dados[7].equals("")) {
				strLargura = dados[7];
			}
	
			if (!dados[8].equals("")) {
				strComprimento = dados[8];
			}
	
			if (!dados[9].equals("")) {
				strDiametro = dados[9];
			}
	
			// Without a weight field the weight goes back to 0, so the weight row shows and the
			// bar starts at 0.
			if (dados.length > 10 ) {
				if (!dados[10].equals("")) {
					dblPeso = Double.parseDouble(dados[10]);
				}
			} else {
				dblPeso = 0;
			}

			if (dados.length > 11) {
				strMp = dados[11];
				strVlAdicional = dados[12];
				strAr = dados[13];
			}
		}
		
		layOutComprimento = (LinearLayout) rootView.findViewById(R.id.layout_comprimento);
		layOutAltura = (LinearLayout) rootView.findViewById(R.id.layout_altura);
		layOutLargura = (LinearLayout) rootView.findViewById(R.id.layout_largura);
		layOutDiametro = (LinearLayout) rootView.findViewById(R.id.layout_diametro);
		layPeso = (RelativeLayout) rootView.findViewById(R.id.lay_peso);

		txtComprimento = (EditText) rootView.findViewById(R.id.txt_comprimento);
		txtAltura = (EditText) rootView.findViewById(R.id.txt_altura);
		txtLargura = (EditText) rootView.findViewById(R.id.txt_largura);
		txtDiametro = (EditText) rootView.findViewById(R.id.txt_diametro);

		// ENVELOPE
		btnEnvelope = (ImageButton) rootView.findViewById(R.id.imgCarta);
		// The listeners reach btnCaixa and btnCilindro through fields assigned further down;
		// clicks only arrive after onCreateView returns, so those fields are set by then. After
		// setSelected(true), !v.isSelected() is false, so the other two shapes are deselected.
		btnEnvelope.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(true);

				tipoEscolhido = "3";

				btnCaixa.setSelected(!v.isSelected());
				btnCilindro.setSelected(!v.isSelected());

				layOutAltura.setVisibility(LinearLayout.GONE);
				layOutDiametro.setVisibility(LinearLayout.GONE);
				layOutLargura.setVisibility(LinearLayout.VISIBLE);
				layOutComprimento.setVisibility(LinearLayout.VISIBLE);
			}
		});

		// CAIXA
		btnCaixa = (ImageButton) rootView.findViewById(R.id.imgCaixa);
		// A box shows altura, largura and comprimento, and hides diametro.
		btnCaixa.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(true);

				tipoEscolhido = "1";
				
				btnEnvelope.setSelected(!v.isSelected());
				btnCilindro.setSelected(!v.isSelected());
				
				layOutAltura.setVisibility(LinearLayout.VISIBLE);
				layOutDiametro.setVisibility(LinearLayout.GONE);
				layOutLargura.setVisibility(LinearLayout.VISIBLE);
				layOutComprimento.setVisibility(LinearLayout.VISIBLE);
			}
		});

		// CILINDRO
		btnCilindro = (ImageButton) rootView.findViewById(R.id.imgCilindro);
		// A cylinder shows only diametro and comprimento.
		btnCilindro.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(true);

				tipoEscolhido = "2";
				
				btnEnvelope.setSelected(!v.isSelected());
				btnCaixa.setSelected(!v.isSelected());
				
				layOutAltura.setVisibility(LinearLayout.GONE);
				layOutDiametro.setVisibility(LinearLayout.VISIBLE);
				layOutLargura.setVisibility(LinearLayout.GONE);
				layOutComprimento.setVisibility(LinearLayout.VISIBLE);
			}
		});

		// Reapplies the restored shape with the same visibility and selection a click would give,
		// refilling only that shape's boxes. With no shape chosen, every measure row stays hidden.
		if (tipoEscolhido.equals("1")) {
			layOutAltura.setVisibility(LinearLayout.VISIBLE);
			layOutDiametro.setVisibility(LinearLayout.GONE);
			layOutLargura.setVisibility(LinearLayout.VISIBLE);
			layOutComprimento.setVisibility(LinearLayout.VISIBLE);

			btnCaixa.setSelected(true);
			btnEnvelope.setSelected(false);
			btnCilindro.setSelected(false);
			
			txtAltura.setText(strAltura);
			txtLargura.setText(strLargura);
			txtComprimento.setText(strComprimento);
		} else if (tipoEscolhido.equals("3")) {
			layOutAltura.setVisibility(LinearLayout.GONE);
			layOutDiametro.setVisibility(LinearLayout.GONE);
			layOutLargura.setVisibility(LinearLayout.VISIBLE);
			layOutComprimento.setVisibility(LinearLayout.VISIBLE);

			btnCaixa.setSelected(false);
			btnEnvelope.setSelected(true);
			btnCilindro.setSelected(false);
			
			txtLargura.setText(strLargura);
			txtComprimento.setText(strComprimento);
		} else if (tipoEscolhido.equals("2")) {
			layOutAltura.setVisibility(LinearLayout.GONE);
			layOutDiametro.setVisibility(LinearLayout.VISIBLE);
			layOutLargura.setVisibility(LinearLayout.GONE);
			layOutComprimento.setVisibility(LinearLayout.VISIBLE);

			btnCaixa.setSelected(false);
			btnEnvelope.setSelected(false);
			btnCilindro.setSelected(true);
			
			txtDiametro.setText(strDiametro);
			txtComprimento.setText(strComprimento);
		} else {
			layOutAltura.setVisibility(LinearLayout.GONE);
			layOutDiametro.setVisibility(LinearLayout.GONE);
			layOutLargura.setVisibility(LinearLayout.GONE);
			layOutComprimento.setVisibility(LinearLayout.GONE);
		}
		
		// CHECKBOX
		chkAte300 = (CheckBox) rootView.findViewById(R.id.checkAte300); 
        // The comparison is exact, so only a restored weight equal to the 0.3 the checkbox sets
        // ticks it; 0.31 would leave the weight row visible.
        if (dblPeso == 0.300) {
        	chkAte300.setChecked(true);
        	layPeso.setVisibility(RelativeLayout.GONE);
        } else {
        	layPeso.setVisibility(RelativeLayout.VISIBLE);
        }
        
        chkAte300.setOnClickListener(new CheckBox.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				// Ticking fixes the weight at 0.3 and hides the manual weight controls.
				if (chkAte300.isChecked()) {
					layPeso.setVisibility(RelativeLayout.GONE);
					
					dblPeso = 0.3;
				} else {
					layPeso.setVisibility(RelativeLayout.VISIBLE);
					// The weight goes back to the one the seek bar shows.
					dblPeso = seekBar.getProgress();
				}
			}
		});
        
        // PESO
        txtDisplay =	(TextView) rootView.findViewById(R.id.txDisplay);
        txtPeso	=		(EditText) rootView.findViewById(R.id.edDisplay);
        txtPeso.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Applies only when the box loses focus, and blank text is ignored. Values over 30
				// just get a warning and leave dblPeso as it was. Otherwise the bar moves to the
				// whole part, e.g. 12.7 gives 12, and when the position changes onProgressChanged
				// sets dblPeso to 12.
				if (!hasFocus) {
					if (!txtPeso.getText().toString().trim().equals("")) {
						if (Double.parseDouble(txtPeso.getText().toString()) > 30)	{
							Toast.makeText(getActivity(), "Peso máximo de 30Kg", Toast.LENGTH_SHORT).show();
						} else {
							Double dblValue = Double.parseDouble(txtPeso.getText().toString());
							seekBar.setProgress(dblValue.intValue());
						}
					}
				}
			}
		});
        
        seekBar =	(SeekBar) rootView.findViewById(R.id.seekBarPeso);
        // The bar takes the whole part of the restored weight, or 0 for 0.3 and below. This runs
        // before the change listener is attached, so dblPeso keeps its fraction: for 2.5, the bar
        // shows 2 and the box shows 2.5.
        if (dblPeso > 0.300) {
        	seekBar.setProgress((int) dblPeso);
        } else {
        	seekBar.setProgress(0);
        }
        
        txtDisplay.setText("Peso: ");
        // Double.toString gives forms such as "0.0" or "2.5".
        txtPeso.setText(((Double)dblPeso).toString());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
            public void onStopTrackingTouch(SeekBar seekBar) {
				// When dragging stops, the box shows the whole number the bar set, e.g. "7.0".
				txtPeso.setText(((Double)dblPeso).toString());
			}
			@Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                // Every position change, including setProgress from the weight box, becomes the
                // weight, so any fraction is dropped here.
                dblPeso = progresValue;
            }
		});

		btnVoltar = (Button) rootView.findViewById(R.id.button_voltar);
		btnVoltar.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops the top back-stack entry at once.
				getFragmentManager().popBackStackImmediate();
			}
		});

		// CONTINUAR FRAGMENT OPCIONAIS
		btnContinuar = (Button) rootView.findViewById(R.id.button_prox);
		btnContinuar.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taking the focus from the weight box applies a weight just typed there, as
				// leaving the box does.
				txtPeso.clearFocus();

				// Stays false when no shape is chosen, so nothing is sent on.
				boolean regrasOk = false;

				if (tipoEscolhido.equals("1")) { // CAIXA
					regrasOk = verificaRegrasCaixa();
				} else if (tipoEscolhido.equals("2")) { // ROLO
					regrasOk = verificaRegrasRolo();
				} else if (tipoEscolhido.equals("3")) { // CARTA
					regrasOk = verificaRegrasCarta();
				} else {
					Toast.makeText(getActivity(), "Escolha um tipo de embalagem", Toast.LENGTH_SHORT).show();
				}

				if (regrasOk) {
					// Built without a leading separator, in the order
					// shape;altura;largura;comprimento;diametro;weight, which matches indexes 5 to
					// 10 once onCreateView prefixes it. Text in hidden rows is sent too, so an
					// envelope still carries whatever the altura box holds.
					if (!strMp.equals("") && !strVlAdicional.equals("") && !strAr.equals("")) {
						dadosParaCalculo = tipoEscolhido + ";" +
								txtAltura.getText().toString() + ";" +
								txtLargura.getText().toString() + ";" +
								txtComprimento.getText().toString() + ";" +
								txtDiametro.getText().toString() + ";" +
								((Double) dblPeso).toString() + ";" + 
								strMp + ";" + 
								strVlAdicional + ";" + 
								strAr;
					} else {
						dadosParaCalculo = tipoEscolhido + ";" + 
								txtAltura.getText().toString() + ";" +
								txtLargura.getText().toString() + ";" +
								txtComprimento.getText().toString() + ";" +
								txtDiametro.getText().toString() + ";" +
								((Double) dblPeso).toString();
					}

					// Replaces this screen in R.id.container and records the step under "CALCULO",
					// so going back returns here.
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					fragmentManager.beginTransaction()
					.replace(
							R.id.container,
							CalculoOpcionaisFragment.newInstance(0, dadosOriDest, dadosParaCalculo)	// VAI PARA O PROXIMO FRAGMENT (OPCIONAIS)
							).addToBackStack("CALCULO")
							.commit();
				}
			}
		});

		return rootView;
	}


	/**
	 * Checks each measure and their sum separately, showing one toast per broken limit and
	 * returning false if any check fails. Limits are comprimento 16–105, largura 11–105, altura
	 * 2–105 and sum 29–200, so 20, 15 and 5 (sum 40) pass. Blank boxes count as 0 and so fail the
	 * minimums.
	 */
	private boolean verificaRegrasCaixa() {
		boolean retorno = true;
		
		String mensagem = "";

		// Integer.parseInt accepts only whole numbers; text such as 10.5 raises
		// NumberFormatException.
		int intComp = Integer.parseInt(txtComprimento.getText().toString().equals("") ? "0" : txtComprimento.getText().toString());
		int intAlt = Integer.parseInt(txtAltura.getText().toString().equals("") ? "0" : txtAltura.getText().toString());
		int intLarg = Integer.parseInt(txtLargura.getText().toString().equals("") ? "0" :	txtLargura.getText().toString());

		int intSoma = intComp + intAlt + intLarg;

		if (intComp < 16) {
			mensagem = getString(R.string.msg_comp_me16);
		} else if (intComp > 105) {
			mensagem = getString(R.string.msg_comp_ma105);
		}
		
		if (!mensagem.equals("")) {
			retorno = false;
			Toast.makeText(getActivity(), mensagem, Toast.LENGTH_SHORT).show();
			
			// Cleared so the next check starts with no message.
			mensagem = "";
		}

		if (intLarg < 11) {
			mensagem = getString(R.string.msg_larg_me11);
		} else if (intLarg > 105) {
			mensagem = getString(R.string.msg_larg_ma105);
		}

		if (!mensagem.equals("")) {
			retorno = false;
			Toast.makeText(getActivity(), mensagem, Toast.LENGTH_SHORT).show();
			
			mensagem = "";
		}

		if (intAlt < 2) {
			mensagem = getString(R.string.msg_alt_me2);
		} else if (intAlt > 105) {
			mensagem = getString(R.string.msg_alt_ma105);
		}

		if (!mensagem.equals("")) {
			retorno = false;
			Toast.makeText(getActivity(), mensagem, Toast.LENGTH_SHORT).show();
			
			mensagem = "";
		}

		if (intSoma < 29) {
			mensagem = getString(R.string.msg_som_me29);
		} else if (intSoma > 200) {
			mensagem = getString(R.string.msg_som_ma200);
		}

		if (!mensagem.equals("")) {
			retorno = false;
			Toast.makeText(getActivity(), mensagem, Toast.LENGTH_SHORT).show();
		}

		return retorno;
	}

	
	/**
	 * Envelope limits are comprimento 16–60, largura 11–60 and sum 27–120. For example, 16 and 11
	 * pass with a sum of exactly 27, while 16 and 10 fail both the largura and sum checks, giving
	 * two toasts.
	 */
	private boolean verificaRegrasCarta() {
		boolean retorno = true;
		
		String mensagem = "";

		int intComp = Integer.parseInt(txtComprimento.getText().toString().equals("") ? "0" : txtComprimento.getText().toString());
		int intLarg = Integer.parseInt(txtLargura.getText().toString().equals("") ? "0" :	txtLargura.getText().toString());

		int intSoma = intComp + intLarg;

		if (intComp < 16) {
			mensagem = getString(R.string.msg_comp_me16);
		} else if (intComp > 60) {
			mensagem = getString(R.string.msg_comp_ma60);
		}

		if (!mensagem.equals("")) {
			retorno = false;
			Toast.makeText(getActivity(), mensagem, Toast.LENGTH_SHORT).show();
			
			mensagem = "";
		}

		if (intLarg < 11) {
			mensagem = getString(R.string.msg_larg_me11);
		} else if (intLarg > 60) {
			mensagem = getString(R.string.msg_larg_ma60);
		}

		if (!mensagem.equals("")) {
			retorno = false;
			Toast.makeText(getActivity(), mensagem, Toast.LENGTH_SHORT).show();
			
			mensagem = "";
		}

		if (intSoma < 27) {
			mensagem = getString(R.string.msg_som_me27);
		} else if (intSoma > 120) {
			mensagem = getString(R.string.msg_som_ma120);
		}

		if (!mensagem.equals("")) {
			retorno = false;
			Toast.makeText(getActivity(), mensagem, Toast.LENGTH_SHORT).show();
		}
		
		return retorno;
	}

	
	/**
	 * Cylinder limits are comprimento 18–105, diametro 5–91 and sum 28–200. For example, 16 and 10
	 * fail the comprimento minimum and the sum minimum (26), giving two toasts.
	 */
	private boolean verificaRegrasRolo() {
		boolean retorno = true;

		String mensagem = "";

		int intComp = Integer.parseInt(txtComprimento.getText().toString().equals("") ? "0" : txtComprimento.getText().toString());
		int intDiam = Integer.parseInt(txtDiametro.getText().toString().equals("") ? "0" : txtDiametro.getText().toString());

		int intSoma = intComp + intDiam;

		if (intComp < 18) {
			mensagem = getString(R.string.msg_comp_me18);
		} else if (intComp > 105) {
			mensagem = getString(R.string.msg_comp_ma105);
		}

		if (!mensagem.equals("")) {
			retorno = false;
			Toast.makeText(getActivity(), mensagem, Toast.LENGTH_SHORT).show();
			
			mensagem = "";
		}

		if (intDiam < 5) {
			mensagem = getString(R.string.msg_dia_me5);
		} else if (intDiam > 91) {
			mensagem = getString(R.string.msg_dia_ma91);
		}

		if (!mensagem.equals("")) {
			retorno = false;
			Toast.makeText(getActivity(), mensagem, Toast.LENGTH_SHORT).show();
			
			mensagem = "";
		}

		if (intSoma < 28) {
			mensagem = getString(R.string.msg_som_me28);
		} else if (intSoma > 200) {
			mensagem = getString(R.string.msg_som_ma200);
		}

		if (!mensagem.equals("")) {
			retorno = false;
			Toast.makeText(getActivity(), mensagem, Toast.LENGTH_SHORT).show();
		}

		return retorno;
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Bundle saveOld = new Bundle();

		if (dadosOriDest != null) {
			saveOld.putSerializable("dadosOriDest", dadosOriDest);

			// The views are null until onCreateView has run; until then the restored or previously
			// saved dadosParaCalculo is kept as it is.
			if ((txtAltura != null)
			&& (txtLargura != null)
			&& (txtComprimento != null)
			&& (txtDiametro != null)) {

				// The six base fields are rebuilt here, followed by strMp, strVlAdicional and strAr
				// when all three are set, as Continuar sends them.
				dadosParaCalculo = 	tipoEscolhido + ";" + 
						txtAltura.getText().toString() + ";" +
						txtLargura.getText().toString() + ";" +
						txtComprimento.getText().toString() + ";" +
						txtDiametro.getText().toString() + ";" +
						((Double) dblPeso).toString();
				if (!strMp.equals("") && !strVlAdicional.equals("") && !strAr.equals("")) {
					dadosParaCalculo = dadosParaCalculo + ";" + strMp + ";" + strVlAdicional + ";" + strAr;
				}
			}

			saveOld.putSerializable("dadosParaCalculo", dadosParaCalculo);

			outState.putBundle("SAVEDE", saveOld); 
		} else {
			int indiceFragOpcionas = 0;
			int indiceFragResultado = 0;

			// When entry 1 is HistoricoFragment, the scan starts after it. Each loop skips null
			// entries and keeps the last index of CalculoOpcionaisFragment and of
			// ResultadoCalculo.
			if (getFragmentManager().getFragments().get(1).getClass().getSimpleName().equals("HistoricoFragment")) {
				for (int i = 2; i < getFragmentManager().getFragments().size(); i++) {
					if (getFragmentManager().getFragments().get(i) != null) {
						if (getFragmentManager().getFragments().get(i).getClass().getSimpleName().equals("CalculoOpcionaisFragment")) {
							indiceFragOpcionas = i;
						} 						
						if (getFragmentManager().getFragments().get(i).getClass().getSimpleName().equals("ResultadoCalculo")) {
							indiceFragResultado = i;
						}
					}
				}
			} else {
				for (int i = 1; i < getFragmentManager().getFragments().size(); i++) {
					if (getFragmentManager().getFragments().get(i) != null) {
						if (getFragmentManager().getFragments().get(i).getClass().getSimpleName().equals("CalculoOpcionaisFragment")) {
							indiceFragOpcionas = i;
						} 
						
						if (getFragmentManager().getFragments().get(i).getClass().getSimpleName().equals("ResultadoCalculo")) {
							indiceFragResultado = i;
						}
					}
				}
			}

			// CalculoOpcionaisFragment is tried first. ResultadoCalculo is used when it is absent
			// or holds no dadosOriDest. An index left at 0 points at another screen, which the
			// class checks skip.
			if (getFragmentManager().getFragments().get(indiceFragOpcionas) instanceof CalculoOpcionaisFragment) {
				dadosOriDest = ((CalculoOpcionaisFragment) getFragmentManager()
						.getFragments().get(indiceFragOpcionas)).getDadosOriDest();

				if (dadosOriDest != null) {
					dadosParaCalculo = ((CalculoOpcionaisFragment) getFragmentManager()
							.getFragments().get(indiceFragOpcionas)).getDadosParaCalculo();
				} else if (getFragmentManager().getFragments().get(indiceFragResultado) instanceof ResultadoCalculo) {
					dadosOriDest = ((ResultadoCalculo) getFragmentManager()
							.getFragments().get(indiceFragResultado)).getDadosOriDest();

					dadosParaCalculo = ((ResultadoCalculo) getFragmentManager()
							.getFragments().get(indiceFragResultado)).getDadosParaCalculo();
				}
			} else if (getFragmentManager().getFragments().get(indiceFragResultado) instanceof ResultadoCalculo) {
				dadosOriDest = ((ResultadoCalculo) getFragmentManager()
						.getFragments().get(indiceFragResultado)).getDadosOriDest();

				dadosParaCalculo = ((ResultadoCalculo) getFragmentManager()
						.getFragments().get(indiceFragResultado)).getDadosParaCalculo();
			}
			
			// Stored even when still null; onCreateView then treats a null dadosParaCalculo as
			// empty.
			saveOld.putSerializable("dadosOriDest", dadosOriDest);
			saveOld.putSerializable("dadosParaCalculo", dadosParaCalculo);

			outState.putBundle("SAVEDE", saveOld);
		}
	}
}
