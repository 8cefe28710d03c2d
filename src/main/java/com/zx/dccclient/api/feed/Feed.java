/*
 * Holds one parsed server response: an error Result, a single object, a list of T, a list of
 * CrossTable rows and a station string, each set and read through plain accessors with no checks.
 */
package com.zx.dccclient.api.feed;

import com.zx.dccclient.model.CrossTable;
import com.zx.dccclient.model.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field stays null until its setter runs, and getters return the stored reference itself, so
 * callers share the same list objects.
 */
public class Feed<T>
{

	private Result error; // 错误信息
	private T obj;
	private ArrayList<T> list;
	private List<CrossTable> tabList;
	private String stationdata;



	public String getStationdata()
	{
		return stationdata;
	}


	public void setStationdata(String stationdata)
	{
		this.stationdata = stationdata;
	}


	public List<CrossTable> getTabList() {
		return tabList;
	}


	public void setTabList(List<CrossTable> tabList) {
		this.tabList = tabList;
	}


	public Result getError()
	{
		return error;
	}

	
	public void setError(Result error)
	{
		this.error = error;
	}

	public ArrayList<T> getList()
	{
		return list;
	}

	public void setList(ArrayList<T> list)
	{
		this.list = list;
	}

	public T getObj()
	{
		return obj;
	}

	public void setObj(T obj)
	{
		this.obj = obj;
	}

}
