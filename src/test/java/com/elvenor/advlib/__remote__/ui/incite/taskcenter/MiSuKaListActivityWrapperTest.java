package com.elvenor.advlib.__remote__.ui.incite.taskcenter;

import static com.elvenor.advlib.AdServerRule.await;
import static com.elvenor.advlib.AdServerRule.awaitRequest;
import static com.elvenor.advlib.AdServerRule.install;
import static com.elvenor.advlib.TestViews.allText;
import static com.elvenor.advlib.TestViews.banners;
import static com.elvenor.advlib.TestViews.content;
import static com.elvenor.advlib.TestViews.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.elvenor.advlib.AdServerRule;
import com.elvenor.advlib.TestViews;
import com.elvenor.advlib.ui.front.ProxyActivity;
import com.elvenor.advlib.ui.banner.ADBanner;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiSuKaListActivityWrapperTest {
    @Rule
    public AdServerRule server = new AdServerRule();

    private static ActivityController<ProxyActivity> startPage(String slot) {
        return TestViews.startPage(MiSuKaListActivityWrapper.class, new Intent().putExtra("adslotid", slot)
                .putExtra("memberid", "m1").putExtra("taskAtn", "atn-ka").putExtra("pkgname", "com.host.app"));
    }

    @Test
    public void everyTaskDoneClosesThePageWithTheBroadcast() throws Exception {
        install("com.example.trial.farm");
        install("com.example.trial.chess");
        install("com.example.trial.cards");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        ActivityController<ProxyActivity> controller = startPage("ka");
        Activity activity = controller.get();

        await(() -> !banners(content(activity)).isEmpty());
        idle(1);
        List<ADBanner> rows = banners(content(activity));
        assertEquals(3, rows.size());
        assertTrue(allText(content(activity)).matches("(?s).*\\d\\d : \\d\\d : \\d\\d.*"));
        awaitRequest("/ads", "adslotid=ka", "memberid=m1", "maxSize=10", "count=10");

        while (!rows.isEmpty()) {
            rows.get(0).performClick();
            controller.pause().stop();
            idle(30);
            controller.restart().resume();
            idle(1);
            rows = banners(content(activity));
        }
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.elvenor.advlib.ACTION_SPECIAL_TASK", broadcast.getAction());
        assertEquals("0", broadcast.getStringExtra("status"));
        assertEquals("atn-ka", broadcast.getStringExtra("taskAtn"));
        assertEquals("com.host.app", broadcast.getStringExtra("pkgname"));
        assertEquals("ka", broadcast.getStringExtra("adslotid"));
        assertEquals(1, new JSONObject(broadcast.getStringExtra("extra")).getInt("task_complete"));
        assertEquals("任务完成", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noAdWithinTenSecondsClosesThePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        Activity activity = startPage("empty").get();
        awaitRequest("/ads", "adslotid=empty");
        idle(9);
        assertTrue(((ViewGroup) content(activity)).getChildAt(0) instanceof ProgressBar);
        assertFalse(activity.isFinishing());
        idle(1);
        assertEquals("连接异常，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installPermissionDialogReadsTheSettingsResult() throws Exception {
        Activity activity = startPage("ka").get();
        awaitRequest("/rcv", "op=ka_list", "op1=INSTALL_DIALOG", "opt_action=SHOW_PERMISSION_DIALOG", "opt_lyr=android_cpc_sdk_custom");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(MiSuKaListActivityWrapper.REQUEST_INSTALL_PERMISSION, settings.requestCode);

        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("未开启未知来源应用安装权限", ShadowToast.getTextOfLatestToast());
        awaitRequest("/rcv", "op=ka_list", "opt_action=DISABLE_PERMISSION");

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals("已开启未知来源应用安装权限", ShadowToast.getTextOfLatestToast());
        awaitRequest("/rcv", "op=ka_list", "opt_action=ENABLE_PERMISSION");

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
