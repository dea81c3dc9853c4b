/*
 * Runs the same exchange-code checks through two controller prefixes and compares each JSON
 * "status" with the expected answer. ruleAndVerify first prices two codes with rule, then spends
 * them with verify, then reads their rows from exchange_record_01. The remaining tests change the
 * rule and record rows through jdbc, one step at a time, between calls. Each setup step depends on
 * the rows left by the step before it.
 */
package com.jalsano.couponcard.exchange;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** An exchange code at a show through the command chains: ExchangeVerifyCommandService (/couponcard_tongliao), ExchangeFeiYangVerifyCommandService (/couponcard_feiyang). */
public class ExchangeCommandChainTest extends ExchangeTestBase {

	@Before
	public void platform() throws Exception {
		// Runs after ExchangeTestBase.cleanExchangeRows, because JUnit 4 runs superclass @Before
		// methods first, so the platform data is loaded over an emptied 3000-3999 id range.
		startPlatform(PLATFORM);
	}

	/**
	 * Shared by both chain tests. Only the path prefix and batch id differ, so the two controllers
	 * must give identical answers and leave identical rows.
	 */
	private void ruleAndVerify(String controller, long batchId) throws Exception {
		showRule(batchId, "101", 50f);
		records(batchId, 2);
		// Write price 50 per code with two codes gives couponAmount 2 × 50 = 100.
		call(controller + "rule", "plan_id", "1001", "coupon_code", codes(batchId, 2), "order_number", "2")
				.andExpect(jsonPath("$.status").value("0")).andExpect(jsonPath("$.data.couponAmount").value(100.0))
				.andExpect(jsonPath("$.data.couponType").value("3"));
		// Spends both codes under order "ORD" + batchId, for example ORD3201.
		call(controller + "verify", "plan_id", "1001", "coupon_code", codes(batchId, 2), "order_no", "ORD" + batchId, "order_number", "2")
				.andExpect(jsonPath("$.status").value("0"));
		for (int n = 1; n <= 2; n++) {
			// Each code must now have status 4 and carry the order number, the write price as
			// sale_price, and the cinema and channel names from PLATFORM for cinema 101 and
			// channel 46.
			Map<String, Object> r = jdbc.queryForMap("select * from exchange_record_01 where exchange_code = ?", code(batchId, n));
			assertEquals(4, ((Number) r.get("status")).intValue());
			assertEquals("ORD" + batchId, r.get("order_no"));
			assertEquals(50f, ((Number) r.get("sale_price")).floatValue(), 0.001);
			assertEquals("星光影城", r.get("cinema_name"));
			assertEquals("官网", r.get("channel_name"));
		}
		// Only order_number is missing compared with the first call, so the answer 1 comes from
		// that missing parameter.
		call(controller + "rule", "plan_id", "1001", "coupon_code", codes(batchId, 2)).andExpect(jsonPath("$.status").value("1"));
	}

	@Test
	public void tongliaoChainChecksAndUsesCodes() throws Exception {
		ruleAndVerify("/couponcard_tongliao/", 3201);
	}

	@Test
	public void feiyangChainChecksAndUsesCodes() throws Exception {
		ruleAndVerify("/couponcard_feiyang/", 3211);
	}

	@Test
	public void verifyThatFailsOnALaterCodeLeavesTheEarlierOneUnused() throws Exception {
		showRule(3231, "all", null);
		records(3231, 2);
		// Only the second code gets status 2; the first keeps the status 1 written by records.
		jdbc.update("update exchange_record_01 set status = 2 where exchange_code = ?", code(3231, 2));
		call("/couponcard_tongliao/verify", "plan_id", "1001", "coupon_code", codes(3231, 2), "order_no", "ORD3231", "order_number", "2")
				.andExpect(jsonPath("$.status").value("27"));
		// The first code is still 1 after the failure on the second, so verify left no partial
		// write behind.
		assertEquals(Integer.valueOf(1), status(code(3231, 1)));
	}

