/*
 * A mutable message record with a no-argument constructor for Jackson and a full constructor that
 * takes every field in declaration order. All eight fields have getter and setter pairs, so a held
 * message can be changed in place, for example by setting hasread to 1.
 */
package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A pushed message, stored in MSG for the user it arrived for. hasread is 1 once the message has
 * been read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Msg {
    /**
     * A boxed Long, so unlike the primitive hasread it can be null.
     */
    private Long id;
    private String title;
    private String content;
    private String category;
    private String url;
    /**
     * Creation time kept as text; nothing here parses or orders it.
     */
    private String createtime;
    /**
     * A long rather than a boolean; its default of 0 means not yet read.
     */
    private long hasread;
    private String userId;

    public Msg() {
    }

    /**
     * Arguments follow field order. title and content are both Strings, so passing them swapped
     * still compiles and stores them crossed.
     */
    public Msg(Long id, String title, String content, String category, String url, String createtime,
               long hasread, String userId) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.category = category;
        this.url = url;
        this.createtime = createtime;
        this.hasread = hasread;
        this.userId = userId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public long getHasread() {
        return hasread;
    }

    public void setHasread(long hasread) {
        this.hasread = hasread;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
