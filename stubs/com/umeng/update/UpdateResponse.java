/*
 * Stand-in for the Umeng update SDK's answer: the newest release of the update source.
 */
package com.umeng.update;

public class UpdateResponse {
	public String version;
	public String updateLog;

	UpdateResponse(String version, String updateLog) {
		this.version = version;
		this.updateLog = updateLog;
	}
}
