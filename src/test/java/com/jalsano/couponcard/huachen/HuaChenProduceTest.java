/*
 * Tests card production and activation rules of the exchange-card API over rows written by the
 * base-class helpers. produceExchange fills card_exchange_record_01 with a batch's produce_count
 * cards, numbered from 1 at status 0, and records that table on the batch. activateExchange then
 * takes a rule id and moves the next block of index numbers to status 1, applying the rule's uses
 * and price, so every test produces before it activates. The last test swaps the service's mapper
 * field for a failing proxy and restores it in finally, because the bean outlives the test.
 */
package com.jalsano.couponcard.huachen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

import com.jalsano.couponcard.huachen.dao.mybatis.CardExchangeRecordMapper;
import com.jalsano.couponcard.huachen.service.HuachenExchangeProduceService;

/** produceExchange and activateExchange. */
public class HuaChenProduceTest extends HuaChenTestBase {

	@Autowired
	private HuachenExchangeProduceService produceService;

	/**
	 * Requires HTTP 200 as well as the expected JSON status.
	 */
	private void produce(long batchId, String expected) throws Exception {
		mvc.perform(get(API + "produceExchange").param("exchange_batch_id", String.valueOf(batchId))).andExpect(status().isOk())
				.andExpect(jsonPath("$.status").value(expected));
	}

	/**
	 * The exchange_batch_id parameter carries a rule id here, and HTTP status is not asserted.
	 */
	private void activate(long ruleId, String expected) throws Exception {
		mvc.perform(get(API + "activateExchange").param("exchange_batch_id", String.valueOf(ruleId)))
				.andExpect(jsonPath("$.status").value(expected));
	}

	@Test
	public void produceMakesNumberedUnactivatedCardsOnce() throws Exception {
		batch(5001, 5, null);
		produce(5001, "0");
		List<Map<String, Object>> rows = jdbc.queryForList(
				"select index_no, exchange_code, encryption, status from " + TABLE + " where exchange_batch_id = 5001 order by index_no");
		assertEquals(5, rows.size());
		// Index numbers run 1 to 5 in order; codes are 301 plus 13 digits, passwords 6 digits, and
		// every new card is at status 0.
		for (int i = 0; i < 5; i++) {
			Map<String, Object> row = rows.get(i);
			assertEquals(i + 1, ((Number) row.get("index_no")).intValue());
			assertTrue(((String) row.get("exchange_code")).matches("301\\d{13}"));
			assertTrue(((String) row.get("encryption")).matches("\\d{6}"));
			assertEquals(0, ((Number) row.get("status")).intValue());
		}
		assertEquals(TABLE, value("select exchange_record_table from card_exchange_batch where id = 5001"));

		// Producing the same batch again answers 6 and adds no rows; the count stays 5.
		produce(5001, "6");
		assertEquals(5L, ((Number) value("select count(*) from " + TABLE + " where exchange_batch_id = 5001")).longValue());
		// Missing exchange_batch_id answers 1.
		mvc.perform(get(API + "produceExchange")).andExpect(jsonPath("$.status").value("1"));
	}

	@Test
	public void produceRefusesABatchMadeBeforeTheRecordTableFilledUp() throws Exception {
		batch(5007, 2, null);
		produce(5007, "0");
		// A second record table now exists beside _01; producing the already produced batch still
		// answers 6, and the batch keeps pointing to _01.
		jdbc.execute("create table card_exchange_record_02 like " + TABLE);
		try {
			produce(5007, "6");
		} finally {
			// Dropped in finally so the extra table does not outlive a failed assertion.
			jdbc.execute("drop table card_exchange_record_02");
		}
		assertEquals(TABLE, value("select exchange_record_table from card_exchange_batch where id = 5007"));
	}

