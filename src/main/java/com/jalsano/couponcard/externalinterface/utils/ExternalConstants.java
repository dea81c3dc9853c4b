/*
 * Looks up the coupon card status constant whose numeric value equals the given status and returns
 * its description, or an empty string when none matches.
 */
package com.jalsano.couponcard.externalinterface.utils;

import com.jalsano.couponcard.utils.CouponCardConstants;

public class ExternalConstants {

	public static String couponStatusNote(Integer status)
	{
		for(CouponCardConstants.COUPON_CARD_STATUS ccs:CouponCardConstants.COUPON_CARD_STATUS.values())
		{
			if(ccs.value()==status.intValue())
				return ccs.desc();
		}
		return "";
	}
	
	public static void main(String[] args) {
		
		System.out.println(couponStatusNote(4));
	}
	
}
