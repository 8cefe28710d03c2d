/*
 * Holder for a feedback type id and its name; it has setters only, so nothing shown here reads the
 * values back.
 */
package com.zx.dccclient.model;

/**
 * 意见反馈类型
 */
public class FeedbackAgentDate {
	/** 类型id */
	private String typeid;
	/** 类型名称 */
	private String content;

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
