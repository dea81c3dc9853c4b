/*
 * Shared setup and request helpers for the coupon endpoint tests, built on WebTestBase's jdbc and
 * mvc. Before each test, cleanup removes every row the tests could make in the 4000–4999 range,
 * including rows in each coupon_record_ table found at run time. Subclasses then add a rule and
 * its batch with ruleAndBatch and codes with insertCode, call endpoints with call or expectStatus,
 * and read a code's status with statusOf. Codes are written to and read from coupon_record_01
 * only.
 */
package com.jalsano.couponcard.coupon;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.List;

import org.junit.Before;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.jalsano.couponcard.WebTestBase;

/** Shared rows for the coupon tests: ids 4000–4999 only; codes are "4" + "01" + "9" + batch id + serial. */
public abstract class CouponTestBase extends WebTestBase {

	/** Show 4101: cinema 101, hall 1, movie 5001, 2D, 2027-06-01 19:30 (a Tuesday); goods 7001 (30.0) and 7002 (12.0). */
	protected static final String PLATFORM = "{'plans':[{'planId':'4101','cinemaId':101,'cinemaName':'星光影城','hallNo':'1','movieId':'5001',"
			+ "'movieName':'流浪地球','screenType':'2D','starttime':'2027-06-01 19:30:00','price':45.0,'cost':35.0}],"
			+ "'channels':[{'id':'46','username':'官网'}],'cinemas':[{'cinemaId':'101','cinemaName':'星光影城','halls':[]}],"
			+ "'goods':[{'cinemaId':101,'goodsId':7001,'goodsName':'爆米花套餐','price':30.0,'channelId':46},"
			+ "{'cinemaId':101,'goodsId':7002,'goodsName':'可乐','price':12.0,'channelId':46}]}";

	@Before
	public void cleanCouponRows() {
		for (String t : new String[] { "coupon_rule", "coupon_batch", "coupon_batch_add", "coupon_rule_datetime", "coupon_rule_hall",
				"coupon_goods_rule", "couponcard_activity" }) {
			jdbc.update("delete from " + t + " where id between 4000 and 4999");
		}
		// The record tables are found by name with MySQL's show tables, so leftover rows are
		// removed from whichever one holds them, by batch id.
		List<String> tables = jdbc.queryForList("show tables like 'coupon_record_%'", String.class);
		for (String t : tables) {
			jdbc.update("delete from " + t + " where coupon_batch_id between 4000 and 4999");
		}
		jdbc.update("delete from operation_log where content like 'coupon_batch_id=4%'");
	}

	/** A rule (type 3: tickets and goods, value 25, no limits, valid from yesterday for a year) of batch batchId, and the batch. */
	protected void ruleAndBatch(long ruleId, long batchId, int produceCount, String table) {
		jdbc.update("insert into coupon_batch (id, batch_name, coupon_record_table, batch_status) values (?, ?, ?, ?)", batchId,
				"测试批次" + batchId, table, table == null ? 2 : 4);
		jdbc.update("insert into coupon_rule (id, coupon_batch_id, tenant_id, channel_id, produce_count, coupon_value, effective_start_date,"
				+ " effective_end_date, cinema_ids, movie_ids, channel_ids, screen_type, type, create_time) values (?, ?, 't1', '46', ?, 25,"
				+ " now() - interval 1 day, now() + interval 365 day, 'all', 'all', 'all', '', 3, now())", ruleId, batchId, produceCount);
	}

	/**
	 * For example, code(4001, 1) gives "4019" + "4001" + "00000001" = "4019400100000001"; serials
	 * above 99999999 make the code longer.
	 */
	protected String code(long batchId, int n) {
		return "4019" + batchId + String.format("%08d", n);
	}

	/** A code of batchId (add batch -1) in coupon_record_01 with this status, value 25, valid from yesterday for a year. */
	protected String insertCode(long batchId, int n, int status) {
		String code = code(batchId, n);
		// The fixed encryption 123456, add batch -1 and channel 46 match what the tests expect
		// back; coupon_value and coupon_verify_value both start at 25.
		jdbc.update("insert into coupon_record_01 (coupon_batch_id, coupon_batch_addid, coupon_code, encryption, status, coupon_value,"
				+ " coupon_verify_value, effective_start_date, effective_end_date, tenant_id, channel_id, create_time)"
				+ " values (?, -1, ?, '123456', ?, 25, 25, now() - interval 1 day, now() + interval 365 day, 't1', 46, now())", batchId, code,
				status);
		return code;
	}

	/**
	 * Reads coupon_record_01 only; Spring's queryForObject throws when no row matches instead of
	 * returning null.
	 */
	protected int statusOf(String code) {
		return jdbc.queryForObject("select status from coupon_record_01 where coupon_code = ?", Integer.class, code);
	}

	/**
	 * params are name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException. Every
	 * request is a GET carrying the header channel_id 46, the channel listed in PLATFORM.
	 */
	protected ResultActions call(String path, String... params) throws Exception {
		MockHttpServletRequestBuilder req = get(path).header("channel_id", "46");
		for (int i = 0; i < params.length; i += 2) {
			req.param(params[i], params[i + 1]);
		}
		return mvc.perform(req);
	}

	protected ResultActions expectStatus(String status, String path, String... params) throws Exception {
		// The status is compared as a JSON string, e.g. "0", not as a number.
		return call(path, params).andExpect(jsonPath("$.status").value(status));
	}
}
