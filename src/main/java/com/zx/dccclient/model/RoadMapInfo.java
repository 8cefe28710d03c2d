/*
 * Holds one road's ID, grade and four corner coordinates, each stored as comma-separated text.
 * Each getter parses its own string on every call and builds a GeoPoint from it. The second number
 * becomes the first constructor argument and the first number becomes the second, both scaled by
 * 1e5 and truncated to int.
 */
package com.zx.dccclient.model;

import com.veltebex.mapapi.GeoPoint;

import java.io.Serializable;

/**
 * @Description 道路信息
 */
public class RoadMapInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String id;			            //ID

	public int grade;
	
    public String point1;
    public String point2;
    public String point3;
    public String point4;
	
    /**
     * Example: "116.4,39.9" becomes new GeoPoint(3990000, 11640000). A null string, a missing
     * comma or a non-numeric part is caught, and the method returns null.
     */
    public GeoPoint getPoint1() {
    	GeoPoint point = null;
    	try {
    		String[] findGPS = point1.split("\\,");
    		point = new GeoPoint(
    				(int) (Double.parseDouble(findGPS[1]) * 1e5),
    				(int) (Double.parseDouble(findGPS[0]) * 1e5));
		} catch (Exception e) {
		}
    	return point;
    }
    
    public GeoPoint getPoint2() {
    	GeoPoint point = null;
    	try {
    		String[] findGPS = point2.split("\\,");
    		point = new GeoPoint(
    				(int) (Double.parseDouble(findGPS[1]) * 1e5),
    				(int) (Double.parseDouble(findGPS[0]) * 1e5));
		} catch (Exception e) {
		}
    	return point;
    }
    
    public GeoPoint getPoint3() {
    	GeoPoint point = null;
    	try {
    		String[] findGPS = point3.split("\\,");
    		point = new GeoPoint(
    				(int) (Double.parseDouble(findGPS[1]) * 1e5),
    				(int) (Double.parseDouble(findGPS[0]) * 1e5));
		} catch (Exception e) {
		}
    	return point;
    	
    }
    
    public GeoPoint getPoint4() {
    	GeoPoint point = null;
    	try {
    		String[] findGPS = point4.split("\\,");
    		point = new GeoPoint(
    				(int) (Double.parseDouble(findGPS[1]) * 1e5),
    				(int) (Double.parseDouble(findGPS[0]) * 1e5));
		} catch (Exception e) {
		}
    	return point;
    }
}
