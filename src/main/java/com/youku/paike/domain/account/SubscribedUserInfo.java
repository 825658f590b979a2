/*
 * Plain data holder for one user's profile, with one private field per attribute and a getter and
 * setter that store and return the value as it is. Field names keep the snake_case keys listed in
 * the comment below, and the avatar addresses sit in the nested ProfileImageUrlEntity. No method
 * checks or converts values, so numeric fields stay 0 and object fields stay null until set.
 */
package com.youku.paike.domain.account;

import java.util.List;

/**
 * Has only the implicit no-argument constructor, so an instance is filled entirely through its
 * setters.
 */
public class SubscribedUserInfo {

    /**
     * screen_name : 通知主页中排除置顶被踢掉的第一个位置---团队帐号
     * province : 110000         所在省级ID
     * city : 1000         所在城市ID//1	中国大陆	2	中国香港	3 中国澳门	4	中国台湾	5     海外
     * location : 北京
     * description : 新浪微博，一个可以实现微笑，实现快乐的地方。
     * is_share : 0         是否允许所有用户分享。1：是，0：否。
     * user_type : 1 sns 用户类型 0:普通用户 1 vip  默认为0
     * user_bind_id : 0 sns 用户绑定ID 0 表示不是绑定用户  大于0 则为绑定用户
     * gender : male
     * created_at : 2013-03-13 12:45:05
     * verified  认证 是否认证 1：有认证需求 0：无认证需求
     * followers_count : 123123
     * friends_count : 12434
     * statuses_count : 321344
     * favourites_count : 0
     * uid : 25
     * active            是否活跃帐号。true：活跃帐号，false：不活跃帐号。
     * interact          互动度
     * status            用户最新一条微博信息字段
     */

    private String screen_name;
    private String name;
    /**
     * province and city are kept as strings even though the key list shows numeric IDs, so callers
     * must compare them as text, not as numbers.
     */
    private String province;
    private String city;
    private String location;
    private String description;
    private String domain;
    /**
     * is_share, user_type, user_bind_id and verified are raw ints; nothing here limits them to the
     * values listed above.
     */
    private int is_share;
    private int user_type;
    private int user_bind_id;
    private String gender;
    /**
     * created_at is kept as raw text and is never parsed in this class.
     */
    private String created_at;
    private int verified;
    /**
     * Counts default to 0 when never set, so an unset count can't be told apart from a real zero.
     */
    private int followers_count;
    private int friends_count;
    private int statuses_count;
    private int favourites_count;
    /**
     * uid is a string, while id is a separate int field declared further down; the two are set and
     * read independently.
     */
    private String uid;
    /**
     * active is a string although the key list describes it as true or false, so callers must read
     * it as text.
     */
    private String active;
    private int interact;
    /**
     * status holds a list of strings rather than a single status object.
     */
    private List<String> status;
    private String reason;
    private String branch_career;
    private String official_resume;
    private String career;

    /**
     * follow_time, style_time and birthday are ints, and this class defines no unit for them.
     */
    private int follow_time;
    private String from;
    /**
     * Null until setProfile_image_url is called, so callers must check it before reading an avatar
     * size.
     */
    private ProfileImageUrlEntity profile_image_url;
    private int style_time;
    private String stat;
    private String country;
    private int direct_soku;
    private String education;
    private int birthday;

