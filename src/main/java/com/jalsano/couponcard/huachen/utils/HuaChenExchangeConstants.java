/*
 * Constants and code tables for the exchange-card module: the session length in days, a table-name
 * prefix, and enums for the card rule, card status, batch purpose, user status and API response
 * codes. Each enum pairs a value with a Chinese description, and the two static helpers map a
 * stored Integer back to that description for export. Status and purpose values are int, while the
 * rule, prefix and API codes are String, so comparisons must use the matching type.
 */
package com.jalsano.couponcard.huachen.utils;

public class HuaChenExchangeConstants {

    /**
     * This is a String "0", unlike USER_STATUS.NORMAL, which is the int 0, so it compares equal
     * only to text.
     */
    public static String NORMAL = "0";

    /** 登录会话有效期（天） */
    public static final int VALIDITY_OF_SESSION = 1;

    /**
     * Holds the single prefix value card_exchange_record_, described as the exchange card record
     * table.
     */
    public enum TABLE_PREFIX{
        CARD_EXCHANGE_RECORD_("card_exchange_record_", "华晨兑换卡记录表");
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
     * A single rule value, the String "3", labeled as exchange code.
     */
    public enum COUPON_CARD_RULE{
        EXCHANGE("3", "兑换码");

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
     * Codes are 0, 1, 2 and 4 with no 3, and CardExchangeRecord.status uses the same numbers.
     */
    public enum EXCHANGE_CARD_STATUS{
        UNACTIVATE(0, "未激活"),
        ACTIVATE(1, "激活"),
        FROZEN(2, "冻结"),
        VERIFIED(4, "核销");

        private int value;
        private String desc;

        EXCHANGE_CARD_STATUS(int value, String desc) {
            this.value = value;
            this.desc = desc;
        }
        /**
         * The int returned here is compared with Integer.intValue() in exchangeStatusNote, so a
         * null status must be handled before unboxing.
         */
        public int value() {
            return this.value;
        }
        public String desc(){
            return this.desc;
        }
    }

    /**
     * Values 1 and 2 match the purpose codes in CardExchangeBatch's field comment.
     */
    public enum EXCHANGE_PURPOSE{
        SALE(1, "销售"),
        GIFT(2, "赠送");

        private int value;
        private String desc;

        EXCHANGE_PURPOSE(int value, String desc) {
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

    public enum USER_STATUS{
        NORMAL(0, "正常");

        private int value;
        private String desc;

        USER_STATUS(int value, String desc) {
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
     * Response codes are Strings and are sparse, from "-1" for an internal error to "83" for an
     * expired login, and each desc gives the message text.
     */
    public enum API_RETURN_STATUS{
        SERVER_INTERNAL_ERROR("-1", "服务器内部错误"),
        NORMAL("0", "正常"),
        PARA_ERROR("1", "参数传递错误"),
        EXPORT_FILE_ERROR("4", "导出文件错误"),
        EXCHANGE_CARD_PRODUCED("6", "兑换码已生成不能重复生成"),
        CARD_ERROR("8", "输入的卡券不正确"),
        HAVE_NOT_EXCHANGE_CARD("25", "该兑换码不存在"),
        NOT_ENOUGH_QUANTITY("53", "没有足够的兑换码，请确认！"),

        CARD_CODE_EXPIRED_UNREACH_USETIME("70", "兑换码未到使用时间"),
        CARD_CODE_EXPIRED_OVER_USETIME("71", "兑换码已过使用期限"),
        CARD_CODE_UNACTIVATE("72", "该兑换码未激活"),
        CARD_CODE_FROZEN("73", "该兑换码已冻结"),
        CARD_CODE_VERIFIED("74", "该兑换码已核销"),
        CARD_VERIFY_NUMBER_IS_ZERO("75", "核销次数不能为0"),
        NO_AVAILABLE_TIMES("76", "剩余可核销次数不足"),
        QUERY_PARAMETERS_BATCH_ID_CANNOT_BE_EMPTY("77", "查询参数批次ID不能为空"),
        QUERY_TABLE_GET_ERROR("78", "没有取到兑换码记录表"),
        NOT_USER_NAME("79", "该用户名不存在"),
        USER_STATUS_IS_NOT_AVAILABLE("80", "该用户状态不可用"),
        PASSWORD_IS_NOT_CORRECT("81", "密码不正确"),
        ILLEGAL_OPERATION_SESSION("82", "会话不存在，非法操作"),
        IN_THE_PERIOD_OF_VALIDITY_IS_OVER("83", "登录已过有效期，请重新登录")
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
     * 兑换码状态说明（导出用）
     */
    public static String exchangeStatusNote(Integer status) {
        // A null status returns an empty string before unboxing, so it never throws a
        // NullPointerException here.
        if (status == null) {
            return "";
        }
        // A linear scan over the four constants: status 4 matches VERIFIED and returns its desc,
        // while status 3 matches nothing.
        for (EXCHANGE_CARD_STATUS s : EXCHANGE_CARD_STATUS.values()) {
            if (s.value() == status.intValue()) {
                return s.desc();
            }
        }
        // Unknown codes also give an empty string, so an export cannot tell them apart from null.
        return "";
    }

    /**
     * 批次用途说明（导出用）
     */
    public static String exchangePurposeNote(Integer purpose) {
        // Same pattern as exchangeStatusNote: null returns "", 1 or 2 returns the desc of SALE or
        // GIFT, and anything else falls through to "".
        if (purpose == null) {
            return "";
        }
        for (EXCHANGE_PURPOSE p : EXCHANGE_PURPOSE.values()) {
            if (p.value() == purpose.intValue()) {
                return p.desc();
            }
        }
        return "";
    }

}
