package com.elvenor.advlib.__remote__.ui.incite;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad fields that go with every report; an empty bean reports none.
 */
public class TraceRcvBean {
    public String searchId;
    public String adslotId;
    public String packageName;

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        if (searchId != null) {
            map.put("search_id", searchId);
        }
        if (adslotId != null) {
            map.put("adslotid", adslotId);
        }
        if (packageName != null) {
            map.put("package_name", packageName);
        }
        return map;
    }
}
