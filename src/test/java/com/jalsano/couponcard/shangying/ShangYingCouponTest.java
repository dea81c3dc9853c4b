/*
 * Runs the coupon jobs (queryChannel, useBind, rule, verify, refund, detail, couponInvalid) on
 * each chain prefix in CHAINS and expects the same answers from both. COUPON is a new code;
 * HIS_COUPON is a ten-character history code, which the jobs resolve to HIS_COUPON_NEW, so state
 * changes for it are read from that row in coupon_record_01. Tests that change code states call
 * reset before each chain so the second chain starts where the first did. Results are checked
 * through the JSON status (errCode for queryChannel) and couponStatus.
 */
package com.jalsano.couponcard.shangying;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.Map;

import org.junit.Test;

/** Coupons (4…) on both ShangYing chains, each job with a new code and a ten-character history code. */
public class ShangYingCouponTest extends ShangYingTestBase {

	@Test
	public void queryChannelAnswersTheChannelOrErrCode1() throws Exception {
		// Each job runs once per chain prefix.
		for (String chain : CHAINS) {
			// queryChannel answers in errCode, not status: 0 with the channel for 6002, 1 for the
			// unknown 6999.
			call(chain + "queryChannel", "channelid", "6002").andExpect(jsonPath("$.errCode").value(0))
					.andExpect(jsonPath("$.data.id").value(6002)).andExpect(jsonPath("$.data.channelName").value("上影"));
			call(chain + "queryChannel", "channelid", "6999").andExpect(jsonPath("$.errCode").value(1));
		}
	}

	@Test
	public void useBindMarksNewAndHistoryCodesUsedOnce() throws Exception {
		for (String chain : CHAINS) {
			// Without this the first chain's binds would leave both codes at 3 and the second
			// chain's first bind would fail.
			reset();
			call(chain + "useBind", "coupon_code", COUPON).andExpect(jsonPath("$.status").value("0"));
			call(chain + "useBind", "coupon_code", HIS_COUPON).andExpect(jsonPath("$.status").value("0"));
			assertEquals(3, couponStatus(COUPON));
			// The history code's state is held on its new code row.
			assertEquals(3, couponStatus(HIS_COUPON_NEW));
			// Binding the same history code twice answers 63.
			call(chain + "useBind", "coupon_code", HIS_COUPON).andExpect(jsonPath("$.status").value("63"));
			// No coupon_code gives status 1.
			call(chain + "useBind").andExpect(jsonPath("$.status").value("1"));
		}
	}

	@Test
	public void ruleAddsUpANewAndAHistoryCode() throws Exception {
		for (String chain : CHAINS) {
			// A new and a history code for an order of 2 give one couponAmount of 50.0 for both.
			call(chain + "rule", "plan_id", "1001", "coupon_code", COUPON + "," + HIS_COUPON, "order_number", "2")
					.andExpect(jsonPath("$.status").value("0")).andExpect(jsonPath("$.data.couponAmount").value(50.0))
					.andExpect(jsonPath("$.data.couponType").value("4"));
			// Without order_number the rule answers 1.
			call(chain + "rule", "plan_id", "1001", "coupon_code", COUPON).andExpect(jsonPath("$.status").value("1"));
		}
	}

	@Test
	public void verifyThenRefundUsesAndFreezesTheCodes() throws Exception {
		for (String chain : CHAINS) {
			reset();
			// The history code may come first in the list; both are used.
			call(chain + "verify", "plan_id", "1001", "coupon_code", HIS_COUPON + "," + COUPON, "order_no", "SY6002", "order_number", "2")
					.andExpect(jsonPath("$.status").value("0"));
			Map<String, Object> r = jdbc.queryForMap("select * from coupon_record_01 where coupon_code = ?", HIS_COUPON_NEW);
			// verify stamps the used status 4, the order number, cinema and channel onto the
			// history code's row.
			assertEquals(4, r.get("status"));
			assertEquals("SY6002", r.get("order_no"));
			assertEquals(101L, r.get("cinema_id"));
			assertEquals("官网", r.get("channel_name"));
			assertEquals(4, couponStatus(COUPON));
			// Refunding with another order number answers 15.
			call(chain + "refund", "coupon_code", HIS_COUPON, "order_no", "OTHER").andExpect(jsonPath("$.status").value("15"));
			// The matching refund moves both codes to 2.
			call(chain + "refund", "coupon_code", HIS_COUPON + "," + COUPON, "order_no", "SY6002").andExpect(jsonPath("$.status").value("0"));
			assertEquals(2, couponStatus(HIS_COUPON_NEW));
			assertEquals(2, couponStatus(COUPON));
			// A refund without order_no answers 1.
			call(chain + "refund", "coupon_code", COUPON).andExpect(jsonPath("$.status").value("1"));
		}
	}

