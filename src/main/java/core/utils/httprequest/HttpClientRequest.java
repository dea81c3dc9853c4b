/*
 * Sends one form-encoded POST with the given headers and fields and returns the response body as
 * text. Each call uses a fresh HTTP client, which is closed afterwards.
 */
package core.utils.httprequest;

import core.utils.apivalidate.KeyValueBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 以表单POST请求接口，返回响应内容
 */
public class HttpClientRequest {

	private static Logger logger = LoggerFactory.getLogger(HttpClientRequest.class);

	/**
	 * Both lists must be non-null; an empty list adds no headers or fields.
	 */
	public static String executeRequest(String url, List<KeyValueBean> params, List<KeyValueBean> headParams) {
		HttpPost post = new HttpPost(url);
		for (KeyValueBean head : headParams) {
			post.addHeader(head.getKey(), head.getValue());
		}
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (KeyValueBean param : params) {
			pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		}
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			// Fields are URL-encoded as UTF-8, and the body is read back as UTF-8 as well.
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			try (CloseableHttpResponse response = client.execute(post)) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			logger.error("请求" + url + "出错：" + e);
			// Any failure is logged and returns an empty string, so the return value alone cannot
			// tell an error from an empty reply.
			return "";
		}
	}
}
