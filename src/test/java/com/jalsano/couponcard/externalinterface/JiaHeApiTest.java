/*
 * Drives the partner API end to end through MockMvc against seeded rows for channel 6001: one
 * coupon batch and one exchange batch, each with three codes in the shared record tables.
 * setUpRows runs before every test and deletes, then re-inserts, everything in the 6000–6999 id
 * range, so each test starts from two status-1 codes and one status-4 code per batch. Most
 * requests go through call, which sends the channel id as a header and requires HTTP 200. The
 * tests then check the JSON status, the affected row's status through codeStatus, and the
 * operation_log rows written under that channel through logs.
 */
package com.jalsano.couponcard.externalinterface;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.ResultActions;

import com.jalsano.couponcard.WebTestBase;

/** The partner API /couponcard_jiahe_api on coupon batch 6001 and exchange batch 6001 (ids 6000–6999). */
public class JiaHeApiTest extends WebTestBase {

	private static final String API = "/couponcard_jiahe_api/";

	@Before
	public void setUpRows() {
		// Clears the whole 6000–6999 range, not only id 6001, so leftover rows from an earlier run
		// cannot change counts such as totalCount.
		jdbc.update("delete from coupon_channel where id between 6000 and 6999");
		jdbc.update("delete from coupon_record_01 where coupon_batch_id between 6000 and 6999");
		jdbc.update("delete from exchange_record_01 where exchange_batch_id between 6000 and 6999");
		jdbc.update("delete from coupon_batch where id between 6000 and 6999");
		jdbc.update("delete from exchange_batch where id between 6000 and 6999");
		// Log rows for the channel are stored with its id as user_name; removing them lets every
		// test's log count start from zero.
		jdbc.update("delete from operation_log where user_name = '6001'");
		jdbc.update("insert into coupon_channel (id, channel_name) values (6001, '嘉禾合作方')");
		jdbc.update("insert into coupon_batch (id, batch_name, coupon_record_table, batch_status) values (6001, '嘉禾优惠券', 'coupon_record_01', 4)");
		jdbc.update("insert into exchange_batch (id, exchange_record_table, batch_status) values (6001, 'exchange_record_01', 4)");
		// two activated codes and one used (status 4) in each batch
		int[] states = { 1, 1, 4 };
		for (int i = 0; i < states.length; i++) {
			// Coupon codes end in i + 1 and passwords are "88" + i, so code …0001 carries 880 and
			// …0003 is the status-4 row.
			jdbc.update("insert into coupon_record_01 (coupon_batch_id, coupon_batch_addid, coupon_code, encryption, status, coupon_value,"
					+ " coupon_verify_value, effective_start_date, effective_end_date, create_time) values (6001, -1, ?, ?, ?, 20, 20,"
					+ " '2026-01-01', '2027-12-31 23:59:59', now())", "401690000000000" + (i + 1), "88" + i, states[i]);
			// Exchange rows follow the same pattern with prefix 301 and passwords 770–772: codes 1
			// and 2 at status 1, code 3 at status 4.
			jdbc.update("insert into exchange_record_01 (exchange_batch_id, exchange_batch_addid, exchange_code, encryption, status,"
					+ " effective_start_date, effective_end_date, create_time) values (6001, -1, ?, ?, ?, '2026-01-01', '2027-12-31 23:59:59', now())",
					"301690000000000" + (i + 1), "77" + i, states[i]);
		}
	}

	/**
	 * Sends a GET to API + job with header channel_id 6001 and adds params given as name, value
	 * pairs. Every call must answer HTTP 200 whatever the JSON status says.
	 */
	private ResultActions call(String job, String... params) throws Exception {
		org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder req = get(API + job).header("channel_id", "6001");
		for (int i = 0; i < params.length; i += 2) {
			req.param(params[i], params[i + 1]);
		}
		return mvc.perform(req).andExpect(status().isOk());
	}

	/**
	 * Counts this channel's log rows in the queried module for one operation text; tests read it
	 * before any trailing missing-parameter call, so that call's logging is never checked.
	 */
	private int logs(String operation) {
		return jdbc.queryForObject("select count(*) from operation_log where user_name = '6001' and module = '第三方接口' and operation = ?",
				Integer.class, operation);
	}

	/**
	 * queryForObject needs exactly one matching row, which holds because setUpRows inserts each
	 * code once.
	 */
	private int codeStatus(String table, String column, String code) {
		return jdbc.queryForObject("select status from " + table + " where " + column + " = ?", Integer.class, code);
	}

