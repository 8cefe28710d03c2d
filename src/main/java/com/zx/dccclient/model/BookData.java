/*
 * Holds a phone number and an address, both starting as empty strings instead of null.
 */
package com.zx.dccclient.model;

public class BookData {
    /**
     * 电话号码
     */
    public String phonemunber = "";
    public String address = "";

}
