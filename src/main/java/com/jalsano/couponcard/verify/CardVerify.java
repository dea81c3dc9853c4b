package com.jalsano.couponcard.verify;

import core.utils.Results;

/**
 * 卡项验证接口
 */
public interface CardVerify {

    /**
     * 卡项绑定接口
     * @param paramBean
     * @return
     */
    Results cardBind(ParamBean paramBean);

    /**
     * 卡项全额抵用验证接口
     * @param paramBean
     * @return
     */
    Results cardUseBind(ParamBean paramBean);

    /**
     * 卡项验证 充值卡部分验证使用
     * @param paramBean
     * @return
     * @throws Exception
     */
    Results cardRule(ParamBean paramBean) throws Exception;

    /**
     * 卡项验证撤销
     * @param paramBean
     * @return
     * @throws Exception
     */
    Results cardCancelVerify(ParamBean paramBean) throws Exception;

    /**
     * 卡项退单
     * @param paramBean
     * @return
     */
    Results cardRefund(ParamBean paramBean);

    /**
     * 卡项详情
     * @param paramBean
     * @return
     */
    Results cardDetail(ParamBean paramBean);
}
