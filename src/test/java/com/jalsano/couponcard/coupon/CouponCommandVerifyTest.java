/*
 * Runs the ticket coupon checks through two command-chain prefixes, /couponcard_tongliao/ and
 * /couponcard_feiyang/, against show 4101 of PLATFORM. Every test starts from batch 4001 with code
 * a at status 1 and code b at status 3. One private helper runs the same rule, verify and refund
 * sequence under either prefix. The later tests change one table row at a time, so each rule call
 * fails on a single limit. Results are read from the JSON status field and from the rows of
 * coupon_record_01.
 */
package com.jalsano.couponcard.coupon;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** Using a coupon through the command chains: CouponVerifyCommandService (/couponcard_tongliao), CouponFeiYangVerifyCommandService (/couponcard_feiyang). */
public class CouponCommandVerifyTest extends CouponTestBase {

	private String a, b;

	/**
	 * JUnit runs the base class cleanup before this, so ids 4001 are free; a and b start at
	 * different statuses, 1 and 3, yet both are accepted below.
	 */
	@Before
	public void rows() throws Exception {
		startPlatform(PLATFORM);
		ruleAndBatch(4001, 4001, 2, "coupon_record_01");
		a = insertCode(4001, 1, 1);
		b = insertCode(4001, 2, 3);
	}

	/**
	 * c is a path prefix ending in a slash; orderNo differs per chain so each test's rows are its
	 * own. The steps depend on their order: the rule call on a can only answer 10 once verify has
	 * used it, and refund needs the order number that verify stored.
	 */
	private void checksAndUsesTwoCodes(String c, String orderNo) throws Exception {
		// Two codes of value 25 each give the 50.0 checked here.
		call(c + "rule", "plan_id", "4101", "coupon_code", a + "," + b, "order_number", "2").andExpect(jsonPath("$.status").value("0"))
				.andExpect(jsonPath("$.data.couponAmount").value(50.0)).andExpect(jsonPath("$.data.couponType").value("4"));
		expectStatus("0", c + "verify", "plan_id", "4101", "coupon_code", a + "," + b, "order_no", orderNo, "order_number", "2");
		for (String code : new String[] { a, b }) {
			Map<String, Object> r = jdbc.queryForMap("select * from coupon_record_01 where coupon_code = ?", code);
			assertEquals(4, r.get("status"));
			assertEquals(orderNo, r.get("order_no"));
			assertEquals("星光影城", r.get("cinema_name"));
			assertEquals("2D", r.get("screen_type"));
		}
		// A code used by verify no longer passes the rule check.
		expectStatus("10", c + "rule", "plan_id", "4101", "coupon_code", a, "order_number", "1");
		expectStatus("0", c + "refund", "coupon_code", a + "," + b, "order_no", orderNo);
		// a started at 1, yet refund brings it back at 3, not 1.
		assertEquals(3, statusOf(a));
		// This verify call has no order_no, which the parameter tests show answers 1.
		expectStatus("1", c + "verify", "plan_id", "4101", "coupon_code", a, "order_number", "1");
	}

	@Test
	public void tongliaoChecksUsesAndRefundsTwoCodes() throws Exception {
		checksAndUsesTwoCodes("/couponcard_tongliao/", "ORD4011");
	}

	@Test
	public void feiyangChecksUsesAndRefundsTwoCodes() throws Exception {
		checksAndUsesTwoCodes("/couponcard_feiyang/", "ORD4012");
	}

	@Test
	public void verifyThatFailsOnALaterCodeLeavesTheEarlierOneUnused() throws Exception {
		// b at status 2 makes the second code fail; a staying at 1 shows that the first code is
		// not left used.
		jdbc.update("update coupon_record_01 set status = 2 where coupon_code = ?", b);
		expectStatus("10", "/couponcard_tongliao/verify", "plan_id", "4101", "coupon_code", a + "," + b, "order_no", "ORD4014", "order_number", "2");
		assertEquals(1, statusOf(a));
	}

