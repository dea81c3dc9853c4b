/*
 * Writes exchange rows straight into the database for the web tests and sends GET requests to the
 * endpoints. The @Before method deletes every row with ids 3000-3999 in rule, batch and record
 * tables, so each test starts empty even when two tests reuse a batch id. Tests build data in the
 * order rule, batch, screen and records, which showRule bundles. code and codes give the code
 * strings that the records hold and the requests send. PLATFORM is the JSON that subclasses pass
 * to startPlatform.
 */
package com.jalsano.couponcard.exchange;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import org.junit.Before;
import org.springframework.test.web.servlet.ResultActions;

import com.jalsano.couponcard.WebTestBase;

/**
 * Rows the back office would write for exchange codes (ids 3000-3999), and the shows of the platform stand-in.
 */
public abstract class ExchangeTestBase extends WebTestBase {

	/** Shows: 1001 cinema 101 hall 1 2D Tue 2027-06-01 19:30 price 45 cost 35; 1002 cinema 101 hall 2 IMAX3D; 1003 cinema 102 hall 3 3D. */
	protected static final String PLATFORM = "{'plans':["
			+ "{'planId':'1001','cinemaId':101,'cinemaName':'星光影城','hallNo':'1','movieId':'5001','movieName':'流浪地球','screenType':'2D','starttime':'2027-06-01 19:30:00','price':45.0,'cost':35.0},"
			+ "{'planId':'1002','cinemaId':101,'cinemaName':'星光影城','hallNo':'2','movieId':'5002','movieName':'长安三万里','screenType':'IMAX3D','starttime':'2027-06-02 14:00:00','price':80.0,'cost':60.0},"
			+ "{'planId':'1003','cinemaId':102,'cinemaName':'银河国际影城','hallNo':'3','movieId':'5001','movieName':'流浪地球','screenType':'3D','starttime':'2027-06-05 21:10:00','price':55.0,'cost':40.0}],"
			+ "'channels':[{'id':'46','username':'官网'}],"
			+ "'cinemas':[{'cinemaId':'101','cinemaName':'星光影城','halls':["
			+ "{'cinemaId':101,'del':0,'hallName':'1号厅','hallNo':'1','hallType':1,'id':1,'platform':24,'seatCount':120,'source':1},"
			+ "{'cinemaId':101,'del':0,'hallName':'IMAX厅','hallNo':'2','hallType':3,'id':2,'platform':24,'seatCount':300,'source':1}]}],"
			+ "'goods':[{'cinemaId':101,'goodsId':7001,'goodsName':'爆米花套餐','price':30.0,'channelId':46},"
			+ "{'cinemaId':101,'goodsId':7002,'goodsName':'可乐','price':12.0,'channelId':46}]}";

	@Before
	public void cleanExchangeRows() {
		// Child tables keyed by exchange_rule_id are cleared before exchange_rule itself.
		for (String t : new String[] { "exchange_rule_price", "exchange_rule_screen", "exchange_rule_hall", "exchange_rule_datetime",
				"exchange_goods_rule" }) {
			jdbc.update("delete from " + t + " where exchange_rule_id between 3000 and 3999");
		}
		jdbc.update("delete from exchange_rule where id between 3000 and 3999 or exchange_batch_id between 3000 and 3999");
		jdbc.update("delete from exchange_batch where id between 3000 and 3999");
		jdbc.update("delete from exchange_batch_add where id between 3000 and 3999");
		jdbc.update("delete from exchange_record_01 where exchange_batch_id between 3000 and 3999");
		// In LIKE each _ matches one character, so '3___' matches the four-digit batch ids
		// starting with 3.
		jdbc.update("delete from operation_log where content like 'exchange_batch_id=3___,%'");
	}

