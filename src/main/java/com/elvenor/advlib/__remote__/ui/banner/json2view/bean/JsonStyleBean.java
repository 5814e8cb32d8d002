package com.elvenor.advlib.__remote__.ui.banner.json2view.bean;

import org.json.JSONObject;

/**
 * A view template: its name and the root node of its JSON.
 */
public class JsonStyleBean {
    public final String name;
    public final JSONObject root;

    public JsonStyleBean(String name, JSONObject root) {
        this.name = name;
        this.root = root;
    }
}