	@Test
	public void refundThatFailsOnALaterCodeAnswersNoRefundAndLeavesTheEarlierOneUsed() throws Exception {
		// Only a is used under ORD4015 while b is still at 3, so refunding both answers 15 and a
		// stays at 4.
		jdbc.update("update coupon_record_01 set status = 4, order_no = 'ORD4015' where coupon_code = ?", a);
		expectStatus("15", "/couponcard_tongliao/refund", "coupon_code", a + "," + b, "order_no", "ORD4015");
		assertEquals(4, statusOf(a));
	}

	private void expectRule(String status, String codes) throws Exception {
		expectStatus(status, "/couponcard_tongliao/rule", "plan_id", "4101", "coupon_code", codes, "order_number", "2");
	}

	/** The chain's checks, one limit at a time; verify stops at the failing check and changes nothing. */
	@Test
	public void chainRejectsShowsOutsideTheRule() throws Exception {
		// The same code twice answers 20.
		expectRule("20", a + "," + a);
		// Three codes with order_number 2 answer 45.
		expectRule("45", a + "," + b + "," + code(4001, 3));
		// An unknown plan, 4999, answers 7.
		expectStatus("7", "/couponcard_tongliao/rule", "plan_id", "4999", "coupon_code", a, "order_number", "1");
		// A serial of batch 4001 with no row answers 24.
		expectRule("24", a + "," + code(4001, 99));
		ruleAndBatch(4002, 4002, 1, "coupon_record_01");
		// Codes from two batches, 4001 and 4002, answer 46.
		expectRule("46", a + "," + insertCode(4002, 1, 1));

		// Each pair is one limit the show fails and the status it should give, e.g. cinema 102
		// against cinema 101 answers 11; the rule is reset after each pair, so the next pair fails
		// on its own limit only.
		String[][] limits = { { "type = 2", "42" }, { "cinema_ids = '102'", "11" }, { "movie_ids = '5002,5003'", "12" },
				{ "channel_ids = '49'", "13" }, { "screen_type = 'IMAX3D'", "14" } };
		for (String[] l : limits) {
			jdbc.update("update coupon_rule set " + l[0] + " where id = 4001");
			expectRule(l[1], a);
			jdbc.update("update coupon_rule set cinema_ids = 'all', movie_ids = 'all', channel_ids = '', screen_type = '', type = null where id = 4001");
		}
		// A hall row for cinema 101 that allows only hall 3 rejects the show in hall 1 with 54.
		jdbc.update("insert into coupon_rule_hall (id, coupon_rule_id, cinema_id, cinema_hall_no) values (4001, 4001, 101, '3')");
		expectRule("54", a);
		jdbc.update("delete from coupon_rule_hall where id = 4001");
		// A type 2 date window from June 2 to June 30 misses the June 1 show; verify answers the
		// same 55, so its checks match the rule's.
		jdbc.update("insert into coupon_rule_datetime (id, coupon_rule_id, type, start_day, end_day, start_time, end_time) values (4001, 4001, 2, '2027-06-02', '2027-06-30', '00:00:00', '23:59:59')");
		expectRule("55", a);
		expectStatus("55", "/couponcard_tongliao/verify", "plan_id", "4101", "coupon_code", a, "order_no", "ORD4013", "order_number", "1");
		// Week day 2, 19:00 to 20:00, holds the Tuesday 19:30 show, so the rule passes.
		jdbc.update("update coupon_rule_datetime set type = 1, week_day = '2', start_time = '19:00:00', end_time = '20:00:00' where id = 4001");
		expectRule("0", a);
		// A start date of tomorrow answers 9.
		jdbc.update("update coupon_record_01 set effective_start_date = now() + interval 1 day where coupon_code = ?", a);
		expectRule("9", a);
		// The start date goes back to yesterday, so only status 2 fails: it answers 10, and the
		// status stays 2.
		jdbc.update("update coupon_record_01 set effective_start_date = now() - interval 1 day, status = 2 where coupon_code = ?", a);
		expectRule("10", a);
		assertEquals(2, statusOf(a));
	}
}
