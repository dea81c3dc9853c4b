/*
 * Runs the recharge card endpoints under /couponcard_bubugao/: producing a batch's cards from its
 * rule, producing an add-batch, paged query, and export to a file read back from the download
 * directory. Each test starts from rows with ids in 1000–2999 cleared and two batches with rules
 * plus one add-batch inserted at batch_status 1. Query and export only see cards that produce
 * wrote, so produce is called first in each. Changes to the static values in CouponCardConstants
 * are undone in finally since other tests read them.
 */
package com.jalsano.couponcard.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.jalsano.couponcard.WebTestBase;
import com.jalsano.couponcard.utils.CouponCardConstants;
import com.jalsano.couponcard.utils.CouponCardTools;

import core.utils.DownLoadPath;

/** Recharge cards (codes starting 2): produce, produce an add-batch, query, export, export an add-batch. */
public class RechargeCardTest extends WebTestBase {

	/**
	 * Prefix of every job path in this class.
	 */
	private static final String URL = "/couponcard_bubugao/";

	/** Two rules (batch 2001: 3 cards, batch 2002: 2 cards) sharing the code table, and add-batch 2101 (2 cards) of batch 2001. */
	@Before
	public void rows() {
		// Removes cards left by earlier tests so the counts asserted here hold; the three deletes
		// after it clear the rules, batches and add-batches in the same range.
		jdbc.update("delete from recharge_record_01 where recharge_batch_id between 1000 and 2999");
		jdbc.update("delete from recharge_rule where id between 1000 and 2999");
		jdbc.update("delete from recharge_batch where id between 1000 and 2999");
		jdbc.update("delete from recharge_batch_add where id between 1000 and 2999");
		// Batches start at status 1 and reach 4 once produced.
		jdbc.update("insert into recharge_batch (id, batch_status) values (2001, 1), (2002, 1)");
		jdbc.update("insert into recharge_rule (id, recharge_batch_id, produce_count, card_value, create_time) values (2001, 2001, 3, 50, now()), (2002, 2002, 2, 100, now())");
		// Add-batch 2101 of batch 2001, adding 2 cards.
		jdbc.update("insert into recharge_batch_add (id, recharge_batch_id, add_count, batch_status) values (2101, 2001, 2, 1)");
	}

	/**
	 * One parameter per call; asserts HTTP 200 and the JSON status.
	 */
	private void call(String job, String param, String id, String status) throws Exception {
		mvc.perform(get(URL + job).param(param, id)).andExpect(status().isOk()).andExpect(jsonPath("$.status").value(status));
	}

	/**
	 * Returns "code,encryption" strings, matching the lines of an export file; the where text goes
	 * into the SQL as given, so it takes only fixed strings from these tests.
	 */
	private List<String> cards(String where) {
		return jdbc.queryForList("select concat(recharge_code, ',', encryption) from recharge_record_01 where " + where, String.class);
	}

	/**
	 * Runs an export, reads filePath, checks it is under the download URL, and reads the file
	 * named after its last '/' from the download directory.
	 */
	private List<String> exported(String job, String id) throws Exception {
		String body = mvc.perform(get(URL + job).param("rechargeBatchId", id)).andExpect(jsonPath("$.status").value("0"))
				.andReturn().getResponse().getContentAsString();
		String url = com.jayway.jsonpath.JsonPath.read(body, "$.data.filePath");
		assertTrue(url.startsWith(DownLoadPath.getFileDownURL()));
		return Files.readAllLines(Paths.get(DownLoadPath.getFileDownPath() + url.substring(url.lastIndexOf('/') + 1)));
	}

	@Test
	public void producesTheRuleCountOnceAndRefusesTheSameBatchTwice() throws Exception {
		call("produceRecharge", "rechargeBatchId", "2001", "0");
		// recharge_batch_addid -1 marks cards produced for the batch itself.
		List<String> codes = jdbc.queryForList("select recharge_code from recharge_record_01 where recharge_batch_id = 2001 and recharge_batch_addid = -1", String.class);
		assertEquals(3, codes.size());
		// Checks the code prefix and the 16-character length.
		assertTrue(codes.get(0).startsWith("201") && codes.get(0).length() == 16);
		// The batch stores the name of the table its cards went to.
		assertEquals("recharge_record_01", jdbc.queryForObject("select recharge_record_table from recharge_batch where id = 2001", String.class));
		assertEquals(Integer.valueOf(4), jdbc.queryForObject("select batch_status from recharge_batch where id = 2001", Integer.class));
		// Producing the same batch again answers 6 and writes nothing.
		call("produceRecharge", "rechargeBatchId", "2001", "6");
		assertEquals(3, cards("recharge_batch_id = 2001").size());
	}

	@Test
	public void refusesTheSameBatchTwiceAfterANewCodeTableWasStarted() throws Exception {
		call("produceRecharge", "rechargeBatchId", "2001", "0");
		int old = CouponCardConstants.TABLE_COUNT;
		// Repeats the produce with TABLE_COUNT forced to -1, the case the test name calls a new
		// code table; the batch must still be refused and stay on recharge_record_01.
		CouponCardConstants.TABLE_COUNT = -1;
		try {
			call("produceRecharge", "rechargeBatchId", "2001", "6");
			assertEquals("recharge_record_01", jdbc.queryForObject("select recharge_record_table from recharge_batch where id = 2001", String.class));
		} finally {
			// Puts the shared value back and drops recharge_record_02 if the run made it.
			CouponCardConstants.TABLE_COUNT = old;
			jdbc.execute("drop table if exists recharge_record_02");
		}
	}

