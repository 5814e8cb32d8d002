package com.elvenor.advlib.example;

import static com.elvenor.advlib.AdServerRule.await;
import static com.elvenor.advlib.TestViews.allText;
import static com.elvenor.advlib.TestViews.banners;
import static com.elvenor.advlib.TestViews.content;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.elvenor.advlib.AdServerRule;
import com.elvenor.advlib.TestViews;
import com.elvenor.advlib.__remote__.ui.incite.specialcashtask.SpecialCashTaskActivityWrapper;
import com.elvenor.advlib.__remote__.ui.incite.specialcashtask.SpecialPreloadHelper;
import com.elvenor.advlib.__remote__.ui.incite.taskcenter.MiSuKaListActivityWrapper;
import com.elvenor.advlib.core.ICliFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host app's part, under Robolectric with the stand-in ad server: it listens for the SDK's
 * task broadcast, preloads a special task, and opens the KA list page and the special cash task
 * page through ProxyActivity. Run: mvn -q test -Dtest=HostAppExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {
    @Rule
    public AdServerRule server = new AdServerRule();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new ICliFactory(app);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("broadcast " + intent.getAction() + " " + intent.getExtras());
            }
        }, new IntentFilter("com.elvenor.advlib.ACTION_SPECIAL_TASK"), Context.RECEIVER_NOT_EXPORTED);

        SpecialPreloadHelper.preloadAd(new Intent().putExtra("adslotid", "special").putExtra("pkgname", "com.host.app"));

        Activity ka = TestViews.startPage(MiSuKaListActivityWrapper.class, new Intent().putExtra("adslotid", "ka")
                .putExtra("memberid", "m1").putExtra("taskAtn", "atn-ka").putExtra("pkgname", "com.host.app")).get();
        await(() -> !banners(content(ka)).isEmpty());
        System.out.println("KA list page shows:\n" + allText(content(ka)));

        Activity special = TestViews.startPage(SpecialCashTaskActivityWrapper.class, new Intent()
                .putExtra("adslotid", "special").putExtra("pkgname", "示例资讯")).get();
        await(() -> allText(content(special)).contains("立即下载"));
        System.out.println("Special cash task page shows:\n" + allText(content(special)));
    }
}
