/*
 * Helpers for the verification code: deriving a partitioned table name from a coupon code, and
 * checking a cinema hall's type against a remote hall list. isMatchCinemaHall calls
 * getCinemaHallsInfoByAPI on every check. That call makes one HTTP request and parses the JSON
 * reply into beans keyed by cinema id plus hall number. The hall's type is then compared with the
 * allowed list.
 */
package com.jalsano.couponcard.verify.shangyingcouponimpl;

import com.jalsano.couponcard.utils.CouponCardConstants;
import com.jalsano.couponcard.verify.pojo.CinemaHallBean;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import core.utils.PropertiesUtil;
import core.utils.apivalidate.KeyValueBean;
import core.utils.httprequest.HttpClientRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UtilTools {
	private static Logger logger =  LoggerFactory.getLogger(UtilTools.class);
	
	public static int HISTORY_CARD_LENGTH = 10;
	public static int CINEMA_LINE_ID = 24;
    
	public static String handleCouponTableNameFromCouponCode(String couponCode){
		// Takes the characters at positions 1 and 2, which are the table index in codes built as
		// type plus table index plus the rest when the type is one digit; "2013210000000001" gives
		// the "01" table. Codes shorter than three characters throw
		// StringIndexOutOfBoundsException.
		String ptableName  = CouponCardConstants.TABLE_PREFIX.COUPON_RECORD_.value()+couponCode.substring(1, 3);
		return ptableName;
	}
	
	public static String handleExchangeTableNameFromCouponCode(String couponCode){
		String ptableName  = CouponCardConstants.TABLE_PREFIX.EXCHANGE_RECORD_.value()+couponCode.substring(1, 3);
		return ptableName;
	}
	
	 public static boolean isMatchCinemaHall(Long cinemaId,String hallNoTypes,String hallNo){
    	Map<String,CinemaHallBean>map = getCinemaHallsInfoByAPI(cinemaId);
    	CinemaHallBean chb = map.get(cinemaId+hallNo);
    	if(chb==null){
    		return false;
    	}
    	Integer hallType = chb.getHallType();
    	// The allowed types are split on commas without trimming, so "1,3" matches hall type 3 but
    	// "1, 3" does not.
    	List<String> typesList = Arrays.asList(hallNoTypes.split(","));
    	return typesList.contains(String.valueOf(hallType));
    }
	
	 public static Map<String,CinemaHallBean> getCinemaHallsInfoByAPI(Long cinemaId){
	    	List<KeyValueBean> params = new ArrayList<KeyValueBean>();
			params.add(new KeyValueBean("method", "gethallsbycinemaid"));
			params.add(new KeyValueBean("cinemaId", String.valueOf(cinemaId)));
			params.add(new KeyValueBean("platform",String.valueOf(CINEMA_LINE_ID)));
			List<KeyValueBean> headParams = new ArrayList<KeyValueBean>();
			String sign_key_url = PropertiesUtil.getPropByKey("sign_key_url");
			String cinemaHallsInfoStr = HttpClientRequest.executeRequest(sign_key_url, params, headParams);
			Map<String,CinemaHallBean> map = new HashMap<String,CinemaHallBean>();
			try{
				ObjectMapper mapper = new ObjectMapper();
				JsonNode jsonNode = mapper.readTree(cinemaHallsInfoStr);
				CinemaHallBean cinemaHallBean = null;
				// Halls are read only when errCode is 0. A missing errCode or field, or a reply
				// that cannot be parsed, raises an exception that the catch logs. The method then
				// returns whatever entries were added before it, possibly none.
				if(jsonNode.get("errCode").asInt()==0){
					Iterator<JsonNode> dataNode = jsonNode.get("data").iterator();
					  while(dataNode.hasNext()) {
						  JsonNode dnode = dataNode.next();
							cinemaHallBean = new CinemaHallBean();
							cinemaHallBean.setCinemaId(dnode.get("cinemaId").asLong());
							cinemaHallBean.setDel(dnode.get("del").asInt());
							cinemaHallBean.setHallName(dnode.get("hallName").asText());
							cinemaHallBean.setHallNo(dnode.get("hallNo").asText());
							cinemaHallBean.setHallType(dnode.get("hallType").asInt());
							cinemaHallBean.setId(dnode.get("id").asLong());
							cinemaHallBean.setPlatform(dnode.get("platform").asLong());
							cinemaHallBean.setSeatCount(dnode.get("seatCount").asInt());
							cinemaHallBean.setSource(dnode.get("source").asInt());
							// The key joins cinemaId and hallNo as text, so 88 and "3" give "883",
							// matching the lookup in isMatchCinemaHall; a repeated hallNo
							// overwrites the earlier hall.
							map.put(cinemaId+dnode.get("hallNo").asText(), cinemaHallBean);
					  }
				}
			}catch(Exception e){
				e.printStackTrace();
				logger.error(e+"");
			}
			return map;
	 }
    
}
