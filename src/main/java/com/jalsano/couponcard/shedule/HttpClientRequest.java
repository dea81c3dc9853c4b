/*
 * Posts a plan id and channel id as a UTF-8 form to the URL from the shedule_url property, then
 * maps the JSON reply onto SheduleInfo with Jackson. shedule drives the flow and executeRequest
 * performs the HTTP call, returning an empty string on a non-200 status or an exception. Errors at
 * either step are logged and yield a null result.
 */
package com.jalsano.couponcard.shedule;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import core.utils.PropertiesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientRequest {
	private static Logger logger = LoggerFactory.getLogger(HttpClientRequest.class);

	public static SheduleInfo shedule(String planId, String channelId) {
		SheduleInfo sheduleInfo = null;
		String respText = HttpClientRequest.executeRequest(PropertiesUtil.getPropByKey("shedule_url"), planId, channelId);
		logger.info(respText);
		// An empty body means the request failed or returned no content, so null is returned
		// without parsing.
		if (null == respText || "".equals(respText)) {
			return sheduleInfo;
		}
		ObjectMapper om = new ObjectMapper();
		// Accepts replies that quote keys or strings with single quotes, which strict JSON would
		// reject.
		om.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
		try {
			sheduleInfo = om.readValue(respText, SheduleInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
		}
		return sheduleInfo;
	}

	private static String executeRequest(String url, String planId, String channelid) {
		String respText = "";
		// try-with-resources closes the client after the call, even when it throws.
		try (CloseableHttpClient client = new DefaultHttpClient()) {
			HttpPost post = new HttpPost(url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("planId", planId));
			nameValuePairs.add(new BasicNameValuePair("channelid", channelid));
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {// 请求成功
				respText = EntityUtils.toString(response.getEntity());
				logger.debug(respText);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error(ex.toString());
		}
		return respText;
	}
}
