/*
 * Fetches one goods record from a remote goods service. goodsInfo reads the endpoint from the
 * property cinema_goods_url, executeRequest POSTs the cinema, channel and goods ids as a form with
 * method getgoodsdetail and returns the body, and goodsInfo then maps that JSON's data node into a
 * CinemaGoodsInfo. Network errors, non-200 statuses and parse errors are logged and end in a null
 * result rather than an exception.
 */
package com.jalsano.couponcard.verify.cinemagoodsutil;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import core.utils.PropertiesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * （影点）商品信息接口
 */
public class CinemaGoodsInfoAPI {

    private static Logger logger = LoggerFactory.getLogger(CinemaGoodsInfoAPI.class);

    public static CinemaGoodsInfo goodsInfo(String cinemaId, String channelId, String goodsId){

        CinemaGoodsInfo cinemaGoodsInfo = null;

        String responseText = executeRequest(PropertiesUtil.getPropByKey("cinema_goods_url"), cinemaId, channelId, goodsId);

        System.out.println(responseText);

        // executeRequest returns an empty string on failure or a non-200 status, so this test
        // turns both into a null result.
        if(responseText != null && !"".equals(responseText)){
            ObjectMapper mapper = new ObjectMapper();
            // Single quotes are accepted, so a body such as {'data':{...}} still parses.
            mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
            try{
                /*取json串data节点*/
                JsonNode jn = mapper.readTree(responseText);
                // Only the data subtree is mapped; when that node is missing, get returns null,
                // toString throws, and the catch leaves the result null.
                cinemaGoodsInfo = mapper.readValue(jn.get("data").toString(), CinemaGoodsInfo.class);
            }catch (Exception e){
                e.printStackTrace();
                logger.error(e + "");
            }
        }

        return cinemaGoodsInfo;
    }

    /**
     * 接口执行方法
     */
    private static String executeRequest(String url, String cinemaId, String channelid, String goodsId) {

        // Starts empty so that every failure path returns "" rather than null.
        String responseText = "";

        //创建默认的httpClient实例
        try (DefaultHttpClient httpclient = new DefaultHttpClient()) {

            //创建httppost
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("cinemaId", cinemaId));
            params.add(new BasicNameValuePair("channelId", channelid));
            // The goods parameter is sent as lowercase goodsid, unlike cinemaId and channelId.
            params.add(new BasicNameValuePair("goodsid", goodsId));
            params.add(new BasicNameValuePair("method", "getgoodsdetail"));
            // The form is URL-encoded as UTF-8, so non-ASCII values reach the server intact.
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            //执行post请求
            HttpResponse response = httpclient.execute(httpPost);

            //输出http返回值
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                // Only a 200 status reads the body; any other status leaves responseText empty.
                responseText = EntityUtils.toString(response.getEntity());
                logger.debug(responseText);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error(ex + "");
        }

        return responseText;
    }
}
