/*
 * Runs the exchange-code jobs (useBind, rule, verify, refund, detail, exchangeInvalid) on each
 * chain prefix in CHAINS. HIS_EXCHANGE is a ten-character history code that the jobs resolve to
 * HIS_EXCHANGE_NEW in exchange_record_01, so its state is read from that row, while EXCHANGE is a
 * new code used as given. Tests that change code states call reset before each chain so both
 * chains start from the same rows. The last test runs on one chain only and checks which status
 * each failed rule check answers.
 */
package com.jalsano.couponcard.shangying;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.Map;

import org.junit.Test;

/** Exchange codes (3…) on both ShangYing chains, each job with a ten-character history code beside a new code. */
public class ShangYingExchangeTest extends ShangYingTestBase {

	@Test
	public void useBindMarksAHistoryCodeUsedOnce() throws Exception {
		for (String chain : CHAINS) {
			reset();
			// Binding the history code marks only its new code row (3); EXCHANGE stays at 1.
			call(chain + "useBind", "coupon_code", HIS_EXCHANGE).andExpect(jsonPath("$.status").value("0"));
			assertEquals(3, exchangeStatus(HIS_EXCHANGE_NEW));
			assertEquals(1, exchangeStatus(EXCHANGE));
			// A second bind of the same history code answers 66.
			call(chain + "useBind", "coupon_code", HIS_EXCHANGE).andExpect(jsonPath("$.status").value("66"));
			// An unknown exchange code answers 25 with this desc text.
			call(chain + "useBind", "coupon_code", "3016900000000099").andExpect(jsonPath("$.status").value("25"))
					.andExpect(jsonPath("$.desc").value("该兑换码不存在"));
		}
	}

	@Test
	public void ruleStoresThePricesOfANewAndAHistoryCode() throws Exception {
		for (String chain : CHAINS) {
			// A history and a new code for an order of 2 give couponAmount 80.0.
			call(chain + "rule", "plan_id", "1001", "coupon_code", HIS_EXCHANGE + "," + EXCHANGE, "order_number", "2")
					.andExpect(jsonPath("$.status").value("0")).andExpect(jsonPath("$.data.couponAmount").value(80.0))
					.andExpect(jsonPath("$.data.couponType").value("3"));
			Map<String, Object> r = jdbc.queryForMap("select * from exchange_record_01 where exchange_code = ?", HIS_EXCHANGE_NEW);
			assertEquals(40f, ((Number) r.get("sale_price")).floatValue(), 0.001); // price 45 less the compensation 5
			// rule writes the prices onto the code row, not only into its answer.
			assertEquals(35f, ((Number) r.get("settlement_price")).floatValue(), 0.001);
		}
	}

	@Test
	public void verifyThenRefundUsesAndFreezesAHistoryCode() throws Exception {
		for (String chain : CHAINS) {
			reset();
			call(chain + "verify", "plan_id", "1001", "coupon_code", HIS_EXCHANGE, "order_no", "SYE6002", "order_number", "1")
					.andExpect(jsonPath("$.status").value("0"));
			Map<String, Object> r = jdbc.queryForMap("select * from exchange_record_01 where exchange_code = ?", HIS_EXCHANGE_NEW);
			// verify sets the history code's row to 4 and stamps order number and channel.
			assertEquals(4, r.get("status"));
			assertEquals("SYE6002", r.get("order_no"));
			assertEquals("官网", r.get("channel_name"));
			// A refund under another order number answers 15.
			call(chain + "refund", "coupon_code", HIS_EXCHANGE, "order_no", "OTHER").andExpect(jsonPath("$.status").value("15"));
			// The matching refund moves the code to 2.
			call(chain + "refund", "coupon_code", HIS_EXCHANGE, "order_no", "SYE6002").andExpect(jsonPath("$.status").value("0"));
			assertEquals(2, exchangeStatus(HIS_EXCHANGE_NEW));
		}
	}

	@Test
	public void refundOfACodeOutsideTheOrderLeavesTheOthersUsed() throws Exception {
		call(CHAINS[0] + "verify", "plan_id", "1001", "coupon_code", EXCHANGE, "order_no", "SYE6002", "order_number", "1")
				.andExpect(jsonPath("$.status").value("0"));
		// HIS_EXCHANGE is not in order SYE6002, so the refund is refused with 15 and EXCHANGE
		// stays at 4.
		call(CHAINS[0] + "refund", "coupon_code", EXCHANGE + "," + HIS_EXCHANGE, "order_no", "SYE6002").andExpect(jsonPath("$.status").value("15"));
		assertEquals(4, exchangeStatus(EXCHANGE));
	}

	@Test
	public void detailShowsTheCodeOfAHistoryCodeAndItsBatch() throws Exception {
		for (String chain : CHAINS) {
			// detail of a history code shows its new code and batch 6002.
			call(chain + "detail", "coupon_code", HIS_EXCHANGE).andExpect(jsonPath("$.status").value("0"))
					.andExpect(jsonPath("$.data.ExchangeRecord.exchangeCode").value(HIS_EXCHANGE_NEW))
					.andExpect(jsonPath("$.data.ExchangeBatch.id").value(6002)).andExpect(jsonPath("$.data.couponType").value("3"));
			// No coupon_code answers 1; an unknown code answers 25.
			call(chain + "detail").andExpect(jsonPath("$.status").value("1"));
			call(chain + "detail", "coupon_code", "3016900000000099").andExpect(jsonPath("$.status").value("25"));
		}
	}

	@Test
	public void exchangeInvalidFreezesTheCodeButRefusesAUsedOne() throws Exception {
		for (String chain : CHAINS) {
			reset();
			// exchangeInvalid moves an unused code to 2.
			call(chain + "exchangeInvalid", "exchange_code", EXCHANGE).andExpect(jsonPath("$.status").value("0"));
			assertEquals(2, exchangeStatus(EXCHANGE));
			jdbc.update("update exchange_record_01 set status = 4 where exchange_code = ?", HIS_EXCHANGE_NEW);
			// A code already used (4) is refused with 51; an unknown code answers 25.
			call(chain + "exchangeInvalid", "exchange_code", HIS_EXCHANGE_NEW).andExpect(jsonPath("$.status").value("51"));
			call(chain + "exchangeInvalid", "exchange_code", "3016900000000099").andExpect(jsonPath("$.status").value("25"));
		}
	}

	@Test
	public void ruleChecksCinemaHallTypeStatusAndCodeKind() throws Exception {
		// These checks run on the second chain only.
		String c = CHAINS[1];
		// Plan 1003 answers 11 and plan 1002 answers 54 for the same code.
		call(c + "rule", "plan_id", "1003", "coupon_code", HIS_EXCHANGE, "order_number", "1").andExpect(jsonPath("$.status").value("11"));
		call(c + "rule", "plan_id", "1002", "coupon_code", HIS_EXCHANGE, "order_number", "1").andExpect(jsonPath("$.status").value("54"));
		call(c + "rule", "plan_id", "1001", "coupon_code", HIS_EXCHANGE + "," + HIS_COUPON, "order_number", "2")
				.andExpect(jsonPath("$.status").value("32")); // an exchange code and a coupon together
		jdbc.update("update exchange_record_01 set status = 2 where exchange_code = ?", HIS_EXCHANGE_NEW);
		// A code at status 2 answers 27.
		call(c + "rule", "plan_id", "1001", "coupon_code", HIS_EXCHANGE, "order_number", "1").andExpect(jsonPath("$.status").value("27"));
	}
}
