/*
 * Public-field holder for a version string, a message and a URL.
 */
package com.zx.dccclient.model;

public class SystemVersion {

	public String version;
	public String message;
	public String url;
	
}