	@Test
	public void activateTurnsTheNextIndexRangeUsable() throws Exception {
		batch(5002, 10, null);
		produce(5002, "0");
		rule(5001, 5002, 4);
		rule(5002, 5002, 4);
		activate(5001, "0");
		activate(5002, "0");

		// Rules take ranges in activation order: 5001 gets 1-4, 5002 gets 5-8, and activated_count
		// adds up to 8.
		assertEquals("1-4", value("select index_number_range from card_exchange_rule where id = 5001"));
		assertEquals("5-8", value("select index_number_range from card_exchange_rule where id = 5002"));
		assertEquals(8L, ((Number) value("select activated_count from card_exchange_batch where id = 5002")).longValue());
		List<Map<String, Object>> rows = jdbc.queryForList("select index_no, status, exchange_batch_addid, available_number, verify_number,"
				+ " settlement_price, validity_date_end from " + TABLE + " where exchange_batch_id = 5002 order by index_no");
		for (Map<String, Object> row : rows) {
			int n = ((Number) row.get("index_no")).intValue();
			Object addid = row.get("exchange_batch_addid");
			// Cards 9 and 10 keep a null addid, which String.valueOf renders as "null", and stay
			// at status 0.
			assertEquals(n <= 4 ? "5001" : n <= 8 ? "5002" : "null", String.valueOf(addid));
			assertEquals(n <= 8 ? 1 : 0, ((Number) row.get("status")).intValue());
			if (n <= 8) {
				// Activated cards copy the rule's values: 3 uses, none verified, price 25.
				assertEquals(3, ((Number) row.get("available_number")).intValue());
				assertEquals(0, ((Number) row.get("verify_number")).intValue());
				assertEquals(25.0, ((Number) row.get("settlement_price")).doubleValue(), 0.001);
			}
		}
		mvc.perform(get(API + "activateExchange")).andExpect(jsonPath("$.status").value("1"));
	}

	@Test
	public void activateRefusesMoreCardsThanAreLeft() throws Exception {
		batch(5003, 3, null);
		produce(5003, "0");
		rule(5003, 5003, 4);
		// A rule of 4 on a 3-card batch answers 53 and changes nothing: no card leaves status 0,
		// activated_count stays 0 and the rule gets no range.
		activate(5003, "53");
		assertEquals(0L, ((Number) value("select count(*) from " + TABLE + " where exchange_batch_id = 5003 and status <> 0")).longValue());
		assertEquals(0L, ((Number) value("select activated_count from card_exchange_batch where id = 5003")).longValue());
		assertEquals(null, value("select index_number_range from card_exchange_rule where id = 5003"));

		// all three activated: a further rule of one card finds none left
		rule(5004, 5003, 3);
		// Rule 5004 takes all 3 cards, so rule 5005 for one card answers 53 and the count stays 3.
		rule(5005, 5003, 1);
		activate(5004, "0");
		activate(5005, "53");
		assertEquals(3L, ((Number) value("select activated_count from card_exchange_batch where id = 5003")).longValue());
	}

	@Test
	public void produceRetryOfAFailedInsertKeepsTheIndexNumbersGoing() throws Exception {
		// getTargetObject unwraps any Spring proxy so the private field is replaced on the service
		// object itself.
		Object service = AopTestUtils.getTargetObject(produceService);
		CardExchangeRecordMapper dao = (CardExchangeRecordMapper) ReflectionTestUtils.getField(service, "cardExchangeRecordDao");
		// A one-element array lets the lambda flip the flag.
		boolean[] failed = { false };
		// the first insert of 501 cards fails once, as on a duplicate code
		ReflectionTestUtils.setField(service, "cardExchangeRecordDao", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { CardExchangeRecordMapper.class }, (proxy, method, args) -> {
					// Only the first saveBatch throws; every other call, the retry included, is
					// forwarded to the real mapper.
					if (method.getName().equals("saveBatch") && !failed[0]) {
						failed[0] = true;
						throw new IllegalStateException("duplicate exchange code");
					}
					return method.invoke(dao, args);
				}));
		try {
			batch(5006, 502, null);
			produce(5006, "0");
		} finally {
			// Restoring in finally keeps later tests off the failing proxy even when produce
			// fails.
			ReflectionTestUtils.setField(service, "cardExchangeRecordDao", dao);
		}
		// The 502-card batch must show 502 distinct index numbers, so the retry did not number its
		// cards over again.
		assertEquals(502L, ((Number) value("select count(distinct index_no) from " + TABLE + " where exchange_batch_id = 5006")).longValue());
	}
}
