package com.elvenor.advlib.__remote__.ui.incite.taskcenter;

import static com.elvenor.advlib.AdServerRule.await;
import static com.elvenor.advlib.AdServerRule.awaitRequest;
import static com.elvenor.advlib.AdServerRule.install;
import static com.elvenor.advlib.TestViews.banners;
import static com.elvenor.advlib.TestViews.idle;
import static com.elvenor.advlib.TestViews.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvenor.advlib.AdServerRule;
import com.elvenor.advlib.__remote__.core.proto.utils.DateUtils;
import com.elvenor.advlib.__remote__.framework.UniBundle;
import com.elvenor.advlib.core.AdRequestParam;
import com.elvenor.advlib.core.CPCBindHelper;
import com.elvenor.advlib.core.ICliFactory;
import com.elvenor.advlib.core.IMultiAdObject;
import com.elvenor.advlib.ui.banner.ADBanner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskCenterTest {
    @Rule
    public AdServerRule server = new AdServerRule();
    private ActivityController<Activity> controller;
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    /**
     * The host app's part: a slot's ads through ICliFactory into a container.
     */
    private ViewGroup load(String slot, int maxSize) throws Exception {
        LinearLayout container = new LinearLayout(activity);
        activity.setContentView(container);
        Bundle extras = new Bundle();
        extras.putInt("maxSize", maxSize);
        boolean[] loaded = {false};
        new ICliFactory(activity).createNativeMultiAdRequest().invokeADV(new AdRequestParam.Builder()
                .adslotID(slot).adType(5).adCount(10).extraBundle(extras)
                .adLoadListener(new AdRequestParam.ADLoadListener() {
                    @Override
                    public void onADLoaded(IMultiAdObject adModel) {
                        CPCBindHelper.bindAdStateListener(adModel, (type, data) -> events.add(type + ":" + data.getInt("coin")));
                        adModel.bindView(container, new IMultiAdObject.ADEventListener() {
                            public void onAdFailed(String s) {
                            }

                            public void onAdClick() {
                            }

                            public void onADExposed() {
                            }
                        });
                        loaded[0] = true;
                    }

                    @Override
                    public void onAdFailed(String s) {
                    }
                }).build());
        await(() -> loaded[0]);
        return container;
    }

    @Test
    public void everyStyleShowsItsAdInARow() throws Exception {
        String[] slots = {"tc_daily", "tc_welfare", "tc_welfare02", "tc_benifits", "tc_retail", "tc_newretail",
                "tc_feedh", "tc_holiday", "tc_feedmsg", "tc_secondstay", "tc_guess"};
        for (String slot : slots) {
            List<ADBanner> rows = banners(load(slot, 2));
            assertEquals(slot, 1, rows.size());
            assertEquals(slot, "星际农场：试玩30秒领金币", title(rows.get(0)));
        }
    }

    @Test
    public void trialListPaysEachTaskAfterItsPlayTime() throws Exception {
        install("com.example.trial.farm");
        install("com.example.trial.chess");
        new ICliFactory(activity);
        DateUtils.isNewDay("second_stay_task");
        // farmland is done, not farm
        UniBundle.putString("sp_complete_second_stay_task", ",com.example.trial.cards,com.example.trial.farmland");
        List<?> callbacks = ReflectionHelpers.getField(activity.getApplication(), "mActivityLifecycleCallbacks");
        int registered = callbacks.size();

        ViewGroup list = load("ka", 1);
        List<ADBanner> rows = banners(list);
        assertEquals(1, rows.size());
        assertEquals("星际农场：试玩30秒领金币", title(rows.get(0)));

        rows.get(0).performClick();
        controller.pause().stop();
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.trial.farm")));
        idle(1);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("并点击试玩"));
        idle(30);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("试玩时间到"));
        controller.restart().resume();
        idle(1);
        assertEquals(List.of("11:30"), events);
        awaitRequest("/coin", "coin=30", "package_name=com.example.trial.farm");
        rows = banners(list);
        assertEquals(1, rows.size());
        assertEquals("欢乐象棋：试玩领金币", title(rows.get(0)));

        // back too early: 728265 gives this one 15 s, not 30
        rows.get(0).performClick();
        controller.pause().stop();

        idle(1);
        controller.restart().resume();
        idle(0);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("还需打开欢乐象棋并试玩"));
        assertTrue(toast, Integer.parseInt(toast.replaceAll("\\D", "")) <= 15);
        assertEquals(1, events.size());

        rows.get(0).performClick();
        controller.pause().stop();
        idle(15);
        controller.restart().resume();
        idle(1);
        assertEquals(List.of("11:30", "11:20", "12:0"), events);
        assertTrue(banners(list).isEmpty());
        assertTrue(UniBundle.getString("sp_complete_second_stay_task", "").contains("com.example.trial.chess"));

        controller.pause().stop().destroy();
        assertEquals(registered, callbacks.size());
    }

    @Test
    public void countDownTextAndDayChange() {
        assertEquals("00 : 00 : 01", DateUtils.getCountTimeByLong(1999));
        assertEquals("01 : 01 : 01", DateUtils.getCountTimeByLong(3661000));
        long toMidnight = DateUtils.getEarlyMorningCha();
        assertTrue(toMidnight > 0 && toMidnight <= 24 * 3600 * 1000L);
        new ICliFactory(activity);
        assertTrue(DateUtils.isNewDay("day_rule"));
        assertFalse(DateUtils.isNewDay("day_rule"));
    }
}
