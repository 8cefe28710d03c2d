// Stand-in for the Baidu Map SDK's MKOLUpdateElement: download state of one city's offline map.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
	public int cityID;
	public String cityName;
	/** Percent downloaded, 0 to 100. */
	public int ratio;
}
