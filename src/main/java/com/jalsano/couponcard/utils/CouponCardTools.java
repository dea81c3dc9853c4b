/*
 * Static helpers for a card system that check comma-separated lists of 16-character card codes,
 * generate random codes and file names, export card and batch records as comma-separated text
 * files, stream such a file to an HTTP client, and look up channel and cinema names over HTTP. The
 * code validators share one rule: the first character of a code is compared against the four
 * COUPON_CARD_RULE values. Each writer opens its target in append mode, so repeated calls with the
 * same path add rows to one file. State shared between calls is limited to the logger and
 * DATE_DAY_STYLE, which isInFestivalDate reads.
 */
package com.jalsano.couponcard.utils;

import com.jalsano.couponcard.coupon.domain.CouponRecord;
import com.jalsano.couponcard.exchange.domain.ExchangeRecord;
import com.jalsano.couponcard.huachen.domain.CardExchangeBatch;
import com.jalsano.couponcard.huachen.domain.CardExchangeRecord;
import com.jalsano.couponcard.huachen.utils.HuaChenExchangeConstants;
import com.jalsano.couponcard.membership.domain.MembershipRecord;
import com.jalsano.couponcard.recharge.domain.RechargeRecord;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import core.utils.ComUtil;
import core.utils.PropertiesUtil;
import core.utils.apivalidate.KeyValueBean;
import core.utils.httprequest.HttpClientRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CouponCardTools {
    private static Logger logger = LoggerFactory.getLogger(CouponCardTools.class);


    /**
     * Day-only pattern passed to validateInDayDuring so festival ranges are compared by calendar
     * day, ignoring time of day; being public and non-final, reassigning it changes every later
     * festival check.
     */
    public static String DATE_DAY_STYLE = "yyyy-MM-dd";


    /**
     * Expects ranges joined by commas, each written as start|end, e.g. "A|B,C|D". An entry that
     * does not split into exactly two parts is skipped, and the first range containing today makes
     * the result true. Null or empty input gives false.
     */
    public static boolean isInFestivalDate(String festivalDates) {
        boolean isInFestivalDate = false;
        if (festivalDates == null || "".equals(festivalDates)) {
            return false;
        }
        List<String> list = Arrays.asList(festivalDates.split(","));
        for (String date : list) {
            String[] holidays = date.split("\\|");
            if (holidays != null && holidays.length == 2) {
                // Both strings are turned into dates by ComUtil.String2Date; inclusivity at both
                // ends comes from validateInDayDuring.
                boolean isInHoliday = validateInDayDuring(ComUtil.String2Date(holidays[0]), ComUtil.String2Date(holidays[1]), DATE_DAY_STYLE);
                if (isInHoliday) {
                    isInFestivalDate = true;
                    break;
                }
            }
        }
        return isInFestivalDate;
    }


    /**
     * 验证当前时间是否在某区间范围
     **/
    public static boolean validateInDayDuring(Date dayTimeStart, Date dayTimeEnd, String dateStyle) {
        DateFormat df = new SimpleDateFormat(dateStyle);
        String dayTimeStartStr = df.format(dayTimeStart);
        String dayTimeEndStr = df.format(dayTimeEnd);
        String curTimeStr = df.format(new Date());
        Calendar dayTimeStartCal = Calendar.getInstance();
        Calendar dayTimeEndCal = Calendar.getInstance();
        Calendar currTimeCal = Calendar.getInstance();
        try {
            dayTimeStartCal.setTime(df.parse(dayTimeStartStr));
            dayTimeEndCal.setTime(df.parse(dayTimeEndStr));
            currTimeCal.setTime(df.parse(curTimeStr));
        } catch (ParseException e) {
            e.printStackTrace();
            logger.error(e + "");
        }
        // Start must not be after now and now must not be after end; compareTo returns negative,
        // zero or positive, so <= 0 also accepts equality.
        int dayTimeStartRst = dayTimeStartCal.compareTo(currTimeCal);
        int dayTimeEndRst = currTimeCal.compareTo(dayTimeEndCal);
        boolean isInDay = dayTimeStartRst <= 0 && dayTimeEndRst <= 0;
        return isInDay;
    }


    /**
     * 判断请求接口的卡券数量是否大于接口所配置的最大张数
     **/
    public static boolean verifyOrderMaxCouponNumber(String couponCode, Integer orderNumber) {
        String[] codes = couponCode.split(",");
        if (codes.length > orderNumber) {
            return true;
        }
        return false;
    }

    /**
     * 验证接口中的卡码是否有重复值, 有重复或为空时返回false
     */
    public static boolean validateDoubleCouponCardCode(String codeStr) {
        if (codeStr == null || "".equals(codeStr)) {
            return false;
        }
        String[] codes = codeStr.split(",");
        HashSet<String> hs = new HashSet<>();
        for (int i = 0; i < codes.length; i++) {
            String code = codes[i];
            if (!hs.add(code)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Prints the result of checkCardCodeLegitimacy for a fixed list of four codes.
     */
    public static void main(String[] args) {
        System.out.println(checkCardCodeLegitimacy("3012640582316527,4013924931445880,4014456964983200,4014456964983201"));
    }

    /**
     * 校验接口中卡码类型是否统一
     * 如果统一则返回卡码类型, 不统一则返回空字符串
     */
    public static String justCardType(String codeStr) {
        if (codeStr == null || "".equals(codeStr)) {
            return "";
        }
        String[] codes = codeStr.split(",");
        String rcardType = "";
        for (int i = 0; i < codes.length; i++) {
            String code = codes[i];
            // An empty element comes from two adjacent commas, e.g. "a,,b"; trailing commas are
            // removed by split and never reach this check.
            if ("".equals(code)) {
                return "";
            }
            if (code.length() != 16) {
                return "";
            }
            String cardType = code.substring(0, 1);
            boolean isValidType = cardType.equals(CouponCardConstants.COUPON_CARD_RULE.COUPON.value())
                    || cardType.equals(CouponCardConstants.COUPON_CARD_RULE.EXCHANGE.value())
                    || cardType.equals(CouponCardConstants.COUPON_CARD_RULE.MEMBERSHIP.value())
                    || cardType.equals(CouponCardConstants.COUPON_CARD_RULE.RECHARGE.value());
            if (!isValidType) {
                return "";
            }
            if ("".equals(rcardType)) {
                rcardType = cardType;
            } else {
                if (!rcardType.equals(cardType)) {
                    return "";
                }
                rcardType = cardType;
            }
        }
        return rcardType;
    }

    /**
     * 校验接口中的卡码是否合法
     */
    public static boolean checkCardCodeLegitimacy(String codeStr) {
        if (codeStr == null || "".equals(codeStr)) {
            return false;
        }
        String[] codes = codeStr.split(",");
        for (int i = 0; i < codes.length; i++) {
            String code = codes[i];
            if ("".equals(code)) {
                return false;
            }
            if (code.length() != 16) {
                return false;
            }
            String cardType = code.substring(0, 1);
            boolean isValidType = cardType.equals(CouponCardConstants.COUPON_CARD_RULE.COUPON.value())
                    || cardType.equals(CouponCardConstants.COUPON_CARD_RULE.EXCHANGE.value())
                    || cardType.equals(CouponCardConstants.COUPON_CARD_RULE.MEMBERSHIP.value())
                    || cardType.equals(CouponCardConstants.COUPON_CARD_RULE.RECHARGE.value());
            if (!isValidType) {
                return false;
            }
        }
        return true;
    }

    /**
     * 验证接口中的卡券卡码
     */
    public static boolean validateCouponCardCode(String codeStr) {
        if (codeStr == null || "".equals(codeStr)) {
            return false;
        }
        boolean validate = false;
        String[] codes = codeStr.split(",");
        for (int i = 0; i < codes.length; i++) {
            String code = codes[i];
            if ("".equals(code)) {
                return false;
            }
            if (code.length() != 16) {
                return false;
            }
            String cardType = code.substring(0, 1);


            if (!cardType.equals(CouponCardConstants.COUPON_CARD_RULE.COUPON.value())) {
                return false;
            } else {
                validate = true;
            }
        }
        return validate;
    }

    /**
     * 验证接口中的兑换券卡码
     */
    public static boolean validateExchangeCardCode(String codeStr) {
        if (codeStr == null || "".equals(codeStr)) {
            return false;
        }
        boolean validate = false;
        String[] codes = codeStr.split(",");
        for (int i = 0; i < codes.length; i++) {
            String code = codes[i];
            if ("".equals(code)) {
                return false;
            }
            if (code.length() != 16) {
                return false;
            }
            String cardType = code.substring(0, 1);


            if (!cardType.equals(CouponCardConstants.COUPON_CARD_RULE.EXCHANGE.value())) {
                return false;
            } else {
                validate = true;
            }
        }
        return validate;
    }

    /**
     * Builds a second-resolution timestamp, a four-digit random suffix and .txt. nextInt(1000)
     * yields 0 to 999, so %04d always starts the suffix with 0, e.g. 42 becomes 0042. Two calls
     * within one second differ only through this suffix.
     */
    public static String produceFileName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = sdf.format(new Date()) + String.format("%04d", (new Random().nextInt(1000))) + ".txt";
        return fileName;
    }

    /**
     * Always exactly six digits: nextInt(1000000) gives 0 to 999999 and %06d pads, so 7 becomes
     * 000007.
     */
    public static String produceSixBitRandomCode() {
        return String.format("%06d", (new SecureRandom().nextInt(1000000)));
    }

    /**
     * Appends nine zero-padded random digits and then four more to type and tbIndex, 13 random
     * digits in all. The result is 16 characters long only when type and tbIndex together have
     * three characters, which the length checks above require.
     */
    public static String produceSixteenBitRandomCode(String type, String tbIndex) {
        String code = type + tbIndex + String.format("%09d", new SecureRandom().nextInt(1000000000)) + String.format("%04d", new SecureRandom().nextInt(10000));
        return code;
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1. Month and day are not zero-padded, so the result
     * is four to six characters long: two year digits plus one or two digits each for month and
     * day.
     */
    public static String produceYeayMonthDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        return String.valueOf(year).substring(2, 4) + String.valueOf(month + 1) + String.valueOf(dayOfMonth);
    }


    /**
     * 卡券批次编号写文件
     *
     * @param filePath 文件路径
     * @param list     卡券码列表
     */

    public static void couponWriteToFile(String filePath, List<CouponRecord> list) throws Exception {
        BufferedOutputStream Buff = null;
        FileOutputStream outSTr = null;
        try {
            //写入数据
            outSTr = new FileOutputStream(new File(filePath), true);
            Buff = new BufferedOutputStream(outSTr);
            for (CouponRecord cr : list) {
                Buff.write((cr.getCouponCode() + "," + cr.getEncryption() + "\r\n").getBytes());
            }
            Buff.flush();
            Buff.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                Buff.close();
                outSTr.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }


    /**
     * 下载卡券码
     */
    public static void downloadCouponFromFile(String filePath, HttpServletResponse response) {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        OutputStream fos = null;
        InputStream fis = null;
        try {
            String fileName = ComUtil.Date2String(new Date()) + "-" + System.currentTimeMillis() + ".txt";
            response.setContentType("text/plain; charset=GBK");
            response.setHeader("Location", fileName);
            // reset() clears the buffer, status code and any headers already set, so only headers
            // set after it reach the client.
            response.reset();
            response.setHeader("Expires", "0");
            response.setHeader("Pragma", "public");
            response.setHeader("Cache-Control", "must-revalidate,post-check=0,pre-check=0");
            response.setHeader("Content-Disposition", "attachment; filename=" + fileName);
            fis = new FileInputStream(filePath);
            bis = new BufferedInputStream(fis);
            fos = response.getOutputStream();
            bos = new BufferedOutputStream(fos);
            int bytesRead = 0;
            // Copies in 5 KB chunks until read returns -1 at end of file; closing bos in the
            // finally block flushes the last chunk to the response.
            byte[] buffer = new byte[5 * 1024];
            while ((bytesRead = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e + "");
        } finally {
            try {
                if (bis != null) bis.close();
                if (bos != null) bos.close();
            } catch (IOException e) {
                e.printStackTrace();
                logger.error(e + "");
            }
        }
    }


    /**
     * 兑换券批次编号写文件
     *
     * @param filePath 文件路径
     * @param list     卡券码列表
     */
    public static void exchangeWriteToFile(String filePath, List<ExchangeRecord> list) throws Exception {
        BufferedOutputStream Buff = null;
        FileOutputStream outSTr = null;
        try {
            //写入数据
            outSTr = new FileOutputStream(new File(filePath), true);
            Buff = new BufferedOutputStream(outSTr);
            for (ExchangeRecord cr : list) {
                Buff.write((cr.getExchangeCode() + "," + cr.getEncryption() + "\r\n").getBytes());
            }
            Buff.flush();
            Buff.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                Buff.close();
                outSTr.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * 会员卡批次编号写文件
     *
     * @param filePath 文件路径
     * @param list     卡券码列表
     */
    public static void membershipWriteToFile(String filePath, List<MembershipRecord> list) throws Exception {
        BufferedOutputStream Buff = null;
        FileOutputStream outSTr = null;
        try {
            //写入数据
            outSTr = new FileOutputStream(new File(filePath), true);
            Buff = new BufferedOutputStream(outSTr);
            for (MembershipRecord cr : list) {
                Buff.write((cr.getMembershipCode() + "," + cr.getEncryption() + "\r\n").getBytes());
            }
            Buff.flush();
            Buff.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                Buff.close();
                outSTr.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * 充值卡批次编号写文件
     *
     * @param filePath 文件路径
     * @param list     卡券码列表
     */
    public static void rechargeWriteToFile(String filePath, List<RechargeRecord> list) throws Exception {
        BufferedOutputStream Buff = null;
        FileOutputStream outSTr = null;
        try {
            //写入数据
            outSTr = new FileOutputStream(new File(filePath), true);
            Buff = new BufferedOutputStream(outSTr);
            for (RechargeRecord cr : list) {
                Buff.write((cr.getRechargeCode() + "," + cr.getEncryption() + "\r\n").getBytes());
            }
            Buff.flush();
            Buff.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                Buff.close();
                outSTr.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * 获取渠道名称
     */
    public static String getChannelName(String channelId) {
        String signKeyUrl = PropertiesUtil.getPropByKey("sign_key_url");
        if (signKeyUrl != null && !"".equals(signKeyUrl)) {
            List<KeyValueBean> params = new ArrayList<>();
            params.add(new KeyValueBean("method", "getchannelbyid"));
            params.add(new KeyValueBean("channelid", channelId));
            List<KeyValueBean> headParams = new ArrayList<>();
            String channelInfoStr = HttpClientRequest.executeRequest(signKeyUrl, params, headParams);
            ObjectMapper mapper = new ObjectMapper();
            try {
                JsonNode channelJson = mapper.readTree(channelInfoStr);
                // A reply without errCode makes get return null, so asInt throws and the catch
                // below leads to "".
                if (channelJson.get("errCode").asInt() != 0) {
                    logger.error("调用渠道接口返回信息出错！");
                    return "";
                } else {
                    if (channelJson.get("data").get("username") != null) {
                        return channelJson.get("data").get("username").asText();
                    } else {
                        logger.error("调用渠道接口返回信息为空或没有查到该渠道信息！");
                        return "";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e + "");
            }
        } else {
            logger.error("请求渠道接口配置地址为空");
        }
        return "";
    }

    /**
     * Same flow as getChannelName, but with method getCinemaDetailbyId and cinemaId, returning
     * data.cinemaName or "" on the same failures.
     */
    public static String getCinemaName(String cinemaId) {
        String signKeyUrl = PropertiesUtil.getPropByKey("sign_key_url");
        if (signKeyUrl != null && !"".equals(signKeyUrl)) {
            List<KeyValueBean> params = new ArrayList<>();
            params.add(new KeyValueBean("method", "getCinemaDetailbyId"));
            params.add(new KeyValueBean("cinemaId", cinemaId));
            List<KeyValueBean> headParams = new ArrayList<>();
            String channelInfoStr = HttpClientRequest.executeRequest(signKeyUrl, params, headParams);
            ObjectMapper mapper = new ObjectMapper();
            try {
                JsonNode channelJson = mapper.readTree(channelInfoStr);
                if (channelJson.get("errCode").asInt() != 0) {
                    logger.error("调用影院接口返回信息出错！");
                    return "";
                } else {
                    if (channelJson.get("data").get("cinemaName") != null) {
                        return channelJson.get("data").get("cinemaName").asText();
                    } else {
                        logger.error("调用影院接口返回信息为空或没有查到该影院信息！");
                        return "";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.error(e + "");
            }
        } else {
            logger.error("请求影院接口配置地址为空");
        }
        return "";
    }
    
    /**
     * 兑换券批次编号写文件(带序号)
     *
     * @param filePath 文件路径
     * @param list     卡券码列表
     */
    public static void huaChenExchangeWriteToFile(String filePath, List<CardExchangeRecord> list) throws Exception {
        BufferedOutputStream Buff = null;
        FileOutputStream outSTr = null;
        try {
            //写入数据
            outSTr = new FileOutputStream(new File(filePath), true);
            Buff = new BufferedOutputStream(outSTr);
            // getChannel().size() reports the current file length, which is 0 only for a new or
            // empty file.
            if (outSTr.getChannel().size() == 0) Buff.write(("序号,兑换码,密码\r\n").getBytes());
            for (CardExchangeRecord er : list) {
                Buff.write((er.getIndexNo()+","+ er.getExchangeCode() + "," + er.getEncryption() + "\r\n").getBytes());
            }
            Buff.flush();
            Buff.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                Buff.close();
                outSTr.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }
    
     /**
     * 批次码写文件
     *
     * @param filePath 文件路径
     * @param list     卡券码列表
     */
    public static void huaChenExchangeRuleBatchWriteToFile(String filePath, List<CardExchangeRecord> list) throws Exception {
        BufferedOutputStream Buff = null;
        FileOutputStream outSTr = null;
        try {
            //写入数据
            outSTr = new FileOutputStream(new File(filePath), true);
            Buff = new BufferedOutputStream(outSTr);
            if (outSTr.getChannel().size() == 0) Buff.write(("序号,兑换码,密码,卡次数,已用次数,剩余次数,有效期开始,有效期结束,状态\r\n").getBytes());
            for (CardExchangeRecord er : list) {
                Buff.write((er.getIndexNo()+","+ er.getExchangeCode() + "," + er.getEncryption() + ","+er.getAvailableNumber()+","+er.getVerifyNumber()+","+(er.getAvailableNumber()-er.getVerifyNumber())+","+ComUtil.Date2StringHMS(er.getValidityDateStart())+","+ComUtil.Date2StringHMS(er.getValidityDateEnd())+","+HuaChenExchangeConstants.exchangeStatusNote(er.getStatus())+ "\r\n").getBytes());
            }
            Buff.flush();
            Buff.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                Buff.close();
                outSTr.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * 批次写文件
     *
     * @param filePath 文件路径
     * @param list     批次列表
     */
    public static void huaChenExchangeBatchWriteToFile(String filePath, List<CardExchangeBatch> list) throws Exception {
        BufferedOutputStream Buff = null;
        FileOutputStream outSTr = null;
        try {
            //写入数据
            outSTr = new FileOutputStream(new File(filePath), true);
            Buff = new BufferedOutputStream(outSTr);
            for (CardExchangeBatch ceb : list) {
                Buff.write(((ceb.getBatchName() + "," + ceb.getBatchNumber() + "," + HuaChenExchangeConstants.exchangePurposeNote(ceb.getPurpose()) + "," + ceb.getNote()+","+ceb.getProduceCount()+","+ceb.getActivatedCount()+","+(ceb.getProduceCount()-ceb.getActivatedCount())+"\r\n")).getBytes());
            }
            Buff.flush();
            Buff.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                Buff.close();
                outSTr.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

}
