/*
 * Tests ticket coupons on /couponcard_jinyi/: rule checks the codes against a show, verify uses
 * them for an order, refund returns them, detail shows a code, useBind binds a code and bind hands
 * out a code for an activity. Each test starts from batch 4001 with code a at status 1 and b at
 * status 3, against show 4101 of PLATFORM. The rule limit test changes one row of coupon_rule,
 * coupon_rule_hall or coupon_rule_datetime at a time, so each call fails on a single limit. The
 * bind tests rewrite activity 4001 through a helper before each call.
 */
package com.jalsano.couponcard.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** Using a coupon at a show through CouponVerifyService (/couponcard_jinyi): rule, verify, refund, detail, useBind, bind. */
public class CouponVerifyTest extends CouponTestBase {

	private static final String C = "/couponcard_jinyi/";

	private String a, b;

	@Before
	public void rows() throws Exception {
		startPlatform(PLATFORM);
		ruleAndBatch(4001, 4001, 2, "coupon_record_01");
		a = insertCode(4001, 1, 1);
		b = insertCode(4001, 2, 3);
	}

	private void expectRule(String status, String codes) throws Exception {
		// Always checks against plan 4101 with order_number 2.
		expectStatus(status, C + "rule", "plan_id", "4101", "coupon_code", codes, "order_number", "2");
	}

	@Test
	public void checksUsesRefundsAndShowsTwoCodes() throws Exception {
		// couponAmount is 2 × 25 = 50.0.
		call(C + "rule", "plan_id", "4101", "coupon_code", a + "," + b, "order_number", "2")
				.andExpect(jsonPath("$.status").value("0")).andExpect(jsonPath("$.data.couponAmount").value(50.0))
				.andExpect(jsonPath("$.data.couponType").value("4"));

		expectStatus("0", C + "verify", "plan_id", "4101", "coupon_code", a + "," + b, "order_no", "ORD4001", "order_number", "2");
		// Verify fills a's row from the show and the request channel: cinema 101 and movie 5001
		// from plan 4101, and the name of channel 46 from PLATFORM.
		Map<String, Object> r = jdbc.queryForMap("select * from coupon_record_01 where coupon_code = ?", a);
		assertEquals(4, r.get("status"));
		assertEquals("ORD4001", r.get("order_no"));
		assertEquals(101L, ((Number) r.get("cinema_id")).longValue());
		assertEquals(5001L, ((Number) r.get("movie_id")).longValue());
		assertEquals("官网", r.get("channel_name"));
		assertNotNull(r.get("verify_time"));
		assertEquals(4, statusOf(b));
		// a verified code no longer passes
		expectRule("10", a);

		// The batch name is the one ruleAndBatch gave batch 4001.
		call(C + "detail", "coupon_code", a).andExpect(jsonPath("$.status").value("0"))
				.andExpect(jsonPath("$.data.CouponRecord.orderNo").value("ORD4001"))
				.andExpect(jsonPath("$.data.CouponBatch.batchName").value("测试批次4001"));

		// Refund returns both codes to 3, even a, which started at 1.
		expectStatus("0", C + "refund", "coupon_code", a + "," + b, "order_no", "ORD4001");
		assertEquals(3, statusOf(a));
		assertEquals(3, statusOf(b));
		// once refunded the order has nothing more to refund
		expectStatus("15", C + "refund", "coupon_code", a, "order_no", "ORD4001");
	}

	@Test
	public void refundAtSelfServiceMachineReactivates() throws Exception {
		// With channel_id 2 on the record, refund returns the code to 1, unlike the refunds above,
		// which leave it at 3.
		jdbc.update("update coupon_record_01 set status = 4, order_no = 'ORD4002', channel_id = 2 where coupon_code = ?", a);
		expectStatus("0", C + "refund", "coupon_code", a, "order_no", "ORD4002");
		assertEquals(1, statusOf(a));
	}

	@Test
	public void refundThatFailsOnALaterCodeLeavesTheEarlierOneUsed() throws Exception {
		// Only a is used under ORD4003; b at 3 fails, so refund answers 15 and a stays used.
		jdbc.update("update coupon_record_01 set status = 4, order_no = 'ORD4003' where coupon_code = ?", a);
		expectStatus("15", C + "refund", "coupon_code", a + "," + b, "order_no", "ORD4003");
		assertEquals(4, statusOf(a));
	}

