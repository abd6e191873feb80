/*
 * Plain string holder for one message's fields, filled from a server alert before the message is
 * stored locally.
 */
package com.prisatia.messenger.services;

public class message {
	public String fromUserNum;
	public String toUserNum;
	public String insertDate;
	public String msgText;
	public String groupNum;
	public String serverMsgNum;
	public String image64;
	public String msgType;
	public String videoSize;
	public String videoDuration;
	public String fileName;
	public String dirName;
}
