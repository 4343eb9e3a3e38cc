package com.norsaro.event;

import java.util.HashMap;
import java.util.List;

/**
 * The sort filter items, each with its "title" and "selected" flag.
 */
public class SelectSortEvent {
    private List<HashMap<String, Object>> list;

    public SelectSortEvent(List<HashMap<String, Object>> list) {
        this.list = list;
    }

    public List<HashMap<String, Object>> getList() {
        return list;
    }
}
