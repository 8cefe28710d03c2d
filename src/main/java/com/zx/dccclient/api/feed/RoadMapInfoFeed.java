/*
 * Carries the RoadMapInfo list that RoadMapInfoHandler fills, and starts with an empty list so
 * callers can add to it right after construction.
 */
package com.zx.dccclient.api.feed;

import com.zx.dccclient.model.RoadMapInfo;

import java.util.ArrayList;
import java.util.List;

public class RoadMapInfoFeed extends Feed {

	private List<RoadMapInfo> mRoadMapInfoList;
	
	public RoadMapInfoFeed()
	{
		super();
		mRoadMapInfoList = new ArrayList<RoadMapInfo>();
	}
	
	public List<RoadMapInfo> getRoadMapInfoList() {
		return mRoadMapInfoList;
	}

	public void setRoadMapInfoList(List<RoadMapInfo> mRoadMapInfoList) {
		this.mRoadMapInfoList = mRoadMapInfoList;
	}




}
