/*
 * Tests the single-window plugin, which stores key/value rows carrying allowed login ids, allowed
 * business use-case names and a match mode. It returns the values whose conditions fit the current
 * user and use case. setValues adds a row for a new key and updates the stored row for a known
 * key, and getValues takes the user from the "user" thread variable. The static checkConditions
 * helper is also called directly with the "or", "and" and "*" rules. The plugin is loaded once for
 * the class, and row counts are compared against a baseline taken first.
 */
package com.garlevel.essentials.singlewindow;

import com.garlevel.essentials.implementation.SingleWindowImplementation;
import com.garlevel.essentials.singlewindow.concrete.SingleWindow;
import com.garlevel.essentials.singlewindow.interfaces.SingleWindowInterface;
import com.garlevel.essentials.templates.defaulttemplate.entities.concrete.BusinessUseCase;
import com.garlevel.mcap.core.external.basic.entities.concrete.User;
import com.garlevel.mcap.core.external.start.Host;
import com.garlevel.mcap.core.external.utils.HibernateUtil;
import com.garlevel.mcap.core.external.utils.ThreadUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SingleWindowPluginTest {
	private static SingleWindowInterface singleWindow;

	@BeforeAll
	static void load() throws Exception {
		singleWindow = Host.find(Host.load("com.garlevel.essentials.singlewindow.plugins.SingleWindowPlugin"), SingleWindowInterface.class);
	}

	/**
	 * Login ids and use-case names are given as JSON array text, and every row has global scope.
	 */
	private static SingleWindow row(String key, String value, String logInIds, String bucIds, String mode) {
		SingleWindow row = new SingleWindow();
		row.setBucKey(key);
		row.setValue(value);
		row.setLogInIds(logInIds);
		row.setBucIds(bucIds);
		row.setMode(mode);
		row.setScope("global");
		return row;
	}

	private static User user(String name) {
		User user = new User();
		user.setUserName(name);
		return user;
	}

	private static BusinessUseCase buc(String name) {
		BusinessUseCase buc = new BusinessUseCase();
		buc.setBucName(name);
		return buc;
	}

	@Test
	void setValuesAddsANewKeyAndUpdatesAKnownOne() throws Exception {
		int before = HibernateUtil.getListForSingleWindow().size();
		// The value is stored as a Clob, and convertClobToString reads it back as text.
		SingleWindow stored = singleWindow.setValues(row("branch-code", "B1", "[\"alice\"]", "[\"Loan\"]", "or"));
		assertEquals(before + 1, HibernateUtil.getListForSingleWindow().size());
		assertEquals("B1", SingleWindowImplementation.convertClobToString(stored.getClobValue()));
		assertEquals("or", stored.getMode());
		SingleWindow updated = singleWindow.setValues(row("branch-code", "B2", "[\"bob\"]", "[\"Loan\"]", "and"));
		// A second setValues with the same key returns the same stored instance, with value and
		// login ids replaced and no row added.
		assertSame(stored, updated);
		assertEquals(before + 1, HibernateUtil.getListForSingleWindow().size());
		assertEquals("B2", SingleWindowImplementation.convertClobToString(updated.getClobValue()));
		assertEquals("[\"bob\"]", updated.getLogInIds());
		// A null value makes setValues fail with a generic message.
		assertEquals("Error in saving values for singlewindow",
				assertThrows(Exception.class, () -> singleWindow.setValues(row("no-value", null, "[\"a\"]", "[\"b\"]", "or"))).getMessage());
	}

	@Test
	void getValuesGivesTheValuesOfMatchingRows() throws Exception {
		// For carol in Deposit, the first row matches by login id only, the second by use case
		// only, and the third by use case with an empty login list; in "or" mode one match is
		// enough, so all three values appear.
		singleWindow.setValues(row("for-carol", "carol-value", "[\"carol\"]", "[\"Nothing\"]", "or"));
		singleWindow.setValues(row("for-deposit", "deposit-value", "[\"nobody\"]", "[\"Deposit\"]", "or"));
		singleWindow.setValues(row("for-any-deposit", "any-deposit-value", "[]", "[\"Deposit\"]", "or"));
		ThreadUtils.setThreadVariable("user", user("carol"));
		String values = singleWindow.getValues(buc("Deposit")).getValue();
		assertTrue(values.contains("carol-value"));
		assertTrue(values.contains("deposit-value"));
		assertTrue(values.contains("any-deposit-value"));
		ThreadUtils.setThreadVariable("user", user("dave"));
		// When no row matches, the result is an empty string, not null.
		assertEquals("", singleWindow.getValues(buc("Insurance")).getValue());
	}

	@Test
	void checkConditionsOrAndAndStar() {
		ArrayList<String> matched = new ArrayList<>();
		// Array entries keep their double quotes. In "or" mode the use case matches even though
		// the user does not, so the value is added to matched.
		SingleWindowImplementation.checkConditions("k", "v", new String[] { "\"erin\"" }, new String[] { "\"Loan\"" }, "or", user("frank"), buc("Loan"), matched);
		assertEquals(List.of("v"), matched);
		matched.clear();
		// "and" needs both sides to match: erin with Loan matches, erin with Card does not.
		SingleWindowImplementation.checkConditions("k", "v", new String[] { "\"erin\"" }, new String[] { "\"Loan\"" }, "and", user("erin"), buc("Loan"), matched);
		assertEquals(List.of("v"), matched);
		matched.clear();
		SingleWindowImplementation.checkConditions("k", "v", new String[] { "\"erin\"" }, new String[] { "\"Loan\"" }, "and", user("erin"), buc("Card"), matched);
		assertTrue(matched.isEmpty());
		// "*" matches any user and any use case; matched was left empty by the previous case, so
		// it now holds exactly "v".
		SingleWindowImplementation.checkConditions("k", "v", new String[] { "\"*\"" }, new String[] { "\"*\"" }, "and", user("anyone"), buc("Any"), matched);
		assertEquals(List.of("v"), matched);
		matched.clear();
		// An unknown mode such as "xor" adds nothing.
		SingleWindowImplementation.checkConditions("k", "v", new String[] { "\"*\"" }, new String[] { "\"Loan\"" }, "xor", user("erin"), buc("Loan"), matched);
		assertFalse(matched.contains("v"));
	}
}
