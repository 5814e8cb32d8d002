/*
 * Helpers for Robolectric tests. startPage opens a page through ProxyActivity as the host app
 * would, idle moves the main looper's clock, and the finders walk a view tree to pick out banners,
 * images and texts.
 */
package com.elvenor.advlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvenor.advlib.ui.banner.ADBanner;
import com.elvenor.advlib.ui.front.ProxyActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starting a page as the host app does, and reading what it shows.
 */
public class TestViews {
    public static ActivityController<ProxyActivity> startPage(Class<?> wrapper, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProxyActivity.class)
                .putExtra(ProxyActivity.EXTRA_WRAPPER, wrapper.getName()).putExtras(extras);
        return Robolectric.buildActivity(ProxyActivity.class, intent).setup();
    }

    public static View content(Activity activity) {
        // The first child of the content frame is the root view the page set.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static void idle(int seconds) {
        // Runs every task due within that many seconds of main-looper time; idle(0) runs only what
        // is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static List<ADBanner> banners(View view) {
        List<ADBanner> found = new ArrayList<>();
        collect(view, ADBanner.class, found);
        return found;
    }

    public static List<ImageView> images(View view) {
        List<ImageView> found = new ArrayList<>();
        collect(view, ImageView.class, found);
        return found;
    }

    public static List<TextView> texts(View view) {
        List<TextView> found = new ArrayList<>();
        collect(view, TextView.class, found);
        return found;
    }

    /**
     * The TextView whose text is text.
     */
    public static TextView withText(View view, String text) {
        for (TextView textView : texts(view)) {
            if (textView.getText().toString().equals(text)) {
                return textView;
            }
        }
        // The error message carries every text in the tree.
        throw new AssertionError("no view shows " + text + " in " + allText(view));
    }

    public static String allText(View view) {
        StringBuilder all = new StringBuilder();
        for (TextView textView : texts(view)) {
            all.append(textView.getText()).append('\n');
        }
        return all.toString();
    }

    public static String title(ADBanner banner) {
        // Relies on ADBanner adding its title as the second child.
        return ((TextView) banner.getChildAt(1)).getText().toString();
    }

    /**
     * Depth-first, each parent before its children, so index 0 of a result is the first match from
     * the top of the tree.
     */
    private static <T> void collect(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
    }
}
