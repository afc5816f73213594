/*
 * TextWatcher for an EditText. After each edit, it keeps only the digits, reads them as cents and
 * writes them back with "R$" and pt-BR grouping, leaving the cursor at the end.
 */
package br.com.cyralin.calculaprecoprazo.textwatcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats the digits typed as a money value in cents: "123456" shows as "R$1.234,56".
 */
public class MonetaryMask implements TextWatcher {

	private final EditText campo;
	private final DecimalFormat formato = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(new Locale("pt", "BR")));
	/**
	 * Set during its own setText, so the nested callback returns at once.
	 */
	private boolean atualizando = false;

	public MonetaryMask(EditText campo) {
		this.campo = campo;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (atualizando) {
			return;
		}
		// Typing 5 after "R$1,00" gives "R$1,005", then digits 1005, then 10.05, then "R$10,05".
		String digitos = s.toString().replaceAll("[^0-9]", "");
		// An empty field stays empty instead of becoming R$0,00; BigDecimal keeps the cents exact
		// for any length.
		String formatado = digitos.equals("") ? "" : "R$" + formato.format(new BigDecimal(digitos).movePointLeft(2));
		if (!formatado.equals(s.toString())) {
			atualizando = true;
			campo.setText(formatado);
			campo.setSelection(formatado.length());
			atualizando = false;
		}
	}

}
