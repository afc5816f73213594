/*
 * Builds the form for an international shipping price and delivery-time query and starts
 * PrecoPrazoInterAsyncTak with what the user entered. onCreateView finds the views, fills them
 * from an earlier query record and attaches listeners. The listeners keep the str fields current:
 * the radio groups and spinners set them from fixed presets, and the click handler sets them from
 * the typed fields. The click handler then sends them, together with the origin and destination
 * strings given to newInstance. onSaveInstanceState and the start of onCreateView carry those
 * strings across re-creation, and onAttach reports the section number to MainActivity.
 */
package br.com.cyralin.calculaprecoprazo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.cyralin.calculaprecoprazo.R;
import br.com.cyralin.calculaprecoprazo.asynctasks.PrecoPrazoInterAsyncTak;

import java.util.ArrayList;
import java.util.List;

public class CalcInternacDimensFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Origin and destination values from newInstance, passed unchanged to the task on every click.
     * historico is a ';'-separated record of an earlier query and is used only to prefill the
     * form.
     */
    private String ufOrigem;
    private String muniOrigemEscolhido;
    private String siglaPaisEscolhido;
    private String paisEscolhido;
    private String codMuniPaisEscolhido;
    private String muniPaisEscolhido;
    private String historico;

    /**
     * Values sent to the task. For preset sizes the spinner listeners fill the dimensions, and for
     * custom sizes the click handler fills them from the edit texts. The rgTipoEnc listener sets
     * strTipoEnc to "4" for documents and "1" otherwise.
     */
    private String strTipoEnc;
    private String strAltura;
    private String strLargura;
    private String strComprimento;
    private String strPeso;

    /**
     * View references are looked up once in onCreateView. The listeners and the click handler read
     * them later.
     */
    private RadioGroup rgTipoEnc;
    private EditText edPeso;
    private RadioGroup rgTipoEmb;
    private LinearLayout layoutDimens;
    private EditText edComprimento;
    private EditText edLargura;
    private EditText edAltura;
    private TextView tvLargura;
    private Spinner spnCaixa;
    private Spinner spnEnvelope;

    private LinearLayout layoutCalc;
    private Button btnCalcular;

    /**
     * Only the section number goes into the arguments Bundle. The origin, destination and history
     * values live in plain fields, which a fragment the system re-creates gets back from the state
     * that onSaveInstanceState writes.
     */
    public static CalcInternacDimensFragment newInstance(int sectionNumber, String _ufOrigem,
                                                         String _muniOrigemEscolhido, String _siglaPaisEscolhido, String _paisEscolhido,
                                                         String _codMuniPaisEscolhido, String _muniPaisEscolhido, String _historico, FragmentActivity _context) {
        CalcInternacDimensFragment calcInternacDimensFragment = new CalcInternacDimensFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        calcInternacDimensFragment.setArguments(args);
        calcInternacDimensFragment.setUfOrigem(_ufOrigem);
        calcInternacDimensFragment.setMuniOrigemEscolhido(_muniOrigemEscolhido);
        calcInternacDimensFragment.setSiglaPaisEscolhido(_siglaPaisEscolhido);
        calcInternacDimensFragment.setPaisEscolhido(_paisEscolhido);
        calcInternacDimensFragment.setCodMuniPaisEscolhido(_codMuniPaisEscolhido);
        calcInternacDimensFragment.setMuniPaisEscolhido(_muniPaisEscolhido);
        calcInternacDimensFragment.setHistorico(_historico);
        return calcInternacDimensFragment;
    }

    /**
     * Fragment needs a public no-argument constructor so the system can re-create it. A re-created
     * fragment gets its values from its arguments and from the saved Bundle.
     */
    public CalcInternacDimensFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_internac_dimens, container, false);

        // A fragment rebuilt by the system gets back from "SAVEDE" the values newInstance gave it.
        if (savedInstanceState != null) {
            Bundle saved = savedInstanceState.getBundle("SAVEDE");
            ufOrigem = (String) saved.getSerializable("ufOrigem");
            muniOrigemEscolhido = (String) saved.getSerializable("muniOrigemEscolhido");
            siglaPaisEscolhido = (String) saved.getSerializable("siglaPaisEscolhido");
            paisEscolhido = (String) saved.getSerializable("paisEscolhido");
            codMuniPaisEscolhido = (String) saved.getSerializable("codMuniPaisEscolhido");
            muniPaisEscolhido = (String) saved.getSerializable("muniPaisEscolhido");
            historico = (String) saved.getSerializable("historico");
        }

        // Fields 6 to 10 of the record are object type, height, width, length and weight. For
        // example, "a;b;c;d;e;f;1;10;20;30;2" gives type "1", height "10", width "20", length "30"
        // and weight "2". The record needs at least eleven fields, or the indexing throws.
        if (historico != null && !historico.equals("")) {
            String dados[] = historico.split(";");
            strTipoEnc = dados[6];
            strAltura = dados[7];
            strLargura = dados[8];
            strComprimento = dados[9];
            strPeso = dados[10];
        }

        rgTipoEnc = (RadioGroup) rootView.findViewById(R.id.rgTipoEnc);
        // "4" checks rbDoc, and any other non-empty value checks rbNDoc. strTipoEnc keeps its
        // history value until the user changes the radio, because the listener is attached only
        // afterwards. With no history it defaults to "4" and nothing is checked here.
        if (strTipoEnc != null && !strTipoEnc.equals("")) {
            if (strTipoEnc.equals("4")) {
                rgTipoEnc.check(R.id.rbDoc);
            } else {
                rgTipoEnc.check(1);
                rgTipoEnc.check(R.id.rbNDoc);
            }
        } else {
            strTipoEnc = "4";
        }
        rgTipoEnc.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbDoc:
                        strTipoEnc = "4";
                        break;
                    case R.id.rbNDoc:
                        strTipoEnc = "1";
                        break;
                }
            }
        });

        // Prefilled texts only matter for weight and custom sizes. Preset sizes never read the
        // edit texts.
        edPeso = (EditText) rootView.findViewById(R.id.txt_peso);
        if (strPeso != null && !strPeso.equals("")) {
            edPeso.setText(strPeso);
        }

        rgTipoEmb = (RadioGroup) rootView.findViewById(R.id.rgTipoEmb);

        // The dimension fields stay hidden until a custom size is chosen. The restore block below
        // or the listeners show them again.
        layoutDimens = (LinearLayout) rootView.findViewById(R.id.lay_dimens);
        layoutDimens.setVisibility(View.GONE);
        edComprimento = (EditText) rootView.findViewById(R.id.txt_comprimento);
        if (strComprimento != null && !strComprimento.equals("")) {
            edComprimento.setText(strComprimento);
        }
        edLargura = (EditText) rootView.findViewById(R.id.txt_largura);
        if (strLargura != null && !strLargura.equals("")) {
            edLargura.setText(strLargura);
        }
        edAltura = (EditText) rootView.findViewById(R.id.txt_altura);
        if (strAltura != null && !strAltura.equals("")) {
            edAltura.setText(strAltura);
        }
        tvLargura = (TextView) rootView.findViewById(R.id.tv_largura);

        // Spinner positions carry meaning: 0 and 1 are fixed box sizes, and 2 is a custom size
        // typed by the user.
        spnCaixa = (Spinner) rootView.findViewById(R.id.spinCaixa);
        spnCaixa.setVisibility(View.VISIBLE);
        List<String> caixas = new ArrayList<String>();
        caixas.add(getString(R.string.tipo_caixa1));
        caixas.add(getString(R.string.tipo_caixa2));
        caixas.add(getString(R.string.tipo_caixa3));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, caixas);
        spnCaixa.setAdapter(adapter);
        spnCaixa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Only the spinner of the checked packaging sets the sizes. The packaging listener
                // applies its choice again when the packaging changes.
                if (rgTipoEmb.getCheckedRadioButtonId() != R.id.rbCaixa) {
                    return;
                }
                // Positions 0 and 1 write fixed sizes into the str fields and leave the edit texts
                // alone. For position 1 the task gets length 36, width 27 and height 18, whatever
                // the hidden fields hold.
                if (position == 0) {
                    layoutDimens.setVisibility(View.GONE);
                    strComprimento = "27";
                    strLargura = "18";
                    strAltura = "9";
                }
                if (position == 1) {
                    layoutDimens.setVisibility(View.GONE);
                    strComprimento = "36";
                    strLargura = "27";
                    strAltura = "18";
                }
                // Position 2 only shows the three fields, width included. Their values are read
                // when Calcular is clicked.
                if (position == 2) {
                    layoutDimens.setVisibility(View.VISIBLE);
                    tvLargura.setVisibility(View.VISIBLE);
                    edLargura.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });
        // The envelope spinner starts invisible. The packaging listener or the restore block shows
        // it.
        spnEnvelope = (Spinner) rootView.findViewById(R.id.spinEnvelope);
        spnEnvelope.setVisibility(View.INVISIBLE);
        List<String> envelopes = new ArrayList<String>();
        envelopes.add(getString(R.string.tipo_envelope1));
        envelopes.add(getString(R.string.tipo_envelope2));
        envelopes.add(getString(R.string.tipo_envelope3));
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, envelopes);
        spnEnvelope.setAdapter(adapter1);
        spnEnvelope.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (rgTipoEmb.getCheckedRadioButtonId() != R.id.rbEnvelope) {
                    return;
                }
                // Height is reset to "0" first. Positions 0 and 1 overwrite it (position 0 gives
                // length "35,3" and height "25"). Position 2 keeps "0" until the click handler
                // reads the typed height.
                strAltura = "0";
                if (position == 0) {
                    layoutDimens.setVisibility(View.GONE);
                    strComprimento = "35,3";
                    strAltura = "25";
                }
                if (position == 1) {
                    layoutDimens.setVisibility(View.GONE);
                    strComprimento = "40";
                    strAltura = "28";
                }
                // For a custom envelope only length and height are shown. The width label and
                // field are hidden.
                if (position == 2) {
                    layoutDimens.setVisibility(View.VISIBLE);
                    tvLargura.setVisibility(View.INVISIBLE);
                    edLargura.setVisibility(View.INVISIBLE);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        // The history values decide the packaging. Width "20" with length "30" and height "10"
        // restores a custom box. Width empty or "0" with length and height set restores a custom
        // envelope. If width is set but length or height is missing, no packaging is checked here.
        // Both branches choose position 2, so the edit texts prefilled above show the old values.
        if (strLargura != null && !strLargura.equals("") && !strLargura.equals("0")) {
            if (strComprimento != null && !strComprimento.equals("") && !strComprimento.equals("0")
                    && strAltura != null && !strAltura.equals("") && !strAltura.equals("0")) {
                // The packaging listener is not attached yet, so this check fires nothing. The box
                // spinner is already visible from its setup above.
                rgTipoEmb.check(R.id.rbCaixa);
                spnCaixa.setSelection(2);
                layoutDimens.setVisibility(View.VISIBLE);
                tvLargura.setVisibility(View.VISIBLE);
                edLargura.setVisibility(View.VISIBLE);
            }
        } else {
            if (strComprimento != null && !strComprimento.equals("") && !strComprimento.equals("0")
                    && strAltura != null && !strAltura.equals("") && !strAltura.equals("0")) {
                rgTipoEmb.check(R.id.rbEnvelope);
                // The packaging listener is attached below, so the spinners are switched here.
                spnCaixa.setVisibility(View.INVISIBLE);
                spnEnvelope.setVisibility(View.VISIBLE);
                spnEnvelope.setSelection(2);
                layoutDimens.setVisibility(View.VISIBLE);
                tvLargura.setVisibility(View.INVISIBLE);
                edLargura.setVisibility(View.INVISIBLE);
            }
        }
        // Switching packaging swaps which spinner is visible. It then re-runs that spinner's
        // listener with its current position, so the str fields match the newly checked packaging.
        rgTipoEmb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbCaixa:
                        spnCaixa.setVisibility(View.VISIBLE);
                        if (spnCaixa.getSelectedItemPosition() == 2) {
                            layoutDimens.setVisibility(View.VISIBLE);
                        } else {
                            layoutDimens.setVisibility(View.GONE);
                        }
                        spnEnvelope.setVisibility(View.INVISIBLE);
                        // setVisibility does not fire the spinner listener and the selection has
                        // not changed, so the listener is called by hand to apply the preset
                        // again. RadioGroup updates its checked id before calling this listener,
                        // so the guard inside passes. The view and id arguments are unused there,
                        // hence null and 0.
                        spnCaixa.getOnItemSelectedListener().onItemSelected(spnCaixa, null, spnCaixa.getSelectedItemPosition(), 0);
                        break;
                    case R.id.rbEnvelope:
                        spnCaixa.setVisibility(View.INVISIBLE);
                        spnEnvelope.setVisibility(View.VISIBLE);
                        // Dimensions are hidden first. The envelope listener makes them visible
                        // again only when position 2 is selected.
                        layoutDimens.setVisibility(View.GONE);
                        spnEnvelope.getOnItemSelectedListener().onItemSelected(spnEnvelope, null, spnEnvelope.getSelectedItemPosition(), 0);
                        break;
                }
            }
        });

        layoutCalc = (LinearLayout) rootView.findViewById(R.id.lay_calc);
        layoutCalc.setVisibility(View.VISIBLE);
        btnCalcular = (Button) rootView.findViewById(R.id.button_calc);
        btnCalcular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or blank weight shows a message and sends nothing. The weight is stored
                // trimmed, while custom dimensions are checked trimmed but sent untrimmed.
                if (edPeso.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.mensagem_peso_invalido), Toast.LENGTH_SHORT).show();
                } else {
                    strPeso = edPeso.getText().toString().trim();
                    // Only the spinner of the checked packaging counts. For position 2, the typed
                    // values replace any preset values.
                    if (rgTipoEmb.getCheckedRadioButtonId() == R.id.rbCaixa && spnCaixa.getSelectedItemPosition() == 2) {
                        strComprimento = edComprimento.getText().toString();
                        strLargura = edLargura.getText().toString();
                        strAltura = edAltura.getText().toString();
                        if (strComprimento.trim().equals("") || strLargura.trim().equals("") || strAltura.trim().equals("")) {
                            Toast.makeText(getActivity(), getString(R.string.mensagem_valores_invalidos), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    if (rgTipoEmb.getCheckedRadioButtonId() == R.id.rbEnvelope && spnEnvelope.getSelectedItemPosition() == 2) {
                        strComprimento = edComprimento.getText().toString();
                        strAltura = edAltura.getText().toString();
                        if (strComprimento.trim().equals("") || strAltura.trim().equals("")) {
                            Toast.makeText(getActivity(), getString(R.string.mensagem_valores_invalidos), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Arguments go in the order height, width, length, weight after the object
                    // type. Each valid click builds and executes a new task instance.
                    PrecoPrazoInterAsyncTak precoPrazoInterAsyncTak = new PrecoPrazoInterAsyncTak(getActivity(),
                            ufOrigem, muniOrigemEscolhido, siglaPaisEscolhido, paisEscolhido, codMuniPaisEscolhido, muniPaisEscolhido,
                            strTipoEnc, strAltura, strLargura, strComprimento, strPeso);
                    precoPrazoInterAsyncTak.execute();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle saveOld = new Bundle();
        // The values newInstance gave are stored under "SAVEDE"; the form's views keep their own.
        saveOld.putSerializable("ufOrigem", ufOrigem);
        saveOld.putSerializable("muniOrigemEscolhido", muniOrigemEscolhido);
        saveOld.putSerializable("siglaPaisEscolhido", siglaPaisEscolhido);
        saveOld.putSerializable("paisEscolhido", paisEscolhido);
        saveOld.putSerializable("codMuniPaisEscolhido", codMuniPaisEscolhido);
        saveOld.putSerializable("muniPaisEscolhido", muniPaisEscolhido);
        // historico is saved as it was given, not rebuilt from the current str fields. A
        // re-created fragment prefills from the same record. Typed texts then come back through
        // the views' own saved state.
        saveOld.putSerializable("historico", historico);
        outState.putBundle("SAVEDE", saveOld);
    }

    /**
     * These accessors back newInstance. Changing origin or destination later affects the next
     * click. setHistorico after onCreateView changes the form only when the view is rebuilt.
     */
    public String getSiglaPaisEscolhido() {
        return siglaPaisEscolhido;
    }

    public void setSiglaPaisEscolhido(String siglaPaisEscolhido) {
        this.siglaPaisEscolhido = siglaPaisEscolhido;
    }

    public String getPaisEscolhido() {
        return paisEscolhido;
    }

    public void setPaisEscolhido(String paisEscolhido) {
        this.paisEscolhido = paisEscolhido;
    }

    public String getUfOrigem() {
        return ufOrigem;
    }

    public void setUfOrigem(String estadoOrigem) {
        this.ufOrigem = estadoOrigem;
    }

    public String getMuniOrigemEscolhido() {
        return muniOrigemEscolhido;
    }

    public void setMuniOrigemEscolhido(String muniOrigemEscolhido) {
        this.muniOrigemEscolhido = muniOrigemEscolhido;
    }

    public String getCodMuniPaisEscolhido() {
        return codMuniPaisEscolhido;
    }

    public void setCodMuniPaisEscolhido(String codMuniPaisEscolhido) {
        this.codMuniPaisEscolhido = codMuniPaisEscolhido;
    }

    public String getMuniPaisEscolhido() {
        return muniPaisEscolhido;
    }

    public void setMuniPaisEscolhido(String muniPaisEscolhido) {
        this.muniPaisEscolhido = muniPaisEscolhido;
    }

    public String getHistorico() {
        return historico;
    }

    public void setHistorico(String historico) {
        this.historico = historico;
    }
}
