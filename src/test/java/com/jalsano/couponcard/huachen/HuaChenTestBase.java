package com.jalsano.couponcard.huachen;

import org.junit.Before;

import com.jalsano.couponcard.WebTestBase;

/**
 * Rows the back office would write for HuaChen exchange cards (ids 5000-5999): users, batches, activation rules, and
 * cards in card_exchange_record_01.
 */
public abstract class HuaChenTestBase extends WebTestBase {

	protected static final String API = "/couponcard_huachen/";

	protected static final String TABLE = "card_exchange_record_01";

	@Before
	public void cleanHuaChenRows() {
		jdbc.update("delete from " + TABLE + " where exchange_batch_id between 5000 and 5999");
		jdbc.update("delete from card_exchange_verify_record where exchange_user_id between 5000 and 5999");
		jdbc.update("delete from card_exchange_rule where id between 5000 and 5999");
		jdbc.update("delete from card_exchange_batch where id between 5000 and 5999");
		jdbc.update("delete from card_exchange_user where id between 5000 and 5999");
	}

	protected void user(long id, String name, String password, int status) {
		jdbc.update("insert into card_exchange_user (id, user_name, password, status) values (?, ?, ?, ?)", id, name, password, status);
	}

	/** A batch; table null until produced. */
	protected void batch(long id, long produceCount, String table) {
		jdbc.update("insert into card_exchange_batch (id, batch_name, batch_number, purpose, produce_count, exchange_record_table, note)"
				+ " values (?, ?, ?, 1, ?, ?, '测试')", id, "华晨批次" + id, "HC" + id, produceCount, table);
	}

	/** An activation rule: 3 uses a card, price 25, valid from yesterday to next year. */
	protected void rule(long id, long batchId, long activateCount) {
		jdbc.update("insert into card_exchange_rule (id, exchange_batch_id, activate_count, available_number, settlement_price,"
				+ " validity_date_start, validity_date_end) values (?, ?, ?, 3, 25, now() - interval 1 day, now() + interval 1 year)",
				id, batchId, activateCount);
	}

	/** The 16-digit code of card n of a batch: 3 + table index 01 + batch id + n. */
	protected static String code(long batchId, int n) {
		return "301" + batchId + String.format("%09d", n);
	}

	/** Card n of a batch with its status, uses (available, verified), activation rule and validity (SQL expressions). */
	protected void card(long batchId, int n, int status, Integer available, int verified, Long addid, String start, String end) {
		jdbc.update("insert into " + TABLE + " (exchange_batch_id, exchange_batch_addid, index_no, exchange_code, encryption, status,"
				+ " available_number, verify_number, settlement_price, validity_date_start, validity_date_end, create_time)"
				+ " values (?, ?, ?, ?, '123456', ?, ?, ?, 25, " + start + ", " + end + ", now())",
				batchId, addid, n, code(batchId, n), status, available, verified);
	}

	/** An activated card with 3 uses, valid from yesterday to next year. */
	protected void activeCard(long batchId, int n, Long addid) {
		card(batchId, n, 1, 3, 0, addid, "now() - interval 1 day", "now() + interval 1 year");
	}

	protected Object value(String sql, Object... args) {
		return jdbc.queryForObject(sql, Object.class, args);
	}
}
