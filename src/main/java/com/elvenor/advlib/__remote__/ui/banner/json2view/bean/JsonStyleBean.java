package com.elvenor.advlib.__remote__.ui.banner.json2view.bean;

import org.json.JSONObject;

/**
 * A view template: the root node of its JSON.
 */
public class JsonStyleBean {
    public final JSONObject root;

    public JsonStyleBean(JSONObject root) {
        this.root = root;
    }
}
