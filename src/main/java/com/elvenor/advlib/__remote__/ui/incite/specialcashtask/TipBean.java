/*
 * Parses the host app's tips JSON into a bean. The four texts start from built-in defaults and
 * keep them when their key is missing, while the two active names and the rule content stay null
 * unless the JSON gives them.
 */
package com.elvenor.advlib.__remote__.ui.incite.specialcashtask;

import org.json.JSONObject;

/**
 * The texts of the special cash task page, given by the host app as JSON; a missing one keeps its
 * default.
 */
public class TipBean {
    private String title_tip = "下载并试玩1分钟，即可获得提现特权";
    private String download_tip = "点击下载，安装后打开试玩";
    private String install_tip = "下载完成，安装后打开试玩";
    private String play_tip = "打开App试玩1分钟即可完成任务";
    private String active_name;
    private String active_name2;
    public String activeRuleContent;

    public static TipBean fromJson(String json) {
        TipBean bean = new TipBean();
        // Only the constructor can throw here, because the opt reads never do, so the bean is
        // either fully read or left entirely at its defaults.
        try {
            JSONObject object = new JSONObject(json);
            bean.title_tip = object.optString("title_tip", bean.title_tip);
            bean.download_tip = object.optString("download_tip", bean.download_tip);
            bean.install_tip = object.optString("install_tip", bean.install_tip);
            bean.play_tip = object.optString("play_tip", bean.play_tip);
            // A null fallback makes a missing key give null rather than an empty string.
            bean.active_name = object.optString("active_name", null);
            bean.active_name2 = object.optString("active_name2", null);
            bean.activeRuleContent = object.optString("activeRuleContent", null);
        } catch (Exception e) {
            // no tips given: the defaults stay
        }
        return bean;
    }

    public String getTitle_tip() {
        return title_tip;
    }

    public String getDownload_tip() {
        return download_tip;
    }

    public String getInstall_tip() {
        return install_tip;
    }

    public String getPlay_tip() {
        return play_tip;
    }

    public String getActive_name() {
        return active_name;
    }

    public String getActive_name2() {
        return active_name2;
    }
}
