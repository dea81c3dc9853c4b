/*
 * Tests concession (goods) coupons on /couponcard_jiahe/: goodsRule works out what the codes pay,
 * goodsVerify spends them, goodsRefund returns them and goodsDetail shows them. A goods rule for
 * rule 4001 allows cinemas 101 and 102 and goods 7001 (30.0) and 7002 (12.0). The main test runs
 * the calls in order and checks each code's coupon_verify_value share. The remaining tests walk
 * the status codes for missing parameters and for one rule limit at a time.
 */
package com.jalsano.couponcard.coupon;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** Concessions with a coupon through CouponGoodsVerifyService: goodsRule, goodsVerify, goodsRefund, goodsDetail. */
public class CouponGoodsVerifyTest extends CouponTestBase {

	/**
	 * All calls in this class go under this prefix.
	 */
	private static final String C = "/couponcard_jiahe/";

	private String a, b;

	/**
	 * Both codes start at status 1; the goods rule row must exist, or the goods checks would have
	 * no lists to match.
	 */
	@Before
	public void rows() throws Exception {
		startPlatform(PLATFORM);
		ruleAndBatch(4001, 4001, 2, "coupon_record_01");
		jdbc.update("insert into coupon_goods_rule (id, coupon_rule_id, cinema_ids, goods_ids) values (4001, 4001, '101,102', '7001,7002')");
		a = insertCode(4001, 1, 1);
		b = insertCode(4001, 2, 1);
	}

	/**
	 * Always checks at cinema 101 with order_number 2; goods is the comma list of goods ids.
	 */
	private void expectGoodsRule(String status, String codes, String goods) throws Exception {
		expectStatus(status, C + "goodsRule", "cinema_id", "101", "coupon_code", codes, "goods_ids", goods, "order_number", "2");
	}

	@Test
	public void checksPaysRefundsAndShowsGoods() throws Exception {
		// two codes worth 50 cover the popcorn (30) and 20 of nothing else; with the cola (12) all 42
		call(C + "goodsRule", "cinema_id", "101", "coupon_code", a + "," + b, "goods_ids", "7001,7002", "order_number", "2")
				.andExpect(jsonPath("$.status").value("0")).andExpect(jsonPath("$.data.couponAmount").value(42.0))
				.andExpect(jsonPath("$.data.couponGoodsItem.length()").value(2));
		// One code of 25 against popcorn 30 and cola 12 pays 25, and the first item keeps 5 (30 −
		// 25) unpaid.
		call(C + "goodsRule", "cinema_id", "101", "coupon_code", a, "goods_ids", "7001,7002", "order_number", "1")
				.andExpect(jsonPath("$.data.couponAmount").value(25.0)).andExpect(jsonPath("$.data.couponGoodsItem[0].remainValue").value(5.0));

		// coupon_amount 40 differs from the 42 that goodsRule worked out, so verify answers 41 and
		// a stays at 1.
		expectStatus("41", C + "goodsVerify", "cinema_id", "101", "coupon_code", a + "," + b, "goods_ids", "7001,7002", "order_no", "G4001",
				"coupon_amount", "40", "order_number", "2");
		assertEquals(1, statusOf(a));
		// With the matching 42 both codes are used.
		expectStatus("0", C + "goodsVerify", "cinema_id", "101", "coupon_code", a + "," + b, "goods_ids", "7001,7002", "order_no", "G4001",
				"coupon_amount", "42", "order_number", "2");
		Map<String, Object> r = jdbc.queryForMap("select * from coupon_record_01 where coupon_code = ?", a);
		assertEquals(4, r.get("status"));
		assertEquals("G4001", r.get("order_no"));
		assertEquals("星光影城", r.get("cinema_name"));
		// The note marks the code as spent on goods.
		assertEquals("该优惠券用于卖品", r.get("note"));
		assertEquals(4, statusOf(b));
		// each code keeps its own share of the 42: a its 25, b the 17 left
		assertEquals(25f, jdbc.queryForObject("select coupon_verify_value from coupon_record_01 where coupon_code = ?", Float.class, a), 0.001);
		assertEquals(17f, jdbc.queryForObject("select coupon_verify_value from coupon_record_01 where coupon_code = ?", Float.class, b), 0.001);

		// goodsDetail on b shows the order it was spent on and its batch 4001.
		call(C + "goodsDetail", "coupon_code", b).andExpect(jsonPath("$.status").value("0"))
				.andExpect(jsonPath("$.data.CouponRecord.orderNo").value("G4001")).andExpect(jsonPath("$.data.CouponBatch.id").value(4001));

		// A wrong order number answers 15 and refunds nothing; the right one then returns both
		// codes to 3.
		expectStatus("15", C + "goodsRefund", "coupon_code", a + "," + b, "order_no", "G4999");
		expectStatus("0", C + "goodsRefund", "coupon_code", a + "," + b, "order_no", "G4001");
		assertEquals(3, statusOf(a));
		assertEquals(3, statusOf(b));
		// b is worth its 25 again, e.g. for a ticket
		assertEquals(25f, jdbc.queryForObject("select coupon_verify_value from coupon_record_01 where coupon_code = ?", Float.class, b), 0.001);
	}

