/*
 * Launches MainActivity from the package's launcher intent in native graphics mode, so drawing
 * gives real pixels, and writes the drawn window to target/tela.png, printing its absolute path.
 */
package br.com.cyralin.calculaprecoprazo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import br.com.cyralin.calculaprecoprazo.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, as the launcher does, and writes a PNG of the screen
 * (README: mvn test -Dtest=Iniciar).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Iniciar {

	@Test
	public void iniciar() throws Exception {
		Intent lancador = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("br.com.cyralin.calculaprecoprazo");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, lancador).setup().get();
		// Drains posted work, so the first screen is complete before it is drawn.
		shadowOf(Looper.getMainLooper()).idle();

		View tela = activity.getWindow().getDecorView();
		// setup has laid out the decor view; a zero width or height would make createBitmap throw.
		Bitmap imagem = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
		tela.draw(new Canvas(imagem));
		File arquivo = new File("target/tela.png").getAbsoluteFile();
		FileOutputStream saida = new FileOutputStream(arquivo);
		// PNG is lossless, so the quality of 100 has no effect.
		imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
		saida.close();
		System.out.println("Tela: " + arquivo);
	}

}
