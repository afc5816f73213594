/*
 * Stand-in for the web service the app calls (addresses of a CEP, municipalities, countries and
 * their cities, national and international prices and deadlines), which can't be had here. It is
 * not the real service: its answers are worked out from each request and the small data file
 * stubs/dados.txt, in the forms the app's parsers read.
 *
 * It answers HTTPS on port 443 with the key of stubs/wsmobile.p12, whose certificate is the one the
 * app pins (src/main/res/raw/wsmobile.cer), and plain HTTP on port 80. The app's host names,
 * ws.example and wsmobile.cyralin.com.br, must resolve to 127.0.0.1 (stubs/hosts does that for
 * the tests). Start it by hand, as root, from the project's root: java stubs/servidor/ServidorWs.java
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServidorWs implements HttpHandler {

	private static final String PASTA = "stubs/";
	private static final char[] SENHA = "servidor".toCharArray();

	/** National services: code, name, base price, price a kg, price a region step, deadline base, deadline a step, farthest step served. */
	private static final Object[][] SERVICOS = {
			{ "40010", "SEDEX", 20.0, 4.5, 3.0, 1, 1, 9 },
			{ "40215", "SEDEX 10", 35.0, 6.0, 4.0, 1, 0, 2 },
			{ "40169", "SEDEX 12", 30.0, 5.5, 4.0, 1, 0, 2 },
			{ "40290", "SEDEX Hoje", 40.0, 7.0, 0.0, 0, 0, 0 },
			{ "40819", "SEDEX a Cobrar", 22.0, 4.5, 3.0, 1, 1, 9 },
			{ "41106", "PAC", 15.0, 2.5, 2.0, 3, 2, 9 } };

	/** International services: name, maximum grams, base price, price a 500 g, deadline base, deadline a zone, automatic insurance. */
	private static final Object[][] SERVICOS_INTER = {
			{ "SEDEX MUNDI", 30000, 80.0, 25.0, 3, 1, true },
			{ "EMS", 30000, 60.0, 18.0, 5, 1, false },
			{ "EXPORTA FACIL", 20000, 30.0, 12.0, 8, 2, false } };

	private static HttpServer http;
	private static HttpsServer https;

	private final List<String[]> dados = new ArrayList<String[]>();

	public static void main(String[] args) throws Exception {
		iniciar();
		System.out.println("Servidor no ar: http://127.0.0.1:80 e https://127.0.0.1:443");
	}

	/**
	 * Starts both servers once; a port already bound is taken as served by an earlier start.
	 */
	public static synchronized void iniciar() throws Exception {
		if (http != null) {
			return;
		}
		ServidorWs servidor = new ServidorWs();
		for (String linha : Files.readAllLines(Paths.get(PASTA + "dados.txt"), StandardCharsets.UTF_8)) {
			if (!linha.startsWith("#") && !linha.trim().isEmpty()) {
				servidor.dados.add(linha.split("\\|"));
			}
		}
		KeyStore chaves = KeyStore.getInstance("PKCS12");
		try (FileInputStream entrada = new FileInputStream(PASTA + "wsmobile.p12")) {
			chaves.load(entrada, SENHA);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(chaves, SENHA);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		} catch (BindException e) {
			if (http != null) {
				http.stop(0);
			}
			http = null;
			return;
		}
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		http.createContext("/", servidor);
		https.createContext("/", servidor);
		http.start();
		https.start();
	}

	/**
	 * Stops both servers, so that the app's requests fail until the next start.
	 */
	public static synchronized void parar() {
		if (http != null) {
			http.stop(0);
			https.stop(0);
			http = null;
		}
	}

	@Override
	public void handle(HttpExchange troca) {
		try {
			String[] p = troca.getRequestURI().getRawPath().split("/");
			for (int i = 0; i < p.length; i++) {
				p[i] = URLDecoder.decode(p[i], "UTF-8");
			}
			String rota = p.length > 3 ? p[1] + "/" + p[2] + "/" + p[3] : "";
			if (rota.equals("DNECWService/rest/cep") && p.length == 5) {
				responder(troca, 200, "application/json", enderecos(p[4]));
			} else if (rota.equals("DNECWService/rest/dnec") && p.length == 6) {
				responder(troca, 200, "application/json", municipios(p[4], p[5]));
			} else if (rota.equals("PaisService/paisservice/pais") && p.length == 5) {
				responder(troca, 200, "application/json", paises(p[4]));
			} else if (rota.equals("PaisService/paisservice/muni") && p.length == 5) {
				responder(troca, 200, "application/json", cidades(p[4]));
			} else if (rota.equals("CalculaPrecoPrazoService/precoprazoservice/internacional") && p.length == 13) {
				responder(troca, 200, "text/xml", precoPrazoInter(p));
			} else if (rota.startsWith("CalculaPrecoPrazoService/precoprazoservice/") && (p.length == 16 || p.length == 6)) {
				responder(troca, 200, "application/json", precoPrazo(p));
			} else {
				responder(troca, 404, "text/plain", "Recurso inexistente");
			}
		} catch (Exception e) {
			responder(troca, 400, "text/plain", "Pedido inválido: " + e);
		}
	}

	private void responder(HttpExchange troca, int status, String tipo, String corpo) {
		try {
			byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
			troca.getResponseHeaders().set("Content-Type", tipo + "; charset=UTF-8");
			troca.sendResponseHeaders(status, bytes.length);
			OutputStream saida = troca.getResponseBody();
			saida.write(bytes);
			saida.close();
		} catch (Exception e) {
			troca.close();
		}
	}

	private List<String[]> registros(String tipo) {
		List<String[]> lista = new ArrayList<String[]>();
		for (String[] d : dados) {
			if (d[0].equals(tipo)) {
				lista.add(d);
			}
		}
		return lista;
	}

	private String[] cep(String cep) {
		for (String[] d : registros("cep")) {
			if (d[1].equals(cep)) {
				return d;
			}
		}
		return null;
	}

	private String enderecos(String cep) {
		String[] d = cep(cep);
		if (d == null) {
			return "[]";
		}
		return "[{" + par("cep", d[1]) + "," + par("endereco", d[2]) + "," + par("bairro", d[3]) + "," + par("local", d[4]) + "," + par("uf", d[5]) + "}]";
	}

	private String municipios(String uf, String texto) {
		List<String> itens = new ArrayList<String>();
		for (String[] d : registros("municipio")) {
			if (d[1].equalsIgnoreCase(uf) && simples(d[2]).contains(simples(texto))) {
				itens.add("{" + par("local", d[2]) + "," + par("uf", d[1]) + "}");
			}
		}
		return "[" + String.join(",", itens) + "]";
	}

	private String paises(String texto) {
		List<String> itens = new ArrayList<String>();
		for (String[] d : registros("pais")) {
			if (texto.equals("ALL") || simples(d[3]).contains(simples(texto))) {
				itens.add("{" + par("nome", d[3]) + "," + par("siglaPais", d[1]) + "," + par("lingua", d[2]) + "}");
			}
		}
		return "[" + String.join(",", itens) + "]";
	}

	private String cidades(String sigla) {
		List<String> itens = new ArrayList<String>();
		for (String[] d : registros("cidade")) {
			if (d[1].equals(sigla)) {
				itens.add("{" + par("codigo", d[2]) + "," + par("nome", d[3]) + "}");
			}
		}
		return "[" + String.join(",", itens) + "]";
	}

	/**
	 * Segments after the path: cdServico, cepOrigem, cepDestino and, for a price, peso, vlFormato,
	 * vlComprimento, vlAltura, vlLargura, vlDiametro, boolMaoPropria, vlDeclarado,
	 * boolAvisoRecebimento, strData.
	 */
	private String precoPrazo(String[] p) {
		boolean soPrazo = p.length == 6;
		String origem = p[4];
		String destino = p[5];
		double peso = 0, pesoCubico = 0, adicionais = 0;
		double declarado = 0;
		if (!soPrazo) {
			peso = Double.parseDouble(p[6]);
			double comprimento = Double.parseDouble(p[8]), altura = Double.parseDouble(p[9]);
			double largura = Double.parseDouble(p[10]), diametro = Double.parseDouble(p[11]);
			if (p[7].equals("1")) {
				pesoCubico = comprimento * altura * largura / 6000;
			} else if (p[7].equals("2")) {
				pesoCubico = comprimento * diametro * diametro / 6000;
			} else if (!p[7].equals("3")) {
				throw new IllegalArgumentException("formato " + p[7]);
			}
			declarado = Double.parseDouble(p[13].replaceAll("[^0-9.]", ""));
		}
		int passos = Math.abs(origem.charAt(0) - destino.charAt(0));
		boolean origemConhecida = cep(origem) != null, destinoConhecido = cep(destino) != null;
		List<String> itens = new ArrayList<String>();
		for (String codigo : p[3].split(",")) {
			Object[] s = null;
			for (Object[] servico : SERVICOS) {
				if (servico[0].equals(codigo)) {
					s = servico;
				}
			}
			String erro = "0", msgErro = "", nome = s == null ? "" : (String) s[1];
			if (s == null) {
				erro = "-1";
				msgErro = "Código de serviço inválido.";
			} else if (!origemConhecida) {
				erro = "-2";
				msgErro = "CEP de origem inválido.";
			} else if (!destinoConhecido) {
				erro = "-3";
				msgErro = "CEP de destino inválido.";
			} else if (passos > (Integer) s[7] || ((Integer) s[7] == 0 && !origem.substring(0, 2).equals(destino.substring(0, 2)))) {
				erro = "010";
				msgErro = "Serviço indisponível para o trecho informado.";
			} else if (peso > 30) {
				erro = "-4";
				msgErro = "Peso excede o limite de 30 kg.";
			}
			boolean ok = erro.equals("0");
			int prazo = ok ? (Integer) s[5] + (Integer) s[6] * passos : 0;
			String item = par("codigo", codigo) + "," + par("nome", nome) + "," + par("prazoEntrega", String.valueOf(prazo))
					+ "," + par("erro", erro) + "," + par("msgErro", msgErro);
			if (!soPrazo) {
				double preco = 0, mp = 0, ar = 0, vd = 0;
				if (ok) {
					preco = (Double) s[2] + (Double) s[3] * Math.ceil(Math.max(peso, pesoCubico)) + (Double) s[4] * passos;
					mp = p[12].equals("s") ? 7.5 : 0;
					ar = p[14].equals("s") ? 5.9 : 0;
					vd = declarado * 0.01;
				}
				item += "," + par("valorSemAdicionais", dinheiro(preco)) + "," + par("valorMaoPropria", dinheiro(mp))
						+ "," + par("valorAvisoRecebimento", dinheiro(ar)) + "," + par("valorValorDeclarado", dinheiro(vd))
						+ "," + par("valor", dinheiro(preco + mp + ar + vd));
			}
			itens.add("{" + item + "}");
		}
		return "[" + String.join(",", itens) + "]";
	}

	/**
	 * Segments after "internacional": peso (g), pais, ufOrigem, mcuCidadeDest, indDoc ("4" document,
	 * "1" not), muniOrigem, altura, largura, comprimento.
	 */
	private String precoPrazoInter(String[] p) {
		int peso = Integer.parseInt(p[4]);
		boolean documento = p[8].equals("4");
		int zona = 0;
		for (String[] d : registros("pais")) {
			if (d[1].equals(p[5])) {
				zona = Integer.parseInt(d[4]);
			}
		}
		boolean cidadeDoPais = false;
		for (String[] d : registros("cidade")) {
			cidadeDoPais |= d[1].equals(p[5]) && d[2].equals(p[7]);
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><PrecoPrazo>");
		for (Object[] s : SERVICOS_INTER) {
			int maximo = (Integer) s[1];
			String msgErro = "";
			if (zona == 0 || !cidadeDoPais) {
				msgErro = "Destino não atendido.";
			} else if (peso > maximo) {
				msgErro = "Peso acima do máximo de " + dinheiro(maximo / 1000.0) + " kg para o serviço.";
			}
			double preco = 0, seguro = 0;
			int prazo = 0;
			if (msgErro.isEmpty()) {
				preco = ((Double) s[2] + (Double) s[3] * Math.ceil(peso / 500.0)) * (1 + 0.25 * (zona - 1));
				seguro = (Boolean) s[6] && !documento ? preco * 0.05 : 0;
				prazo = (Integer) s[4] + (Integer) s[5] * zona;
			}
			xml.append("<Servico><Modalidade>").append(s[0]).append("</Modalidade><Preco>").append(dinheiro(preco))
					.append("</Preco><Prazo>").append(prazo).append("</Prazo><SeguroAutomatico>").append(dinheiro(seguro))
					.append("</SeguroAutomatico><PesoMaximo>Peso máximo ").append(dinheiro(maximo / 1000.0))
					.append("</PesoMaximo><MensagemErroServico>").append(msgErro).append("</MensagemErroServico></Servico>");
		}
		return xml.append("</PrecoPrazo>").toString();
	}

	private static String dinheiro(double valor) {
		return String.format(new Locale("pt", "BR"), "%.2f", valor);
	}

	private static String simples(String texto) {
		return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase(Locale.ROOT);
	}

	private static String par(String chave, String valor) {
		return "\"" + chave + "\":\"" + valor.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

}
