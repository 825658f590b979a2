/*
 * Holds a status post with author fields, counts, an optional forwarded post and a video, plus
 * isFetching and isUnfold flags. The constructor sets the three type codes to -1 and pre-builds
 * src_status_second and video so they start non-null, and clear() blanks only content, username
 * and avatar to empty strings, leaving every other field as it was.
 */
package com.youku.paike.po;

public class Status_User {
	public String avatar;
	public String content;
	public int create_at ;
	public int gender  ;
	public String statusid ; 
	public String userid;
	public String username ; 
	public int province ;
	public int statustype   ;
	public int event_type ;
	public int content_type ;
	
	public int post_from;
	public int total_comment ;
	public int total_retweet ;
	public Status_User_Second src_status_second;
	public VideoInfo video ;
	public boolean isFetching; 
	public boolean isUnfold; 
	public boolean is_get_user_info_success;
	
	
	public Status_User(){
		isUnfold = false;
		total_retweet =0;
		total_comment =0;
		statustype=-1;
		event_type = -1;
		content_type = -1;
		src_status_second= new Status_User_Second();
		video = new VideoInfo();
	}
	
	public void clear(){
		content = "";
		username ="";
		avatar ="";
	}
}
