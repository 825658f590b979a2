/*
 * Plain field holder for one user's profile, counts and follow relations.
 */
package com.youku.paike.po;

public class PeopleInfo {
	public String name;
	public String id;
	public String avatar;
	public int gender;
	public int friends_count;
	public int followers_count;
	public int province;
	public boolean is_follower;
	public boolean is_friend;
}
