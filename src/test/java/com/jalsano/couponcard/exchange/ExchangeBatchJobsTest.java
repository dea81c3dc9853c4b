/*
 * Tests the back-office exchange batch jobs on /couponcard_jinyi/ and one export on
 * /couponcard_hengdian/, using ExchangeTestBase helpers to set up rules and records with
 * 3000-range ids. Each test checks the JSON status, then the rows in exchange_record_01 or the
 * produced table, exchange_rule, exchange_batch, exchange_batch_add and operation_log. The produce
 * tests make code tables at run time. One test changes the static CouponCardConstants.TABLE_COUNT
 * and restores it in a finally block, because the field is shared with every later test. Expected
 * download files are built from the database with lines.
 */
package com.jalsano.couponcard.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.jalsano.couponcard.utils.CouponCardConstants;
import com.jayway.jsonpath.JsonPath;

import core.utils.DownLoadPath;

/** Batch jobs of the back office: produce, add, count, query, export/download, extend, freeze, reactivate. */
public class ExchangeBatchJobsTest extends ExchangeTestBase {

	/**
	 * All calls except the last test's go under this prefix.
	 */
	private static final String C = "/couponcard_jinyi/";

	/**
	 * Builds the expected download lines "code,encryption" in id order; addClause is pasted into
	 * the SQL and so must start with "and".
	 */
	private List<String> lines(long batchId, String addClause) {
		List<String> l = new ArrayList<String>();
		for (Map<String, Object> r : jdbc.queryForList("select exchange_code, encryption from exchange_record_01 where exchange_batch_id = ? "
				+ addClause + " order by id", batchId)) {
			l.add(r.get("exchange_code") + "," + r.get("encryption"));
		}
		return l;
	}

	@Test
	public void producesBatchOnceThenAddBatchAndUpdatesCounts() throws Exception {
		// Batch 3001 at status 1 is ready to produce; add batch 3002 asks for two more codes.
		rule(3001, "all", null, 1, 3);
		jdbc.update("insert into exchange_batch (id, batch_status) values (3001, 1)");
		jdbc.update("insert into exchange_batch_add (id, exchange_batch_id, add_count, batch_status) values (3002, 3001, 2, 1)");

		call(C + "produceExchange", "exchangeBatchId", "3001").andExpect(jsonPath("$.status").value("0"));
		// Produce picks the record table and stores its name on the batch.
		String table = jdbc.queryForObject("select exchange_record_table from exchange_batch where id = 3001", String.class);
		assertTrue(table.startsWith("exchange_record_"));
		assertEquals(Integer.valueOf(4), jdbc.queryForObject("select batch_status from exchange_batch where id = 3001", Integer.class));
		List<Map<String, Object>> rows = jdbc.queryForList("select * from " + table + " where exchange_batch_id = 3001");
		assertEquals(3, rows.size());
		for (Map<String, Object> r : rows) {
			String code = (String) r.get("exchange_code");
			// For example, with table exchange_record_01 each code starts with "301" and is 16
			// characters long.
			assertTrue(code.length() == 16 && code.startsWith("3" + table.substring(table.length() - 2)));
			assertEquals(6, ((String) r.get("encryption")).length());
			assertEquals(-1L, ((Number) r.get("exchange_batch_addid")).longValue());
			assertEquals(1, ((Number) r.get("status")).intValue());
			assertEquals(46L, ((Number) r.get("channel_id")).longValue());
		}
		// the second run is refused
		call(C + "produceExchange", "exchangeBatchId", "3001").andExpect(jsonPath("$.status").value("6"));

		// The add run writes two rows under add id 3002, raises the rule's produce_count from 3 to
		// 5 and sets the add batch to 4; a second add run answers 6.
		call(C + "produceAddExchange", "exchangeBatchId", "3002").andExpect(jsonPath("$.status").value("0"));
		assertEquals(Integer.valueOf(2), jdbc.queryForObject("select count(1) from " + table + " where exchange_batch_addid = 3002", Integer.class));
		assertEquals(Integer.valueOf(5), jdbc.queryForObject("select produce_count from exchange_rule where id = 3001", Integer.class));
		assertEquals(Integer.valueOf(4), jdbc.queryForObject("select batch_status from exchange_batch_add where id = 3002", Integer.class));
		call(C + "produceAddExchange", "exchangeBatchId", "3002").andExpect(jsonPath("$.status").value("6"));
	}

