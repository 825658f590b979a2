/*
 * Getter-only channel record; with no setters or constructor, id, name and homepage keep their
 * defaults unless filled reflectively.
 */
package com.youku.paike.domain.home;

/**
 * 首页频道, homepage为1的是主频道.
 */
public class ChannelInfo {

    private int id;

    private String name;

    private int homepage;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getHomepage() {
        return homepage;
    }
}
