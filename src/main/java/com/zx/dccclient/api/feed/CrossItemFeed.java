/*
 * Collects CrossItem records in order as a parser adds them, beside the fields inherited from
 * Feed, and keeps a running count that addItem returns.
 */
package com.zx.dccclient.api.feed;

import com.zx.dccclient.model.CrossItem;

import java.util.List;
import java.util.Vector;

public class CrossItemFeed extends Feed
{

	private List<CrossItem> crossItemList;
	private int CrossItemCount;

	public CrossItemFeed()
	{
		super();
		crossItemList = new Vector<CrossItem>(0);
		CrossItemCount = 0;
	}

	public List<CrossItem> getCrossItemList()
	{
		return crossItemList;
	}

	/**
	 * Returns the count after the add, so the first call returns 1; the count matches the list
	 * size only while items are added here and not through the list from getCrossItemList.
	 */
	public int addItem(CrossItem crossItem)
	{
		crossItemList.add(crossItem);
		CrossItemCount++;
		return CrossItemCount;
	}

	public CrossItem getCrossItem(int location)
	{
		return crossItemList.get(location);
	}

	public int getCrossItemCount()
	{
		return CrossItemCount;
	}

}
