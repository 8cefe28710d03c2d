/*
 * Holds a car id, seven more strings and two ints; the eight-argument constructor fills only the
 * strings, so dd and kw stay 0 until assigned directly.
 */
package com.zx.dccclient.model;

public class BusOnline {

	public String carid;
	public String gt;
	public String x;
	public String y;
	public String sp;
	public String di;
	public String nsn;
	public String ndis;
	public int dd;
	public int kw;

	public BusOnline() {

	}

	public BusOnline(String carid, String gt, String x, String y, String sp, String di, String nsn, String ndis) {
		this.carid = carid;
		this.gt = gt;
		this.x = x;
		this.y = y;
		this.sp = sp;
		this.di = di;
		this.nsn = nsn;
		this.ndis = ndis;
	}

}
