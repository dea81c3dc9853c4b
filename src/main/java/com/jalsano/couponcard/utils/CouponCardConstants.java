/*
 * Holds the shared constants for the coupon card code: a few public static settings and a set of
 * enums that each pair a stored code with a human-readable label. Every enum has the same shape:
 * its constructor stores the code and label, value() returns the code, and desc() returns the
 * label. A code may be an int or a String depending on the enum, and it need not match the
 * constant's ordinal or name. The only shared state is the public static fields, and main runs a
 * small status comparison.
 */
package com.jalsano.couponcard.utils;

public class CouponCardConstants {

    /**
     * Equals 3,000,000. The field is neither final nor private, so any code can reassign it and
     * every later reader sees the new value.
     */
    public static int TABLE_COUNT = 3*1000*1000;
    /**
     * Page size for export, 1000 per page. Like the other static fields it is mutable, not a
     * compile-time constant.
     */
    public static int EXPORT_PAGE_SIZE = 1000;

    /**
     * A boxed Long holding -1. Comparing it with another Long using == tests identity, not value,
     * so use equals or unbox it first.
     */
    public static Long APP_BATCH_ID = -1L;
    public static String RULE_ALL = "all";
    /**
     * Same text as API_RETURN_STATUS.NORMAL.value(), "0". The two are separate fields and will not
     * stay in step if either one changes.
     */
    public static String NORMAL = "0";
    /**
     * The value field and the desc field are set only by the constructor and have no setters, so
     * each constant's code and label stay fixed after class loading. The same holds for every enum
     * below.
     */
    public enum COUPONCARD_ACTIVITY_STATUS{
        INIT(1, "初始"),
        START(2, "启用"),
        STOP(3, "暂停"),
        FINISHED(4, "结束"),
        DELETE(5, "删除");
        private int value;
        private String desc;

        COUPONCARD_ACTIVITY_STATUS(int value, String desc) {
            this.value = value;
            this.desc = desc;
        }
        public int value() {
            return this.value;
        }
        public String desc(){
            return this.desc;
        }
    }

    /**
     * The numbering differs from COUPON_CARD_STATUS even for matching labels. FROZEN is 3 here but
     * 2 there, and ACTIVATE is 4 here but 1 there, so codes from the two enums must not be
     * compared with each other.
     */
    public enum BATCH_STATUS{
        APPLICATION(1,"申请（初始）"),
        CHECK(2,"审核"),
        FROZEN(3,"冻结"),
        ACTIVATE(4,"激活"),
        CANCEL(5,"核销");
        private int value;
        private String desc;

        BATCH_STATUS(int value, String desc) {
            this.value = value;
            this.desc = desc;
        }
        public int value() {
            return this.value;
        }
        public String desc(){
            return this.desc;
        }
    }


    /**
     * Each value is the lower-case form of the constant name and ends with an underscore. The name
     * and the value are kept separately, so renaming one does not change the other.
     */
    public enum TABLE_PREFIX{
        RECHARGE_RECORD_("recharge_record_", "充值卡记录表"),
        EXCHANGE_RECORD_("exchange_record_", "兑换码记录表"),
        MEMBERSHIP_RECORD_("membership_record_", "会员卡记录表"),
        COUPON_RECORD_("coupon_record_", "优惠券记录表");
        private String value;
        private String desc;
        TABLE_PREFIX(String value, String desc) {
            this.value = value;
            this.desc = desc;
        }
        public String value() {
            return this.value;
        }
        public String desc(){
            return this.desc;
        }
    }

    /**
     * Codes run from 1 to 4, so value() is always one more than ordinal(). Persist and compare
     * value(), not the ordinal.
     */
    public enum COUPON_CARD_STATUS{
        ACTIVATE(1, "激活"),
        FROZEN(2, "冻结"),
        USED(3, "使用"),
        CANCEL(4, "核销");

        private int value;
        private String desc;

        COUPON_CARD_STATUS(int value, String desc) {
            this.value = value;
            this.desc = desc;
        }
        public int value() {
            return this.value;
        }
        public String desc(){
            return this.desc;
        }
    }