	@Test
	public void producesAnAddBatchUnderItsBatchAndRaisesTheRuleCount() throws Exception {
		call("produceRecharge", "rechargeBatchId", "2001", "0");
		// The add-batch id is passed as rechargeBatchId.
		call("produceAddRecharge", "rechargeBatchId", "2101", "0");
		assertEquals(2, cards("recharge_batch_id = 2001 and recharge_batch_addid = 2101").size());
		// The rule count goes from 3 to 3 + 2 = 5.
		assertEquals(Integer.valueOf(5), jdbc.queryForObject("select produce_count from recharge_rule where id = 2001", Integer.class));
		assertEquals(Integer.valueOf(4), jdbc.queryForObject("select batch_status from recharge_batch_add where id = 2101", Integer.class));
		// A second produce of the add-batch answers 6.
		call("produceAddRecharge", "rechargeBatchId", "2101", "6");
		// Still 5 cards: 3 from the batch, 2 from the add-batch.
		assertEquals(5, cards("recharge_batch_id = 2001").size());
	}

	@Test
	public void queryPagesOverTheBatchCardsOnly() throws Exception {
		call("produceRecharge", "rechargeBatchId", "2001", "0");
		call("produceRecharge", "rechargeBatchId", "2002", "0");
		// With 3 cards and pages of 2, page 2 holds one row, totalPage is 2, and batch 2002's
		// cards stay out of totalCount.
		mvc.perform(get(URL + "queryRecharge").param("search_rechargeBatchId", "2001").param("pageNumber", "2").param("pageSize", "2"))
				.andExpect(jsonPath("$.status").value("0")).andExpect(jsonPath("$.data.totalCount").value(3))
				.andExpect(jsonPath("$.data.totalPage").value(2)).andExpect(jsonPath("$.data.list.length()").value(1))
				.andExpect(jsonPath("$.data.list[0].rechargeBatchId").value(2001));
	}

	@Test
	public void queryWithAnEmptyAddBatchFieldPagesTheWholeBatch() throws Exception {
		call("produceRecharge", "rechargeBatchId", "2001", "0");
		// An empty add-batch field filters nothing, so all 3 batch cards are counted.
		mvc.perform(get(URL + "queryRecharge").param("search_rechargeBatchId", "2001").param("search_rechargeBatchAddid", "").param("pageNumber", "1").param("pageSize", "10"))
				.andExpect(jsonPath("$.status").value("0")).andExpect(jsonPath("$.data.totalCount").value(3));
	}

	@Test
	public void exportHoldsTheBatchCardsAcrossExportPages() throws Exception {
		call("produceRecharge", "rechargeBatchId", "2001", "0");
		call("produceRecharge", "rechargeBatchId", "2002", "0");
		call("produceAddRecharge", "rechargeBatchId", "2101", "0");
		int pageSize = CouponCardConstants.EXPORT_PAGE_SIZE;
		CouponCardConstants.EXPORT_PAGE_SIZE = 2; // 3 cards: first page through searchByPage, the second through searchByExport
		try {
			// Only batch 2001's own cards (add id -1) may be exported, though batch 2002 and
			// add-batch 2101 exist; compared as sets, so order is free.
			assertEquals(new HashSet<>(cards("recharge_batch_id = 2001 and recharge_batch_addid = -1")),
					new HashSet<>(exported("exportRecharge", "2001")));
			// Three lines means no card was written on both export pages.
			assertEquals(3, exported("exportRecharge", "2001").size());
		} finally {
			CouponCardConstants.EXPORT_PAGE_SIZE = pageSize;
		}
	}

	@Test
	public void exportOfAnAddBatchHoldsTheCardsItProduced() throws Exception {
		call("produceRecharge", "rechargeBatchId", "2001", "0");
		call("produceAddRecharge", "rechargeBatchId", "2101", "0");
		// Exporting the add-batch gives exactly the 2 cards it produced.
		List<String> lines = exported("exportAddRecharge", "2101");
		assertEquals(2, lines.size());
		assertEquals(new HashSet<>(cards("recharge_batch_addid = 2101")), new HashSet<>(lines));
	}

	@Test
	public void refusesBatchesWithoutCardsToProduce() throws Exception {
		jdbc.update("update recharge_rule set produce_count = 0 where id = 2002");
		jdbc.update("update recharge_batch_add set add_count = 0 where id = 2101");
		// Produce count 0, a batch with no rule (2003) and add count 0 each answer 5.
		call("produceRecharge", "rechargeBatchId", "2002", "5");
		call("produceRecharge", "rechargeBatchId", "2003", "5");
		call("produceAddRecharge", "rechargeBatchId", "2101", "5");
		// No card was written by any of the refused calls.
		assertEquals(0, cards("recharge_batch_id between 1000 and 2999").size());
	}

	@Test
	public void missingParametersAnswerParaError() throws Exception {
		// An empty id gives status 1 for all four produce and export jobs.
		for (String job : new String[] { "produceRecharge", "produceAddRecharge", "exportRecharge", "exportAddRecharge" }) {
			call(job, "rechargeBatchId", "", "1");
		}
		// Leaving out pageSize answers status 1.
		mvc.perform(get(URL + "queryRecharge").param("search_rechargeBatchId", "2001").param("pageNumber", "1"))
				.andExpect(jsonPath("$.status").value("1"));
	}
}