	/** Rule id = batch id; valid 2020-2030; all cinemas/movies unless given; type 1 (tickets) unless given. */
	protected void rule(long batchId, String cinemaIds, Float writePrice, Integer type, int produceCount) {
		// Passes batchId as both the rule id and the batch id, so tests can update the rule with
		// "where id = " and the batch id.
		jdbc.update("insert into exchange_rule (id, exchange_batch_id, channel_id, tenant_id, sale_price, write_price, effective_start_date,"
				+ " effective_end_date, produce_count, cinema_ids, movie_ids, type, create_time)"
				+ " values (?, ?, '46', 't1', 30, ?, '2020-01-01', '2030-12-31 23:59:59', ?, ?, 'all', ?, now())",
				batchId, batchId, writePrice, produceCount, cinemaIds, type);
	}

	protected void batch(long batchId, String table) {
		// Names the record table of the batch. All helpers here insert into exchange_record_01.
		jdbc.update("insert into exchange_batch (id, exchange_record_table, batch_status) values (?, ?, 4)", batchId, table);
	}

	protected void screen(long ruleId, String screenType, long rate) {
		jdbc.update("insert into exchange_rule_screen (exchange_rule_id, screen_type, exchange_rate) values (?, ?, ?)", ruleId, screenType, rate);
	}

	/** A rule ready for the shows: batch in exchange_record_01, 2D rate 1, IMAX3D rate 2, 3D rate 1. */
	protected void showRule(long batchId, String cinemaIds, Float writePrice) {
		rule(batchId, cinemaIds, writePrice, 1, 2);
		batch(batchId, "exchange_record_01");
		screen(batchId, "2D", 1);
		screen(batchId, "IMAX3D", 2);
		screen(batchId, "3D", 1);
	}

	/** The 16-digit code number n of a batch: 3 + table index 01 + batch id + n. */
	protected static String code(long batchId, int n) {
		// Example: batch 3201 and n = 1 give "301" + "3201" + "000000001" = 3013201000000001, so a
		// four-digit batch id yields 16 digits.
		return "301" + batchId + String.format("%09d", n);
	}

	protected String codes(long batchId, int count) {
		// Count 0 gives an empty string. Codes are joined with commas and no spaces, for example
		// code 1 and code 2 of the batch.
		StringBuilder sb = new StringBuilder();
		for (int n = 1; n <= count; n++) {
			sb.append(n > 1 ? "," : "").append(code(batchId, n));
		}
		return sb.toString();
	}

	/** Codes 1..count of the batch in exchange_record_01 with the given status and validity end. */
	protected void records(long batchId, int count, int status, String end) {
		for (int n = 1; n <= count; n++) {
			// Every record has sale_price 30, channel 46, batch add id -1 and a fixed encryption
			// value, so only status and the end date vary between tests.
			jdbc.update("insert into exchange_record_01 (exchange_batch_id, exchange_batch_addid, exchange_code, encryption, status,"
					+ " effective_start_date, effective_end_date, sale_price, channel_id, create_time)"
					+ " values (?, -1, ?, '123456', ?, '2020-01-01', ?, 30, 46, now())", batchId, code(batchId, n), status, end);
		}
	}

	protected void records(long batchId, int count) {
		// Status 1 and an end in 2030 give codes that rule accepts.
		records(batchId, count, 1, "2030-12-31 23:59:59");
	}

	protected Integer status(String code) {
		// queryForObject expects exactly one row, so asking for a code that was never inserted
		// throws instead of returning null.
		return jdbc.queryForObject("select status from exchange_record_01 where exchange_code = ?", Integer.class, code);
	}

	/** GET path with params (name, value, ...) and header channel_id 46. */
	protected ResultActions call(String path, String... params) throws Exception {
		// Every request carries channel_id 46, which matches the one channel in PLATFORM.
		org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder rb = get(path).header("channel_id", "46");
		// Parameters are read in name/value pairs. An odd number of arguments makes params[i + 1]
		// throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			rb.param(params[i], params[i + 1]);
		}
		return mvc.perform(rb);
	}
}