	@Test
	public void wrongParametersOrCodes() throws Exception {
		// The first four calls each lack one required parameter (order_number, order_no, order_no,
		// coupon_code) and answer 1.
		expectStatus("1", C + "rule", "plan_id", "4101", "coupon_code", a);
		expectStatus("1", C + "verify", "plan_id", "4101", "coupon_code", a, "order_number", "1");
		expectStatus("1", C + "refund", "coupon_code", a);
		expectStatus("1", C + "detail");
		// The five-character code 40199 answers 8.
		expectStatus("8", C + "rule", "plan_id", "4101", "coupon_code", "40199", "order_number", "1");
		// A code starting with 3 beside a valid one answers 32, as does the four-character code
		// 4019 at refund.
		expectStatus("32", C + "rule", "plan_id", "4101", "coupon_code", a + ",3019400100000001", "order_number", "2");
		// An unknown serial of batch 4001 answers 19 from detail.
		expectStatus("19", C + "detail", "coupon_code", code(4001, 99));
		expectStatus("32", C + "refund", "coupon_code", "4019", "order_no", "X");
		// nothing changed
		assertEquals(1, statusOf(a));
	}

	/** Each limit of the rule or the code, checked against show 4101 (cinema 101, hall 1, movie 5001, 2D, Tue 2027-06-01 19:30). */
	@Test
	public void ruleRejectsShowsOutsideTheRule() throws Exception {
		// A code count above order_number gives 45, duplicates 20, an unknown code 24, an unknown
		// plan 7 and codes of two batches 46.
		expectRule("45", a + "," + b + "," + code(4001, 3));
		expectRule("20", a + "," + a);
		expectRule("24", a + "," + code(4001, 99));
		expectStatus("7", C + "rule", "plan_id", "4999", "coupon_code", a, "order_number", "1");
		ruleAndBatch(4002, 4002, 1, "coupon_record_01");
		expectRule("46", a + "," + insertCode(4002, 1, 1));

		// Each pair is one limit the show fails and its status. After each pair the rule is put
		// back to values under which the next pair answers only its own code.
		String[][] limits = { { "cinema_ids = '102,103'", "11" }, { "movie_ids = '5002'", "12" }, { "channel_ids = '49'", "13" },
				{ "screen_type = '3D,IMAX'", "14" }, { "type = 2", "42" } };
		for (String[] l : limits) {
			jdbc.update("update coupon_rule set " + l[0] + " where id = 4001");
			expectRule(l[1], a);
			// Empty movie_ids, upper-case 'ALL' channel_ids and type 1 are used for the reset.
			jdbc.update("update coupon_rule set cinema_ids = 'all', movie_ids = '', channel_ids = 'ALL', screen_type = '', type = 1 where id = 4001");
		}
		// what the rule allows passes: listed cinema, movie, channel, screen type (any case)
		jdbc.update("update coupon_rule set cinema_ids = '101,102', movie_ids = '5001', channel_ids = '46,49', screen_type = '2d,3d' where id = 4001");
		// All four limits list the show's values, and 2d matches 2D.
		expectRule("0", a);

		// The hall list 2,3 lacks hall 1, so the check answers 54; 1,2 passes.
		jdbc.update("insert into coupon_rule_hall (id, coupon_rule_id, cinema_id, cinema_hall_no) values (4001, 4001, 101, '2,3')");
		expectRule("54", a);
		jdbc.update("update coupon_rule_hall set cinema_hall_no = '1,2' where id = 4001");
		expectRule("0", a);

		// week days Mon, Wed 18:00–23:00 do not hold a Tuesday show; the date window 2027-06-01 19:00–20:00 does
		jdbc.update("insert into coupon_rule_datetime (id, coupon_rule_id, type, week_day, start_time, end_time) values (4001, 4001, 1, '1,3', '18:00:00', '23:00:00')");
		// Mon and Wed do not include the Tuesday show, so this answers 55.
		expectRule("55", a);
		// A second time row that holds makes the check pass, so one matching row is enough.
		jdbc.update("insert into coupon_rule_datetime (id, coupon_rule_id, type, start_day, end_day, start_time, end_time) values (4002, 4001, 2, '2027-06-01', '2027-06-01', '19:00:00', '20:00:00')");
		expectRule("0", a);
		// Now the week row ends at 19:00 and the date row starts at 20:00, so neither holds 19:30.
		jdbc.update("update coupon_rule_datetime set week_day = '2', end_time = '19:00:00' where id = 4001");
		jdbc.update("update coupon_rule_datetime set start_time = '20:00:00', end_time = '21:00:00' where id = 4002");
		expectRule("55", a);
		// An end time equal to the 19:30 start passes, so the end bound is inclusive.
		jdbc.update("update coupon_rule_datetime set end_time = '19:30:00' where id = 4001");
		expectRule("0", a);

		// An end date an hour ago answers 9.
		jdbc.update("update coupon_record_01 set effective_end_date = now() - interval 1 hour where coupon_code = ?", a);
		expectRule("9", a);
		// The end date goes back to tomorrow, so only status 2 fails, with 10.
		jdbc.update("update coupon_record_01 set effective_end_date = now() + interval 1 day, status = 2 where coupon_code = ?", a);
		expectRule("10", a);
	}

