/*
 * Sends trace points to /trace as the trace bean's parameters plus category and event.
 */
package com.elvenor.advlib.__remote__.framework.report.flow;

import com.elvenor.advlib.__remote__.ui.incite.TraceRcvBean;
import com.elvenor.advlib.__remote__.utils.network.NetUtils;

import java.util.Map;

/**
 * Trace points of the ad flow, sent to the server's trace report.
 */
public class ReportHelper {
    /**
     * The instance is stateless, so one shared object serves all callers.
     */
    private static final ReportHelper INSTANCE = new ReportHelper();

    public static ReportHelper getInstance() {
        return INSTANCE;
    }

    public void trace(String category, String event, TraceRcvBean traceRcvBean, Map<String, String> extra) {
        Map<String, String> params = traceRcvBean.toMap();
        params.put("category", category);
        params.put("event", event);
        if (extra != null) {
            params.putAll(extra);
        }
        // extra is merged after category and event, so it can override them.
        NetUtils.asyncRequest("/trace", params);
    }
}
