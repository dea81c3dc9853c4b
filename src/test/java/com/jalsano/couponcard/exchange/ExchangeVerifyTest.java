/*
 * Tests the main show-ticket exchange flow under the jinyi prefix and the cardverify, baoli and
 * xingmei paths. Each test creates its own rule and records, then checks the JSON status and
 * amounts of rule, verify, refund, detail and useBind, and the record rows they leave behind.
 * Verify moves codes to status 4 and refund moves them to 3. The last test changes one rule
 * condition at a time and expects a different refusal code each time.
 */
package com.jalsano.couponcard.exchange;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** An exchange code at a show through ExchangeVerifyService (/couponcard_jinyi, /cardverify ...): rule, verify, refund, detail, useBind. */
public class ExchangeVerifyTest extends ExchangeTestBase {

	private static final String C = "/couponcard_jinyi/";

	@Before
	public void platform() throws Exception {
		startPlatform(PLATFORM);
	}

	private String rule(String plan, String codes, String orderNumber) throws Exception {
		// The shared rule helper always calls the jinyi prefix.
		return jsonStatus(call(C + "rule", "plan_id", plan, "coupon_code", codes, "order_number", orderNumber));
	}

	private String jsonStatus(org.springframework.test.web.servlet.ResultActions r) throws Exception {
		return com.jayway.jsonpath.JsonPath.read(r.andReturn().getResponse().getContentAsString(), "$.status");
	}

	@Test
	public void ruleGivesWritePriceOrCostPerCodeAndStoresIt() throws Exception {
		showRule(3101, "101", 50f);
		records(3101, 2);
		// Write price 50 for each of two codes gives 100, and the rule step already stores 50 as
		// sale_price.
		call("/cardverify/rule", "plan_id", "1001", "coupon_code", codes(3101, 2), "order_number", "2")
				.andExpect(jsonPath("$.status").value("0")).andExpect(jsonPath("$.data.couponAmount").value(100.0))
				.andExpect(jsonPath("$.data.couponType").value("3"));
		assertEquals(Float.valueOf(50f), jdbc.queryForObject("select sale_price from exchange_record_01 where exchange_code = ?", Float.class,
				code(3101, 2)));
		// a write price below the show's cost gives the cost
		jdbc.update("update exchange_rule set write_price = 20 where id = 3101");
		// Cost 35 wins over write price 20, so one code is worth 35.
		call(C + "rule", "plan_id", "1001", "coupon_code", code(3101, 1), "order_number", "1")
				.andExpect(jsonPath("$.data.couponAmount").value(35.0));
		// Without order_number the answer is 1.
		call(C + "rule", "plan_id", "1001", "coupon_code", code(3101, 1)).andExpect(jsonPath("$.status").value("1"));
	}

	@Test
	public void verifyUsesCodesThenRefundReturnsThem() throws Exception {
		showRule(3111, "all", null);
		records(3111, 2);
		// The write price is null here, so the stored sale_price is the show's cost, 35.
		call(C + "verify", "plan_id", "1001", "coupon_code", codes(3111, 2), "order_no", "ORD3111", "order_number", "2")
				.andExpect(jsonPath("$.status").value("0")).andExpect(jsonPath("$.data.couponType").value("3"));
		Map<String, Object> r = jdbc.queryForMap("select * from exchange_record_01 where exchange_code = ?", code(3111, 2));
		assertEquals(4, ((Number) r.get("status")).intValue());
		assertEquals("ORD3111", r.get("order_no"));
		// Cinema, movie and screen type are copied from show 1001 in PLATFORM, and the channel
		// name comes from channel 46.
		assertEquals(101L, ((Number) r.get("cinema_id")).longValue());
		assertEquals("流浪地球", r.get("movie_name"));
		assertEquals("2D", r.get("screen_type"));
		assertEquals("官网", r.get("channel_name"));
		assertEquals(35f, ((Number) r.get("sale_price")).floatValue(), 0.001);

		call(C + "refund", "coupon_code", codes(3111, 2), "order_no", "ORD3111").andExpect(jsonPath("$.status").value("0"));
		assertEquals(Integer.valueOf(3), status(code(3111, 1)));
		assertEquals(Integer.valueOf(3), status(code(3111, 2)));
		// After refund, the first 12 characters of the note are a label followed by the order
		// number ORD3111.
		assertEquals("订单号为：ORD3111", jdbc.queryForObject("select substr(note, 1, 12) from exchange_record_01 where exchange_code = ?",
				String.class, code(3111, 1)));
		// nothing left to refund, or another order
		call(C + "refund", "coupon_code", code(3111, 1), "order_no", "ORD3111").andExpect(jsonPath("$.status").value("15"));
		// Omitting order_no gives status 1 rather than 15.
		call(C + "refund", "coupon_code", code(3111, 1)).andExpect(jsonPath("$.status").value("1"));
	}

