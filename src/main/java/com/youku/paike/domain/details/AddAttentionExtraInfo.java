/*
 * Serializable holder for the extra data returned after a follow succeeds: tags to add to the
 * subscription list and a from marker telling which entry point the follow came from.
 */
package com.youku.paike.domain.details;

import java.io.Serializable;

/**
 * 关注成功后返回的数据封装
 * 
 * 
 */
public class AddAttentionExtraInfo implements Serializable {

    /**
     * Fixed at 1 so serialized copies stay readable as long as the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Shared key name for this object, read through the class.
     */
    public static String ATTENTION_KEY = "add_attention_key";

    /**
     * 用于在我的订阅列表里面新增标签(一般为kz新增关注用的字段)
     */
    private String tags;
    /**
     * 标识是来自热推或者分类新增支持
     */
    private String from;
    
    public String getFrom() {
        return from;
    }

    public String getTags() {
        return tags;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTags(String str) {
        this.tags = str;
    }
    

}
