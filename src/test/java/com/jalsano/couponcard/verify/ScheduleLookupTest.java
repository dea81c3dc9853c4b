package com.jalsano.couponcard.verify;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.Before;
import org.junit.Test;

import com.jalsano.couponcard.WebTestBase;

/** Checking a code against a show asks the cinema platform (its stand-in here) for the show. */
public class ScheduleLookupTest extends WebTestBase {

	@Before
	public void platform() throws Exception {
		startPlatform("{'plans':[{'planId':'1001','cinemaId':101,'cinemaName':'星光影城','hallNo':'1','movieId':'5001',"
				+ "'movieName':'流浪地球','screenType':'2D','starttime':'2027-06-01 19:30:00','price':45.0}]}");
	}

	private void rule(String planId, String expectedStatus) throws Exception {
		mvc.perform(post("/cardverify/rule").header("channel_id", "46").param("plan_id", planId)
				.param("coupon_code", "4019999999999999").param("order_number", "1"))
				.andExpect(jsonPath("$.status").value(expectedStatus));
	}

	@Test
	public void unknownPlanHasNoSchedule() throws Exception {
		rule("9999", "7");
	}

	@Test
	public void knownPlanGetsPastTheSchedule() throws Exception {
		// the next step looks the code up: an unknown code is "不存在"
		rule("1001", "24");
	}
}
