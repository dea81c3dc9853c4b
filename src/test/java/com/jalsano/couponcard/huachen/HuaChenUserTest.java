/*
 * Tests login and session checks of the exchange-card API with two users: 5001 at status 0 and
 * 5002 at status 1. A successful login, which needs the client_ip header, stores a 32-character
 * session and the client address on the user row. sessionVerify then finds the user by that
 * session. The refusal tests write sessions straight into the table to reach the unknown, disabled
 * and lapsed cases.
 */
package com.jalsano.couponcard.huachen;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Before;
import org.junit.Test;

/** login and sessionVerify. */
public class HuaChenUserTest extends HuaChenTestBase {

	@Before
	public void users() {
		user(5001, "hc_clerk", "pw5001", 0);
		user(5002, "hc_off", "pw5002", 1);
	}

	@Test
	public void loginOpensSessionThatVerifies() throws Exception {
		mvc.perform(get(API + "login").param("user_name", "hc_clerk").param("password", "pw5001").header("client_ip", "10.1.2.3"))
				.andExpect(status().isOk()).andExpect(jsonPath("$.status").value("0"))
				.andExpect(jsonPath("$.data.userInfo.id").value(5001)).andExpect(jsonPath("$.data.userInfo.lastIp").value("10.1.2.3"));
		// The session is read back from the user row rather than the response.
		String session = (String) value("select last_session from card_exchange_user where id = 5001");
		assertEquals(32, session.length());
		assertEquals("10.1.2.3", value("select last_ip from card_exchange_user where id = 5001"));

		mvc.perform(get(API + "sessionVerify").param("session_id", session)).andExpect(jsonPath("$.status").value("0"))
				.andExpect(jsonPath("$.data.userInfo.userName").value("hc_clerk"));
	}

	@Test
	public void loginRefusesMissingParameterUnknownUserDisabledUserAndWrongPassword() throws Exception {
		// Without the client_ip header, correct credentials still answer 1.
		mvc.perform(get(API + "login").param("user_name", "hc_clerk").param("password", "pw5001")).andExpect(jsonPath("$.status").value("1"));
		mvc.perform(get(API + "login").param("user_name", "hc_nobody").param("password", "x").header("client_ip", "1.1.1.1"))
				.andExpect(jsonPath("$.status").value("79"));
		// The status-1 user answers 80 and a wrong password answers 81.
		mvc.perform(get(API + "login").param("user_name", "hc_off").param("password", "pw5002").header("client_ip", "1.1.1.1"))
				.andExpect(jsonPath("$.status").value("80"));
		mvc.perform(get(API + "login").param("user_name", "hc_clerk").param("password", "wrong").header("client_ip", "1.1.1.1"))
				.andExpect(jsonPath("$.status").value("81"));
		// None of the refused logins stored a session.
		assertEquals(null, value("select last_session from card_exchange_user where id = 5001"));
	}

	@Test
	public void sessionVerifyRefusesUnknownDisabledAndLapsedSessions() throws Exception {
		// User 5001's session was loaded two days ago and user 5002's just now.
		jdbc.update("update card_exchange_user set last_session = 's5001', last_load_date = now() - interval 2 day where id = 5001");
		jdbc.update("update card_exchange_user set last_session = 's5002', last_load_date = now() where id = 5002");
		mvc.perform(get(API + "sessionVerify")).andExpect(jsonPath("$.status").value("1"));
		mvc.perform(get(API + "sessionVerify").param("session_id", "s5999")).andExpect(jsonPath("$.status").value("82"));
		// The status-1 user answers 80 despite a fresh session, the same status as its refused
		// login.
		mvc.perform(get(API + "sessionVerify").param("session_id", "s5002")).andExpect(jsonPath("$.status").value("80"));
		// The two-day-old session answers 83.
		mvc.perform(get(API + "sessionVerify").param("session_id", "s5001")).andExpect(jsonPath("$.status").value("83"));
	}
}
