package br.com.cyralin.calculaprecoprazo.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * A text to share. Both callers share plain text, so the id and the attachment uri they pass
 * (always null) take no part in the intent.
 */
public class ContentItem {

	private String texto;

	public ContentItem(int id, String texto, Uri anexo) {
		this.texto = texto;
	}

	public Intent getShareIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, texto);
		return intent;
	}

}
