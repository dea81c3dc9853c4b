/*
 * Sets up the tests of the two ShangYing chains. Before every test it passes PLATFORM to
 * startPlatform and then rebuilds the database rows with ids 6000–6999, so each test starts from
 * the same channel, batches, rules, codes and history mappings, whatever an earlier test changed.
 * Subclasses send requests through call and then read a code's status back with couponStatus or
 * exchangeStatus to see whether a step changed it. All database access goes through the jdbc and
 * mvc members inherited from WebTestBase.
 */
package com.jalsano.couponcard.shangying;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Before;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.jalsano.couponcard.WebTestBase;

/**
 * ShangYing's two chains on coupon batch 6002 and exchange batch 6002 (ids 6000–6999). Each batch holds a new code and the code of a
 * ten-character ShangYing history code: coupon 6900000001 = 401 321 6900000001, exchange 6900000002 = 301 321 6900000002.
 * Show 1001: cinema 101, hall 1 (hall type 1), 2D, price 45, cost 35; show 1002: hall 2 (type 3); show 1003: cinema 102.
 */
public abstract class ShangYingTestBase extends WebTestBase {

	/**
	 * Both prefixes end in a slash, so a path segment can be appended directly.
	 */
	static final String[] CHAINS = { "/couponcard_shangying/", "/couponcard_shangyingyg/" };

	/**
	 * HIS_COUPON_NEW is built from the prefix 401, the fill code '321' that history() stores, and
	 * HIS_COUPON. It must match the coupon_code that history() writes for the mapping to point at
	 * an existing record.
	 */
	static final String COUPON = "4016900000000011", HIS_COUPON = "6900000001", HIS_COUPON_NEW = "4013216900000001";
	static final String EXCHANGE = "3016900000000011", HIS_EXCHANGE = "6900000002", HIS_EXCHANGE_NEW = "3013216900000002";

	/**
	 * Only cinema 101 has a halls entry. A look-up of the halls of cinema 102 (show 1003) finds no
	 * record.
	 */
	static final String PLATFORM = "{'plans': ["
			+ "{'planId': '1001', 'cinemaId': 101, 'cinemaName': '星光影城', 'hallNo': '1', 'movieId': '5001', 'movieName': '流浪地球', 'screenType': '2D', 'starttime': '2027-06-01 19:30:00', 'price': 45.0, 'cost': 35.0},"
			+ "{'planId': '1002', 'cinemaId': 101, 'cinemaName': '星光影城', 'hallNo': '2', 'movieId': '5002', 'movieName': '长安三万里', 'screenType': 'IMAX3D', 'starttime': '2027-06-02 14:00:00', 'price': 80.0, 'cost': 60.0},"
			+ "{'planId': '1003', 'cinemaId': 102, 'cinemaName': '银河国际影城', 'hallNo': '3', 'movieId': '5001', 'movieName': '流浪地球', 'screenType': '2D', 'starttime': '2027-06-05 21:10:00', 'price': 55.0, 'cost': 40.0}],"
			+ "'channels': [{'id': '46', 'username': '官网'}],"
			+ "'cinemas': [{'cinemaId': '101', 'halls': ["
			+ "{'cinemaId': 101, 'del': 0, 'hallName': '1号厅', 'hallNo': '1', 'hallType': 1, 'id': 1, 'platform': 24, 'seatCount': 120, 'source': 1},"
			+ "{'cinemaId': 101, 'del': 0, 'hallName': 'IMAX厅', 'hallNo': '2', 'hallType': 3, 'id': 2, 'platform': 24, 'seatCount': 300, 'source': 1}]}]}";

	/**
	 * This runs before every test, so status changes a test makes to the 6002 codes never carry
	 * over to the next test.
	 */
	@Before
	public void platformAndRows() throws Exception {
		startPlatform(PLATFORM);
		reset();
	}

