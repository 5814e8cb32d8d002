/*
 * Sends tracking events for the registration incentive task. Each public method builds a map with
 * the ad slot id plus one or two values. The private report adds the event name under "op1" and
 * passes the map to NetUtils.AsyncRcvReport with the type "tixian" and a new TraceRcvBean. Three
 * events share the name "showTixianDialog" and differ only in "opt_action".
 */
package com.elvenor.advlib.__remote__.ui.incite.specialcashtask.inciteregist;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.core.proto.utils.ContextUtils;
import com.elvenor.advlib.__remote__.ui.incite.TraceRcvBean;
import com.elvenor.advlib.__remote__.utils.network.NetUtils;

import java.util.HashMap;
import java.util.Map;

public class InciteRegistReport {
    /**
     * key becomes op1 and value goes under opt_action. For example, reportPlayStatus(ad, 2) sends
     * op1 "playStatus" with opt_action "2".
     */
    public static void reportEvent(AdsObject adsObject, String key, String value) {
        Map<String, String> traceMap = new HashMap<>();
        traceMap.put("opt_adslotid", adsObject.getAdslotId());
        traceMap.put("opt_action", value);
        report(key, traceMap);
    }

    public static void reportRegistCheck(AdsObject adsObject, int needRegist, boolean autoPlay) {
        Map<String, String> traceMap = new HashMap<>();
        traceMap.put("opt_adslotid", adsObject.getAdslotId());
        // Numbers and booleans are turned into text by string concatenation, so true is sent as
        // "true".
        traceMap.put("opt_regist", "" + needRegist);
        traceMap.put("opt_play", "" + autoPlay);
        report("registCheck", traceMap);
    }

    public static void reportOnStopTime(AdsObject adsObject, long time) {
        Map<String, String> traceMap = new HashMap<>();
        traceMap.put("opt_adslotid", adsObject.getAdslotId());
        traceMap.put("opt_time", "" + time);
        report("onStopTime", traceMap);
    }

    public static void reportPlayStatus(AdsObject adsObject, int status) {
        reportEvent(adsObject, "playStatus", "" + status);
    }

    public static void reportShowToast(AdsObject adsObject, String toastNum) {
        reportEvent(adsObject, "showToast", toastNum);
    }

    public static void reportRegistClicked(AdsObject adsObject, String status) {
        reportEvent(adsObject, "RegistClicked", status);
    }

    public static void reportShowTixianDialog(AdsObject adsObject) {
        reportEvent(adsObject, "showTixianDialog", "show");
    }

    /**
     * Uses the same op1 as the dialog-shown event; only opt_action "endTask" tells them apart.
     */
    public static void reportEndTask(AdsObject adsObject) {
        reportEvent(adsObject, "showTixianDialog", "endTask");
    }

    public static void reportContinueTask(AdsObject adsObject) {
        reportEvent(adsObject, "showTixianDialog", "ContinueTask");
    }

    private static void report(String trace_op1, Map<String, String> mapTrace) {
        // op1 is added after the caller's entries, into the same map that is then sent.
        mapTrace.put("op1", trace_op1);
        TraceRcvBean traceRcvBean = new TraceRcvBean();
        NetUtils.AsyncRcvReport(ContextUtils.getAppContext(), traceRcvBean, "tixian", mapTrace);
    }
}