    /**
     * status is an Integer and value() returns an int, so == unboxes status and compares numbers.
     * Tracing it: 3 is not ACTIVATE (1) but equals USED (3), so the program prints "no".
     */
    public static void main(String[] args) {
        Integer status = 3;
        if(status == COUPON_CARD_STATUS.ACTIVATE.value() || status == COUPON_CARD_STATUS.USED.value()) {
            System.out.println("no");
        } else {
            System.out.println("notsss");
        }


    }

    /**
     * Codes are the Strings "1" to "4", while RULE_ALL is the separate String "all". Compare all
     * of them with equals rather than ==.
     */
    public enum COUPON_CARD_RULE{
        MEMBERSHIP("1", "会员卡"),
        RECHARGE("2", "充值卡"),
        EXCHANGE("3", "兑换码"),
        COUPON("4", "优惠券");

        private String value;
        private String desc;

        COUPON_CARD_RULE(String value, String desc) {
            this.value = value;
            this.desc = desc;
        }
        public String value() {
            return this.value;
        }
        public String desc(){
            return this.desc;
        }
    }



    /**
     * Every code here is a String, including "-1" for an internal error, so a caller must compare
     * with equals. Finding the constant for a received code means scanning values() and matching
     * value().
     */
    public enum API_RETURN_STATUS{
        SERVER_INTERNAL_ERROR("-1", "服务器内部错误"),
        NORMAL("0", "正常"),
        PARA_ERROR("1", "参数传递错误"),
        PARAMETER_MD5_ERROR("3", "parameter md5 encode error"),
        EXPORT_FILE_ERROR("4", "导出文件错误"),
        PRODUCE_COUNT_ERROR("5", "生成数量为空或0"),
        COUPON_PRODUCED("6", "卡券已生成不能重复生成"),
        SHEDULE_GET_ERROR("7", "没有取到排期信息"),
        CARD_ERROR("8", "输入的卡券不正确"),
        CARD_CODE_EXPIRED("9", "卡券已过期"),
        CARD_CODE_STATUS_ERROR("10", "卡券状态不可用"),
        CARD_CODE_CINEMA_NOTMATCHED("11", "影院不匹配"),
        CARD_CODE_MOVIE_NOTMATCHED("12", "影片不匹配"),
        CARD_CODE_CHANNEL_NOTMATCHED("13", "渠道不匹配"),
        CARD_CODE_SCREENTYPE_NOTMATCHED("14", "屏幕类型不匹配"),
        CARD_CODE_REFUND_ERROR("15", "没有查到可用的退票记录"),
        CARD_CODE_NOT_USED("16", "没有可用优惠券"),
        COUPONCARD_ACTIVITY_CONFIG_DATETIME_ERROR("17", "优惠券活动时间没有配置正确"),
        COUPONCARD_ACTIVITY_EXPIRED("18", "优惠券活动已过期"),
        COUPONCARD_NOT_FOUND("19", "没有查询到该优惠券"),
        COUPONCARD_VALIDATE_DOUBLE("20", "优惠券有重复"),
        COUPONCARD_BATCH_ERROR("21", "优惠券批次错误"),

        COUPONCARD_ACTIVITY_NOT_START("22", "优惠券活动没有启用"),
        COUPONCARD_ACTIVITY_NOT_EXISTS("23", "没用找到该ID对应的活动"),
        COUPONCARD_NOT_EXISTS("24", "该优惠券不存在"),

        EXCHANGE_CODE_NOT_EXISTS("25", "该兑换码不存在"),
        EXCHANGE_CODE_ILLEGAL("26", "该兑换码不合法"),
        EXCHANGE_CODE_STATUS_ERROR("27", "该兑换码状态不可用"),
        EXCHANGE_CODE_OVER_LIMIT_NUMBER("28", "超过同一订单限制使用数量"),
        EXCHANGE_CODE_RATE_ERROR("29", "兑换率不正确"),
        EXCHANGE_CODE_DATATIME_ERROR("30", "兑换码不在使用时间范围内"),
        EXCHANGE_CODE_NOT_IN_ONE_BATCH("31", "不能同时使用一个以上批次兑换码"),

