/*
 * Holds a complaint's id and text, both printed by toString.
 */
package com.zx.dccclient.model;

public class Complaint {
	public String id;
	public String content;

	@Override
	public String toString() {
		return "Complaint [id=" + id + ", content=" + content + "]";
	}

}
