/*
 * Authenticates exchange users and checks their sessions. login finds the user by name, requires
 * NORMAL status and a matching password, and then stores a new session id, login time and IP
 * through updateWhenLanding. sessionVerify finds the user by a session id, requires NORMAL status,
 * and checks the last login time against VALIDITY_OF_SESSION using ComUtil helpers. It relies on
 * the session id and login date that login stored.
 */
package com.jalsano.couponcard.huachen.service;

import static com.jalsano.couponcard.huachen.utils.HuaChenExchangeConstants.*;

import com.jalsano.couponcard.huachen.dao.mybatis.CardExchangeUserMapper;
import com.jalsano.couponcard.huachen.domain.CardExchangeUser;

import core.utils.ComUtil;
import core.utils.Results;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("huachenUserService")
@Transactional
public class HuachenUserService {
	private static Logger logger= LoggerFactory.getLogger(HuachenUserService.class);
	
	@Autowired
	private CardExchangeUserMapper cardExchangeUserDao;
	

	public Results login(String userName, String password,String lastIp){
		//1、验证用户名
		//2、验证密码
		CardExchangeUser user= cardExchangeUserDao.findByUserName(userName);
		if(user==null){
			return new Results(API_RETURN_STATUS.NOT_USER_NAME.value(),API_RETURN_STATUS.NOT_USER_NAME.desc());
		}
		
		// Status is checked before the password, so a user who is not NORMAL gets
		// USER_STATUS_IS_NOT_AVAILABLE even when the password is wrong.
		if(user.getStatus().intValue()!=USER_STATUS.NORMAL.value()){
			return new Results(API_RETURN_STATUS.USER_STATUS_IS_NOT_AVAILABLE.value(),API_RETURN_STATUS.USER_STATUS_IS_NOT_AVAILABLE.desc());
		}
		
		// A plain equals against the stored value. Any difference, including letter case, gives
		// PASSWORD_IS_NOT_CORRECT.
		if(!user.getPassword().equals(password)){
			return new Results(API_RETURN_STATUS.PASSWORD_IS_NOT_CORRECT.value(),API_RETURN_STATUS.PASSWORD_IS_NOT_CORRECT.desc());
		}
		
		//3、生成会话
		String lastSession= ComUtil.getId();//生成会话
		Date lastLoadDate=new Date();//设置登录时间
		
		// The same values are set on the loaded user so that the returned userInfo already shows
		// the new session, time and IP without a second query.
		user.setLastIp(lastIp);
		user.setLastLoadDate(lastLoadDate);
		user.setLastSession(lastSession);
		
		//会话保存到库中
		Map updateParameters=new HashMap();
		updateParameters.put("lastIp", lastIp);
		updateParameters.put("lastLoadDate", lastLoadDate);
		updateParameters.put("lastSession", lastSession);
		updateParameters.put("id", user.getId());
		
		cardExchangeUserDao.updateWhenLanding(updateParameters);
		
		Map rmap=new HashMap();
		rmap.put("userInfo", user);
		return new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc(),rmap);
	}
	
	/**
	 * 会话验证
	 * @param sessionId
	 * @return
	 */
	public Results sessionVerify(String sessionId){
		CardExchangeUser user=cardExchangeUserDao.findBySessionId(sessionId);
		if(user==null){
			return new Results(API_RETURN_STATUS.ILLEGAL_OPERATION_SESSION.value(),API_RETURN_STATUS.ILLEGAL_OPERATION_SESSION.desc());
		}
		if(user.getStatus().intValue()!=USER_STATUS.NORMAL.value()){
			return new Results(API_RETURN_STATUS.USER_STATUS_IS_NOT_AVAILABLE.value(),API_RETURN_STATUS.USER_STATUS_IS_NOT_AVAILABLE.desc());
		}
		
		Date lastLandingDate=user.getLastLoadDate();//最近登录时间
		// The last login date, and the date ComUtil.Date2Days derives from it with
		// VALIDITY_OF_SESSION, go to ComUtil.validateInDayDuring. A false result returns
		// IN_THE_PERIOD_OF_VALIDITY_IS_OVER.
		Date landingValidityDate= ComUtil.Date2Days(lastLandingDate, VALIDITY_OF_SESSION);//登陆有效期
		if(!ComUtil.validateInDayDuring(lastLandingDate, landingValidityDate)){
			return new Results(API_RETURN_STATUS.IN_THE_PERIOD_OF_VALIDITY_IS_OVER.value(),API_RETURN_STATUS.IN_THE_PERIOD_OF_VALIDITY_IS_OVER.desc());
		}
		Map rmap=new HashMap();
		rmap.put("userInfo", user);
		return new Results(API_RETURN_STATUS.NORMAL.value(),API_RETURN_STATUS.NORMAL.desc(),rmap);
	}

}
