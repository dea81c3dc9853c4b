/*
 * Drives the batch coupon jobs end to end through MockMvc and checks the results directly in the
 * database. It covers producing codes for a batch and an add batch, counting and paging them,
 * exporting and downloading them, and freezing, reactivating and extending a batch with operation
 * log rows. Reply statuses are compared as text. Tests that change CouponCardConstants statics
 * restore the old value and drop any extra code table in finally, because the statics and the
 * tables outlive a single test.
 */
package com.jalsano.couponcard.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.jalsano.couponcard.utils.CouponCardConstants;

/** Batches: produce, add, count, query, export/download, extend, freeze, reactivate. */
public class CouponBatchJobsTest extends CouponTestBase {

	/**
	 * Path prefix shared by every call except the per-prefix loop in the last test.
	 */
	private static final String C = "/couponcard_jinyi/";

	/** Batch 4001 (3 codes) with add-batch 4002 (2 codes) and batch 4003 (2 codes) in the same code table. */
	private void produceTwoBatches() throws Exception {
		ruleAndBatch(4001, 4001, 3, null);
		ruleAndBatch(4003, 4003, 2, null);
		// The add batch starts at status 2; production moves it to 4, as the next test asserts.
		jdbc.update("insert into coupon_batch_add (id, coupon_batch_id, add_count, batch_status) values (4002, 4001, 2, 2)");
		expectStatus("0", C + "produceCoupon", "couponBatchId", "4001");
		expectStatus("0", C + "produceAddCoupon", "couponBatchId", "4002");
		expectStatus("0", C + "produceCoupon", "couponBatchId", "4003");
	}

	private String fileOf(long batchId, long addId) {
		StringBuilder sb = new StringBuilder();
		// Builds the expected download for one batch and add-batch pair: one code,encryption line
		// per code, each ending in CRLF, in id order. Main-batch codes carry add id -1.
		for (Map<String, Object> r : jdbc.queryForList("select coupon_code, encryption from coupon_record_01"
				+ " where coupon_batch_id = ? and coupon_batch_addid = ? order by id", batchId, addId)) {
			sb.append(r.get("coupon_code")).append(',').append(r.get("encryption")).append("\r\n");
		}
		return sb.toString();
	}

	@Test
	public void producesBatchAndAddBatchOnce() throws Exception {
		produceTwoBatches();
		List<Map<String, Object>> rows = jdbc.queryForList("select * from coupon_record_01 where coupon_batch_id = 4001 order by id");
		// 3 codes for the batch plus 2 for its add batch make 5 rows.
		assertEquals(5, rows.size());
		// Rows are in id order, so the first row is a main-batch code (add id -1) and the last is
		// an add-batch code.
		assertEquals(-1L, ((Number) rows.get(0).get("coupon_batch_addid")).longValue());
		assertEquals(4002L, ((Number) rows.get(4).get("coupon_batch_addid")).longValue());
		for (Map<String, Object> r : rows) {
			// Codes in coupon_record_01 begin with 401 and have 16 characters; the new-table test
			// shows 402 for coupon_record_02.
			assertTrue(((String) r.get("coupon_code")).matches("401\\d{13}"));
			assertEquals(1, r.get("status"));
			assertEquals(25.0, ((Number) r.get("coupon_value")).doubleValue(), 0.001);
			assertEquals(6, ((String) r.get("encryption")).length());
		}
		assertEquals("coupon_record_01", jdbc.queryForObject("select coupon_record_table from coupon_batch where id = 4001", String.class));
		assertEquals(4, (int) jdbc.queryForObject("select batch_status from coupon_batch_add where id = 4002", Integer.class));
		// produce_count on the rule adds up both runs: 3 + 2 = 5.
		assertEquals(5, (int) jdbc.queryForObject("select produce_count from coupon_rule where id = 4001", Integer.class));
		// a second run makes nothing
		expectStatus("6", C + "produceCoupon", "couponBatchId", "4001");
		expectStatus("6", C + "produceAddCoupon", "couponBatchId", "4002");
		assertEquals(5, (int) jdbc.queryForObject("select count(*) from coupon_record_01 where coupon_batch_id = 4001", Integer.class));
	}

	@Test
	public void produceRefusesMissingOrEmptyBatch() throws Exception {
		ruleAndBatch(4001, 4001, 0, null);
		// A call with no couponBatchId gives status 1; a batch with 0 codes and an unknown id both
		// give 5.
		expectStatus("1", C + "produceCoupon");
		expectStatus("5", C + "produceCoupon", "couponBatchId", "4001");
		expectStatus("5", C + "produceCoupon", "couponBatchId", "4999");
		expectStatus("5", C + "produceAddCoupon", "couponBatchId", "4999");
	}