	@Test
	public void refusesTheSameBatchTwiceAfterANewCodeTableWasStarted() throws Exception {
		rule(3001, "all", null, 1, 2);
		jdbc.update("insert into exchange_batch (id, batch_status) values (3001, 1)");
		call(C + "produceExchange", "exchangeBatchId", "3001").andExpect(jsonPath("$.status").value("0"));
		String table = jdbc.queryForObject("select exchange_record_table from exchange_batch where id = 3001", String.class);
		// For example, exchange_record_01 gives exchange_record_02.
		String next = String.format("exchange_record_%02d", Integer.parseInt(table.substring(table.length() - 2)) + 1);
		int old = CouponCardConstants.TABLE_COUNT;
		// The count is changed for the second run only; finally restores it and drops the next
		// table in case that run created it.
		CouponCardConstants.TABLE_COUNT = -1;
		try {
			call(C + "produceExchange", "exchangeBatchId", "3001").andExpect(jsonPath("$.status").value("6"));
			// The refused run leaves the batch on its first table.
			assertEquals(table, jdbc.queryForObject("select exchange_record_table from exchange_batch where id = 3001", String.class));
		} finally {
			CouponCardConstants.TABLE_COUNT = old;
			jdbc.execute("drop table if exists " + next);
		}
	}

	@Test
	public void produceRefusesMissingRuleOrAddBatchAndMissingParameter() throws Exception {
		// Batch 3009 has no rule, so both produce calls answer 5; a missing id answers 1.
		call(C + "produceExchange", "exchangeBatchId", "3009").andExpect(jsonPath("$.status").value("5"));
		call(C + "produceAddExchange", "exchangeBatchId", "3009").andExpect(jsonPath("$.status").value("5"));
		call(C + "produceExchange").andExpect(jsonPath("$.status").value("1"));
	}

	@Test
	public void countsAndQueriesPagedWithTotals() throws Exception {
		showRule(3011, "all", null);
		records(3011, 3);
		// With the third code at 4, the counts are 3 in total, 2 activated, 1 cancelled and 0
		// frozen.
		jdbc.update("update exchange_record_01 set status = 4 where exchange_code = ?", code(3011, 3));

		call(C + "exchangeCount", "exchangeBatchId", "3011").andExpect(jsonPath("$.status").value("0"))
				.andExpect(jsonPath("$.data.totalCount").value(3)).andExpect(jsonPath("$.data.activateCount").value(2))
				.andExpect(jsonPath("$.data.cancelCount").value(1)).andExpect(jsonPath("$.data.frozenCount").value(0));
		// An unknown batch answers 21.
		call(C + "exchangeCount", "exchangeBatchId", "3999").andExpect(jsonPath("$.status").value("21"));

		// Three rows in pages of 2 make 2 pages; page 2 holds only the third code.
		call(C + "queryExchange", "search_exchangeBatchId", "3011", "pageNumber", "2", "pageSize", "2")
				.andExpect(jsonPath("$.data.totalCount").value(3)).andExpect(jsonPath("$.data.totalPage").value(2))
				.andExpect(jsonPath("$.data.currentPage").value(2)).andExpect(jsonPath("$.data.list.length()").value(1))
				.andExpect(jsonPath("$.data.list[0].exchangeCode").value(code(3011, 3)));
		// An empty search_exchangeCode does not filter, and status 1 leaves the 2 unused codes.
		call(C + "queryExchange", "search_exchangeBatchId", "3011", "search_status", "1", "search_exchangeCode", "", "pageNumber", "1",
				"pageSize", "10").andExpect(jsonPath("$.data.totalCount").value(2));
		// Without paging parameters the query answers 1.
		call(C + "queryExchange", "search_exchangeBatchId", "3011").andExpect(jsonPath("$.status").value("1"));
	}

	@Test
	public void exportsAndDownloadsOnlyThatBatchsCodes() throws Exception {
		showRule(3021, "all", null);
		showRule(3022, "all", null);
		records(3021, 2);
		records(3022, 2); // another batch in the same code table
		// Add batch 3023 owns one extra code of batch 3021 in the same table.
		jdbc.update("insert into exchange_batch_add (id, exchange_batch_id, add_count, batch_status) values (3023, 3021, 1, 4)");
		jdbc.update("insert into exchange_record_01 (exchange_batch_id, exchange_batch_addid, exchange_code, encryption, status)"
				+ " values (3021, 3023, ?, '654321', 1)", code(3021, 9));

		call(C + "exportExchange", "exchangeBatchId", "3021").andExpect(jsonPath("$.data.filePath").value("downExchange?exchangeBatchId=3021"));
		// The download is CRLF lines equal to the base codes of 3021, so neither batch 3022's
		// codes nor the add code appear.
		String file = call(C + "downExchange", "exchangeBatchId", "3021").andReturn().getResponse().getContentAsString();
		assertEquals(lines(3021, "and exchange_batch_addid = -1"), Arrays.asList(file.split("\r\n")));

		call(C + "exportAddExchange", "exchangeBatchId", "3023").andExpect(jsonPath("$.data.filePath").value("downAddExchange?exchangeBatchId=3023"));
		// The add download holds only the one add code.
		String addFile = call(C + "downAddExchange", "exchangeBatchId", "3023").andReturn().getResponse().getContentAsString();
		assertEquals(Arrays.asList(code(3021, 9) + ",654321"), Arrays.asList(addFile.split("\r\n")));
		assertEquals(lines(3021, "and exchange_batch_addid = 3023"), Arrays.asList(addFile.split("\r\n")));

		// A missing batch id answers 1.
		call(C + "exportExchange").andExpect(jsonPath("$.status").value("1"));
	}

