/*
 * Tests the exchange-card query and export endpoints over one fixed data set built before each
 * test. Batch 5020 already has its record table and five cards: cards 1–3 are activated by rule
 * 5020 and used once each, and cards 4 and 5 are still at status 0. Batch 5021 has no table.
 * Queries page through page_number and page_size and answer totalCount, totalPage and list. Each
 * export first answers a filePath, and download then fetches that path and splits the file into
 * CSV lines.
 */
package com.jalsano.couponcard.huachen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** queryExchangeCode, queryVerifyRecord, queryExchange, queryExchangeVerify and the three exports. */
public class HuaChenQueryExportTest extends HuaChenTestBase {

	private static final long B = 5020;

	@Before
	public void cards() {
		batch(B, 5, TABLE);
		// Batch 5021 gets no record table, which the refusal test depends on.
		batch(5021, 2, null);
		rule(5020, B, 3);
		for (int n = 1; n <= 3; n++) {
			activeCard(B, n, 5020L);
		}
		// Cards 4 and 5 stay unactivated, with null uses, rule and validity.
		card(B, 4, 0, null, 0, null, "null", "null");
		card(B, 5, 0, null, 0, null, "null", "null");
		// activated_count is set by hand because these cards were inserted directly instead of
		// through activateExchange.
		jdbc.update("update card_exchange_batch set activated_count = 3 where id = ?", B);
		for (int n = 1; n <= 3; n++) {
			// Card n's use is dated n minutes ago, so card 1 is the latest; cards 1 and 2 go to
			// user 5001 and card 3 to user 5002.
			jdbc.update("insert into card_exchange_verify_record (exchange_record_id, exchange_code, exchange_user_id, verify_number,"
					+ " verify_date, create_time) values (1, ?, ?, 1, now() - interval ? minute, now())", code(B, n), n < 3 ? 5001 : 5002, n);
		}
	}

	/**
	 * Splits on CRLF, the line ending the export assertions expect.
	 */
	private List<String> download(String path) throws Exception {
		byte[] body = mvc.perform(get(API + path)).andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
		return Arrays.asList(new String(body).split("\r\n"));
	}

	@Test
	public void queryExchangeCodeShowsTheCard() throws Exception {
		// Card 2 reports index 2, rule 5020 and the password card() writes.
		mvc.perform(get(API + "queryExchangeCode").param("exchange_code", code(B, 2))).andExpect(jsonPath("$.status").value("0"))
				.andExpect(jsonPath("$.data.exchangeCodeInfo.indexNo").value(2))
				.andExpect(jsonPath("$.data.exchangeCodeInfo.exchangeBatchAddid").value(5020))
				.andExpect(jsonPath("$.data.exchangeCodeInfo.encryption").value("123456"));
		// A code with prefix 401 answers 8.
		mvc.perform(get(API + "queryExchangeCode").param("exchange_code", "4015020000000002")).andExpect(jsonPath("$.status").value("8"));
		// A well-formed code with no row answers 25.
		mvc.perform(get(API + "queryExchangeCode").param("exchange_code", code(B, 9))).andExpect(jsonPath("$.status").value("25"));
		mvc.perform(get(API + "queryExchangeCode")).andExpect(jsonPath("$.status").value("1"));
	}

	@Test
	public void queryVerifyRecordPagesAUsersUses() throws Exception {
		// User 5001 has two uses, so page_size 1 gives two pages, and page 1 holds card 1, the
		// latest use.
		mvc.perform(get(API + "queryVerifyRecord").param("user_id", "5001").param("page_number", "1").param("page_size", "1"))
				.andExpect(jsonPath("$.status").value("0")).andExpect(jsonPath("$.data.totalCount").value(2))
				.andExpect(jsonPath("$.data.totalPage").value(2)).andExpect(jsonPath("$.data.list.length()").value(1))
				.andExpect(jsonPath("$.data.list[0].exchangeCode").value(code(B, 1)));
		// Missing page_size answers 1.
		mvc.perform(get(API + "queryVerifyRecord").param("user_id", "5001").param("page_number", "1"))
				.andExpect(jsonPath("$.status").value("1"));
	}

	@Test
	public void queryExchangeVerifyPagesBySearchParameters() throws Exception {
		// Searching by user 5002 finds only card 3.
		mvc.perform(get(API + "queryExchangeVerify").param("page_number", "1").param("page_size", "10")
				.param("search_exchange_user_id", "5002")).andExpect(jsonPath("$.status").value("0"))
				.andExpect(jsonPath("$.data.totalCount").value(1)).andExpect(jsonPath("$.data.list[0].exchangeCode").value(code(B, 3)));
		mvc.perform(get(API + "queryExchangeVerify").param("page_number", "1").param("page_size", "10")
				.param("search_exchange_code", code(B, 1))).andExpect(jsonPath("$.data.totalCount").value(1));
		// Missing page_number answers 1.
		mvc.perform(get(API + "queryExchangeVerify").param("page_size", "10")).andExpect(jsonPath("$.status").value("1"));
	}

