/*
 * Feeds literal server replies to SaxParserUtil and checks how each reply shape maps onto a Feed
 * or a model list: a single object, an error with a code, a list of items, a reply without a data
 * element, and the three readers that take a stream.
 */
package com.zx.clcwclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zx.dccclient.api.feed.Feed;
import com.zx.dccclient.model.BranchInfo;
import com.zx.dccclient.model.DiversionInfo;
import com.zx.dccclient.model.NearTaxi;
import com.zx.dccclient.model.Result;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 服务器回复的各种形式，经 SaxParserUtil 自己的方法解析 */
@RunWith(RobolectricTestRunner.class)
public class SaxParserUtilTest {

	/**
	 * The bytes are UTF-8, the default for XML with no declaration, so the Chinese text parses
	 * back unchanged.
	 */
	private static InputStream in(String xml) {
		return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void gSuccessHasNoCodeAndCarriesPayload() {
		// The false flag selects single-object mode: the children of the named data element fill
		// one Result, and an error object still exists, with a null code.
		Feed feed = SaxParserUtil.getFeed(Result.class, Result.getParserPropertyMap(), "data",
				"<data><result>success</result><orderid>20140501001</orderid></data>", false);
		assertNull(feed.getError().code);
		Result r = (Result) feed.getObj();
		assertEquals("success", r.result);
		assertEquals("20140501001", r.orderid);
	}

	@Test
	public void gErrorHasCodeAndResult() {
		// In list mode a code element marks the reply as an error: the code and result go to the
		// error, and no list is built.
		Feed feed = SaxParserUtil.getFeed(NearTaxi.class, NearTaxi.getParserPropertyMap(), "item",
				"<data><code>0</code><result>暂无车辆</result></data>", true);
		assertEquals("0", feed.getError().code);
		assertEquals("暂无车辆", feed.getError().result);
		assertNull(feed.getList());
	}

	@Test
	public void gListGivesOneObjectPerItem() {
		Feed feed = SaxParserUtil.getFeed(NearTaxi.class, NearTaxi.getParserPropertyMap(), "item",
				"<data><item><lon>108.30</lon><lat>22.81</lat><status>0</status></item>"
						+ "<item><lon>108.31</lon><lat>22.82</lat><status>1</status></item></data>", true);
		List<NearTaxi> list = feed.getList();
		assertEquals(2, list.size());
		assertEquals("108.30", list.get(0).lon);
		assertEquals("22.82", list.get(1).lat);
		assertEquals("1", list.get(1).status);
	}

	@Test
	public void noDataElementLeavesErrorNull() {
		Feed feed = SaxParserUtil.getFeed(Result.class, Result.getParserPropertyMap(), "data",
				"<html>busy</html>", false);
		// With no data element at all the error itself is null, not an error with a null code, so
		// the two cases need separate checks.
		assertNull(feed.getError());
	}

	@Test
	public void rReplyIsTheResultText() throws Exception {
		assertEquals("success", SaxParserUtil.getVerificationCodeFeed(
				in("<data><result>success</result></data>")));
	}

	@Test
	public void citizenCardItemsKeepLonInXAndLatInY() throws Exception {
		// A missing telephone element leaves the field null; x and y take the x and y element
		// values as floats, so they are compared within 1e-4.
		List<BranchInfo> list = SaxParserUtil.getBranchInfoFeed(in("<data><item><name>民族大道网点</name>"
				+ "<businesshours>9:00-17:00</businesshours><address>民族大道1号</address>"
				+ "<x>108.32</x><y>22.81</y></item></data>"));
		assertEquals(1, list.size());
		assertEquals("民族大道网点", list.get(0).name);
		assertNull(list.get(0).telephone);
		assertEquals(108.32f, list.get(0).x, 1e-4);
		assertEquals(22.81f, list.get(0).y, 1e-4);
	}

	@Test
	public void lineChangeItemsAreReadInOrder() throws Exception {
		List<DiversionInfo> list = SaxParserUtil.getDiversionInfoFeed(in("<data>"
				+ "<item><line>6路</line><detail>绕行友爱路</detail><deadline>2014-06-01</deadline></item>"
				+ "<item><line>10路</line><detail>停靠火车站</detail><deadline>2014-07-01</deadline></item></data>"));
		assertEquals(2, list.size());
		assertEquals("6路", list.get(0).line);
		assertEquals("停靠火车站", list.get(1).detail);
		assertEquals("2014-07-01", list.get(1).deadline);
	}
}