	@Test
	public void wrongParametersOrCodes() throws Exception {
		// Each of the first four calls lacks one required parameter (goods_ids, order_no,
		// order_no, coupon_code) and answers 1.
		expectStatus("1", C + "goodsRule", "cinema_id", "101", "coupon_code", a, "order_number", "1");
		expectStatus("1", C + "goodsVerify", "cinema_id", "101", "coupon_code", a, "goods_ids", "7001", "order_number", "1");
		expectStatus("1", C + "goodsRefund", "coupon_code", a);
		expectStatus("1", C + "goodsDetail");
		// An unknown serial of batch 4001 answers 19, while the short code 12345 answers 8.
		expectStatus("19", C + "goodsDetail", "coupon_code", code(4001, 99));
		expectStatus("8", C + "goodsDetail", "coupon_code", "12345");
	}

	@Test
	public void goodsRuleRejectsWhatTheRuleExcludes() throws Exception {
		// As for tickets: a code count above order_number gives 45, duplicates 20, an unknown code
		// 24 and mixed batches 46.
		expectGoodsRule("45", a + "," + b + "," + code(4001, 3), "7001");
		expectGoodsRule("20", a + "," + a, "7001");
		expectGoodsRule("24", code(4001, 99), "7001");
		ruleAndBatch(4002, 4002, 1, "coupon_record_01");
		expectGoodsRule("46", a + "," + insertCode(4002, 1, 1), "7001");
		// Goods 7003 and cinema 103 are outside the goods rule's lists, and both answer 37.
		expectGoodsRule("37", a, "7003");
		expectStatus("37", C + "goodsRule", "cinema_id", "103", "coupon_code", a, "goods_ids", "7001", "order_number", "1");
		// With both lists at 'all', 7009, which is not among PLATFORM's goods, answers 44, while
		// 7002 passes.
		jdbc.update("update coupon_goods_rule set cinema_ids = 'all', goods_ids = 'all' where id = 4001");
		expectGoodsRule("44", a, "7009");
		expectGoodsRule("0", a, "7002");
		// Channel 49 in the rule against the request header's channel 46 answers 13.
		jdbc.update("update coupon_rule set channel_ids = '49' where id = 4001");
		expectGoodsRule("13", a, "7001");
		// Rule type 1 answers 35 for goods.
		jdbc.update("update coupon_rule set channel_ids = '', type = 1 where id = 4001");
		expectGoodsRule("35", a, "7001");
		jdbc.update("update coupon_rule set type = 2 where id = 4001");
		// With type 2, a week-day time row whose week_day is empty answers 30; the row is deleted
		// afterwards so it does not mask the next checks.
		jdbc.update("insert into coupon_rule_datetime (id, coupon_rule_id, type, week_day, start_time, end_time) values (4001, 4001, 1, '', '00:00:00', '23:59:59')");
		expectGoodsRule("30", a, "7001");
		jdbc.update("delete from coupon_rule_datetime where id = 4001");
		// An end date a minute ago answers 9.
		jdbc.update("update coupon_record_01 set effective_end_date = now() - interval 1 minute where coupon_code = ?", a);
		expectGoodsRule("9", a, "7001");
		// Status 2 answers 10.
		jdbc.update("update coupon_record_01 set status = 2 where coupon_code = ?", a);
		expectGoodsRule("10", a, "7001");
	}
}
