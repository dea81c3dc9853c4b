/*
 * Sends exchange codes for concessions through the goodsRule, goodsVerify, goodsRefund and
 * goodsDetail endpoints under three prefixes that share one service. Setup builds rule and batch
 * 3401 with type 3, two status-1 codes, and a goods rule for cinema 101 covering goods 7001 and
 * 7002. Prices come from PLATFORM: 7001 costs 30 and 7002 costs 12. goodsVerify must be given the
 * same total that goodsRule computes. Refund and detail then work on the spent codes.
 */
package com.jalsano.couponcard.exchange;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.Before;
import org.junit.Test;

/** Concessions with exchange codes through ExchangeGoodsVerifyService (/couponcard_jinyi, _baoli, _jiahe). Goods at cinema 101: 7001 at 30, 7002 at 12. */
public class ExchangeGoodsTest extends ExchangeTestBase {

	/**
	 * Default prefix. Some calls use the jinyi or baoli prefixes instead, to show that they answer
	 * alike.
	 */
	private static final String C = "/couponcard_jiahe/";

	@Before
	public void platform() throws Exception {
		startPlatform(PLATFORM);
		// The goods tests create no screen rows; only rule, batch, records and the goods rule are
		// set up.
		rule(3401, "all", null, 3, 2);
		batch(3401, "exchange_record_01");
		records(3401, 2);
		jdbc.update("insert into exchange_goods_rule (exchange_rule_id, cinema_ids, goods_ids) values (3401, '101', '7001,7002')");
	}

	private String goodsRule(String goods, String codes, String number) throws Exception {
		String body = call(C + "goodsRule", "cinema_id", "101", "coupon_code", codes, "goods_ids", goods, "order_number", number).andReturn()
				.getResponse().getContentAsString();
		// Returns only the status string, so the tests can compare many refusals in a row.
		return com.jayway.jsonpath.JsonPath.read(body, "$.status");
	}

	@Test
	public void goodsRuleGivesEachCodeTheDearestGoods() throws Exception {
		// Goods are listed cheapest first, yet item 0 gets 30 and item 1 gets 12, so each code
		// takes the dearest goods still free: 30 + 12 = 42.
		call("/couponcard_jinyi/goodsRule", "cinema_id", "101", "coupon_code", codes(3401, 2), "goods_ids", "7002,7001", "order_number", "2")
				.andExpect(jsonPath("$.status").value("0")).andExpect(jsonPath("$.data.couponAmount").value(42.0))
				.andExpect(jsonPath("$.data.couponGoodsItem[0].couponValue").value(30.0))
				.andExpect(jsonPath("$.data.couponGoodsItem[1].couponValue").value(12.0));
		// Has no order_number, and the answer is 1.
		call(C + "goodsRule", "cinema_id", "101", "coupon_code", codes(3401, 2), "goods_ids", "7001").andExpect(jsonPath("$.status").value("1"));
	}

	@Test
	public void goodsVerifyUsesCodesThenRefundAndDetail() throws Exception {
		// 40 does not match the 42 total from goodsRule, so verify answers 41.
		call(C + "goodsVerify", "cinema_id", "101", "coupon_code", codes(3401, 2), "goods_ids", "7001,7002", "order_no", "G3401",
				"coupon_amount", "40", "order_number", "2").andExpect(jsonPath("$.status").value("41"));
		call("/couponcard_baoli/goodsVerify", "cinema_id", "101", "coupon_code", codes(3401, 2), "goods_ids", "7001,7002", "order_no", "G3401",
				"coupon_amount", "42", "order_number", "2").andExpect(jsonPath("$.status").value("0"));
		// Code 1 has 7001 at 30 and code 2 has 7002 at 12, matching the order of goods_ids in the
		// request.
		assertEquals(Integer.valueOf(4), status(code(3401, 1)));
		assertEquals(30f, jdbc.queryForObject("select sale_price from exchange_record_01 where exchange_code = ?", Float.class, code(3401, 1)), 0.001);
		assertEquals(12f, jdbc.queryForObject("select sale_price from exchange_record_01 where exchange_code = ?", Float.class, code(3401, 2)), 0.001);
		assertEquals("星光影城", jdbc.queryForObject("select cinema_name from exchange_record_01 where exchange_code = ?", String.class, code(3401, 2)));

		call(C + "goodsDetail", "coupon_code", code(3401, 1)).andExpect(jsonPath("$.data.ExchangeRecord.orderNo").value("G3401"))
				.andExpect(jsonPath("$.data.ExchangeRecord.note").value("该兑换码用于卖品"))
				.andExpect(jsonPath("$.data.ExchangeBatch.id").value(3401));
		// Code 99 was never inserted.
		call(C + "goodsDetail", "coupon_code", code(3401, 99)).andExpect(jsonPath("$.status").value("25"));

		call(C + "goodsRefund", "coupon_code", codes(3401, 2), "order_no", "G3401").andExpect(jsonPath("$.status").value("0"));
		// Refund moves both spent codes from 4 to 3.
		assertEquals(Integer.valueOf(3), status(code(3401, 1)));
		assertEquals(Integer.valueOf(3), status(code(3401, 2)));
		// A second refund of the same order finds nothing left to return.
		call(C + "goodsRefund", "coupon_code", codes(3401, 2), "order_no", "G3401").andExpect(jsonPath("$.status").value("15"));
		// Without order_no the answer is 1.
		call(C + "goodsRefund", "coupon_code", codes(3401, 2)).andExpect(jsonPath("$.status").value("1"));
	}

	@Test
	public void goodsRuleRefusesWhatTheRuleExcludes() throws Exception {
		assertEquals("45", goodsRule("7001", codes(3401, 2), "1"));
		// Two codes meet only one goods item, and the answer is 28, not 0.
		assertEquals("28", goodsRule("7001", codes(3401, 2), "2")); // two codes, one goods
		assertEquals("25", goodsRule("7001", code(3401, 7), "1"));
		assertEquals("38", goodsRule("7003", code(3401, 1), "1")); // goods outside the rule
		jdbc.update("update exchange_goods_rule set cinema_ids = 'all', goods_ids = 'all' where exchange_rule_id = 3401");
		assertEquals("0", goodsRule("7002", code(3401, 1), "1"));
		// With the goods rule open to all, 7009 still fails because PLATFORM lists no goods 7009
		// for cinema 101.
		assertEquals("44", goodsRule("7009", code(3401, 1), "1")); // goods the cinema doesn't sell
		jdbc.update("insert into exchange_rule_datetime (exchange_rule_id, type, start_day, end_day, start_time, end_time)"
				+ " values (3401, 2, '2020-01-01', '2020-12-31', '00:00', '23:59:59')");
		assertEquals("30", goodsRule("7002", code(3401, 1), "1")); // date window in the past
		jdbc.update("delete from exchange_rule_datetime where exchange_rule_id = 3401");
		jdbc.update("update exchange_rule set type = 1 where id = 3401");
		// Type 1 refuses goods, and type 3 is put back afterwards.
		assertEquals("36", goodsRule("7002", code(3401, 1), "1")); // tickets-only code
		jdbc.update("update exchange_rule set type = 3 where id = 3401");
		jdbc.update("update exchange_record_01 set status = 2 where exchange_code = ?", code(3401, 2));
		assertEquals("27", goodsRule("7002", code(3401, 2), "1"));
		jdbc.update("delete from exchange_goods_rule where exchange_rule_id = 3401");
		// With no exchange_goods_rule row the answer matches the one for goods outside the rule.
		assertEquals("38", goodsRule("7002", code(3401, 1), "1"));
	}
}
