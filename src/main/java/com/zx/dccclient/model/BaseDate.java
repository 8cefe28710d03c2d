/*
 * Plain holder for six text fields, with a getter and setter for each; nothing is checked or
 * converted on the way in or out. An object is built empty, with all six values, or with the first
 * five values through the shorter constructor.
 */
package com.zx.dccclient.model;

public class BaseDate {
    private String start_timer_text;
    private String origin_text;
    private String finish_text;
    private String station_text;
    private String surplus_text;
    /**
     * The only field the five-argument constructor leaves unset.
     */
    private String date_timer;

    /**
     * Leaves every field null until a setter is called.
     */
    public BaseDate() {
        super();// 默认构造函数
    }

    /**
     * Sets all six fields, with arguments in the same order as the field declarations.
     */
    public BaseDate(String start_timer_text, String origin_text, String finish_text, String station_text,
                    String surplus_text, String date_timer) {
        this.start_timer_text = start_timer_text;
        this.origin_text = origin_text;
        this.finish_text = finish_text;
        this.station_text = station_text;
        this.surplus_text = surplus_text;
        this.date_timer = date_timer;
    }

    /**
     * Sets the first five fields only, so date_timer stays null until setDate_timer is called.
     */
    public BaseDate(String start_timer_text, String origin_text, String finish_text, String station_text,
                    String surplus_text) {
        this.start_timer_text = start_timer_text;
        this.origin_text = origin_text;
        this.finish_text = finish_text;
        this.station_text = station_text;
        this.surplus_text = surplus_text;
    }

    public String getStart_timer_text() {
        return start_timer_text;
    }

    public void setStart_timer_text(String start_timer_text) {
        this.start_timer_text = start_timer_text;
    }

    public String getOrigin_text() {
        return origin_text;
    }

    public void setOrigin_text(String origin_text) {
        this.origin_text = origin_text;
    }

    public String getFinish_text() {
        return finish_text;
    }

    public void setFinish_text(String finish_text) {
        this.finish_text = finish_text;
    }

    public String getStation_text() {
        return station_text;
    }

    public void setStation_text(String station_text) {
        this.station_text = station_text;
    }

    public String getSurplus_text() {
        return surplus_text;
    }

    public void setSurplus_text(String surplus_text) {
        this.surplus_text = surplus_text;
    }

    public String getDate_timer() {
        return date_timer;
    }

    public void setDate_timer(String date_timer) {
        this.date_timer = date_timer;
    }

}
