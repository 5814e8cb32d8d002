/*
 * Reads view templates from the assets at json2view/NAME.json, parses them into JsonStyleBean and
 * keeps them in a static map so each one is read once.
 */
package com.elvenor.advlib.__remote__.ui.banner.json2view.cache;

import com.elvenor.advlib.__remote__.core.proto.utils.ContextUtils;
import com.elvenor.advlib.__remote__.ui.banner.json2view.bean.JsonStyleBean;
import com.elvenor.advlib.__remote__.utils.LogMan;
import com.elvenor.advlib.__remote__.utils.network.NetUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The view templates that ship in the assets under json2view/NAME.json, read once.
 */
public class JsonCache {
    private static final Map<String, JsonStyleBean> CACHE = new HashMap<>();

    /**
     * The template of that name, or null when there is none.
     */
    public static synchronized JsonStyleBean hasLocalJsonWithRecode(String name) {
        // Synchronized with the shared map, so concurrent callers cannot load the same template
        // twice.
        JsonStyleBean bean = CACHE.get(name);
        if (bean == null) {
            // Requires ContextUtils.init to have run. For example, the name banner opens
            // json2view/banner.json.
            try (InputStream in = ContextUtils.getAppContext().getAssets().open("json2view/" + name + ".json")) {
                bean = new JsonStyleBean(new JSONObject(new String(NetUtils.readAll(in), StandardCharsets.UTF_8)));
                CACHE.put(name, bean);
            } catch (Exception e) {
                LogMan.i("JsonCache", "no template " + name + ": " + e);
            }
        }
        return bean;
    }
}
