/*
 * Holds a booking reply's finish flag and order number as strings; toString prints both.
 */
package com.zx.dccclient.model;

/**
 * 即时订车类
 *
 */
public class BookTaxiResult {
    public String finishflag;
    /**
     * 订单号
     */
    public String remark;

    @Override
    public String toString() {
        return "BookTaxiResult [finishflag=" + finishflag + ", remark="
                + remark + "]";
    }

}