	@Test
	public void refundThatFailsOnALaterCodeAnswersNoRefundAndLeavesTheEarlierOneUsed() throws Exception {
		showRule(3241, "all", null);
		records(3241, 2);
		// Code 1 is already spent on ORD3241 and code 2 is still status 1, so refund meets a code
		// it cannot return after one it can.
		jdbc.update("update exchange_record_01 set status = 4, order_no = 'ORD3241' where exchange_code = ?", code(3241, 1));
		call("/couponcard_feiyang/refund", "coupon_code", codes(3241, 2), "order_no", "ORD3241").andExpect(jsonPath("$.status").value("15"));
		assertEquals(Integer.valueOf(4), status(code(3241, 1)));
	}

	private String rule(String plan, String codes, String orderNumber) throws Exception {
		String body = call("/couponcard_tongliao/rule", "plan_id", plan, "coupon_code", codes, "order_number", orderNumber).andReturn()
				.getResponse().getContentAsString();
		// The generic JsonPath.read is inferred as String here, so the status must be a JSON
		// string for the equality checks to pass.
		return com.jayway.jsonpath.JsonPath.read(body, "$.status");
	}

	@Test
	public void chainRefusesWhatTheRuleExcludes() throws Exception {
		// Batch 3221 allows only cinema 101. Batch 3222 allows every cinema and supplies a code
		// from a second batch.
		showRule(3221, "101", null);
		records(3221, 4);
		showRule(3222, "all", null);
		records(3222, 1);
		String one = code(3221, 1);
		assertEquals("69", rule("1001", one + "," + one, "2")); // the same code twice
		// Two codes against order_number 1.
		assertEquals("45", rule("1001", codes(3221, 2), "1"));
		assertEquals("7", rule("9999", one, "1"));
		// Code 9 of batch 3221 was never inserted, because records wrote only codes 1 to 4.
		assertEquals("25", rule("1001", code(3221, 9), "1"));
		// Mixes batches 3221 and 3222 in one request.
		assertEquals("47", rule("1001", one + "," + code(3222, 1), "2"));
		assertEquals("11", rule("1003", one, "1"));
		// Allows only hall '2' at cinema 101, so show 1001 in hall 1 is refused next.
		jdbc.update("insert into exchange_rule_hall (exchange_rule_id, cinema_id, cinema_hall_no) values (3221, 101, '2')");
		assertEquals("54", rule("1001", one, "1"));
		// Show 1002 is in hall 2, so it passes the hall check and then fails because IMAX3D has
		// rate 2 and only one code is given.
		assertEquals("29", rule("1002", one, "1"));
		// Each refusal is undone before the next step, so every later answer is caused by just the
		// one new change.
		jdbc.update("delete from exchange_rule_hall where exchange_rule_id = 3221");
		jdbc.update("update exchange_rule set movie_ids = '5002' where id = 3221");
		assertEquals("12", rule("1001", one, "1"));
		jdbc.update("update exchange_rule set movie_ids = 'all' where id = 3221");
		jdbc.update("delete from exchange_rule_screen where exchange_rule_id = 3221 and screen_type = '2D'");
		assertEquals("14", rule("1001", one, "1"));
		// Puts the 2D row back so that later steps get past the screen check.
		screen(3221, "2D", 1);
		jdbc.update("insert into exchange_rule_datetime (exchange_rule_id, type, week_day, start_time, end_time) values (3221, 1, '1,3', '00:00', '23:59')");
		assertEquals("30", rule("1001", one, "1")); // Tuesday's show, Monday/Wednesday rule
		jdbc.update("update exchange_rule_datetime set week_day = '2' where exchange_rule_id = 3221");
		// Week day 2 matches the Tuesday show, and 00:00-23:59 covers 19:30, so the code passes
		// every check.
		assertEquals("0", rule("1001", one, "1"));
		jdbc.update("update exchange_record_01 set status = 2 where exchange_code = ?", code(3221, 3));
		// Code 3 was set to status 2.
		assertEquals("27", rule("1001", code(3221, 3), "1"));
		jdbc.update("update exchange_record_01 set effective_end_date = '2021-01-01' where exchange_code = ?", code(3221, 4));
		// Code 4's validity ended in 2021, while the rule itself still runs to 2030.
		assertEquals("9", rule("1001", code(3221, 4), "1"));
		jdbc.update("update exchange_rule set type = 2 where id = 3221");
		// Type 2 on the rule refuses a show even for a code that answered 0 above.
		assertEquals("43", rule("1001", one, "1"));
	}
}
