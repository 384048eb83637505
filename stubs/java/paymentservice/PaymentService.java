/* Stand-in for the card-payment service (a billing service, not available here): a real HTTPS
 * server on this machine, with the certificate of stubs/resources/payment-service.p12. It answers the
 * three requests the payment gateway makes, from what earlier requests stored: adding a gateway gives
 * a new gateway token; submitting the card form gives a payment-method token in the redirect link; a
 * purchase on a known gateway and payment method succeeds when the card number passes the Luhn check
 * and is declined otherwise. Every request needs the environment key and access secret it was started
 * with. A run points the service's host name at this machine by settings (jdk.net.hosts.file naming
 * stubs/resources/hosts, and a trust store holding stubs/resources/payment-service-trust.p12). */
package paymentservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaymentService {
	private static final char[] KEY_STORE_PASSWORD = "standin".toCharArray();

	private final HttpsServer server;
	private final String environmentKey;
	private final String authorization;
	private final Set<String> gateways = new HashSet<>();
	/** Payment-method token to card number. */
	private final Map<String, String> paymentMethods = new HashMap<>();

	private PaymentService(HttpsServer server, String environmentKey, String accessSecret) {
		this.server = server;
		this.environmentKey = environmentKey;
		this.authorization = "Basic " + Base64.getEncoder().encodeToString((environmentKey + ":" + accessSecret).getBytes(StandardCharsets.UTF_8));
	}

	/** Starts the service on the loopback address and port. */
	public static PaymentService start(int port, String environmentKey, String accessSecret) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = PaymentService.class.getClassLoader().getResourceAsStream("payment-service.p12")) {
			keyStore.load(in, KEY_STORE_PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, KEY_STORE_PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		PaymentService service = new PaymentService(server, environmentKey, accessSecret);
		server.createContext("/v1/", service::handle);
		server.start();
		return service;
	}

	/** Serves on port 443 of this machine, with the key and secret of the environment EssentialPaymentGateways.xml uses, until stopped. */
	public static void main(String[] args) throws Exception {
		try (InputStream in = PaymentService.class.getClassLoader().getResourceAsStream("EssentialPaymentGateways.xml")) {
			Document configuration = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			XPath xPath = XPathFactory.newInstance().newXPath();
			String environment = "//Environment[@name = //Environments/@currentlyUsed]/Key[@name = '";
			start(443, xPath.evaluate(environment + "environmentKey']", configuration), xPath.evaluate(environment + "accessSecret']", configuration));
		}
		System.err.println("payment service on https://127.0.0.1:443");
	}

	public void stop() {
		server.stop(0);
	}

	/** How many gateways have been added. */
	public synchronized int gatewaysCreated() {
		return gateways.size();
	}

	private synchronized void handle(HttpExchange exchange) throws java.io.IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String answer;
		Matcher purchase = Pattern.compile("/v1/gateways/([^/]+)/purchase\\.xml").matcher(path);
		if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			status = 401;
			answer = "<errors><error>Unable to authenticate using the given access_token.</error></errors>";
		} else if (path.equals("/v1/gateways.xml")) {
			String token = UUID.randomUUID().toString().replace("-", "");
			gateways.add(token);
			status = 201;
			answer = "<gateway><token>" + token + "</token><gateway_type>" + element(body, "gateway_type") + "</gateway_type></gateway>";
		} else if (path.equals("/v1/payment_methods")) {
			Map<String, String> form = form(body);
			if (!environmentKey.equals(form.get("environment_key"))) {
				status = 422;
				answer = "<html><body>unknown environment</body></html>";
			} else {
				String token = UUID.randomUUID().toString().replace("-", "");
				paymentMethods.put(token, form.get("credit_card[number]"));
				answer = "<html><body>You are being <a href=\"" + form.get("redirect_url") + "?token=" + token + "\">redirected</a>.</body></html>";
			}
		} else if (purchase.matches() && gateways.contains(purchase.group(1))
				&& paymentMethods.containsKey(element(body, "payment_method_token"))) {
			boolean succeeded = luhn(paymentMethods.get(element(body, "payment_method_token")));
			answer = "<transaction><token>" + UUID.randomUUID().toString().replace("-", "") + "</token><succeeded>" + succeeded
					+ "</succeeded><amount>" + element(body, "amount") + "</amount><currency_code>" + element(body, "currency_code")
					+ "</currency_code><response><success>" + succeeded + "</success><message>" + (succeeded ? "Succeeded!" : "Declined")
					+ "</message><gateway_transaction_id>" + (succeeded ? "tx-" + UUID.randomUUID() : "") + "</gateway_transaction_id></response></transaction>";
		} else {
			status = 404;
			answer = "<errors><error>Unable to find the specified gateway or payment method.</error></errors>";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String element(String xml, String name) {
		Matcher matcher = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static Map<String, String> form(String body) {
		Map<String, String> values = new HashMap<>();
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	/** The Luhn check of a card number. */
	private static boolean luhn(String number) {
		if (number == null || !number.matches("\\d{12,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}
}
