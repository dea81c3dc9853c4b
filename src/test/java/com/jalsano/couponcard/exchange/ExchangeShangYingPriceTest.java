/*
 * Checks the price rule logic of the shangying endpoints against show 1001, which has price 45 and
 * cost 35. Each test replaces the single exchange_rule_price row of rule 3301 with price() and
 * then calls rule or verify. After rule, the test reads code 1's stored sale, settlement and
 * compensate prices. Later steps change festival dates and allowed hall types on exchange_rule.
 */
package com.jalsano.couponcard.exchange;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** An exchange code at a show through ShangYingExchangeVerifyService (/couponcard_shangying): price rules, price scope, festival days, hall types. Show 1001: price 45, cost 35. */
public class ExchangeShangYingPriceTest extends ExchangeTestBase {

	private static final String C = "/couponcard_shangying/";

	@Before
	public void platform() throws Exception {
		startPlatform(PLATFORM);
		showRule(3301, "all", null);
		records(3301, 2);
	}

	private void price(Integer type, Float compensate, Float start, Float end, Float ticketStart, Float ticketEnd) {
		// Deletes first, so that each call leaves exactly one price row and the steps of a test do
		// not add up. Null arguments become SQL NULL columns.
		jdbc.update("delete from exchange_rule_price where exchange_rule_id = 3301");
		jdbc.update("insert into exchange_rule_price (exchange_rule_id, exchange_type, compensate_price, compensate_price_start,"
				+ " compensate_price_end, ticket_price_start, ticket_price_end) values (3301, ?, ?, ?, ?, ?, ?)", type, compensate, start, end,
				ticketStart, ticketEnd);
	}

	/** rule for both codes: the answer's amount and code 1's stored sale/settlement/compensate prices. */
	private void expect(float amount, float sale, float settlement, float compensate) throws Exception {
		// Both codes are priced, so couponAmount is twice the per-code sale price.
		call(C + "rule", "plan_id", "1001", "coupon_code", codes(3301, 2), "order_number", "2").andExpect(jsonPath("$.status").value("0"))
				.andExpect(jsonPath("$.data.couponAmount").value((double) amount));
		// Only code 1's row is read; the rule call has already stored the prices into it.
		Map<String, Object> r = jdbc.queryForMap("select * from exchange_record_01 where exchange_code = ?", code(3301, 1));
		assertEquals(sale, ((Number) r.get("sale_price")).floatValue(), 0.001);
		assertEquals(settlement, ((Number) r.get("settlement_price")).floatValue(), 0.001);
		assertEquals(compensate, ((Number) r.get("compensate_price")).floatValue(), 0.001);
	}

	private String status() throws Exception {
		// Uses one code with order_number 1 and returns only the status.
		String body = call(C + "rule", "plan_id", "1001", "coupon_code", code(3301, 1), "order_number", "1").andReturn().getResponse()
				.getContentAsString();
		return com.jayway.jsonpath.JsonPath.read(body, "$.status");
	}

	@Test
	public void priceRulesGiveTheAmounts() throws Exception {
		// With no price row the sale price is the show's 45, the settlement is the cost 35, and 2
		// × 45 = 90.
		expect(90f, 45f, 35f, 0f); // no price rule: the show's price
		price(1, null, null, null, null, null);
		expect(90f, 45f, 35f, 0f); // common
		price(2, 5f, null, null, null, null);
		// 45 - 5 = 40 per code, 2 × 40 = 80, and the settlement stays at the cost 35.
		expect(80f, 40f, 35f, 5f); // fixed compensation: price - 5
		price(3, null, 20f, 30f, null, null);
		expect(80f, 40f, 35f, 5f); // cost 35 above the range end 30: compensation 35 - 30
		price(3, null, 20f, 40f, null, null);
		expect(90f, 45f, 35f, 0f); // cost within the range: no compensation
		// Only the range start is missing, and the answer is 62.
		price(3, null, null, 40f, null, null);
		assertEquals("62", status());
	}

	@Test
	public void ruleRefusesPriceScopeFestivalAndHallType() throws Exception {
		// Ticket range 40-50 against cost 35.
		price(1, null, null, null, 40f, 50f);
		assertEquals("61", status()); // cost 35 outside 40-50
		price(1, null, null, null, 30f, 40f);
		assertEquals("0", status());
		// The festival text is comma-separated start|end pairs. Today's date is built at run time,
		// so the second pair always covers the day the test runs.
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		jdbc.update("update exchange_rule set festival_date_text = ? where id = 3301", "2020-01-01|2020-01-02," + today + "|" + today);
		assertEquals("59", status());
		jdbc.update("update exchange_rule set festival_date_text = '2020-01-01|2020-01-02' where id = 3301");
		// PLATFORM gives hall 1 of cinema 101 hallType 1, so cinema_halls '3' refuses it, and
		// '1,3' lets it pass.
		jdbc.update("update exchange_rule set cinema_halls = '3' where id = 3301"); // hall 1 of cinema 101 is type 1
		assertEquals("54", status());
		jdbc.update("update exchange_rule set cinema_halls = '1,3' where id = 3301");
		assertEquals("0", status());
	}

	@Test
	public void verifyThenRefundFreezesCodes() throws Exception {
		price(2, 5f, null, null, null, null);
		call(C + "verify", "plan_id", "1001", "coupon_code", codes(3301, 2), "order_no", "ORD3301", "order_number", "2")
				.andExpect(jsonPath("$.status").value("0"));
		// Verify spends the codes to status 4 and stores the fixed compensation of 5.
		assertEquals(Integer.valueOf(4), status(code(3301, 2)));
		assertEquals(5f, jdbc.queryForObject("select compensate_price from exchange_record_01 where exchange_code = ?", Float.class,
				code(3301, 2)), 0.001);
		call(C + "refund", "coupon_code", codes(3301, 2), "order_no", "ORD3301").andExpect(jsonPath("$.status").value("0"));
		// Refund here leaves status 2, while the jinyi refund in ExchangeVerifyTest leaves status
		// 3.
		assertEquals(Integer.valueOf(2), status(code(3301, 1)));
		// Detail still shows the compensation of 5 after the refund.
		call(C + "detail", "coupon_code", code(3301, 1)).andExpect(jsonPath("$.data.ExchangeRecord.compensatePrice").value(5.0));
	}
}