	@Test
	public void extendsValidityOfUnusedCodesAndLogs() throws Exception {
		showRule(3031, "all", null);
		records(3031, 2);
		// The second code is used, so extending must skip it.
		jdbc.update("update exchange_record_01 set status = 4 where exchange_code = ?", code(3031, 2));

		call(C + "modifyExchangeValidity", "exchange_batch_id", "3031", "delayed_days", "10", "user_name", "ops").andExpect(
				jsonPath("$.status").value("0"));
		// The unused code moves 10 days to 2031-01-10 while the used one keeps 2030-12-31; the
		// rule's end date moves too, and one log row names the user ops.
		assertEquals("2031-01-10", jdbc.queryForObject("select date(effective_end_date) from exchange_record_01 where exchange_code = ?",
				String.class, code(3031, 1)));
		assertEquals("2030-12-31", jdbc.queryForObject("select date(effective_end_date) from exchange_record_01 where exchange_code = ?",
				String.class, code(3031, 2)));
		assertEquals("2031-01-10", jdbc.queryForObject("select date(effective_end_date) from exchange_rule where id = 3031", String.class));
		assertEquals(Integer.valueOf(1), jdbc.queryForObject(
				"select count(1) from operation_log where content like 'exchange_batch_id=3031,%' and user_name = 'ops'", Integer.class));

		// An unknown batch answers 21, and a missing user_name answers 1.
		call(C + "modifyExchangeValidity", "exchange_batch_id", "3999", "delayed_days", "1", "user_name", "ops").andExpect(
				jsonPath("$.status").value("21"));
		call(C + "modifyExchangeValidity", "exchange_batch_id", "3031", "delayed_days", "1").andExpect(jsonPath("$.status").value("1"));
	}

	@Test
	public void freezesAndReactivatesBatchAndLogs() throws Exception {
		showRule(3041, "all", null);
		records(3041, 2);
		jdbc.update("insert into exchange_batch_add (id, exchange_batch_id, add_count, batch_status) values (3042, 3041, 1, 4)");
		// The second code is put at 3 so that both jobs should leave it alone.
		jdbc.update("update exchange_record_01 set status = 3 where exchange_code = ?", code(3041, 2));

		// Freezing moves code 1 from 1 to 2, leaves code 2 at 3 and sets the batch and add batch
		// to 3.
		call(C + "batchExchangeInvalid", "exchange_batch_id", "3041", "user_name", "ops").andExpect(jsonPath("$.status").value("0"));
		assertEquals(Integer.valueOf(2), status(code(3041, 1)));
		assertEquals(Integer.valueOf(3), status(code(3041, 2)));
		assertEquals(Integer.valueOf(3), jdbc.queryForObject("select batch_status from exchange_batch where id = 3041", Integer.class));
		assertEquals(Integer.valueOf(3), jdbc.queryForObject("select batch_status from exchange_batch_add where id = 3042", Integer.class));

		// Reactivating returns code 1 to 1, keeps code 2 at 3 and sets both batches to 4; each job
		// wrote one log row, two in all.
		call(C + "batchExchangeActivate", "exchange_batch_id", "3041", "user_name", "ops").andExpect(jsonPath("$.status").value("0"));
		assertEquals(Integer.valueOf(1), status(code(3041, 1)));
		assertEquals(Integer.valueOf(3), status(code(3041, 2)));
		assertEquals(Integer.valueOf(4), jdbc.queryForObject("select batch_status from exchange_batch where id = 3041", Integer.class));
		assertEquals(Integer.valueOf(4), jdbc.queryForObject("select batch_status from exchange_batch_add where id = 3042", Integer.class));
		assertEquals(Integer.valueOf(2), jdbc.queryForObject("select count(1) from operation_log where content like 'exchange_batch_id=3041,%'",
				Integer.class));

		// An unknown batch answers 21, and activation without user_name answers 1.
		call(C + "batchExchangeInvalid", "exchange_batch_id", "3999", "user_name", "ops").andExpect(jsonPath("$.status").value("21"));
		call(C + "batchExchangeActivate", "exchange_batch_id", "3041").andExpect(jsonPath("$.status").value("1"));
	}

	@Test
	public void hengDianExportHandsBackTheFilesDownloadAddress() throws Exception {
		showRule(3051, "all", null);
		records(3051, 2);
		// This export answers a full address under DownLoadPath.getFileDownURL(); the name after
		// its last slash, joined to getFileDownPath(), gives the written file, whose lines are the
		// base codes.
		String body = call("/couponcard_hengdian/exportExchange", "exchangeBatchId", "3051").andReturn().getResponse().getContentAsString();
		String url = JsonPath.read(body, "$.data.filePath");
		assertTrue(url, url.startsWith(DownLoadPath.getFileDownURL()));
		assertEquals(lines(3051, "and exchange_batch_addid = -1"),
				Files.readAllLines(Paths.get(DownLoadPath.getFileDownPath() + url.substring(url.lastIndexOf('/') + 1))));
	}
}
