package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A city of the map city list, as the server returns it and as stored in MAP_CITY. initial is
 * the first letter of its pinyin, full_pinyin the whole pinyin.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MapCity {
    private Long id;
    private String name;
    private String initial;
    private String full_pinyin;
    private String parentId;

    public MapCity() {
    }

    public MapCity(Long id, String name, String initial, String full_pinyin, String parentId) {
        this.id = id;
        this.name = name;
        this.initial = initial;
        this.full_pinyin = full_pinyin;
        this.parentId = parentId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public String getFull_pinyin() {
        return full_pinyin;
    }

    public void setFull_pinyin(String full_pinyin) {
        this.full_pinyin = full_pinyin;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
