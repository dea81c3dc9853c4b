/*
 * Checks the HuaChen rule and verify endpoints against the exchange codes of batch B, which the
 * base-class helpers set up again before every test. rule reports how many uses a code has and how
 * many are left, verify spends some of them for user 5001, and each accepted verify leaves a row
 * in card_exchange_verify_record. The tests check both the JSON status and the rows left behind,
 * so a refused call must leave the counts unchanged. Codes 2 to 6 are each set up to fail a
 * different check, and code 7 gets no card call, so each answers its own status.
 */
package com.jalsano.couponcard.huachen;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.ResultActions;

/** rule and verify: uses counted down, and the statuses of cards that can't be used. */
public class HuaChenVerifyTest extends HuaChenTestBase {

	/**
	 * Every code in this class is code(B, n) with n from 1 to 7, so the same value must go to
	 * batch, card and code.
	 */
	private static final long B = 5010;

	/**
	 * The tests that assert verify_number 0 on code 1 depend on this running before each test, so
	 * uses spent in one test don't show up in the next.
	 */
	@Before
	public void cards() {
		batch(B, 7, TABLE);
		activeCard(B, 1, 5010L);
		// Card 2 has null validity dates; rule answers 72 for it.
		card(B, 2, 0, null, 0, null, "null", "null");
		// Card 3 is valid in time yet rule answers 73, so the check it fails is not the date one.
		card(B, 3, 2, 3, 0, 5010L, "now() - interval 1 day", "now() + interval 1 year");
		// Card 4 answers 74, the same status code 1 reaches once its last use is spent.
		card(B, 4, 4, 3, 3, 5010L, "now() - interval 1 day", "now() + interval 1 year");
		// Starts a day from now, so rule answers 70 (not yet valid).
		card(B, 5, 1, 3, 0, 5010L, "now() + interval 1 day", "now() + interval 1 year");
		// Ended a day ago, so rule answers 71, and verify refuses it the same way.
		card(B, 6, 1, 3, 0, 5010L, "now() - interval 1 year", "now() - interval 1 day");
	}

	/**
	 * Asserts HTTP 200 on every call, so the outcome is read only from the JSON status.
	 */
	private ResultActions rule(int n) throws Exception {
		return mvc.perform(get(API + "rule").param("exchange_code", code(B, n))).andExpect(status().isOk());
	}

	/**
	 * Leaves the HTTP status unchecked; user_id is fixed at 5001, the id the record-table queries
	 * filter on.
	 */
	private ResultActions verify(int n, String times) throws Exception {
		return mvc.perform(get(API + "verify").param("exchange_code", code(B, n)).param("verify_number", times).param("user_id", "5001"));
	}

	@Test
	public void ruleShowsRemainingUses() throws Exception {
		// Code 1 starts with three uses and none spent, so availableNumber 3 minus verifyNumber 0
		// gives remainNumber 3.
		rule(1).andExpect(jsonPath("$.status").value("0")).andExpect(jsonPath("$.data.exchangeCodeInfo.availableNumber").value(3))
				.andExpect(jsonPath("$.data.exchangeCodeInfo.verifyNumber").value(0))
				.andExpect(jsonPath("$.data.exchangeCodeInfo.remainNumber").value(3));
		// Without exchange_code the rule answers status 1.
		mvc.perform(get(API + "rule")).andExpect(jsonPath("$.status").value("1"));
	}

	@Test
	public void verifyCountsUsesDownUntilUsedUp() throws Exception {
		// Spending 2 of 3 uses: verifyNumber becomes 2, remainNumber 3 - 2 = 1, and the card keeps
		// status 1.
		verify(1, "2").andExpect(jsonPath("$.status").value("0")).andExpect(jsonPath("$.data.exchangeCodeInfo.status").value(1))
				.andExpect(jsonPath("$.data.exchangeCodeInfo.verifyNumber").value(2))
				.andExpect(jsonPath("$.data.exchangeCodeInfo.remainNumber").value(1));
		// Asking for 2 when only 1 is left is refused with 76 and spends nothing.
		verify(1, "2").andExpect(jsonPath("$.status").value("76"));
		// The last use brings remainNumber to 0 and moves the card to status 4.
		verify(1, "1").andExpect(jsonPath("$.status").value("0")).andExpect(jsonPath("$.data.exchangeCodeInfo.status").value(4))
				.andExpect(jsonPath("$.data.exchangeCodeInfo.remainNumber").value(0));

		// 2 + 1 = 3 uses stored on the card; the refused call added none.
		assertEquals(3, ((Number) value("select verify_number from " + TABLE + " where exchange_code = ?", code(B, 1))).intValue());
		assertEquals(4, ((Number) value("select status from " + TABLE + " where exchange_code = ?", code(B, 1))).intValue());
		// The record rows hold the uses per call, so their sum matches the card's verify_number of
		// 3.
		assertEquals(3L, ((Number) value("select sum(verify_number) from card_exchange_verify_record where exchange_user_id = 5001"
				+ " and exchange_code = ?", code(B, 1))).longValue());
		// Two rows, one per accepted call; the refused call at 76 wrote none.
		assertEquals(2L, ((Number) value("select count(*) from card_exchange_verify_record where exchange_user_id = 5001")).longValue());
		// Once used up, both rule and verify answer 74.
		rule(1).andExpect(jsonPath("$.status").value("74"));
		verify(1, "1").andExpect(jsonPath("$.status").value("74"));
	}

	@Test
	public void verifyRefusesZeroUsesAndMissingParameters() throws Exception {
		// Zero uses is refused with 75.
		verify(1, "0").andExpect(jsonPath("$.status").value("75"));
		// Without user_id verify answers status 1 before writing anything.
		mvc.perform(get(API + "verify").param("exchange_code", code(B, 1)).param("verify_number", "1"))
				.andExpect(jsonPath("$.status").value("1"));
		// Neither refused call left a record row.
		assertEquals(0L, ((Number) value("select count(*) from card_exchange_verify_record where exchange_user_id = 5001")).longValue());
	}

	@Test
	public void cardsThatCannotBeUsedGetTheirStatuses() throws Exception {
		rule(2).andExpect(jsonPath("$.status").value("72"));
		rule(3).andExpect(jsonPath("$.status").value("73"));
		rule(4).andExpect(jsonPath("$.status").value("74"));
		rule(5).andExpect(jsonPath("$.status").value("70"));
		rule(6).andExpect(jsonPath("$.status").value("71"));
		rule(7).andExpect(jsonPath("$.status").value("25"));
		// verify refuses the expired card with the same 71 as rule.
		verify(6, "1").andExpect(jsonPath("$.status").value("71"));
		// Its verify_number stays 0, so the refusal comes before any count is written.
		assertEquals(0, ((Number) value("select verify_number from " + TABLE + " where exchange_code = ?", code(B, 6))).intValue());
	}

	@Test
	public void verifyRefusesANegativeNumberOfUses() throws Exception {
		// A negative count gets the same 75 as zero.
		verify(1, "-1").andExpect(jsonPath("$.status").value("75"));
		// The refusal leaves code 1's count untouched at 0.
		assertEquals(0, ((Number) value("select verify_number from " + TABLE + " where exchange_code = ?", code(B, 1))).intValue());
	}
}