	@Test
	public void useBindTakesAnActivatedCodeOnly() throws Exception {
		// A code at 1 binds and moves to 3.
		expectStatus("0", C + "useBind", "coupon_code", a);
		assertEquals(3, statusOf(a));
		// Binding again at 3 answers 63, at 2 answers 65 and at 4 answers 64.
		expectStatus("63", C + "useBind", "coupon_code", a);
		jdbc.update("update coupon_record_01 set status = 2 where coupon_code = ?", a);
		expectStatus("65", C + "useBind", "coupon_code", a);
		jdbc.update("update coupon_record_01 set status = 4 where coupon_code = ?", a);
		expectStatus("64", C + "useBind", "coupon_code", a);
		// An unknown serial answers 24, and a missing code answers 1.
		expectStatus("24", C + "useBind", "coupon_code", code(4001, 99));
		expectStatus("1", C + "useBind");
	}

	/**
	 * start and end are SQL expressions pasted into the statement text, not bound values. The
	 * delete lets a test call this again to replace activity 4001. The fixed window is 2027-01-01
	 * to 2027-03-01 with 30 days.
	 */
	private void activity(int status, String start, String end, int utimeType) {
		jdbc.update("delete from couponcard_activity where id = 4001");
		jdbc.update("insert into couponcard_activity (id, coupon_batch_id, status, activity_time_start, activity_time_end, couponcard_utime_type,"
				+ " couponcard_utime_start, couponcard_utime_end, couponcard_utime_day) values (4001, 4001, ?, " + start + ", " + end
				+ ", ?, '2027-01-01', '2027-03-01', 30)", status, utimeType);
	}

	@Test
	public void bindHandsOutOneActivatedCode() throws Exception {
		// The rule value 30 differs from the record's 25, so the response and coupon_verify_value
		// show that bind takes the rule's value.
		jdbc.update("update coupon_rule set coupon_value = 30 where id = 4001");
		// Validity type 2 counts 30 days from binding, which is the d of 30 checked below.
		activity(2, "now() - interval 1 day", "now() + interval 1 day", 2);
		// a is handed out because it is the only code at status 1; b is at 3.
		call(C + "bind", "activity_id", "4001").andExpect(jsonPath("$.status").value("0")).andExpect(jsonPath("$.data.couponCode").value(a))
				.andExpect(jsonPath("$.data.encryption").value("123456")).andExpect(jsonPath("$.data.couponValue").value(30.0))
				.andExpect(jsonPath("$.data.couponTitle").value("测试批次4001"));
		Map<String, Object> r = jdbc.queryForMap("select status, coupon_verify_value, bind_time, datediff(effective_end_date, now()) d"
				+ " from coupon_record_01 where coupon_code = ?", a);
		assertEquals(3, r.get("status"));
		assertEquals(30.0, ((Number) r.get("coupon_verify_value")).doubleValue(), 0.001);
		assertNotNull(r.get("bind_time"));
		assertEquals(30, ((Number) r.get("d")).intValue());
		// the only other code is already bound: none left
		expectStatus("16", C + "bind", "activity_id", "4001");

		// fixed validity window of the activity
		jdbc.update("update coupon_record_01 set status = 1 where coupon_code = ?", b);
		// Validity type 1 takes the activity's fixed end date, 2027-03-01.
		activity(2, "now() - interval 1 day", "now() + interval 1 day", 1);
		expectStatus("0", C + "bind", "activity_id", "4001");
		assertEquals("2027-03-01", jdbc.queryForObject("select date(effective_end_date) from coupon_record_01 where coupon_code = ?", String.class, b));
	}

	@Test
	public void bindRefusesMissingStoppedOrEndedActivity() throws Exception {
		// A missing activity_id answers 1 and an unknown activity 23.
		expectStatus("1", C + "bind");
		expectStatus("23", C + "bind", "activity_id", "4999");
		// Activity status 3 answers 22.
		activity(3, "now() - interval 1 day", "now() + interval 1 day", 2);
		expectStatus("22", C + "bind", "activity_id", "4001");
		// An activity window that ended yesterday answers 18.
		activity(2, "now() - interval 3 day", "now() - interval 1 day", 2);
		expectStatus("18", C + "bind", "activity_id", "4001");
		activity(2, "now() - interval 1 day", "now() + interval 1 day", 1);
		// Validity type 1 with no end date answers 17.
		jdbc.update("update couponcard_activity set couponcard_utime_end = null where id = 4001");
		expectStatus("17", C + "bind", "activity_id", "4001");
		// None of the refused binds touched a.
		assertEquals(1, statusOf(a));
	}
}