        CODE_OR_CARD_ERROR("32", "优惠券或兑换码不能同时使用"),
        COUPONCARD_ONLY_ONE_TO_ONE("33", "订单只能使用一个优惠券"),
        EXCHANGE_ONLY_ONE_TO_ONE("34", "订单只能使用一个兑换码"),
        COUPONCARD_COUND_NOT_SELL_GOODS("35", "该优惠券不能用于购买商品"),
        EXCHANGE_COUND_NOT_SELL_GOODS("36", "该兑换码不能用于购买商品"),
        COUPONCARD_NOT_SELL_GOODS("37", "该优惠券没有可售卖商品"),
        EXCHANGE_NOT_SELL_GOODS("38", "该兑换码没有可售卖商品"),
        COUPONCARD_PAY_GOODS_ERROR("39", "优惠券核销出错"),
        EXCHANGE_PAY_GOODS_ERROR("40", "兑换码核销出错"),
        GOODS_PAY_AMOUNT("41", "影院卖品售价不正确，请重新校验"),
        COUPONCARD_COUND_NOT_SELL_CINEMA("42", "该优惠券不能用于购买电影票"),
        EXCHANGE_COUND_NOT_SELL_CINEMA("43", "该兑换码不能用于购买电影票"),
        GOODS_INFO_GET_ERROR("44", "商品信息读取出错，请确认是否有该商品"),
        OVER_MAX_LIMITE_ORDER_USED("45", "超过订单限制使用的最大数量"),
        MULTI_BATCH_COUPON("46", "只能使用同一个批次下的优惠券"),
        MULTI_BATCH_EXCHANGE("47", "只能使用同一个批次下的兑换码"),
        COUPON_EFFECTIVE_TIME_MORE_THEN_CINEMA_START_TIME("48", "优惠券有效期不适用于该影片"),
        EXCHANGE_EFFECTIVE_TIME_MORE_THEN_CINEMA_START_TIME("49", "兑换码有效期不适用于该影片"),

        COUPON_CANCELED_INVALID_ERROR("50", "该优惠券已核销，不能作废，请确认！"),
        EXCHANGE_CANCELED_INVALID_ERROR("51", "该兑换码已核销，不能作废，请确认！"),

        COUPON_NOT_ENOUGH("52", "没有足够的优惠券，请确认！"),
        EXCHANGE_NOT_ENOUGH("53", "没有足够的兑换码，请确认！"),
        CARD_CINEMA_HALL_NOT_MATCHED("54","影厅不适用，请确认！"),
        COUPON_CODE_DATATIME_ERROR("55", "优惠券不在使用时间范围内"),
        COUPONCARD_USE_BIND_ERROR("56", "优惠券绑定失败，请确认该券是否可用"),
        EXCHANGECARD_USE_BIND_ERROR("57", "兑换码绑定失败，请确认该码是否可用"),
        COUPON_CARD_ISNOT_USED_IN_FESTIVAL("58", "优惠券在节假日内不可用"),
        EXCHANGE_CARD_ISNOT_USED_IN_FESTIVAL("59", "兑换码在节假日内不可用"),
        EXCHANGE_WHETHER_SCOPE_LIMIT_NULL_ERROR("60", "兑换券限制适用价格范围不能为空"),
        EXCHANGE_WHETHER_SCOPE_LIMIT_NOT_APPLY("61", "请在兑换券限制价格范围内使用"),
        EXCHANGE_COMPENSATE_PRICE_DIFFERENCE_NULL_ERROR("62", "兑换券补差价限制价格范围不能为空"),
        COUPONCARD_USED_BIND("63", "绑定失败，该优惠券已被使用，请确认"),
        COUPONCARD_USED_BIND_ERROR_CANCELED("64", "绑定失败，该优惠券已被核销，请确认"),
        COUPONCARD_USED_BIND_ERROR_FROZEN("65", "绑定失败，该优惠券已被冻结，请确认"),
        EXCHANGE_USED_BIND("66", "绑定失败，该兑换券已被使用，请确认"),
        EXCHANGE_USED_BIND_ERROR_CANCELED("67", "绑定失败，该兑换券已被核销，请确认"),
        EXCHANGE_USED_BIND_ERROR_FROZEN("68", "绑定失败，该兑换券已被冻结，请确认"),
        /**
         * The semicolon on the line after this constant ends the enum's constant list, which the
         * field and constructor declarations that follow need.
         */
        EXCHANGE_CARD_VALIDATE_DOUBLE("69", "兑换码有重复")
        ;

        private String value;
        private String desc;

        API_RETURN_STATUS(String value, String desc) {
            this.value = value;
            this.desc = desc;

        }
        public String value() {
            return this.value;
        }
        public String desc(){
            return this.desc;
        }
    }