	@Test
	public void refundOnSelfMachineChannelReactivatesCode() throws Exception {
		showRule(3121, "all", null);
		// The code is inserted already spent with status 4, and then moved to channel 2 with order
		// ORD3121.
		records(3121, 1, 4, "2030-12-31");
		jdbc.update("update exchange_record_01 set order_no = 'ORD3121', channel_id = 2 where exchange_batch_id = 3121");
		call("/couponcard_xingmei/refund", "coupon_code", code(3121, 1), "order_no", "ORD3121").andExpect(jsonPath("$.status").value("0"));
		// On this channel and path, refund puts the code back to status 1 instead of 3.
		assertEquals(Integer.valueOf(1), status(code(3121, 1)));
	}

	@Test
	public void refundThatFailsOnALaterCodeLeavesTheEarlierOneUsed() throws Exception {
		showRule(3141, "all", null);
		records(3141, 2);
		// Only code 1 is spent on ORD3141; code 2 is still status 1.
		jdbc.update("update exchange_record_01 set status = 4, order_no = 'ORD3141' where exchange_code = ?", code(3141, 1));
		call(C + "refund", "coupon_code", codes(3141, 2), "order_no", "ORD3141").andExpect(jsonPath("$.status").value("15"));
		assertEquals(Integer.valueOf(4), status(code(3141, 1)));
	}

	@Test
	public void detailShowsRecordAndBatch() throws Exception {
		showRule(3131, "all", null);
		records(3131, 1);
		call("/couponcard_baoli/detail", "coupon_code", code(3131, 1)).andExpect(jsonPath("$.status").value("0"))
				.andExpect(jsonPath("$.data.ExchangeRecord.exchangeCode").value(code(3131, 1)))
				.andExpect(jsonPath("$.data.ExchangeRecord.status").value(1))
				.andExpect(jsonPath("$.data.ExchangeBatch.exchangeRecordTable").value("exchange_record_01"))
				.andExpect(jsonPath("$.data.couponType").value("3"));
		// With no coupon_code the answer is 1. Code 2 was never inserted, so that call answers 25.
		call("/couponcard_baoli/detail").andExpect(jsonPath("$.status").value("1"));
		call("/couponcard_baoli/detail", "coupon_code", code(3131, 2)).andExpect(jsonPath("$.status").value("25"));
	}

	@Test
	public void useBindMarksActiveCodeUsedAndRefusesOthers() throws Exception {
		// Reuses batch id 3141 from the refund test, which works only because cleanExchangeRows
		// deletes it before each test.
		showRule(3141, "all", null);
		records(3141, 3);
		// useBind takes a status-1 code to 3, and the second call on the same code is refused with
		// 66.
		call(C + "useBind", "coupon_code", code(3141, 1)).andExpect(jsonPath("$.status").value("0"));
		assertEquals(Integer.valueOf(3), status(code(3141, 1)));
		call(C + "useBind", "coupon_code", code(3141, 1)).andExpect(jsonPath("$.status").value("66"));
		jdbc.update("update exchange_record_01 set status = 2 where exchange_code = ?", code(3141, 2));
		jdbc.update("update exchange_record_01 set status = 4 where exchange_code = ?", code(3141, 3));
		// Status 2 answers 68 and status 4 answers 67, so each refusal code depends on the status
		// the record had.
		call(C + "useBind", "coupon_code", code(3141, 2)).andExpect(jsonPath("$.status").value("68"));
		call(C + "useBind", "coupon_code", code(3141, 3)).andExpect(jsonPath("$.status").value("67"));
		call(C + "useBind", "coupon_code", code(3141, 4)).andExpect(jsonPath("$.status").value("25"));
		call(C + "useBind").andExpect(jsonPath("$.status").value("1"));
	}

