package com.elvenor.advlib.__remote__.ui.behavior;

import android.content.Context;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.utils.network.NetUtils;

import java.util.Map;

/**
 * Asks the server to pay the coin of a finished app trial.
 */
public class AddCoinBehavior {
    public static void addCoinWithInciteGame(Context context, AdsObject adsObject) {
        Map<String, String> params = adsObject.getTraceRcvBean().toMap();
        params.put("coin", String.valueOf(adsObject.getCoin()));
        params.put("scene", "incite_game");
        NetUtils.asyncRequest("/coin", params);
    }
}
