/*
 * Plain holder for one feedback entry and the reply to it, all stored as strings, with no
 * conversion done here. The existing class comment says the reply fields stay null until there is
 * a reply, so readers of getReplycontent and getReplytime must allow for null.
 */
package com.zx.dccclient.model;

/**
 * 意见反馈及其回复；未回复时 replycontent、replytime 为 null
 */
public class AchieveAgentInfo {
	/** 反馈内容 */
	private String feedbackcontent;
	/** 反馈时间 */
	private String feedbacktime;
	/** 回复内容 */
	private String replycontent;
	/** 回复时间 */
	private String replytime;

	public String getFeedbackcontent() {
		return feedbackcontent;
	}

	public void setFeedbackcontent(String feedbackcontent) {
		this.feedbackcontent = feedbackcontent;
	}

	public String getFeedbacktime() {
		return feedbacktime;
	}

	public void setFeedbacktime(String feedbacktime) {
		this.feedbacktime = feedbacktime;
	}

	public String getReplycontent() {
		return replycontent;
	}

	public void setReplycontent(String replycontent) {
		this.replycontent = replycontent;
	}

	public String getReplytime() {
		return replytime;
	}

	public void setReplytime(String replytime) {
		this.replytime = replytime;
	}
}