	@Test
	public void queryChannelAnswersTheChannelOrErrCode1() throws Exception {
		// queryChannel takes the channel as a channelid parameter rather than the header and
		// reports errCode instead of status; it bypasses call, so HTTP status is not asserted.
		mvc.perform(get(API + "queryChannel").param("channelid", "6001")).andExpect(jsonPath("$.errCode").value(0))
				.andExpect(jsonPath("$.data.id").value(6001)).andExpect(jsonPath("$.data.channelName").value("嘉禾合作方"));
		// An id with no channel row answers errCode 1 with data as an empty string, not null.
		mvc.perform(get(API + "queryChannel").param("channelid", "6999")).andExpect(jsonPath("$.errCode").value(1))
				.andExpect(jsonPath("$.data").value(""));
	}

	@Test
	public void queryCouponCodeAnswersValidityAndStatusAndLogs() throws Exception {
		// Code …0001 is at status 1, and the response carries its row password 880.
		call("queryCouponCode", "coupon_code", "4016900000000001").andExpect(jsonPath("$.status").value("0"))
				.andExpect(jsonPath("$.data.CouponCard.couponCode").value("4016900000000001"))
				.andExpect(jsonPath("$.data.CouponCard.status").value(1)).andExpect(jsonPath("$.data.CouponCard.statusNote").value("激活"))
				.andExpect(jsonPath("$.data.CouponCard.encryption").value("880"))
				.andExpect(jsonPath("$.data.CouponCard.effectiveEndDate").exists());
		// …0099 was never inserted and answers 24.
		call("queryCouponCode", "coupon_code", "4016900000000099").andExpect(jsonPath("$.status").value("24"));
		// A code with the exchange prefix 301 sent as a coupon code answers 8 rather than 24.
		call("queryCouponCode", "coupon_code", "3016900000000001").andExpect(jsonPath("$.status").value("8"));
		// Three logged queries: the found, missing and wrong-prefix codes; the request with no
		// coupon_code follows and answers 1.
		assertEquals(3, logs("卡券查询接口"));
		call("queryCouponCode").andExpect(jsonPath("$.status").value("1"));
	}

	@Test
	public void queryExchangeCodeAnswersValidityAndStatusAndLogs() throws Exception {
		// Code …0003 is the status-4 row, so a used code is still found and reported with its
		// status.
		call("queryExchangeCode", "exchange_code", "3016900000000003").andExpect(jsonPath("$.status").value("0"))
				.andExpect(jsonPath("$.data.ExchangeCard.exchangeCode").value("3016900000000003"))
				.andExpect(jsonPath("$.data.ExchangeCard.status").value(4)).andExpect(jsonPath("$.data.ExchangeCard.statusNote").value("核销"));
		// An unknown exchange code answers 25, where the coupon query answered 24.
		call("queryExchangeCode", "exchange_code", "3016900000000099").andExpect(jsonPath("$.status").value("25"));
		// Both queries log, the failed lookup included.
		assertEquals(2, logs("卡券查询接口"));
		call("queryExchangeCode").andExpect(jsonPath("$.status").value("1"));
	}

	@Test
	public void couponInvalidFreezesTheCodeButRefusesAUsedOne() throws Exception {
		// Invalidating status-1 code …0001 answers 0 and moves its row to status 2.
		call("couponInvalid", "coupon_code", "4016900000000001").andExpect(jsonPath("$.status").value("0"));
		assertEquals(2, codeStatus("coupon_record_01", "coupon_code", "4016900000000001"));
		// The status-4 code is refused with 50 and its row is left at 4.
		call("couponInvalid", "coupon_code", "4016900000000003").andExpect(jsonPath("$.status").value("50"));
		assertEquals(4, codeStatus("coupon_record_01", "coupon_code", "4016900000000003"));
		// Both attempts log, the refused one included.
		assertEquals(2, logs("卡券作废接口"));
		// A 12-digit coupon code answers 8, as the wrong-prefix code did in the query test.
		call("couponInvalid", "coupon_code", "401690000000").andExpect(jsonPath("$.status").value("8"));
	}

