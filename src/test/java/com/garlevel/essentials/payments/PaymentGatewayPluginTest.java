/*
 * Tests the payment-gateway plugin against a local PaymentService started on port 443 with test
 * credentials. The gateway token file is deleted before and after the run, so the plugin must
 * create a gateway once and save its token. A second payment must then reuse that token instead of
 * creating another gateway. Payments go through authorizeAndCaptureAsynchronous with fixed amount,
 * currency and card details, and only the card number varies.
 */
package com.garlevel.essentials.payments;

import com.garlevel.essentials.payments.interfaces.PaymentGateway;
import com.garlevel.essentials.payments.transactions.resources.concrete.CardInformation;
import com.garlevel.essentials.payments.transactions.resources.concrete.PaymentDetail;
import com.garlevel.essentials.payments.transactions.resources.concrete.PaymentGatewayResponse;
import com.garlevel.mcap.core.external.start.Host;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import paymentservice.PaymentService;

import java.io.File;
import java.io.FileReader;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PaymentGatewayPluginTest {
	/**
	 * Path is relative to the working directory; the test reads a gateway-token property from it
	 * after the first payment.
	 */
	private static final File TOKEN_FILE = new File("spreedly_payment.properties");
	private static PaymentService service;
	private static PaymentGateway gateway;

	@BeforeAll
	static void start() throws Exception {
		TOKEN_FILE.delete();
		service = PaymentService.start(443, "essentials-test-environment", "essentials-test-secret");
		gateway = Host.find(Host.load("com.garlevel.essentials.payments.plugins.PaymentGatewayPlugin"), PaymentGateway.class);
	}

	@AfterAll
	static void stop() {
		service.stop();
		TOKEN_FILE.delete();
	}

	private static PaymentGatewayResponse pay(String cardNumber) throws Exception {
		PaymentDetail payment = new PaymentDetail();
		payment.setAmount("2500");
		payment.setCurrency("INR");
		CardInformation card = new CardInformation();
		card.setFname("Asha");
		card.setLname("Rao");
		card.setCardNumber(cardNumber);
		card.setCvvNumber("123");
		card.setValidTillMonth("12");
		card.setValidTillYear("2030");
		return gateway.authorizeAndCaptureAsynchronous(payment, card);
	}

	@Test
	void goodCardIsChargedAndDeclinedCardIsNot() throws Exception {
		// This card number is expected to be charged, giving main code 0 and a transaction id with
		// the "tx-" prefix.
		PaymentGatewayResponse charged = pay("4111111111111111");
		assertEquals(0, charged.getMainCode());
		assertTrue(charged.getTransactionDetail().get("transaction_id").startsWith("tx-"));
		// Exactly one gateway exists at the service after the first payment.
		assertEquals(1, service.gatewaysCreated());

		Properties saved = new Properties();
		try (FileReader in = new FileReader(TOKEN_FILE)) {
			saved.load(in);
		}
		// The saved token is expected to be 32 characters long.
		assertEquals(32, saved.getProperty("gateway-token").length());
		// This card is declined with main code -1, and the gateway count stays at one, so the
		// saved token was reused.
		assertEquals(-1, pay("4111111111111112").getMainCode());
		assertEquals(1, service.gatewaysCreated());
	}
}
