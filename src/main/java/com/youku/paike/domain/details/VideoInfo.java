/*
 * Carries one video's details (uploader, counters, title, ids, cover, description, state) and
 * moves them between Android components as a Parcelable. Values arrive through setters or through
 * the Parcel constructor, which CREATOR calls to rebuild an object that writeToParcel flattened.
 * The writer and the reader share one fixed field order, so they must change together. A nested
 * BuyInfo type exposes purchase details through getters only.
 */
package com.youku.paike.domain.details;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoInfo implements Parcelable {
    private boolean is_favorite;
    private int total_disliked;
    private String username;
    private String title;
    /**
     * Held as a BuyInfo, the inner class declared below, and read through getBuyInfo.
     */
    private BuyInfo buy_info;
    private int total_played;
    private String pubdate;
    private int total_pv;
    private String userid;
    private String cats;
    private int total_comment;
    private int source;
    private String videoid;
    private int total_liked;
    private String desc;
    private int duration;
    private String cover;
    private String state;
    private String publicType;
    private int device_upload;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setTotal_liked(int total_liked) {
        this.total_liked = total_liked;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public void setTotal_disliked(int total_disliked) {
        this.total_disliked = total_disliked;
    }

    public void setTotal_pv(int total_pv) {
        this.total_pv = total_pv;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTotal_comment(int total_comment) {
        this.total_comment = total_comment;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCats(String cats) {
        this.cats = cats;
    }

    public void setPublicType(String publicType) {
        this.publicType = publicType;
    }

    public String getUsername() {
        return username;
    }

    public int getTotal_liked() {
        return total_liked;
    }


    public String getPubdate() {
        return pubdate;
    }


    public int getTotal_disliked() {
        return total_disliked;
    }


    public int getTotal_pv() {
        return total_pv;
    }

    public boolean getIs_favorite() {
        return is_favorite;
    }

    public int getDuration() {
        return duration;
    }


    public int getTotal_comment() {
        return total_comment;
    }


    public String getTitle() {
        return title;
    }

    public String getUserid() {
        return userid;
    }

    public String getVideoid() {
        return videoid;
    }


    public int getSource() {
        return source;
    }


    public String getState() {
        return state;
    }


    public String getCats() {
        return cats;
    }


    public String getPublicType() {
        return publicType;
    }

    /**
     * 购买信息
     */
    public class BuyInfo {
        /**
         * BuyInfo is a non-static inner class, so creating one needs an enclosing VideoInfo
         * instance.
         */
        private String device_name;
        private String buy_url;
        private String device_img;
        private String device_model;

        public String getDevice_name() {
            return device_name;
        }

        public String getBuy_url() {
            return buy_url;
        }

        public String getDevice_img() {
            return device_img;
        }

        public String getDevice_model() {
            return device_model;
        }
    }

    public BuyInfo getBuyInfo() {
        return buy_info;
    }


    public int getDevice_upload() {
        return device_upload;
    }

    public String getCover() {
        return cover;
    }

    public int getTotal_played() {
        return total_played;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public int describeContents() {
        // Zero tells Android the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes eighteen values in a fixed order that the Parcel constructor reads back one for
        // one; a parcel carries no field names, so inserting, removing or reordering a write here
        // without the same change in the constructor shifts every later read onto the wrong value.
        dest.writeString(this.username);
        dest.writeInt(this.total_liked);
        dest.writeString(this.pubdate);
        dest.writeInt(this.total_disliked);
        dest.writeInt(this.total_pv);
        dest.writeInt(this.total_played);
        // The flag travels as a single byte, 1 for true and 0 for false.
        dest.writeByte(is_favorite ? (byte) 1 : (byte) 0);
        dest.writeInt(this.duration);
        dest.writeInt(this.total_comment);
        dest.writeString(this.title);
        dest.writeString(this.userid);
        dest.writeString(this.videoid);
        dest.writeString(this.cover);
        dest.writeString(this.desc);
        dest.writeInt(this.source);
        dest.writeString(this.state);
        dest.writeString(this.cats);
        dest.writeString(this.publicType);
    }

    /**
     * Leaves every field at its default (null, 0 or false) until setters fill it.
     */
    public VideoInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote: username first as a string, then total_liked
     * as an int, and so on; if the two lists drifted so that an int sat where a string is
     * expected, that value and all following ones would be misread.
     */
    protected VideoInfo(Parcel in) {
        this.username = in.readString();
        this.total_liked = in.readInt();
        this.pubdate = in.readString();
        this.total_disliked = in.readInt();
        this.total_pv = in.readInt();
        this.total_played = in.readInt();
        // Any nonzero byte counts as true, so the 1 written above comes back as true and 0 as
        // false.
        this.is_favorite = in.readByte() != 0;
        this.duration = in.readInt();
        this.total_comment = in.readInt();
        this.title = in.readString();
        this.userid = in.readString();
        this.videoid = in.readString();
        this.cover = in.readString();
        this.desc = in.readString();
        this.source = in.readInt();
        this.state = in.readString();
        this.cats = in.readString();
        this.publicType = in.readString();
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild VideoInfo objects from a
     * Parcel; renaming it or making it non-static breaks unparceling.
     */
    public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel source) {
            return new VideoInfo(source);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size for the caller to fill.
            return new VideoInfo[size];
        }
    };
}
