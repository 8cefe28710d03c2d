/*
 * Mutable holder for two string values, each exposed through a getter and setter with no checks or
 * conversion.
 */
package com.zx.dccclient.model;

public class SofwareUpdate_model {

    private String sdfkd;
    private String sdlfksdkf;

    public String getSdfkd() {
        return sdfkd;
    }

    public void setSdfkd(String sdfkd) {
        this.sdfkd = sdfkd;
    }

    public String getSdlfksdkf() {
        return sdlfksdkf;
    }

    public void setSdlfksdkf(String sdlfksdkf) {
        this.sdlfksdkf = sdlfksdkf;
    }

}