	@Test
	public void producesIntoNewCodeTableWhenNewestIsFull() throws Exception {
		int old = CouponCardConstants.TABLE_COUNT;
		// With the limit at -1, production starts coupon_record_02 instead of filling
		// coupon_record_01. The static is shared, so it is reset in finally.
		CouponCardConstants.TABLE_COUNT = -1;
		try {
			ruleAndBatch(4001, 4001, 2, null);
			expectStatus("0", C + "produceCoupon", "couponBatchId", "4001");
			assertEquals("coupon_record_02", jdbc.queryForObject("select coupon_record_table from coupon_batch where id = 4001", String.class));
			List<String> codes = jdbc.queryForList("select coupon_code from coupon_record_02 where coupon_batch_id = 4001", String.class);
			assertEquals(2, codes.size());
			assertTrue(codes.get(0).startsWith("402"));
		} finally {
			CouponCardConstants.TABLE_COUNT = old;
			jdbc.execute("drop table if exists coupon_record_02");
		}
	}

	@Test
	public void refusesTheSameBatchTwiceAfterANewCodeTableWasStarted() throws Exception {
		ruleAndBatch(4001, 4001, 2, null);
		expectStatus("0", C + "produceCoupon", "couponBatchId", "4001");
		int old = CouponCardConstants.TABLE_COUNT;
		CouponCardConstants.TABLE_COUNT = -1;
		try {
			// The already-produced check wins over the choice of a new table: the second run is
			// refused and the batch keeps its first table.
			expectStatus("6", C + "produceCoupon", "couponBatchId", "4001");
			assertEquals("coupon_record_01", jdbc.queryForObject("select coupon_record_table from coupon_batch where id = 4001", String.class));
		} finally {
			CouponCardConstants.TABLE_COUNT = old;
			jdbc.execute("drop table if exists coupon_record_02");
		}
	}

	@Test
	public void countsAndPagesCodes() throws Exception {
		produceTwoBatches();
		// Moves one of the 5 codes to status 4, which gives the 4 and 1 split asserted next.
		jdbc.update("update coupon_record_01 set status = 4 where coupon_batch_id = 4001 order by id limit 1");
		call(C + "couponCount", "couponBatchId", "4001").andExpect(jsonPath("$.status").value("0"))
				.andExpect(jsonPath("$.data.totalCount").value(5)).andExpect(jsonPath("$.data.activateCount").value(4))
				.andExpect(jsonPath("$.data.cancelCount").value(1));
		// Page 2 of size 2 over 5 rows gives (5+2-1)/2 = 3 pages and returns rows 3 and 4,
		// matching PageInterceptor's arithmetic.
		call(C + "queryCoupon", "search_couponBatchId", "4001", "pageNumber", "2", "pageSize", "2")
				.andExpect(jsonPath("$.status").value("0")).andExpect(jsonPath("$.data.totalCount").value(5))
				.andExpect(jsonPath("$.data.totalPage").value(3)).andExpect(jsonPath("$.data.list.length()").value(2));
		call(C + "queryCoupon", "search_couponBatchId", "4001", "search_status", "4", "pageNumber", "1", "pageSize", "10")
				.andExpect(jsonPath("$.data.totalCount").value(1)).andExpect(jsonPath("$.data.list[0].status").value(4));
		// An unknown batch gives 21; leaving out pageSize gives 1.
		expectStatus("21", C + "couponCount", "couponBatchId", "4999");
		expectStatus("1", C + "queryCoupon", "search_couponBatchId", "4001", "pageNumber", "1");
	}

	@Test
	public void queryWithAnEmptyAddBatchFieldPagesTheWholeBatch() throws Exception {
		produceTwoBatches();
		// An empty search_couponBatchAddid acts as no filter, so the main and add codes together
		// give 5.
		call(C + "queryCoupon", "search_couponBatchId", "4001", "search_couponBatchAddid", "", "pageNumber", "1", "pageSize", "10")
				.andExpect(jsonPath("$.status").value("0")).andExpect(jsonPath("$.data.totalCount").value(5));
	}

	@Test
	public void exportsOnlyThatBatchesCodes() throws Exception {
		produceTwoBatches();
		// Export replies with a relative download path that carries the same id, not with the file
		// itself.
		call(C + "exportCoupon", "couponBatchId", "4001").andExpect(jsonPath("$.data.filePath").value("downCoupon?couponBatchId=4001"));
		call(C + "exportAddCoupon", "couponBatchId", "4002").andExpect(jsonPath("$.data.filePath").value("downAddCoupon?couponBatchId=4002"));
		// downCoupon returns only main-batch codes (add id -1) and downAddCoupon only that add
		// batch's codes, although both sit in one table.
		assertEquals(fileOf(4001, -1), call(C + "downCoupon", "couponBatchId", "4001").andReturn().getResponse().getContentAsString());
		assertEquals(fileOf(4001, 4002), call(C + "downAddCoupon", "couponBatchId", "4002").andReturn().getResponse().getContentAsString());
		expectStatus("1", C + "exportCoupon");
	}

	@Test
	public void downloadsAnEmptyFileForAnAddBatchNotYetProduced() throws Exception {
		ruleAndBatch(4001, 4001, 2, "coupon_record_01");
		jdbc.update("insert into coupon_batch_add (id, coupon_batch_id, add_count, batch_status) values (4002, 4001, 2, 2)");
		// An add batch still at status 2 has no codes yet, so its download body is empty rather
		// than an error.
		assertEquals("", call(C + "downAddCoupon", "couponBatchId", "4002").andReturn().getResponse().getContentAsString());
	}

