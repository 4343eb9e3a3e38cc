package com.norsaro.event;

import java.util.HashMap;
import java.util.List;

/**
 * The time filter items, each with its "title" and "selected" flag.
 */
public class SelectTimeEvent {
    private List<HashMap<String, Object>> list;

    public SelectTimeEvent(List<HashMap<String, Object>> list) {
        this.list = list;
    }

    public List<HashMap<String, Object>> getList() {
        return list;
    }
}