	@Test
	public void exchangeInvalidFreezesTheCodeButRefusesAUsedOne() throws Exception {
		// Exchange code …0002 moves from 1 to 2; the status-4 code is refused with 51 rather than
		// the coupon's 50.
		call("exchangeInvalid", "exchange_code", "3016900000000002").andExpect(jsonPath("$.status").value("0"));
		assertEquals(2, codeStatus("exchange_record_01", "exchange_code", "3016900000000002"));
		call("exchangeInvalid", "exchange_code", "3016900000000003").andExpect(jsonPath("$.status").value("51"));
		assertEquals(4, codeStatus("exchange_record_01", "exchange_code", "3016900000000003"));
		assertEquals(2, logs("卡券作废接口"));
		// Missing exchange_code answers 1.
		call("exchangeInvalid").andExpect(jsonPath("$.status").value("1"));
	}

	@Test
	public void distributeCouponHandsOutActivatedCodesAndMarksThemUsed() throws Exception {
		// amount 2 hands out the two status-1 codes in code order, …0001 then …0002, and sets both
		// rows to status 3.
		call("distributeCoupon", "coupon_batch_id", "6001", "amount", "2").andExpect(jsonPath("$.status").value("0"))
				.andExpect(jsonPath("$.data.list.length()").value(2))
				.andExpect(jsonPath("$.data.list[0].couponCode").value("4016900000000001"))
				.andExpect(jsonPath("$.data.list[1].couponCode").value("4016900000000002"));
		assertEquals(3, codeStatus("coupon_record_01", "coupon_code", "4016900000000001"));
		assertEquals(3, codeStatus("coupon_record_01", "coupon_code", "4016900000000002"));
		// none activated left: refused, nothing changes
		call("distributeCoupon", "coupon_batch_id", "6001", "amount", "1").andExpect(jsonPath("$.status").value("52"));
		// Two logs: the successful request and the one refused with 52.
		assertEquals(2, logs("派券接口"));
		// Missing amount answers 1.
		call("distributeCoupon", "coupon_batch_id", "6001").andExpect(jsonPath("$.status").value("1"));
	}

	@Test
	public void distributeExchangeHandsOutActivatedCodesAndRefusesWhenTooFew() throws Exception {
		// Only two codes are at status 1, so asking for 3 answers 53 and hands out none; code
		// …0001 stays at 1.
		call("distributeExchange", "exchange_batch_id", "6001", "amount", "3").andExpect(jsonPath("$.status").value("53"));
		assertEquals(1, codeStatus("exchange_record_01", "exchange_code", "3016900000000001"));
		// amount 1 takes the lowest status-1 code, …0001, and leaves …0002 at 1.
		call("distributeExchange", "exchange_batch_id", "6001", "amount", "1").andExpect(jsonPath("$.status").value("0"))
				.andExpect(jsonPath("$.data.list.length()").value(1))
				.andExpect(jsonPath("$.data.list[0].exchangeCode").value("3016900000000001"));
		assertEquals(3, codeStatus("exchange_record_01", "exchange_code", "3016900000000001"));
		assertEquals(1, codeStatus("exchange_record_01", "exchange_code", "3016900000000002"));
		assertEquals(2, logs("派券接口"));
	}

	@Test
	public void statisticCouponCountsEachStatus() throws Exception {
		// Of the three rows, the two at status 1 count as activateCount and the one at status 4 as
		// cancelCount.
		call("statisticCoupon", "coupon_batch_id", "6001").andExpect(jsonPath("$.status").value("0"))
				.andExpect(jsonPath("$.data.totalCount").value(3)).andExpect(jsonPath("$.data.activateCount").value(2))
				.andExpect(jsonPath("$.data.cancelCount").value(1));
		// Batch 6999 has no batch row and answers 21.
		call("statisticCoupon", "coupon_batch_id", "6999").andExpect(jsonPath("$.status").value("21"));
		assertEquals(2, logs("批次状态统计接口"));
		call("statisticCoupon").andExpect(jsonPath("$.status").value("1"));
	}

	@Test
	public void statisticExchangeCountsEachStatus() throws Exception {
		call("statisticExchange", "exchange_batch_id", "6001").andExpect(jsonPath("$.status").value("0"))
				.andExpect(jsonPath("$.data.totalCount").value(3)).andExpect(jsonPath("$.data.activateCount").value(2))
				.andExpect(jsonPath("$.data.cancelCount").value(1));
		// The single statistic request logs once.
		assertEquals(1, logs("批次状态统计接口"));
	}
}
