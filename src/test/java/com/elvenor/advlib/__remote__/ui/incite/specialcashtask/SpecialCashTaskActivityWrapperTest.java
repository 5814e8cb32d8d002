/*
 * Robolectric tests of the special cash task page. Each opens SpecialCashTaskActivityWrapper
 * through ProxyActivity with an adslotid served by the test ad server, then checks the texts
 * shown, the requests the server logged, toasts, dialogs and broadcasts. Time away from the page
 * is simulated by stopping the activity, moving the main looper's clock and resuming it. Installs
 * are simulated by adding a package and sending ACTION_PACKAGE_ADDED. The last test drives
 * SpecialPreloadHelper directly instead of a page.
 */
package com.elvenor.advlib.__remote__.ui.incite.specialcashtask;

import static com.elvenor.advlib.AdServerRule.await;
import static com.elvenor.advlib.AdServerRule.awaitRequest;
import static com.elvenor.advlib.AdServerRule.install;
import static com.elvenor.advlib.TestViews.allText;
import static com.elvenor.advlib.TestViews.banners;
import static com.elvenor.advlib.TestViews.content;
import static com.elvenor.advlib.TestViews.idle;
import static com.elvenor.advlib.TestViews.title;
import static com.elvenor.advlib.TestViews.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvenor.advlib.AdServerRule;
import com.elvenor.advlib.TestViews;
import com.elvenor.advlib.__remote__.framework.UniBundle;
import com.elvenor.advlib.core.ICliFactory;
import com.elvenor.advlib.ui.front.ProxyActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SpecialCashTaskActivityWrapperTest {
    private static final String READER = "com.example.download.reader";
    @Rule
    public AdServerRule server = new AdServerRule();
    private ActivityController<ProxyActivity> controller;
    private Activity activity;

    private View open(Intent extras) throws Exception {
        // Every page gets the same pkgname, which shows up later as source= in requests and in the
        // rules text.
        controller = TestViews.startPage(SpecialCashTaskActivityWrapper.class, extras.putExtra("pkgname", "示例来源"));
        activity = controller.get();
        // Waits for either the task layout or a finishing activity, so a page that closes itself
        // returns whatever content it has instead of waiting for the timeout.
        await(() -> content(activity) instanceof BaseSpecialTaskLayout || activity.isFinishing());
        return content(activity);
    }

    private static Intent slot(String adslotId) {
        return new Intent().putExtra("adslotid", adslotId);
    }

    private static void packageAdded(String packageName) {
        install(packageName);
        // install alone updates the package manager without a broadcast; the broadcast plus
        // idle(0) delivers the event on the main thread.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        idle(0);
    }

    private void awayFor(int seconds) {
        // Stopping, moving the clock and restarting stands for time spent in another app; idle(0)
        // runs what the page posts on resume.
        controller.pause().stop();
        idle(seconds);
        controller.restart().resume();
        idle(0);
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // This list also holds the ACTION_PACKAGE_ADDED broadcasts from packageAdded, and the call
        // throws when nothing was sent.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void appAdFromDownloadToReward() throws Exception {
        View page = open(slot("special").putExtra("taskAtn", "atn-1"));
        assertTrue(page instanceof SpecialCashTaskLayout);
        withText(page, "立即下载");
        withText(page, "点击下载，安装后打开试玩");
        withText(page, "悦读小说：下载试玩1分钟");
        // Showing the page alone must log the show on /download, an apkdown trace and a video
        // impression.
        awaitRequest("/download", "event=show_again", "opt_status=new", "opt_special_type=1");
        awaitRequest("/trace", "category=apkdown", "event=ec5");
        awaitRequest("/imp", "kind=video");

        withText(page, "立即下载").performClick();
        awaitRequest("/download", "event=click_again", "opt_download_status=0");
        // An empty part matches any line on that path, so this waits for the apk fetch itself.
        awaitRequest("/apk/" + READER + ".apk", "");
        await(() -> allText(page).contains("立即安装"));
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());

        packageAdded(READER);
        withText(page, "打开App玩1分钟");
        withText(page, "打开App试玩1分钟即可完成任务");

        awayFor(10);
        // One minute to play and 10 s away: 60 − 10 = 50 seconds still to go.
        assertEquals("还需试玩50秒", ShadowToast.getTextOfLatestToast());
        awayFor(60);
        assertEquals("任务完成，提现特权已发放", ShadowToast.getTextOfLatestToast());
        awaitRequest("/task", "atn=atn-1", "adslotid=special", "source=示例来源", "flag=true");
        // Waited on because the last broadcast may still be the package-added one until the status
        // 0 result is sent.
        await(() -> "0".equals(lastBroadcast().getStringExtra("status")));
        assertEquals("atn-1", lastBroadcast().getStringExtra("taskAtn"));

        withText(page, "返回").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void styleButtonAndTipsFollowTheStatusAndExtras() throws Exception {
        View page = open(slot("special").putExtra("extra", "specialcashtask2").putExtra("scene", "1"));
        withText(page, "0.3 元提现特权");
        withText(page, "立即下载");
        // No click happens here: with these extras, one second of clock is enough for the apk to
        // be fetched.
        idle(1);
        awaitRequest("/apk/" + READER + ".apk", "");
        await(() -> allText(page).contains("立即安装"));
        withText(open(slot("regist")), "点击下载，安装后打开试玩");

        // This open finds the apk fetched above, so it starts at the install label. The tips JSON
        // supplies the install tip and the names used in the rules dialog.
        View downloaded = open(slot("special").putExtra("tips", "{\"install_tip\":\"装好就能玩\",\"active_name\":\"冲刺任务\",\"active_name2\":\"1元特权\"}"));
        withText(downloaded, "立即安装");
        withText(downloaded, "装好就能玩");
        withText(downloaded, "活动规则").performClick();
        String rules = allText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(rules, rules.contains("在示例来源的冲刺任务中") && rules.contains("即可获得1元特权"));

        // Installed without a broadcast, so the page must read the installed state when it opens.
        install(READER);
        int loads = AdServerRule.requests("/ads", "adslotid=special").size();
        View installed = open(slot("special").putExtra("hold_unfinished_task", 1));
        withText(installed, "打开App玩1分钟");
        // With hold_unfinished_task, the page shows the held ad and makes no new /ads request for
        // the slot.
        assertEquals(loads, AdServerRule.requests("/ads", "adslotid=special").size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void touchRecordKeepsDownThenOneUp() throws Exception {
        View page = open(slot("special"));
        // The first UP comes before any DOWN and must not become the recorded up. The last UP
        // comes after one was kept and must be dropped.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 5f, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 12.7f, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0.5f, 30f, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40f, 40f, 0));
        Field field = SpecialCashTaskLayout.class.getDeclaredField("lastPosition");
        field.setAccessible(true);
        Map<String, Integer> position = (Map<String, Integer>) field.get(page);
        // Positions are stored as Integer, so 12.7 becomes 12 and 0.5 becomes 0; up_y 30 comes
        // from the first UP after the DOWN.
        assertEquals(Integer.valueOf(1), position.get("down_x"));
        assertEquals(Integer.valueOf(12), position.get("down_y"));
        assertEquals(Integer.valueOf(0), position.get("up_x"));
        assertEquals(Integer.valueOf(30), position.get("up_y"));
    }

    @Test
    public void registerAdGuideAnswersByStatusAndEndTaskUploads() throws Exception {
        View page = open(slot("regist").putExtra("isQttCallback", true).putExtra("extra", "specialcashtask2"));
        withText(page, "0.3 元提现特权");
        withText(page, "注册并试玩2分钟");
        awaitRequest("/rcv", "op1=registCheck", "opt_regist=1", "opt_play=false");
        // The register button is hidden until the app is installed, yet performClick below still
        // runs its handler.
        assertFalse(withText(page, "去注册").isShown());
        withText(page, "完成任务去提现").performClick();
        assertEquals("试玩2分钟后才可以提现哦", ShadowToast.getTextOfLatestToast());
        withText(page, "去注册").performClick();
        assertEquals("请下载并安装APP后再点击注册", ShadowToast.getTextOfLatestToast());
        awaitRequest("/rcv", "op1=RegistClicked", "opt_action=notinstalled");

        packageAdded("com.example.regist.wallet");
        assertTrue(withText(page, "去注册").isShown());
        withText(page, "注册并试玩2分钟");
        awaitRequest("/rcv", "op1=playStatus", "opt_action=0");
        ImageView guide = TestViews.images(page).get(0);
        await(() -> guide.getDrawable() != null);
        // The guide's pixel at (150, 30) is saved so that a later change of guide image can be
        // detected.
        int installedColor = ((BitmapDrawable) guide.getDrawable()).getBitmap().getPixel(150, 30);
        awayFor(60);
        // Two minutes to play and 60 s away leave 60 s (120 − 60 = 60); the absence is reported in
        // ms as 60000.
        assertEquals("还需试玩60秒", ShadowToast.getTextOfLatestToast());
        awaitRequest("/rcv", "op1=onStopTime", "opt_time=60000");
        awaitRequest("/rcv", "op1=showToast", "opt_action=60");
        awayFor(120);
        // onStopTime carries the length of this absence alone, 120 s as 120000 ms, not the 180 s
        // total.
        awaitRequest("/rcv", "op1=onStopTime", "opt_time=120000");
        awaitRequest("/rcv", "op1=playStatus", "opt_action=1");
        await(() -> ((BitmapDrawable) guide.getDrawable()).getBitmap().getPixel(150, 30) != installedColor);

        withText(page, "完成任务去提现").performClick();
        // The positive button of the withdraw dialog ends the task; idle(0) runs what it posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        awaitRequest("/rcv", "op1=showTixianDialog", "opt_action=endTask");
        awaitRequest("/atn", "adslotid=regist");
        // atn=atn is a substring match, so any atn value starting with atn passes.
        awaitRequest("/task", "adslotid=regist", "atn=atn", "flag=false");
    }

    @Test
    public void adWithoutAppShowsTheLandingPage() throws Exception {
        View page = open(slot("landpage"));
        assertTrue(page instanceof SpecialLandPageTaskLayout);
        withText(page, "提现特权");
        assertEquals("限时福利活动", title(banners(page).get(0)));
        ImageView back = (ImageView) ((ViewGroup) ((ViewGroup) page).getChildAt(0)).getChildAt(0);
        await(() -> back.getDrawable() != null);
        // Pixel (4, 36) of the loaded back icon must have the #323232 colour.
        assertEquals(Color.parseColor("#323232"), ((BitmapDrawable) back.getDrawable()).getBitmap().getPixel(4, 36));
        back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lahuoAdWinsUnlessDoudi() throws Exception {
        withText(open(slot("laxin").putExtra("lahuo_adslotid", "lahuo")), "快看视频：打开试玩");
        // With the lahuo slot, its ad is shown and stored under special_task_ad_lahuo while the
        // laxin key stays empty.
        assertEquals("", UniBundle.getString("special_task_ad_laxin", ""));
        assertTrue(UniBundle.getString("special_task_ad_lahuo", "").contains("com.example.lahuo.video"));

        // With lahuo_doudi as the lahuo slot, a different ad is shown and nothing is stored under
        // the doudi key.
        withText(open(slot("laxin").putExtra("lahuo_adslotid", "lahuo_doudi")), "每日资讯：下载试玩");
        assertEquals("", UniBundle.getString("special_task_ad_lahuo_doudi", ""));
    }

    @Test
    public void preloadBroadcastsThePriceOfTheAd() throws Exception {
        // The factory itself is discarded; building it runs ContextUtils.init before the preload.
        new ICliFactory(RuntimeEnvironment.getApplication());
        SpecialPreloadHelper.preloadAd(slot("special").putExtra("unlimited", 1).putExtra("taskAtn", "atn-p"));
        awaitRequest("/ads", "adslotid=special", "unlimited=1");
        // Broadcast counts start from zero in each test because Robolectric gives every test a
        // fresh application, so 1, 2 and 3 mean one broadcast per preload.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() == 1);
        Intent preload = lastBroadcast();
        assertEquals("-1", preload.getStringExtra("status"));
        assertEquals("1", preload.getStringExtra("preload"));
        assertEquals("atn-p", preload.getStringExtra("taskAtn"));
        // The special slot's ad reports a dsp_cpm of 150, while landpage and lahuo_doudi report
        // -1.
        assertEquals(150, preload.getIntExtra("dsp_cpm", 0));

        SpecialPreloadHelper.preloadAd(slot("landpage").putExtra("unlimited", "1"));
        awaitRequest("/ads", "adslotid=landpage", "unlimited=1");
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() == 2);
        assertEquals(-1, lastBroadcast().getIntExtra("dsp_cpm", 0));

        // An unlimited of 2 goes out as unlimited=0, while both 1 and "1" above went out as 1.
        SpecialPreloadHelper.preloadAd(slot("lahuo_doudi").putExtra("unlimited", 2));
        awaitRequest("/ads", "adslotid=lahuo_doudi", "unlimited=0");
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() == 3);
        assertEquals(-1, lastBroadcast().getIntExtra("dsp_cpm", 0));
    }
}
