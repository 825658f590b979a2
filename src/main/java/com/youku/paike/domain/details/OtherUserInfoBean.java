/*
 * Holds another user's profile as plain fields, each with a setter and a getter that store and
 * return the value unchanged, plus a nested ProfileImageUrlEntity for the avatar addresses. Field
 * names keep snake_case keys, and nothing validates or converts input, so unset numbers read 0 and
 * unset objects read null. It mirrors SubscribedUserInfo but differs in some types: interact is a
 * string and birthday is held as a long.
 */
package com.youku.paike.domain.details;

/**
 * Only the implicit no-argument constructor exists, so every field is filled through setters.
 */
public class OtherUserInfoBean {

    private String domain;
    private String uid;
    private int user_type;
    private String education;
    private int id;
    private String city;
    private int direct_soku;
    /**
     * verified, is_share and user_type are raw ints; no range is enforced on them.
     */
    private int verified;
    /**
     * interact is a String here, so this class never treats its value as a number.
     */
    private String interact;
    private String branch_career;
    /**
     * Counts default to 0, so an unset count looks the same as a real zero.
     */
    private int followers_count;
    private String location;
    private String province;
    private String stat;
    private int statuses_count;
    private String description;
    private int friends_count;
    /**
     * Uses this file's own ProfileImageUrlEntity, which is a different type from
     * SubscribedUserInfo.ProfileImageUrlEntity even though their fields match, so one can't be
     * assigned to the other.
     */
    private ProfileImageUrlEntity profile_image_url;
    private int is_share;
    private String reason;
    /**
     * birthday is stored as a long, but its only setter takes an int, so values written through
     * setBirthday stay within -2147483648 to 2147483647.
     */
    private long birthday;
    private int user_bind_id;
    private String active;
    private String from;
    private String screen_name;
    private int favourites_count;
    private String name;
    private String career;
    private String gender;
    /**
     * created_at stays as raw text; no parsing happens in this class.
     */
    private String created_at;

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDirect_soku(int direct_soku) {
        this.direct_soku = direct_soku;
    }

    public void setVerified(int verified) {
        this.verified = verified;
    }

    public void setInteract(String interact) {
        this.interact = interact;
    }

    public void setBranch_career(String branch_career) {
        this.branch_career = branch_career;
    }

    public void setFollowers_count(int followers_count) {
        this.followers_count = followers_count;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public void setStatuses_count(int statuses_count) {
        this.statuses_count = statuses_count;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFriends_count(int friends_count) {
        this.friends_count = friends_count;
    }

    public void setProfile_image_url(ProfileImageUrlEntity profile_image_url) {
        this.profile_image_url = profile_image_url;
    }

    public void setIs_share(int is_share) {
        this.is_share = is_share;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * The int argument is widened to long on assignment, so 123 is stored and later returned as
     * 123L.
     */
    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }

    public void setUser_bind_id(int user_bind_id) {
        this.user_bind_id = user_bind_id;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public void setFavourites_count(int favourites_count) {
        this.favourites_count = favourites_count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCareer(String career) {
        this.career = career;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setOfficial_resume(String official_resume) {
        this.official_resume = official_resume;
    }

    public void setStyle_time(int style_time) {

        this.style_time = style_time;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * These four fields are declared after their setters, which Java allows for instance fields
     * used inside methods.
     */
    private String flag;
    private String official_resume;
    private int style_time;
    private String country;

    public String getDomain() {
        return domain;
    }

    public String getUid() {
        return uid;
    }

    public int getUser_type() {
        return user_type;
    }

    public String getEducation() {
        return education;
    }

    public int getId() {
        return id;
    }

    public String getCity() {

        return city;
    }

    public int getDirect_soku() {

        return direct_soku;
    }

    public int getVerified() {
        return verified;
    }

    public String getInteract() {

        return interact;
    }

    public String getBranch_career() {
        return branch_career;
    }

    public int getFollowers_count() {
        return followers_count;
    }

    public String getLocation() {
        return location;
    }

    public String getProvince() {
        return province;
    }

    public String getStat() {
        return stat;
    }

    public int getStatuses_count() {
        return statuses_count;
    }

    public String getDescription() {
        return description;
    }

    public int getFriends_count() {
        return friends_count;
    }

    /**
     * Returns the held object itself, so edits made through it change this bean.
     */
    public ProfileImageUrlEntity getProfile_image_url() {
        return profile_image_url;
    }

    public int getIs_share() {
        return is_share;
    }

    public String getReason() {
        return reason;
    }

    public long getBirthday() {
        return birthday;
    }

    public int getUser_bind_id() {
        return user_bind_id;
    }

    public String getActive() {
        return active;
    }

    public String getFrom() {
        return from;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public int getFavourites_count() {
        return favourites_count;
    }

    public String getName() {
        return name;
    }

    public String getCareer() {
        return career;
    }

    public String getGender() {
        return gender;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getFlag() {
        return flag;
    }

    public String getOfficial_resume() {
        return official_resume;
    }

    public int getStyle_time() {

        return style_time;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Static nested class holding four independent avatar address strings, each null until set.
     */
    public static class ProfileImageUrlEntity {
        private String large;
        private String big;
        private String small;
        private String middle;

        public void setLarge(String large) {
            this.large = large;
        }

        public void setBig(String big) {
            this.big = big;
        }

        public void setSmall(String small) {
            this.small = small;
        }

        public void setMiddle(String middle) {
            this.middle = middle;
        }

        public String getLarge() {
            return large;
        }

        public String getBig() {
            return big;
        }

        public String getSmall() {
            return small;
        }

        public String getMiddle() {
            return middle;
        }
    }
}
