/*
 * Sends an ad's download events to /download, using the ad's trace parameters plus the event name.
 */
package com.elvenor.advlib.__remote__.framework.DownloadManUtils;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.utils.network.NetUtils;

import java.util.Map;

/**
 * Download events of an ad, sent to the server's download report.
 */
public class DownloadReportHelper {
    public static void reportDownloadEvent(AdsObject adsObject, String event, Map<String, String> extra) {
        Map<String, String> params = adsObject.getTraceRcvBean().toMap();
        params.put("event", event);
        if (extra != null) {
            // Added last, so an extra key such as event replaces the value set above.
            params.putAll(extra);
        }
        NetUtils.asyncRequest("/download", params);
    }
}