    /**
     * TIME_PERIOD (1) and DAY_PERIOD (2) select between the two validity modes named by their
     * labels. Only value() is the stored code.
     */
    public enum COUPONCARD_UTIME_TYPE{
        TIME_PERIOD(1, "固定时间范围"),
        DAY_PERIOD(2, "天");

        private int value;
        private String desc;

        COUPONCARD_UTIME_TYPE(int value, String desc) {
            this.value = value;
            this.desc = desc;
        }
        public int value() {
            return this.value;
        }
        public String desc(){
            return this.desc;
        }
    }

    public enum EXCHANGE_RULE_DATETIME_TYPE{
        WEEK_DAY(1, "周天"),
        DATE(2, "日期");

        private int value;
        private String desc;

        EXCHANGE_RULE_DATETIME_TYPE(int value, String desc) {
            this.value = value;
            this.desc = desc;
        }
        public int value() {
            return this.value;
        }
        public String desc(){
            return this.desc;
        }
    }


    /**
     * DOUBLE (3) is a separate code meaning both kinds are supported. It is not a bitwise OR of
     * CINEMA (1) and GOODS (2).
     */
    public enum COUPON_CARD_TYPE{
        CINEMA(1, "电影票"),
        GOODS(2, "商品"),
        DOUBLE(3, "两者都支持");

        private int value;
        private String desc;

        COUPON_CARD_TYPE(int value, String desc) {
            this.value = value;
            this.desc = desc;
        }
        public int value() {
            return this.value;
        }
        public String desc(){
            return this.desc;
        }
    }

    /**
     * LIMIT is declared first but has code 1, and NOT_LIMIT has code 0. Here ordinal() and value()
     * disagree: LIMIT.ordinal() is 0 while LIMIT.value() is 1.
     */
    public enum WHETHER_SCOPE_LIMIT{
        LIMIT(1, "限制"),
        NOT_LIMIT(0, "不限制");

        private int value;
        private String desc;

        WHETHER_SCOPE_LIMIT(int value, String desc) {
            this.value = value;
            this.desc = desc;
        }
        public int value() {
            return this.value;
        }
        public String desc(){
            return this.desc;
        }
    }

    public enum EXCHANGE_TYPE{
        COMMON_EXCHANGE(1, "普通兑换码"),
        COMPENSATE_PRICE_EXCHANGE(2, "补价兑换码"),
        COMPENSATE_PRICE_DIFFERENCE_EXCHANGE(3, "补差价兑换码");

        private int value;
        private String desc;

        EXCHANGE_TYPE(int value, String desc) {
            this.value = value;
            this.desc = desc;
        }
        public int value() {
            return this.value;
        }
        public String desc(){
            return this.desc;
        }
    }

    /**
     * Codes 0 to 6 happen to equal the ordinals in declaration order, but only value() is the
     * stored code. Inserting a constant in the middle would shift the ordinals while leaving every
     * value() unchanged.
     */
    public enum CINEMA_HALL_TYPE{
        COMMON(0, "普通"),
        VIP(1, "VIP"),
        IMAX(2, "IMAX"),
        CHINA_GIANT_SCREEN(3, "中国巨幕厅"),
        FOUR_K(4, "4K厅"),
        FOUR_D(5, "4D厅"),
        VIP_ROOM(6, "贵宾厅");

        private int value;
        private String desc;

        CINEMA_HALL_TYPE(int value, String desc) {
            this.value = value;
            this.desc = desc;
        }
        public int value() {
            return this.value;
        }
        public String desc(){
            return this.desc;
        }
    }

    /**
     * Each value equals the constant's name, so value() returns the same String as name(). The
     * value is stored separately, however, and is what callers read.
     */
    public enum SHANGYIN_HISTORY_STATUSED{
        BIND("BIND", "已绑定"),
        USED("USED","已使用"),
        ACTIVATED("ACTIVATED","已激"),
        CANCEL("CANCEL","已注销"),
        UNACTIVATED("UNACTIVATED","未激活");

        private String value;
        private String desc;

        SHANGYIN_HISTORY_STATUSED(String value, String desc) {
            this.value = value;
            this.desc = desc;
        }
        public String value() {
            return this.value;
        }
        public String desc(){
            return this.desc;
        }
    }

}
