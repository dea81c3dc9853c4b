/*
 * Runs the membership card endpoints under /couponcard_hengdian/: producing a batch's cards from
 * its rule, producing an add-batch, paged query, and export to a file read back from the download
 * directory. Before each test the rows with ids in 1000–2999 are cleared and two batches with
 * rules plus one add-batch are inserted, all at batch_status 1. Query and export read only what
 * produce wrote, so each test calls produce first. Tests that change the static values in
 * CouponCardConstants restore them in finally, because other tests in the same run read those
 * values too.
 */
package com.jalsano.couponcard.membership;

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

/** Membership cards (codes starting 1): produce, produce an add-batch, query, export, export an add-batch. */
public class MembershipCardTest extends WebTestBase {

	/**
	 * Every job path is appended to this prefix.
	 */
	private static final String URL = "/couponcard_hengdian/";

	/** Two rules (batch 1001: 3 cards, batch 1002: 2 cards) sharing the code table, and add-batch 1101 (2 cards) of batch 1001. */
	@Before
	public void rows() {
		// Cards produced by an earlier test would otherwise change the counts asserted here; the
		// other three deletes do the same for their tables.
		jdbc.update("delete from membership_record_01 where membership_batch_id between 1000 and 2999");
		jdbc.update("delete from membership_rule where id between 1000 and 2999");
		jdbc.update("delete from membership_batch where id between 1000 and 2999");
		jdbc.update("delete from membership_batch_add where id between 1000 and 2999");
		// Both batches start at status 1; a successful produce moves a batch to 4.
		jdbc.update("insert into membership_batch (id, batch_status) values (1001, 1), (1002, 1)");
		jdbc.update("insert into membership_rule (id, membership_batch_id, produce_count, card_value, create_time) values (1001, 1001, 3, 50, now()), (1002, 1002, 2, 100, now())");
		// Add-batch 1101 belongs to batch 1001 and asks for 2 more cards.
		jdbc.update("insert into membership_batch_add (id, membership_batch_id, add_count, batch_status) values (1101, 1001, 2, 1)");
	}

	/**
	 * Sends a single parameter, asserts HTTP 200 and the expected JSON status.
	 */
	private void call(String job, String param, String id, String status) throws Exception {
		mvc.perform(get(URL + job).param(param, id)).andExpect(status().isOk()).andExpect(jsonPath("$.status").value(status));
	}

	/**
	 * Builds "code,encryption" strings, the line form the export files are compared against; the
	 * where text is pasted into the SQL, so it takes only fixed strings from these tests.
	 */
	private List<String> cards(String where) {
		return jdbc.queryForList("select concat(membership_code, ',', encryption) from membership_record_01 where " + where, String.class);
	}

	/**
	 * Asks for an export, takes filePath from the answer, checks it lies under the download URL,
	 * then reads the file of that name (the part after the last '/') from the download directory.
	 */
	private List<String> exported(String job, String id) throws Exception {
		String body = mvc.perform(get(URL + job).param("membershipBatchId", id)).andExpect(jsonPath("$.status").value("0"))
				.andReturn().getResponse().getContentAsString();
		String url = com.jayway.jsonpath.JsonPath.read(body, "$.data.filePath");
		assertTrue(url.startsWith(DownLoadPath.getFileDownURL()));
		return Files.readAllLines(Paths.get(DownLoadPath.getFileDownPath() + url.substring(url.lastIndexOf('/') + 1)));
	}

	@Test
	public void producesTheRuleCountOnceAndRefusesTheSameBatchTwice() throws Exception {
		call("produceMembership", "membershipBatchId", "1001", "0");
		// membership_batch_addid -1 picks the cards of the batch itself, not those of an
		// add-batch.
		List<String> codes = jdbc.queryForList("select membership_code from membership_record_01 where membership_batch_id = 1001 and membership_batch_addid = -1", String.class);
		assertEquals(3, codes.size());
		// Checks the code prefix and that codes are 16 characters long.
		assertTrue(codes.get(0).startsWith("101") && codes.get(0).length() == 16);
		// The batch records which code table its cards went to.
		assertEquals("membership_record_01", jdbc.queryForObject("select membership_record_table from membership_batch where id = 1001", String.class));
		assertEquals(Integer.valueOf(4), jdbc.queryForObject("select batch_status from membership_batch where id = 1001", Integer.class));
		// A second produce of the same batch answers 6 and adds no cards.
		call("produceMembership", "membershipBatchId", "1001", "6");
		assertEquals(3, cards("membership_batch_id = 1001").size());
	}

	@Test
	public void refusesTheSameBatchTwiceAfterANewCodeTableWasStarted() throws Exception {
		call("produceMembership", "membershipBatchId", "1001", "0");
		int old = CouponCardConstants.TABLE_COUNT;
		// The repeated produce runs with TABLE_COUNT at -1, the case the test name calls a new
		// code table; the batch must still be refused and keep membership_record_01.
		CouponCardConstants.TABLE_COUNT = -1;
		try {
			call("produceMembership", "membershipBatchId", "1001", "6");
			assertEquals("membership_record_01", jdbc.queryForObject("select membership_record_table from membership_batch where id = 1001", String.class));
		} finally {
			// Restores the shared value and drops membership_record_02 in case the run created it.
			CouponCardConstants.TABLE_COUNT = old;
			jdbc.execute("drop table if exists membership_record_02");
		}
	}