	@Test
	public void exportsPastTheFirstPage() throws Exception {
		produceTwoBatches();
		int old = CouponCardConstants.EXPORT_PAGE_SIZE;
		// With export pages of 2, the 3 main-batch codes need a second page. split drops the empty
		// piece after the last CRLF, which leaves 3 lines.
		CouponCardConstants.EXPORT_PAGE_SIZE = 2;
		try {
			String file = call(C + "downCoupon", "couponBatchId", "4001").andReturn().getResponse().getContentAsString();
			assertEquals(fileOf(4001, -1), file);
			assertEquals(3, file.split("\r\n").length);
		} finally {
			CouponCardConstants.EXPORT_PAGE_SIZE = old;
		}
	}

	@Test
	public void freezesReactivatesAndExtendsWithLog() throws Exception {
		ruleAndBatch(4001, 4001, 4, "coupon_record_01");
		jdbc.update("insert into coupon_batch_add (id, coupon_batch_id, add_count, batch_status) values (4002, 4001, 1, 4)");
		// Two codes at status 1, one at 3 and one at 4, so each job's effect can be seen per
		// status.
		String a = insertCode(4001, 1, 1), b = insertCode(4001, 2, 1), used = insertCode(4001, 3, 3), done = insertCode(4001, 4, 4);

		expectStatus("0", C + "batchCouponInvalid", "coupon_batch_id", "4001", "user_name", "tester");
		// Invalidation turns only the status-1 codes into 2 and sets both the batch and its add
		// batch to 3; codes at statuses 3 and 4 stay as they are.
		assertEquals("2,2,3,4", statusOf(a) + "," + statusOf(b) + "," + statusOf(used) + "," + statusOf(done));
		assertEquals(3, (int) jdbc.queryForObject("select batch_status from coupon_batch where id = 4001", Integer.class));
		assertEquals(3, (int) jdbc.queryForObject("select batch_status from coupon_batch_add where id = 4002", Integer.class));

		expectStatus("0", C + "batchCouponActivate", "coupon_batch_id", "4001", "user_name", "tester");
		// Activation reverses that: the status-2 codes return to 1 and the add batch returns to 4.
		assertEquals("1,1,3,4", statusOf(a) + "," + statusOf(b) + "," + statusOf(used) + "," + statusOf(done));
		assertEquals(4, (int) jdbc.queryForObject("select batch_status from coupon_batch_add where id = 4002", Integer.class));

		expectStatus("0", C + "modifyCouponValidity", "coupon_batch_id", "4001", "delayed_days", "10", "user_name", "tester");
		String ruleEnd = "select date(effective_end_date) from coupon_rule where id = 4001";
		// The 10 delayed days put the rule's end date at now + 375 days.
		assertEquals(jdbc.queryForObject("select date(now() + interval 375 day)", String.class), jdbc.queryForObject(ruleEnd, String.class));
		// Three of the four codes get the new end date.
		assertEquals(3, (int) jdbc.queryForObject("select count(*) from coupon_record_01 where coupon_batch_id = 4001"
				+ " and date(effective_end_date) = date(now() + interval 375 day)", Integer.class));
		assertEquals("1,1,3,4", statusOf(a) + "," + statusOf(b) + "," + statusOf(used) + "," + statusOf(done));

		// One log row per job call, three in all, each with content starting with the batch id.
		assertEquals(3, (int) jdbc.queryForObject("select count(*) from operation_log where user_name = 'tester'"
				+ " and content like 'coupon_batch_id=4001,%'", Integer.class));
	}

	@Test
	public void batchChangesRefuseMissingParameterOrUnknownBatch() throws Exception {
		expectStatus("1", C + "batchCouponInvalid", "coupon_batch_id", "4001");
		expectStatus("1", C + "modifyCouponValidity", "coupon_batch_id", "4001", "user_name", "tester");
		expectStatus("21", C + "batchCouponActivate", "coupon_batch_id", "4999", "user_name", "tester");
		expectStatus("21", C + "modifyCouponValidity", "coupon_batch_id", "4999", "delayed_days", "3", "user_name", "tester");
	}

	@Test
	public void logsBatchInvalidationAsSuch() throws Exception {
		ruleAndBatch(4005, 4005, 1, "coupon_record_01");
		// The same job under three other path prefixes must each write the batch-invalidation text
		// to the log, giving three rows.
		for (String chain : new String[] { "/couponcard_tongliao/", "/couponcard_baoli/", "/couponcard_feiyang/" }) {
			expectStatus("0", chain + "batchCouponInvalid", "coupon_batch_id", "4005", "user_name", "tester");
		}
		assertEquals(3, (int) jdbc.queryForObject("select count(*) from operation_log where content = 'coupon_batch_id=4005,优惠券批次作废'",
				Integer.class));
	}
}