    public void setDomain (String domain){
        this.domain = domain;
    }
    public void setUid (String uid){
        this.uid = uid;
    }
    public void setUser_type (int user_type){
        this.user_type = user_type;
    }
    public void setDirect_soku (int direct_soku){
        this.direct_soku = direct_soku;
    }
    public void setId (int id){
        this.id = id;
    }
    public void setFollow_time (int follow_time){
        this.follow_time = follow_time;
    }
    public void setCity (String city){
        this.city = city;
    }
    public void setEducation (String education){
        this.education = education;
    }
    public void setFrom (String from){
        this.from = from;
    }
    public void setInteract (int interact){
        this.interact = interact;
    }
    public void setBranch_career (String branch_career){
        this.branch_career = branch_career;
    }
    public void setFollowers_count (int followers_count){
        this.followers_count = followers_count;
    }
    public void setLocation (String location){
        this.location = location;
    }
    public void setProvince (String province){
        this.province = province;
    }
    public void setStat (String stat){
        this.stat = stat;
    }
    public void setStatuses_count (int statuses_count){
        this.statuses_count = statuses_count;
    }
    public void setDescription (String description){
        this.description = description;
    }
    public void setFriends_count (int friends_count){
        this.friends_count = friends_count;
    }
    public void setStyle_time (int style_time){
        this.style_time = style_time;
    }
    public void setProfile_image_url (ProfileImageUrlEntity profile_image_url){
        this.profile_image_url = profile_image_url;
    }
    public void setIs_share (int is_share){
        this.is_share = is_share;
    }
    public void setReason (String reason){
        this.reason = reason;
    }
    public void setBirthday (int birthday){
        this.birthday = birthday;
    }
    public void setUser_bind_id (int user_bind_id){
        this.user_bind_id = user_bind_id;
    }
    public void setActive (String active){
        this.active = active;
    }
    public void setVerified (int verified){
        this.verified = verified;
    }
    public void setScreen_name (String screen_name){
        this.screen_name = screen_name;
    }
    public void setFavourites_count (int favourites_count){
        this.favourites_count = favourites_count;
    }
    public void setName (String name){
        this.name = name;
    }
    public void setCareer (String career){
        this.career = career;
    }
    public void setGender (String gender){
        this.gender = gender;
    }
    public void setCreated_at (String created_at){
        this.created_at = created_at;
    }
    public void setFlag (String flag){
        this.flag = flag;
    }
    public void setOfficial_resume (String official_resume){
        this.official_resume = official_resume;
    }
    public void setCountry (String country){
        this.country = country;
    }
    /**
     * Keeps the caller's list itself, so later changes to that list show through getStatus.
     */
    public void setStatus(List<String> status) {
        this.status = status;
    }

    /**
     * flag and id are declared after the setters that assign them, which Java allows for instance
     * fields used inside methods; flag has no entry in the key list above.
     */
    private String flag;
    private int id;

    public String getDomain (){
        return domain;
    }
    public String getUid (){
        return uid;
    }
    public  int getUser_type (){
        return user_type;
    }
    public int getDirect_soku (){
        return direct_soku;
    }
    public int getId (){
        return id;
    }
    public int getFollow_time (){
        return follow_time;
    }
    public String getCity (){
        return city;
    }
    public String getEducation (){
        return education;
    }
    public String getFrom (){
        return from;
    }
    public int getInteract (){
        return interact;
    }
    public String getBranch_career (){
        return branch_career;
    }
    public int getFollowers_count (){
        return followers_count;
    }
    public String getLocation (){
        return location;
    }
    public String getProvince (){
        return province;
    }
    public String getStat (){
        return stat;
    }
    public int getStatuses_count (){
        return statuses_count;
    }
    public String getDescription (){
        return description;
    }
    public int getFriends_count (){
        return friends_count;
    }
    public int getStyle_time (){
        return style_time;
    }
    /**
     * Returns the held nested object itself, so changes made through it affect this instance.
     */
    public ProfileImageUrlEntity getProfile_image_url (){
        return profile_image_url;
    }
    public int getIs_share (){
        return is_share;
    }
    public String getReason (){
        return reason;
    }
    public int getBirthday (){
        return birthday;
    }
    public int getUser_bind_id (){
        return user_bind_id;
    }
    public String getActive (){
        return active;
    }
    public int getVerified (){
        return verified;
    }
    public String getScreen_name (){
        return screen_name;
    }
    public int getFavourites_count (){
        return favourites_count;
    }
    public String getName (){
        return name;
    }
    public String getCareer (){
        return career;
    }
    public String getGender (){
        return gender;
    }
    public String getCreated_at (){
        return created_at;
    }
    public String getFlag (){
        return flag;
    }
    public String getOfficial_resume (){
        return official_resume;
    }
    public String getCountry (){
        return country;
    }
    public List<String> getStatus() {
        return status;
    }

    /**
     * Static nested class, so it can be created without a SubscribedUserInfo; each of the four
     * sizes is an independent address string that may be null.
     */
    public static class ProfileImageUrlEntity {
        /**
         * small / big / large / middle : 不同尺寸头像图片的地址
         */
        private String small;
        private String big;
        private String large;
        private String middle;

        public void setSmall (String small){
            this.small = small;
        }
        public void setBig (String big){
            this.big = big;
        }
        public void setLarge (String large){
            this.large = large;
        }
        public void setMiddle (String middle){
            this.middle = middle;
        }
        public String getSmall (){
            return small;
        }
        public String getBig (){
            return big;
        }
        public String getLarge (){
            return large;
        }
        public String getMiddle (){
            return middle;
        }
    }
}
