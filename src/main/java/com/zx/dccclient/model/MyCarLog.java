package com.zx.dccclient.model;

public class MyCarLog {
    /**
     * 车牌号
     */
    private String brandnumber;
    /**
     * 公司
     */
    private String company;
    /**
     * 时间
     */
    private String logtime;
    /**
     * 类型
     */
    private String type;

    /**
     * Leaves all four fields null.
     */
    public MyCarLog() {

    }

    public MyCarLog(String brandnumber, String company, String logtime, String type) {
        this.brandnumber = brandnumber;
        this.company = company;
        this.logtime = logtime;
        this.type = type;
    }

    /**
     * @return the brandnumber
     */
    public String getBrandnumber() {
        return brandnumber;
    }

    /**
     * @param brandnumber the brandnumber to set
     */
    public void setBrandnumber(String brandnumber) {
        this.brandnumber = brandnumber;
    }

    /**
     * @return the company
     */
    public String getCompany() {
        return company;
    }

    /**
     * @param company the company to set
     */
    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * @return the logtime
     */
    public String getLogtime() {
        return logtime;
    }

    /**
     * @param logtime the logtime to set
     */
    public void setLogtime(String logtime) {
        this.logtime = logtime;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

}
