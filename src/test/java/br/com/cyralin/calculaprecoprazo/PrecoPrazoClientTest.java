/*
 * Sends each PrecoPrazoClient request both over HTTPS and over plain HTTP, to the local server
 * that Telas starts, and requires the same answer from both.
 */
package br.com.cyralin.calculaprecoprazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.cyralin.calculaprecoprazo.webserviceclient.PrecoPrazoClient;

import org.junit.Test;

public class PrecoPrazoClientTest extends Telas {

	@Test
	public void metodosHttpRespondemComoOsHttps() throws Exception {
		PrecoPrazoClient client = new PrecoPrazoClient(activity);
		// Two national requests: one with format 1, MP and a declared 100.00, and one with format
		// 3 and neither.
		String[][] pedidos = { { "01310100", "20040020", "2.0", "1", "s", "100.00" }, { "30130010", "69005000", "0.3", "3", "n", "0" } };
		for (String[] p : pedidos) {
			String https = client.listarServicos("40010,41106", p[0], p[1], p[2], p[3], "20", "10", "15", "0", p[4], p[5], "n", "16122026");
			// The stub lists every code asked for, so a PAC entry shows that a real answer came
			// back.
			assertTrue(https, https.contains("\"codigo\":\"41106\""));
			assertEquals(https, client.listarServicosHttp("40010,41106", p[0], p[1], p[2], p[3], "20", "10", "15", "0", p[4], p[5], "n", "16122026"));
			assertEquals(client.listarServicosSoPrazo("40010,40290", p[0], p[1]), client.listarServicosSoPrazoHttp("40010,40290", p[0], p[1]));
		}
		String inter = client.listarServicosInter("AR", "SP", "AR0001", "1", "São Paulo", "9", "18", "27", "2500");
		// For 2500 g, 205,00 is SEDEX MUNDI's 80 + 25 × 5 half-kilos, with no zone surcharge.
		assertTrue(inter, inter.contains("<Preco>205,00</Preco>"));
		assertEquals(inter, client.listarServicosInterHttp("AR", "SP", "AR0001", "1", "São Paulo", "9", "18", "27", "2500"));
		// This pair is only compared with each other, whatever the answer holds.
		assertEquals(client.listarServicosInter("JP", "RJ", "JP0002", "4", "Niterói", "0", "0", "35,3", "500"),
				client.listarServicosInterHttp("JP", "RJ", "JP0002", "4", "Niterói", "0", "0", "35,3", "500"));
	}

}
