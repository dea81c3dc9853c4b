/*
 * Checks the channel list endpoint and the single-channel lookup against channel rows already in
 * the database, since neither test inserts any.
 */
package com.jalsano.couponcard.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Test;

import com.jalsano.couponcard.WebTestBase;

public class ChannelLookupTest extends WebTestBase {

	@Test
	public void listsChannels() throws Exception {
		// A change to the seeded channels or to their order breaks this count and position check.
		mvc.perform(get("/couponcard_jinyi/getchannels")).andExpect(status().isOk())
				.andExpect(jsonPath("$.errCode").value(0)).andExpect(jsonPath("$.data.length()").value(7))
				.andExpect(jsonPath("$.data[2].id").value(46));
	}

	@Test
	public void findsChannelById() throws Exception {
		mvc.perform(get("/couponcard_jinyi/getchannelbyid").param("channelid", "46"))
				.andExpect(jsonPath("$.data.id").value(46)).andExpect(jsonPath("$.data.channelName").value("官网"));
	}
}
