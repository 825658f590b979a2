/*
 * Holds a forwarded status with author, text, time and count fields like Status_User; src_status
 * can point to another instance, forming a chain that ends at a null link.
 */
package com.youku.paike.po;

public class Status_User_Second {

	public String avatar;
	public String content;
	public int create_at ;
	public  String statusid ; 
	public String userid ;
	public String username ; 
	public int statustype   ;
	public int post_from  ;
	public int total_comment  = 0;
	public int total_retweet  = 0;
	public VideoInfo video ;
	public Status_User_Second src_status;
	
	/**
	 * Repeats the zeroing already done by the field initializers and sets statustype to -1; video
	 * and src_status stay null.
	 */
	public Status_User_Second(){
		total_retweet =0;
		total_comment =0;
		statustype=-1;
	}
}
