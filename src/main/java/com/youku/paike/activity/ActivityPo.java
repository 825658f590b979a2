/*
 * One activity as ActivityList reads it: actid, name, url, big_img and open_type build a row and
 * choose its target screen.
 */
package com.youku.paike.activity;

import com.youku.framework.BaseResponse;

public class ActivityPo extends BaseResponse {
    
    /**活动视频标签**/
    public String tag;
    
    /**活动id**/
    public int actid;
    
    /**活动名称**/
    public String name;
    
    /**活动内容**/
    public String content;
    
    /**跳转链接**/
    public String url;
    
    public String big_img;
    
    public int act_type;
    
    public int open_type;

}