	@Test
	public void queryExchangePagesByBatchOrActivationRule() throws Exception {
		// Five cards at page size 2 make 3 pages; page 2 starts at index 3, so the list follows
		// index order.
		mvc.perform(get(API + "queryExchange").param("page_number", "2").param("page_size", "2").param("search_exchange_batch_id", "5020"))
				.andExpect(jsonPath("$.status").value("0")).andExpect(jsonPath("$.data.totalCount").value(5))
				.andExpect(jsonPath("$.data.totalPage").value(3)).andExpect(jsonPath("$.data.list[0].indexNo").value(3));
		// Filtering by rule 5020 finds the 3 activated cards, and status 0 leaves cards 4 and 5.
		mvc.perform(get(API + "queryExchange").param("page_number", "1").param("page_size", "10").param("search_exchange_batch_addid", "5020"))
				.andExpect(jsonPath("$.data.totalCount").value(3));
		mvc.perform(get(API + "queryExchange").param("page_number", "1").param("page_size", "10").param("search_exchange_batch_id", "5020")
				.param("search_status", "0")).andExpect(jsonPath("$.data.totalCount").value(2));
	}

	@Test
	public void queryExchangeRefusesNoBatchNoTableAndMissingPaging() throws Exception {
		// With no batch id the answer is 77, and batch 5021 without a table answers 78.
		mvc.perform(get(API + "queryExchange").param("page_number", "1").param("page_size", "10")).andExpect(jsonPath("$.status").value("77"));
		mvc.perform(get(API + "queryExchange").param("page_number", "1").param("page_size", "10").param("search_exchange_batch_id", "5021"))
				.andExpect(jsonPath("$.status").value("78"));
		// Missing page_size answers 1.
		mvc.perform(get(API + "queryExchange").param("page_number", "1")).andExpect(jsonPath("$.status").value("1"));
	}

	@Test
	public void exportExchangeWritesIndexCodeAndPassword() throws Exception {
		// The export answers only a relative download path, which download then fetches.
		mvc.perform(get(API + "exportExchange").param("exchange_batch_id", "5020")).andExpect(jsonPath("$.status").value("0"))
				.andExpect(jsonPath("$.data.filePath").value("downExchange?exchange_batch_id=5020"));
		List<String> lines = download("downExchange?exchange_batch_id=5020");
		// A header, then every card of the batch in index order, activated or not.
		assertEquals(Arrays.asList("序号,兑换码,密码", "1," + code(B, 1) + ",123456", "2," + code(B, 2) + ",123456", "3," + code(B, 3)
				+ ",123456", "4," + code(B, 4) + ",123456", "5," + code(B, 5) + ",123456"), lines);
		mvc.perform(get(API + "exportExchange")).andExpect(jsonPath("$.status").value("1"));
	}

	@Test
	public void exportActivateExchangeWritesTheRulesCardsWithUses() throws Exception {
		// Card 2 gets one use, so its line shows 3 uses, 1 used and 2 left.
		jdbc.update("update " + TABLE + " set verify_number = 1 where exchange_code = ?", code(B, 2));
		mvc.perform(get(API + "exportActivateExchange").param("exchange_batch_id", "5020")).andExpect(jsonPath("$.status").value("0"))
				.andExpect(jsonPath("$.data.filePath").value("downActivateExchange?exchange_batch_id=5020"));
		List<String> lines = download("downActivateExchange?exchange_batch_id=5020");
		// The header plus the three activated cards; cards 4 and 5 are left out.
		assertEquals(4, lines.size());
		assertEquals("序号,兑换码,密码,卡次数,已用次数,剩余次数,有效期开始,有效期结束,状态", lines.get(0));
		assertTrue(lines.get(2), lines.get(2).matches("2," + code(B, 2) + ",123456,3,1,2,\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,[-\\d :]{19},激活"));
		mvc.perform(get(API + "exportActivateExchange")).andExpect(jsonPath("$.status").value("1"));
	}

	@Test
	public void exportBatchExchangeWritesEveryBatchWithCounts() throws Exception {
		// Takes no batch id and writes one line per batch.
		mvc.perform(get(API + "exportBatchExchange")).andExpect(jsonPath("$.status").value("0"))
				.andExpect(jsonPath("$.data.filePath").value("downBatchExchange"));
		List<String> lines = download("downBatchExchange");
		// Batch 5020 shows 5, 3 and 2, and batch 5021 shows 2, 0 and 2.
		assertTrue(lines.contains("华晨批次5020,HC5020,销售,测试,5,3,2"));
		assertTrue(lines.contains("华晨批次5021,HC5021,销售,测试,2,0,2"));
	}

	@Test
	public void exportsOfMoreThanOnePageReadTheFollowingPages() throws Exception {
		// 1002 cards are inserted in one statement from the seq_1_to_1002 sequence table, with
		// codes built the same way as code().
		batch(5030, 1002, TABLE);
		rule(5030, 5030, 1002);
		jdbc.update("insert into " + TABLE + " (exchange_batch_id, exchange_batch_addid, index_no, exchange_code, encryption, status,"
				+ " available_number, verify_number, validity_date_start, validity_date_end, create_time) select 5030, 5030, seq,"
				+ " concat('3015030', lpad(seq, 9, '0')), '654321', 1, 2, 0, now(), now() + interval 1 year, now() from seq_1_to_1002");
		List<String> lines = download("downExchange?exchange_batch_id=5030");
		// The header plus all 1002 cards, the last line being card 1002.
		assertEquals(1003, lines.size());
		assertEquals("1002,3015030000001002,654321", lines.get(1002));
		lines = download("downActivateExchange?exchange_batch_id=5030");
		assertEquals(1003, lines.size());
		// Each card has 2 uses and none used, so the counts read 2,0,2.
		assertTrue(lines.get(1002).startsWith("1002,3015030000001002,654321,2,0,2,"));
	}
}