	@Test
	public void producesAnAddBatchUnderItsBatchAndRaisesTheRuleCount() throws Exception {
		call("produceMembership", "membershipBatchId", "1001", "0");
		// The add-batch id goes in under the same membershipBatchId parameter.
		call("produceAddMembership", "membershipBatchId", "1101", "0");
		assertEquals(2, cards("membership_batch_id = 1001 and membership_batch_addid = 1101").size());
		// The rule count grows by the add count: 3 + 2 = 5.
		assertEquals(Integer.valueOf(5), jdbc.queryForObject("select produce_count from membership_rule where id = 1001", Integer.class));
		assertEquals(Integer.valueOf(4), jdbc.queryForObject("select batch_status from membership_batch_add where id = 1101", Integer.class));
		// Producing the same add-batch again answers 6.
		call("produceAddMembership", "membershipBatchId", "1101", "6");
		// 3 batch cards plus 2 add-batch cards, nothing more after the refusal.
		assertEquals(5, cards("membership_batch_id = 1001").size());
	}

	@Test
	public void queryPagesOverTheBatchCardsOnly() throws Exception {
		call("produceMembership", "membershipBatchId", "1001", "0");
		call("produceMembership", "membershipBatchId", "1002", "0");
		// Page 2 of size 2 over batch 1001's 3 cards: totalCount 3, totalPage 2, one row; batch
		// 1002's 2 cards are not counted.
		mvc.perform(get(URL + "queryMembership").param("search_membershipBatchId", "1001").param("pageNumber", "2").param("pageSize", "2"))
				.andExpect(jsonPath("$.status").value("0")).andExpect(jsonPath("$.data.totalCount").value(3))
				.andExpect(jsonPath("$.data.totalPage").value(2)).andExpect(jsonPath("$.data.list.length()").value(1))
				.andExpect(jsonPath("$.data.list[0].membershipBatchId").value(1001));
	}

	@Test
	public void queryWithAnEmptyAddBatchFieldPagesTheWholeBatch() throws Exception {
		call("produceMembership", "membershipBatchId", "1001", "0");
		// An empty add-batch id is taken as no add-batch filter, so all 3 cards of the batch are
		// counted.
		mvc.perform(get(URL + "queryMembership").param("search_membershipBatchId", "1001").param("search_membershipBatchAddid", "").param("pageNumber", "1").param("pageSize", "10"))
				.andExpect(jsonPath("$.status").value("0")).andExpect(jsonPath("$.data.totalCount").value(3));
	}

	@Test
	public void exportHoldsTheBatchCardsAcrossExportPages() throws Exception {
		call("produceMembership", "membershipBatchId", "1001", "0");
		call("produceMembership", "membershipBatchId", "1002", "0");
		call("produceAddMembership", "membershipBatchId", "1101", "0");
		int pageSize = CouponCardConstants.EXPORT_PAGE_SIZE;
		CouponCardConstants.EXPORT_PAGE_SIZE = 2; // 3 cards: first page through searchByPage, the second through searchByExport
		try {
			// Batch 1002 and add-batch 1101 were produced too, but the export of 1001 must hold
			// only its own cards (add id -1); the sets ignore order.
			assertEquals(new HashSet<>(cards("membership_batch_id = 1001 and membership_batch_addid = -1")),
					new HashSet<>(exported("exportMembership", "1001")));
			// The count catches a card written on both export pages, which the set comparison
			// would hide.
			assertEquals(3, exported("exportMembership", "1001").size());
		} finally {
			CouponCardConstants.EXPORT_PAGE_SIZE = pageSize;
		}
	}

	@Test
	public void exportOfAnAddBatchHoldsTheCardsItProduced() throws Exception {
		call("produceMembership", "membershipBatchId", "1001", "0");
		call("produceAddMembership", "membershipBatchId", "1101", "0");
		// The add-batch export holds only the 2 cards that add-batch produced.
		List<String> lines = exported("exportAddMembership", "1101");
		assertEquals(2, lines.size());
		assertEquals(new HashSet<>(cards("membership_batch_addid = 1101")), new HashSet<>(lines));
	}

	@Test
	public void refusesBatchesWithoutCardsToProduce() throws Exception {
		jdbc.update("update membership_rule set produce_count = 0 where id = 1002");
		jdbc.update("update membership_batch_add set add_count = 0 where id = 1101");
		// Rule with produce count 0 answers 5; so does batch 1003, which has no rule, and the
		// add-batch with add count 0.
		call("produceMembership", "membershipBatchId", "1002", "5");
		call("produceMembership", "membershipBatchId", "1003", "5");
		call("produceAddMembership", "membershipBatchId", "1101", "5");
		// None of the three refusals wrote a card.
		assertEquals(0, cards("membership_batch_id between 1000 and 2999").size());
	}

	@Test
	public void missingParametersAnswerParaError() throws Exception {
		// An empty id answers status 1 on every produce and export job.
		for (String job : new String[] { "produceMembership", "produceAddMembership", "exportMembership", "exportAddMembership" }) {
			call(job, "membershipBatchId", "", "1");
		}
		// Without pageSize the query answers status 1.
		mvc.perform(get(URL + "queryMembership").param("search_membershipBatchId", "1001").param("pageNumber", "1"))
				.andExpect(jsonPath("$.status").value("1"));
	}
}
