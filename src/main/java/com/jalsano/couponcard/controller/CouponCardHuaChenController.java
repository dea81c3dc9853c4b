/*
 * Serves the exchange-code HTTP API under /couponcard_huachen. Handlers read string parameters
 * from the request and answer PARA_ERROR when a required one is null or empty. Numeric values are
 * converted inside a try block and passed to one of the injected services, and that service's
 * Results becomes the response body. Any exception, including a failed number conversion, becomes
 * SERVER_INTERNAL_ERROR. Downloads take two calls: an export handler returns a relative link in a
 * filePath entry, and the down handler it names asks the download service for a file and streams
 * it via CouponCardTools.
 */
package com.jalsano.couponcard.controller;

import com.jalsano.couponcard.huachen.service.HuachenExchangeDownloadService;
import com.jalsano.couponcard.huachen.service.HuachenExchangeProduceService;
import com.jalsano.couponcard.huachen.service.HuachenExchangeQueryService;
import com.jalsano.couponcard.huachen.service.HuachenExchangeVerifyService;
import com.jalsano.couponcard.huachen.service.HuachenUserService;
import com.jalsano.couponcard.huachen.utils.HuaChenExchangeConstants;
import com.jalsano.couponcard.utils.CouponCardTools;

import core.utils.Results;
import core.utils.jackson.JacksonUtil;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springside.modules.web.Servlets;

@Controller
@RequestMapping("/couponcard_huachen")
public class CouponCardHuaChenController {

	private static Logger logger = LoggerFactory.getLogger(CouponCardHuaChenController.class);

	@Resource
	private HuachenExchangeProduceService huachenExchangeProduceService;
	@Resource
	private HuachenExchangeVerifyService huachenExchangeVerifyService;
	@Resource
	private HuachenExchangeDownloadService huachenExchangeDownloadService;
	@Resource
	private HuachenExchangeQueryService huachenExchangeQueryService;
	@Resource
	private HuachenUserService huachenUserService;