	@Test
	public void ruleRefusesShowsTheRuleExcludes() throws Exception {
		showRule(3151, "101", null);
		records(3151, 4);
		showRule(3152, "all", null);
		records(3152, 1);
		String one = code(3151, 1);
		assertEquals("11", rule("1003", one, "1")); // cinema 102 not in the rule
		assertEquals("0", rule("1001", one, "1"));
		// Allows halls 2 and 5 at cinema 101, which shuts out hall 1 of show 1001.
		jdbc.update("insert into exchange_rule_hall (exchange_rule_id, cinema_id, cinema_hall_no) values (3151, 101, '2,5')");
		assertEquals("54", rule("1001", one, "1")); // hall 1 not allowed at cinema 101
		jdbc.update("update exchange_rule_hall set cinema_hall_no = '1,2' where exchange_rule_id = 3151");
		assertEquals("29", rule("1002", one, "1")); // IMAX3D needs two codes
		// IMAX3D has rate 2, so two distinct codes satisfy show 1002.
		assertEquals("0", rule("1002", code(3151, 1) + "," + code(3151, 2), "2"));
		assertEquals("69", rule("1002", one + "," + one, "2")); // one code twice is not two codes
		jdbc.update("update exchange_rule set movie_ids = '5002' where id = 3151");
		assertEquals("12", rule("1001", one, "1"));
		jdbc.update("update exchange_rule set movie_ids = 'all' where id = 3151");
		jdbc.update("delete from exchange_rule_screen where exchange_rule_id = 3151 and screen_type = '2D'");
		assertEquals("14", rule("1001", one, "1"));
		screen(3151, "2D", 1);
		// show 1001 is Tue 2027-06-01 19:30: a Tuesday 10:00-18:00 window or a date window that ends before refuses it
		jdbc.update("insert into exchange_rule_datetime (exchange_rule_id, type, week_day, start_time, end_time) values (3151, 1, '2', '10:00', '18:00')");
		assertEquals("30", rule("1001", one, "1"));
		jdbc.update("insert into exchange_rule_datetime (exchange_rule_id, type, start_day, end_day, start_time, end_time)"
				+ " values (3151, 2, '2027-05-01', '2027-06-01', '00:00', '20:00')");
		// With both datetime rows present the answer is 0, so the date window that covers 19:30 is
		// enough even though the Tuesday window is not.
		assertEquals("0", rule("1001", one, "1"));
		jdbc.update("update exchange_rule set type = 2 where id = 3151");
		// Type 3 passes where type 2 is refused; the rule is set to 3 right after this check.
		assertEquals("43", rule("1001", one, "1")); // goods-only code
		jdbc.update("update exchange_rule set type = 3 where id = 3151");
		jdbc.update("update exchange_record_01 set status = 2 where exchange_code = ?", code(3151, 3));
		assertEquals("27", rule("1001", code(3151, 3), "1"));
		jdbc.update("update exchange_record_01 set effective_end_date = '2021-01-01' where exchange_code = ?", code(3151, 4));
		assertEquals("9", rule("1001", code(3151, 4), "1"));
		// This service answers 31 where ExchangeCommandChainTest expects 47 for codes from two
		// batches.
		assertEquals("31", rule("1001", one + "," + code(3152, 1), "2")); // two batches at once
		assertEquals("45", rule("1001", code(3151, 1) + "," + code(3151, 2), "1")); // more codes than the order
		// Code 8 was never inserted, because records wrote only codes 1 to 4.
		assertEquals("25", rule("1001", code(3151, 8), "1"));
		assertEquals("7", rule("9999", one, "1")); // unknown show
	}
}
