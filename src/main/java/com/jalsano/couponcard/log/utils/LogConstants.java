/*
 * Log constants: MODULE_TYPE and OPERATION_TYPE each pair a short Chinese label, returned by
 * value(), with a longer description, returned by desc(). LogService.log is documented to take the
 * value() strings as its module and operation arguments.
 */
package com.jalsano.couponcard.log.utils;

/**
 * 操作日志常量
 */
public class LogConstants {

	/** 日志模块 */
	public enum MODULE_TYPE {
		/**
		 * Three modules: coupon batches, exchange-code batches and third-party channel calls.
		 */
		COUPON_CARD_BUSINESS("优惠券业务", "优惠券批次相关业务操作"),
		EXCHANGE_CARD_BUSINESS("兑换码业务", "兑换码批次相关业务操作"),
		THIRD_PARTY_INTERFACE("第三方接口", "第三方(渠道)调用的接口");

		private String value;
		private String desc;

		MODULE_TYPE(String value, String desc) {
			this.value = value;
			this.desc = desc;
		}

		public String value() {
			return this.value;
		}

		public String desc() {
			return this.desc;
		}
	}

	/** 日志操作类型 */
	public enum OPERATION_TYPE {
		/**
		 * Of the eight operations, four are batch actions such as extending or voiding a batch,
		 * and four are channel-facing interfaces for query, void, distribution and status counts.
		 */
		COUPON_CODE_EXTENDED_OPERATION("优惠券延期", "修改优惠券批次有效期"),
		COUPON_CODE_BATCHES_INVALID_OPERATION("优惠券批次作废", "优惠券批次作废或作废回退到激活"),
		EXCHANGE_CODE_EXTENDED_OPERATION("兑换码延期", "修改兑换码批次有效期"),
		EXCHANGE_CODE_BATCHES_INVALID_OPERATION("兑换码批次作废", "兑换码批次作废或作废回退到激活"),
		CARD_VOUCHER_QUERY_INTERFACE_OPERATION("卡券查询接口", "按张查询卡券的有效期和状态"),
		CARD_VOUCHER_VOID_INTERFACE_OPERATIONS("卡券作废接口", "按张作废卡券"),
		VOUCHER_INTERFACE_OPERATIONS("派券接口", "派发优惠券/兑换码"),
		BATCH_OPERATION_STATUS_QUERY_INTERFACE("批次状态统计接口", "统计批次下卡券各状态数量");

		private String value;
		private String desc;

		OPERATION_TYPE(String value, String desc) {
			this.value = value;
			this.desc = desc;
		}

		public String value() {
			return this.value;
		}

		public String desc() {
			return this.desc;
		}
	}

}