	@Test
	public void refundOfACodeOutsideTheOrderLeavesTheOthersUsed() throws Exception {
		call(CHAINS[0] + "verify", "plan_id", "1001", "coupon_code", COUPON, "order_no", "SY6002", "order_number", "1")
				.andExpect(jsonPath("$.status").value("0"));
		// HIS_COUPON was never used on order SY6002, so the refund is refused with 15 and COUPON
		// stays used at 4.
		call(CHAINS[0] + "refund", "coupon_code", COUPON + "," + HIS_COUPON, "order_no", "SY6002").andExpect(jsonPath("$.status").value("15"));
		assertEquals(4, couponStatus(COUPON));
	}

	@Test
	public void detailShowsTheCodeOfAHistoryCodeAndItsBatch() throws Exception {
		for (String chain : CHAINS) {
			call(chain + "detail", "coupon_code", HIS_COUPON).andExpect(jsonPath("$.status").value("0"))
					.andExpect(jsonPath("$.data.CouponRecord.couponCode").value(HIS_COUPON_NEW))
					.andExpect(jsonPath("$.data.CouponBatch.batchName").value("上影优惠券")).andExpect(jsonPath("$.data.couponType").value("4"));
			// An unknown coupon code answers 19.
			call(chain + "detail", "coupon_code", "4016900000000099").andExpect(jsonPath("$.status").value("19"));
		}
	}

	@Test
	public void couponInvalidFreezesTheCodeButRefusesAUsedOne() throws Exception {
		for (String chain : CHAINS) {
			reset();
			// couponInvalid moves an unused code to 2.
			call(chain + "couponInvalid", "coupon_code", COUPON).andExpect(jsonPath("$.status").value("0"));
			assertEquals(2, couponStatus(COUPON));
			jdbc.update("update coupon_record_01 set status = 4 where coupon_code = ?", HIS_COUPON_NEW);
			// A code already at 4 is refused with 50.
			call(chain + "couponInvalid", "coupon_code", HIS_COUPON_NEW).andExpect(jsonPath("$.status").value("50"));
			// No coupon_code answers 1.
			call(chain + "couponInvalid").andExpect(jsonPath("$.status").value("1"));
		}
	}

	/**
	 * Runs rule on the first chain with channel_id as a header and returns the JSON status without
	 * checking HTTP status.
	 */
	private String rule(String plan, String channel, String codes, String orderNumber) throws Exception {
		String body = mvc.perform(org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get(CHAINS[0] + "rule")
				.header("channel_id", channel).param("plan_id", plan).param("coupon_code", codes).param("order_number", orderNumber))
				.andReturn().getResponse().getContentAsString();
		return com.jayway.jsonpath.JsonPath.read(body, "$.status");
	}

	@Test
	public void ruleChecksHallTypeCinemaChannelStatusValidityAndCount() throws Exception {
		assertEquals("54", rule("1002", "46", HIS_COUPON, "1")); // hall 2 is type 3, the rule allows type 1
		// Adding hall 3 to rule 6002 lets the same plan pass.
		jdbc.update("update coupon_rule set cinema_halls = '1,3' where id = 6002");
		assertEquals("0", rule("1002", "46", HIS_COUPON, "1"));
		assertEquals("11", rule("1003", "46", HIS_COUPON, "1")); // cinema 102
		assertEquals("13", rule("1001", "49", HIS_COUPON, "1")); // channel 49
		// Two codes against order_number 1 answer 45.
		assertEquals("45", rule("1001", "46", COUPON + "," + HIS_COUPON, "1")); // more codes than the order allows
		assertEquals("7", rule("1999", "46", HIS_COUPON, "1")); // unknown show
		// With this end date the rule refuses the code with 9.
		jdbc.update("update coupon_record_01 set effective_end_date = '2026-01-31' where coupon_code = ?", HIS_COUPON_NEW);
		assertEquals("9", rule("1001", "46", HIS_COUPON, "1"));
		// A code at status 2 answers 10.
		jdbc.update("update coupon_record_01 set status = 2 where coupon_code = ?", HIS_COUPON_NEW);
		assertEquals("10", rule("1001", "46", HIS_COUPON, "1"));
	}
}