	/** Deletes the rows of the range and inserts the channel, both batches with their rules, codes and history correspondences. */
	void reset() {
		// Each delete is bounded to the 6000–6999 range, so rows outside it are left untouched.
		jdbc.update("delete from coupon_channel where id between 6000 and 6999");
		jdbc.update("delete from coupon_history_correspond where batch_id between 6000 and 6999");
		jdbc.update("delete from coupon_record_01 where coupon_batch_id between 6000 and 6999");
		jdbc.update("delete from exchange_record_01 where exchange_batch_id between 6000 and 6999");
		for (String t : new String[] { "coupon_rule_datetime", "coupon_rule" }) {
			// coupon_rule is keyed by id and coupon_rule_datetime by coupon_rule_id, so the
			// ternary picks the column. The datetime rows go first, ahead of their rule.
			jdbc.update("delete from " + t + " where " + (t.equals("coupon_rule") ? "id" : "coupon_rule_id") + " between 6000 and 6999");
		}
		for (String t : new String[] { "exchange_rule_price", "exchange_rule_screen", "exchange_rule_datetime" }) {
			jdbc.update("delete from " + t + " where exchange_rule_id between 6000 and 6999");
		}
		// Rules are cleared after the tables keyed by exchange_rule_id, and batches are cleared
		// last.
		jdbc.update("delete from exchange_rule where id between 6000 and 6999");
		jdbc.update("delete from coupon_batch where id between 6000 and 6999");
		jdbc.update("delete from exchange_batch where id between 6000 and 6999");

		jdbc.update("insert into coupon_channel (id, channel_name) values (6002, '上影')");
		jdbc.update("insert into coupon_batch (id, batch_name, coupon_record_table, batch_status) values (6002, '上影优惠券', 'coupon_record_01', 4)");
		// Show 1001 passes every condition here: cinema 101, hall '1', 2D, channel 46 and June
		// 2027 inside the validity window. Show 1002 fails only on hall '2'. Show 1003 fails on
		// cinema 102.
		jdbc.update("insert into coupon_rule (id, coupon_batch_id, coupon_value, effective_start_date, effective_end_date, cinema_ids, movie_ids,"
				+ " channel_ids, screen_type, type, cinema_halls) values (6002, 6002, 25, '2026-01-01', '2027-12-31 23:59:59', '101', 'all', '46',"
				+ " '2D,IMAX3D', 1, '1')");
		jdbc.update("insert into exchange_batch (id, exchange_record_table, batch_status) values (6002, 'exchange_record_01', 4)");
		// The exchange rule has no channel_ids column set. Otherwise it uses the same cinema, hall
		// and dates as the coupon rule.
		jdbc.update("insert into exchange_rule (id, exchange_batch_id, effective_start_date, effective_end_date, cinema_ids, movie_ids, type,"
				+ " cinema_halls) values (6002, 6002, '2026-01-01', '2027-12-31 23:59:59', '101', 'all', 1, '1')");
		jdbc.update("insert into exchange_rule_price (exchange_rule_id, exchange_type, compensate_price) values (6002, 2, 5)");
		// Only 2D has an exchange rate. IMAX3D (show 1002) has no screen row.
		jdbc.update("insert into exchange_rule_screen (exchange_rule_id, screen_type, exchange_rate) values (6002, '2D', 1)");
		// The new code and the mapped code get identical rows with status 1, value 25 and
		// encryption '123456'. They differ only in the code itself.
		for (String code : new String[] { COUPON, HIS_COUPON_NEW }) {
			jdbc.update("insert into coupon_record_01 (coupon_batch_id, coupon_batch_addid, coupon_code, encryption, status, coupon_value,"
					+ " coupon_verify_value, effective_start_date, effective_end_date, create_time) values (6002, -1, ?, '123456', 1, 25, 25,"
					+ " '2026-01-01', '2027-12-31 23:59:59', now())", code);
		}
		for (String code : new String[] { EXCHANGE, HIS_EXCHANGE_NEW }) {
			jdbc.update("insert into exchange_record_01 (exchange_batch_id, exchange_batch_addid, exchange_code, encryption, status,"
					+ " effective_start_date, effective_end_date, create_time) values (6002, -1, ?, '654321', 1, '2026-01-01',"
					+ " '2027-12-31 23:59:59', now())", code);
		}
		// Both mappings use batch_id 6002, so the delete on coupon_history_correspond removes them
		// again on the next reset.
		history(6001, 4, HIS_COUPON, HIS_COUPON_NEW);
		history(6002, 3, HIS_EXCHANGE, HIS_EXCHANGE_NEW);
	}

	private void history(long id, int type, String historyCode, String code) {
		// table_index '01' matches the coupon_record_01 and exchange_record_01 tables that the
		// codes were inserted into.
		jdbc.update("insert into coupon_history_correspond (id, batch_id, type, table_index, fill_code, history_coupon_code, coupon_code,"
				+ " encryption, status, statused, create_time) values (?, 6002, ?, '01', '321', ?, ?, '123456', 1, 'ACTIVATED', now())", id, type,
				historyCode, code);
	}

	/** GET url with the params (name, value …) and header channel_id 46. */
	ResultActions call(String url, String... params) throws Exception {
		// Channel 46 is the one id in PLATFORM's channels and in the coupon rule's channel_ids.
		MockHttpServletRequestBuilder req = get(url).header("channel_id", "46");
		// Params are read in name/value pairs. For example, call(u, "a", "1", "b", "2") sends a=1
		// and b=2. An odd count throws ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < params.length; i += 2) {
			req.param(params[i], params[i + 1]);
		}
		// Only HTTP 200 is asserted here. Callers chain their own expectations, such as on the
		// JSON body, on the returned ResultActions.
		return mvc.perform(req).andExpect(status().isOk());
	}

	int couponStatus(String code) {
		// queryForObject throws if the code has no row or more than one row. A null status would
		// throw on unboxing to int.
		return jdbc.queryForObject("select status from coupon_record_01 where coupon_code = ?", Integer.class, code);
	}

	int exchangeStatus(String code) {
		// This works like couponStatus but against exchange_record_01 and its exchange_code
		// column.
		return jdbc.queryForObject("select status from exchange_record_01 where exchange_code = ?", Integer.class, code);
	}
}
