/*
 * Mutable holder of a creator's public profile fields, with no behavior of its own.
 */
package com.youku.paike.po.user;

public class CreatorInfo {
	public String nickname;
    public String uid;
    public int gender;
    public String callname;
    public String avatarURL;
    public String link;
}
