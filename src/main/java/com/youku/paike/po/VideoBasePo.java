package com.youku.paike.po;

/**
 * 视频基本信息
 */
public class VideoBasePo {
    /**
     * duration and upload_time are longs here, while other video classes hold upload_time as an
     * int.
     */
    public long duration;
    public String vid;     //    视频的vid
    public String cover;   //    视频封面
    public String loc_name;//    视频地点的名称
    public long upload_time;// 上传时间
    public int state;       // 视频状态
    public String title;    // 视频的title
    public int access_type;
    public String play_type;    // 播放类型
}
