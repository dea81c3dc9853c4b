/*
 * Orders CinemaGoodsInfo by price from highest to lowest, with 0 for equal prices; for prices 30
 * and 25, compare returns -1, so the 30 item sorts first.
 */
package com.jalsano.couponcard.verify.cinemagoodsutil;

import java.util.Comparator;

/**
 * CinemaGoodsInfo比较，按价格降序
 */
public class CinemaGoodsInfoSort implements Comparator<CinemaGoodsInfo> {
    @Override
    public int compare(CinemaGoodsInfo o1, CinemaGoodsInfo o2) {
        int compare = o1.getPrice().compareTo(o2.getPrice());
        if(compare < 0){
            return 1; //o1价格较低，排在后面
        }else if(compare > 0){
            return -1;//o1价格较高，排在前面
        }
        return compare;
    }
}