	/**
	 * 获取兑换码信息
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/rule")
	@ResponseBody
	public Results rule(HttpServletRequest request, HttpServletResponse response) {
		String exchangeCode = request.getParameter("exchange_code");
		logger.debug("exchangeCode=" + exchangeCode);
		// Null and empty strings are rejected before any service call. A value made only of spaces
		// is not rejected and reaches the service as it is.
		if (exchangeCode == null || "".equals(exchangeCode)) {
			return new Results(HuaChenExchangeConstants.API_RETURN_STATUS.PARA_ERROR.value(),
					HuaChenExchangeConstants.API_RETURN_STATUS.PARA_ERROR.desc());
		}
		Results results = null;
		try {
			// Any exception thrown while the rule is looked up is caught below, so it does not
			// propagate to Spring MVC and the client still gets a Results object.
			results = huachenExchangeVerifyService.rule(exchangeCode);
		} catch (Exception e) {
			// The stack trace goes to standard error and only the exception's toString goes to the
			// log. The service result is then replaced by SERVER_INTERNAL_ERROR.
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(HuaChenExchangeConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					HuaChenExchangeConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
		// The Results is serialized to JSON before logger.debug checks the level, so this
		// conversion runs on every request.
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

	/**
	 * 验证兑换码
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/verify")
	@ResponseBody
	public Results verify(HttpServletRequest request, HttpServletResponse response) {
		String exchangeCode = request.getParameter("exchange_code");
		String verifyNumber = request.getParameter("verify_number");
		String userId = request.getParameter("user_id");
		logger.debug("exchangeCode=" + exchangeCode);
		logger.debug("verifyNumber=" + verifyNumber);
		logger.debug("userId=" + userId);
		// All three parameters are required. If any one is null or empty, the call returns
		// PARA_ERROR and the service is not reached.
		if (exchangeCode == null || "".equals(exchangeCode) || verifyNumber == null || "".equals(verifyNumber) || userId == null
				|| "".equals(userId)) {
			return new Results(HuaChenExchangeConstants.API_RETURN_STATUS.PARA_ERROR.value(),
					HuaChenExchangeConstants.API_RETURN_STATUS.PARA_ERROR.desc());
		}
		Results results = null;
		try {
			// Conversion happens inside the try block. A verify_number of "12a" makes
			// Integer.valueOf throw NumberFormatException, which is caught and answered with
			// SERVER_INTERNAL_ERROR rather than PARA_ERROR.
			results = huachenExchangeVerifyService.verify(exchangeCode, Integer.valueOf(verifyNumber), Long.valueOf(userId));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(HuaChenExchangeConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					HuaChenExchangeConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

	/**
	 * 查询兑换码使用情况
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/queryExchangeCode")
	@ResponseBody
	public Results queryExchangeCode(HttpServletRequest request, HttpServletResponse response) {
		String exchangeCode = request.getParameter("exchange_code");
		logger.debug("exchangeCode=" + exchangeCode);
		if (exchangeCode == null || "".equals(exchangeCode)) {
			return new Results(HuaChenExchangeConstants.API_RETURN_STATUS.PARA_ERROR.value(),
					HuaChenExchangeConstants.API_RETURN_STATUS.PARA_ERROR.desc());
		}
		Results results = null;
		try {
			// Looks up usage of a single code, passing the code string exactly as received,
			// without trimming or case change.
			results = huachenExchangeQueryService.queryExchangeCode(exchangeCode);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(HuaChenExchangeConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					HuaChenExchangeConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

	/**
	 * 查询验证记录
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/queryVerifyRecord")
	@ResponseBody
	public Results queryVerifyRecord(HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("user_id");
		String pageNumber = request.getParameter("page_number");
		String pageSize = request.getParameter("page_size");
		logger.debug("userId=" + userId);
		logger.debug("pageNumber=" + pageNumber);
		logger.debug("pageSize=" + pageSize);
		// user_id, page_number and page_size are all required, and none of them has a default.
		if (userId == null || "".equals(userId) || pageSize == null || "".equals(pageSize) || pageNumber == null
				|| "".equals(pageNumber)) {
			return new Results(HuaChenExchangeConstants.API_RETURN_STATUS.PARA_ERROR.value(),
					HuaChenExchangeConstants.API_RETURN_STATUS.PARA_ERROR.desc());
		}
		Results results = null;
		try {
			// user_id is parsed as a Long and the paging values as Integers. A page_size such as
			// 3000000000 overflows Integer and ends in SERVER_INTERNAL_ERROR through the catch
			// block.
			results = huachenExchangeQueryService.queryVerifyRecord(Long.valueOf(userId), Integer.valueOf(pageNumber),
					Integer.valueOf(pageSize));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(HuaChenExchangeConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					HuaChenExchangeConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

	/**
	 * 登录
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/login")
	@ResponseBody
	public Results login(HttpServletRequest request, HttpServletResponse response) {
		String userName = request.getParameter("user_name");
		String password = request.getParameter("password");
		// The client address comes from a request header named client_ip, not from a parameter or
		// the connection's remote address, so the caller must set it.
		String clientIp = request.getHeader("client_ip");
		logger.debug("userName=" + userName);
		// Only a fixed mask is logged; the password value itself never reaches the log.
		logger.debug("password=******");
		logger.debug("clientIp=" + clientIp);
		// Login is refused with PARA_ERROR when the client_ip header is absent, even if user name
		// and password are present.
		if (userName == null || "".equals(userName) || password == null || "".equals(password) || clientIp == null
				|| "".equals(clientIp)) {
			return new Results(HuaChenExchangeConstants.API_RETURN_STATUS.PARA_ERROR.value(),
					HuaChenExchangeConstants.API_RETURN_STATUS.PARA_ERROR.desc());
		}
		Results results = null;
		try {
			results = huachenUserService.login(userName, password, clientIp);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(HuaChenExchangeConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					HuaChenExchangeConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

	/**
	 * session验证
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/sessionVerify")
	@ResponseBody
	public Results sessionVerify(HttpServletRequest request, HttpServletResponse response) {
		// The session id is read as a request parameter, not from the servlet session or a cookie.
		String sessionId = request.getParameter("session_id");
		logger.debug("sessionId=" + sessionId);
		if (sessionId == null || "".equals(sessionId)) {
			return new Results(HuaChenExchangeConstants.API_RETURN_STATUS.PARA_ERROR.value(),
					HuaChenExchangeConstants.API_RETURN_STATUS.PARA_ERROR.desc());
		}
		Results results = null;
		try {
			results = huachenUserService.sessionVerify(sessionId);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(HuaChenExchangeConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					HuaChenExchangeConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

	/**
	 * 生成兑换码
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/produceExchange")
	@ResponseBody
	public Results produceExchange(HttpServletRequest request, HttpServletResponse response) {
		String exchangeBatchId = request.getParameter("exchange_batch_id");
		logger.debug("exchangeBatchId=" + exchangeBatchId);
		if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
			return new Results(HuaChenExchangeConstants.API_RETURN_STATUS.PARA_ERROR.value(),
					HuaChenExchangeConstants.API_RETURN_STATUS.PARA_ERROR.desc());
		}
		Results results = null;
		try {
			// The batch id must fit a Long. A value like 9223372036854775808, one above
			// Long.MAX_VALUE, throws inside the try block and yields SERVER_INTERNAL_ERROR.
			results = huachenExchangeProduceService.produceExchange(Long.valueOf(exchangeBatchId));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(HuaChenExchangeConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					HuaChenExchangeConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

	/**
	 *激活兑换码
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/activateExchange")
	@ResponseBody
	public Results activateExchange(HttpServletRequest request, HttpServletResponse response) {
		String exchangeBatchId = request.getParameter("exchange_batch_id");
		logger.debug("exchangeBatchId=" + exchangeBatchId);
		if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
			return new Results(HuaChenExchangeConstants.API_RETURN_STATUS.PARA_ERROR.value(),
					HuaChenExchangeConstants.API_RETURN_STATUS.PARA_ERROR.desc());
		}
		Results results = null;
		try {
			// Uses the same produce service as produceExchange, with the same parsing and error
			// handling for exchange_batch_id.
			results = huachenExchangeProduceService.activateExchange(Long.valueOf(exchangeBatchId));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(HuaChenExchangeConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					HuaChenExchangeConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

	/**
	 * 导出兑换码
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/exportExchange")
	@ResponseBody
	public Results exportExchange(HttpServletRequest request, HttpServletResponse response) {
		String exchangeBatchId = request.getParameter("exchange_batch_id");
		logger.debug("exchangeBatchId=" + exchangeBatchId);
		if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
			return new Results(HuaChenExchangeConstants.API_RETURN_STATUS.PARA_ERROR.value(),
					HuaChenExchangeConstants.API_RETURN_STATUS.PARA_ERROR.desc());
		}
        // No service is called here. The batch id is appended unchanged to a link relative to this
        // controller's path, so a non-numeric id is only detected when downExchange parses it.
        Map results=new HashMap();
        results.put("filePath", "downExchange?exchange_batch_id="+exchangeBatchId);
		// Returns NORMAL whenever the parameter is present. The filePath entry is the link the
		// client is expected to follow next.
		return new Results(HuaChenExchangeConstants.API_RETURN_STATUS.NORMAL.value(), HuaChenExchangeConstants.API_RETURN_STATUS.NORMAL.desc(),results);
	}
	/**
	 * 导出兑换码
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/downExchange")
	public void downExchange(HttpServletRequest request, HttpServletResponse response) {
		// Without @ResponseBody, output reaches the client only through what CouponCardTools
		// writes into the response. Every early return therefore leaves the response body empty.
		String exchangeBatchId = request.getParameter("exchange_batch_id");
		logger.debug("exchangeBatchId=" + exchangeBatchId);
		// A missing id is only logged, and unlike the JSON handlers, no PARA_ERROR body is sent
		// back.
		if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
			logger.error("参数传递错误");
			return;
		}
		Results results = null;
		try {
			// A non-numeric or overflowing batch id throws from Long.valueOf here, and the catch
			// turns it into an internal-error Results.
			results = huachenExchangeDownloadService.exportExchange(Long.valueOf(exchangeBatchId));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(HuaChenExchangeConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					HuaChenExchangeConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
        // The download service is expected to put a Map holding a filePath entry in the result
        // data. When getData returns null, the result is logged and nothing is downloaded.
        Map map=(Map) results.getData();
		if (map == null) {
			logger.debug(new JacksonUtil().getJson(results));
			return;
		}
        // filePath is taken from the service's map and handed to CouponCardTools, which writes the
        // file into the response.
        String filePath=(String) map.get("filePath");
		logger.debug(new JacksonUtil().getJson(results));
		CouponCardTools.downloadCouponFromFile(filePath, response);
	}

	/**
	 * 导出激活兑换码
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/exportActivateExchange")
	@ResponseBody
	public Results exportActivateExchange(HttpServletRequest request, HttpServletResponse response) {
		String exchangeBatchId = request.getParameter("exchange_batch_id");
		logger.debug("exchangeBatchId=" + exchangeBatchId);
		if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
			return new Results(HuaChenExchangeConstants.API_RETURN_STATUS.PARA_ERROR.value(),
					HuaChenExchangeConstants.API_RETURN_STATUS.PARA_ERROR.desc());
		}
        // Same two-step flow as exportExchange, except that the link points at
        // downActivateExchange.
        Map results=new HashMap();
        results.put("filePath", "downActivateExchange?exchange_batch_id="+exchangeBatchId);
		return new Results(HuaChenExchangeConstants.API_RETURN_STATUS.NORMAL.value(), HuaChenExchangeConstants.API_RETURN_STATUS.NORMAL.desc(),results);
	}
	/**
	 * 导出激活兑换码
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/downActivateExchange")
	public void downActivateExchange(HttpServletRequest request, HttpServletResponse response) {
		String exchangeBatchId = request.getParameter("exchange_batch_id");
		logger.debug("exchangeBatchId=" + exchangeBatchId);
		// As in downExchange, a missing id only produces a log entry and an empty response.
		if (exchangeBatchId == null || "".equals(exchangeBatchId)) {
			logger.error("参数传递错误");
			return;
		}
		Results results = null;
		try {
			// Asks the download service for the activated-code export of this batch. Its data map
			// must carry a filePath entry for the download to start.
			results = huachenExchangeDownloadService.exportActivateExchange(Long.valueOf(exchangeBatchId));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(HuaChenExchangeConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					HuaChenExchangeConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
        // Null data ends the request after logging, with nothing written to the response.
        Map map=(Map) results.getData();
		if (map == null) {
			logger.debug(new JacksonUtil().getJson(results));
			return;
		}
		String filePath=(String) map.get("filePath");
		logger.debug(new JacksonUtil().getJson(results));
		CouponCardTools.downloadCouponFromFile(filePath, response);
	}
	/**
	 * 批量导出兑换码
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/exportBatchExchange")
	@ResponseBody
	public Results exportBatchExchange(HttpServletRequest request, HttpServletResponse response) {
        // Takes no parameters, so it never returns PARA_ERROR. The link names downBatchExchange
        // without a query string.
        Map results=new HashMap();
        results.put("filePath", "downBatchExchange");
		return new Results(HuaChenExchangeConstants.API_RETURN_STATUS.NORMAL.value(), HuaChenExchangeConstants.API_RETURN_STATUS.NORMAL.desc(),results);
	}
	/**
	 * 批量导出兑换码
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/downBatchExchange")
	public void downBatchExchange(HttpServletRequest request, HttpServletResponse response) {
		Results results = null;
		try {
			// Called with no batch id, so the download service alone decides which codes the file
			// covers.
			results = huachenExchangeDownloadService.exportBatchExchange();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(HuaChenExchangeConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					HuaChenExchangeConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
        // As in the other down handlers, null data ends the request after logging, and no file is
        // streamed.
        Map map=(Map) results.getData();
		if (map == null) {
			logger.debug(new JacksonUtil().getJson(results));
			return;
		}
		String filePath=(String) map.get("filePath");
		logger.debug(new JacksonUtil().getJson(results));
		CouponCardTools.downloadCouponFromFile(filePath, response);
	}
	
	
	
	/**
	 * 查询兑换码
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/queryExchange")
	@ResponseBody
	public Results queryExchange(HttpServletRequest request, HttpServletResponse response) {
		String pageNumber = request.getParameter("page_number");
		String pageSize = request.getParameter("page_size");
		logger.debug("pageNumber=" + pageNumber);
		logger.debug("pageSize=" + pageSize);
		// Both paging values are required, while filter values are optional and come from search_
		// parameters.
		if (pageNumber == null || "".equals(pageNumber) || pageSize == null || "".equals(pageSize)) {
			return new Results(HuaChenExchangeConstants.API_RETURN_STATUS.PARA_ERROR.value(),
					HuaChenExchangeConstants.API_RETURN_STATUS.PARA_ERROR.desc());
		}
		// Springside collects every parameter whose name starts with search_ and keys it by the
		// rest of the name. For example, search_status=1 arrives in the map under the key status.
		Map<String, Object> searchParams = Servlets.getParametersStartingWith(request, "search_");
		Results results = null;
		try {
			// Page values are parsed inside the try block, so a non-numeric page_number yields
			// SERVER_INTERNAL_ERROR instead of PARA_ERROR.
			results = huachenExchangeQueryService.queryExchange(searchParams, Integer.valueOf(pageNumber), Integer.valueOf(pageSize));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(HuaChenExchangeConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					HuaChenExchangeConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

	/**
	 * 查询验证记录
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/queryExchangeVerify")
	@ResponseBody
	public Results queryExchangeVerify(HttpServletRequest request, HttpServletResponse response) {
		String pageNumber = request.getParameter("page_number");
		String pageSize = request.getParameter("page_size");
		logger.debug("pageNumber=" + pageNumber);
		logger.debug("pageSize=" + pageSize);
		if (pageNumber == null || "".equals(pageNumber) || pageSize == null || "".equals(pageSize)) {
			return new Results(HuaChenExchangeConstants.API_RETURN_STATUS.PARA_ERROR.value(),
					HuaChenExchangeConstants.API_RETURN_STATUS.PARA_ERROR.desc());
		}
		// Uses the same search_ prefix filtering as queryExchange, but the filters go to the
		// verify-record query instead.
		Map<String, Object> searchParams = Servlets.getParametersStartingWith(request, "search_");
		Results results = null;
		try {
			// Parsing and error handling match queryExchange: a page_size such as "ten" is caught
			// below and answered with SERVER_INTERNAL_ERROR.
			results = huachenExchangeQueryService.queryExchangeVerify(searchParams, Integer.valueOf(pageNumber),
					Integer.valueOf(pageSize));
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.toString());
			results = new Results(HuaChenExchangeConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.value(),
					HuaChenExchangeConstants.API_RETURN_STATUS.SERVER_INTERNAL_ERROR.desc());
		}
		logger.debug(new JacksonUtil().getJson(results));
		return results;
	}

}
