/*
 * Checks ShangYingCouponHistoryService directly: couponHistoryHandle turns ten-character history
 * codes into the codes stored for them before the web jobs check anything, and produceExchange
 * imports history exchange codes from a comma-separated file into batch 6002. The web tests run
 * verify on both chains to show an unknown history code stops the whole request. The import tests
 * read the stored rows back and check that a failing file leaves no row of it behind.
 */
package com.jalsano.couponcard.shangying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;

import com.jalsano.couponcard.verify.shangyingcouponimpl.ShangYingCouponHistoryService;

import core.utils.Results;

/** couponHistoryHandle: a ten-character ShangYing code becomes type + table index + fill code + history code before any check. */
public class ShangYingHistoryCodeTest extends ShangYingTestBase {

	/**
	 * Called without the web layer so its Results can be read as is.
	 */
	@Autowired
	private ShangYingCouponHistoryService historyService;

	@Test
	@SuppressWarnings("unchecked")
	public void translatesHistoryCodesAndKeepsNewOnes() throws Exception {
		Results r = historyService.couponHistoryHandle(HIS_EXCHANGE + "," + EXCHANGE + "," + HIS_COUPON);
		assertEquals("0", r.getStatus());
		// new codes first, then the history codes' codes
		assertEquals(EXCHANGE + "," + HIS_COUPON_NEW + "," + HIS_EXCHANGE_NEW, ((Map<String, Object>) r.getData()).get("couponCode"));
		// A list with only a new code comes back unchanged.
		r = historyService.couponHistoryHandle(COUPON);
		assertEquals(COUPON, ((Map<String, Object>) r.getData()).get("couponCode"));
	}

	@Test
	public void unknownHistoryCodeIsRefusedBeforeAnyCheck() throws Exception {
		for (String chain : CHAINS) {
			// The unknown history code is listed after a valid COUPON, yet the whole verify
			// answers 24.
			call(chain + "verify", "plan_id", "1001", "coupon_code", COUPON + ",6999999999", "order_no", "X", "order_number", "2")
					.andExpect(jsonPath("$.status").value("24"));
		}
		// COUPON stays at 1: nothing was used before the refusal.
		assertEquals(1, couponStatus(COUPON));
	}

	@Test
	public void produceExchangeSavesCodesAndCorrespondencesInBatch() throws Exception {
		File file = File.createTempFile("shangying-history", ".txt");
		file.deleteOnExit();
		// Each line has ten comma-separated columns; the third holds the encryption and the
		// seventh the state there.
		Files.write(file.toPath(), ("G1,6900000003,111111,2026-01-01,2027-12-31,N,ACTIVATED,,,上影\n"
				+ "G1,6900000004,222222,2026-01-01,2027-12-31,N,USED,O1,U1,上影\n"
				+ "G1,6900000005,333333,2026-01-01,2027-12-31,N,ACTIVATED,,,\n").getBytes(StandardCharsets.UTF_8)); // last columns empty
		// Imports the file into batch 6002.
		assertEquals("0", historyService.produceExchange(6002L, file.getPath()).getStatus());
		Map<String, Object> h = jdbc.queryForMap("select * from coupon_history_correspond where history_coupon_code = '6900000004'");
		assertEquals("3013216900000004", h.get("coupon_code"));
		assertEquals(6002L, h.get("batch_id"));
		assertEquals(4, h.get("status")); // USED there: used up (4) here
		assertEquals("222222", h.get("encryption"));
		// ACTIVATED lines, including the one with empty last columns, are stored at status 1.
		assertEquals(1, exchangeStatus("3013216900000003"));
		assertEquals(1, exchangeStatus("3013216900000005"));
		// After the import, detail resolves the history code to the stored code and its used
		// status.
		call(CHAINS[0] + "detail", "coupon_code", "6900000004").andExpect(jsonPath("$.status").value("0"))
				.andExpect(jsonPath("$.data.ExchangeRecord.exchangeCode").value("3013216900000004"))
				.andExpect(jsonPath("$.data.ExchangeRecord.status").value(4));
	}

	@Test(expected = java.io.UncheckedIOException.class)
	public void produceExchangeFailsOnAMissingFile() {
		// A missing file ends in UncheckedIOException.
		historyService.produceExchange(6002L, "/no/such/shangying-history.txt");
	}

	@Test
	public void produceExchangeFailsOnACodeAlreadyThere() throws Exception {
		File file = File.createTempFile("shangying-history", ".txt");
		file.deleteOnExit();
		// The second line reuses HIS_EXCHANGE, which already has a stored code.
		Files.write(file.toPath(), ("G1,6900000006,111111,2026-01-01,2027-12-31,N,ACTIVATED,,,上影\n"
				+ "G1," + HIS_EXCHANGE + ",222222,2026-01-01,2027-12-31,N,ACTIVATED,,,上影\n").getBytes(StandardCharsets.UTF_8));
		try {
			historyService.produceExchange(6002L, file.getPath());
			fail();
		} catch (DataIntegrityViolationException e) {
			// the import stops and keeps nothing of the file
		}
		// The first line's code is not kept either, so the import is undone as a whole.
		assertEquals(0, jdbc.queryForObject("select count(*) from coupon_history_correspond where history_coupon_code = '6900000006'", Integer.class).intValue());
	}
}
