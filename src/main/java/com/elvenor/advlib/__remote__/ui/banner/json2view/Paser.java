/*
 * Turns a JSON template into a view tree. build creates a view for each node by type, applies
 * background, padding, id and click listener, attaches it to its parent with margins and layout
 * gravity, and then recurses into children. Views with an id are recorded by their template id so
 * getViewById can find them after json2vieWithRecode returns. The root gets no layout params, so
 * the caller sets them when adding it.
 */
package com.elvenor.advlib.__remote__.ui.banner.json2view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;
import com.elvenor.advlib.__remote__.core.proto.utils.PixelUtils;
import com.elvenor.advlib.__remote__.ui.banner.json2view.bean.JsonStyleBean;
import com.elvenor.advlib.__remote__.ui.banner.json2view.view.utils.IdPaser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds views from a JSON template. A node: type (LinearLayout, FrameLayout, TextView,
 * ImageView), id, width and height in dp (-1 match parent, -2 wrap content), weight, margin,
 * padding, background, radius, gravity, layout_gravity, orientation, text ({title} takes the
 * ad's), textColor, textSize, onClick (a key of the listener map) and children.
 */
public class Paser {
    public interface OnViewListener {
        void onSuccess(View view);
    }

    private final Context mContext;
    private final AdsObject mAdsObject;
    private final Map<String, View.OnClickListener> mListeners;
    /**
     * Maps template id strings to the views of the latest build; cleared at the start of each
     * build.
     */
    private final Map<String, View> mViews = new HashMap<>();

    public Paser(Context context) {
        this(context, null, null);
    }

    public Paser(Context context, AdsObject adsObject, Map<String, View.OnClickListener> listeners) {
        this.mContext = context;
        this.mAdsObject = adsObject;
        this.mListeners = listeners;
    }

    /**
     * The template's root view, or null for no template.
     */
    public View json2vieWithRecode(JsonStyleBean styleBean) {
        if (styleBean == null) {
            return null;
        }
        mViews.clear();
        // The root is built with no parent, so layoutParams is never called for it.
        return build(styleBean.root, null);
    }

    public View getViewById(String id) {
        return mViews.get(id);
    }

    private View build(JSONObject node, ViewGroup parent) {
        String type = node.optString("type");
        View view;
        // Any type other than the three layout or image names, including a missing one, becomes a
        // TextView.
        if ("LinearLayout".equals(type)) {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation("vertical".equals(node.optString("orientation")) ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            layout.setGravity(gravity(node.optString("gravity")));
            view = layout;
        } else if ("FrameLayout".equals(type)) {
            view = new FrameLayout(mContext);
        } else if ("ImageView".equals(type)) {
            view = new ImageView(mContext);
        } else {
            TextView textView = new TextView(mContext);
            String text = node.optString("text");
            if (mAdsObject != null) {
                // With the one-argument constructor mAdsObject is null and the {title} placeholder
                // stays as literal text.
                text = text.replace("{title}", mAdsObject.getTitle());
            }
            textView.setText(text);
            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and defaults to #333333
            // when textColor is missing.
            textView.setTextColor(Color.parseColor(node.optString("textColor", "#333333")));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) node.optDouble("textSize", 14));
            textView.setGravity(gravity(node.optString("gravity")));
            view = textView;
        }
        if (node.has("background")) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor(node.optString("background")));
            // radius defaults to 0, giving square corners when only a background is set.
            background.setCornerRadius(dp(node.optInt("radius")));
            view.setBackground(background);
        }
        int padding = dp(node.optInt("padding"));
        // Always applied, so a node without padding gets 0 and loses any default padding of its
        // view type.
        view.setPadding(padding, padding, padding, padding);
        String id = node.optString("id", null);
        if (id != null) {
            // The Android id is generated fresh and only the template id is the lookup key, so
            // templates do not need to declare numeric ids.
            view.setId(IdPaser.getInstance().generateViewId());
            mViews.put(id, view);
        }
        String onClick = node.optString("onClick", null);
        // A listener is set only when the named key is present in the map.
        if (onClick != null && mListeners != null && mListeners.get(onClick) != null) {
            view.setOnClickListener(mListeners.get(onClick));
        }
        if (parent != null) {
            // The view is attached before its children are built, so each child's layout params
            // match this view's own class.
            parent.addView(view, layoutParams(node, parent));
        }
        JSONArray children = node.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            // Children are cast to ViewGroup, so only LinearLayout and FrameLayout nodes can have
            // children.
            build(children.optJSONObject(i), (ViewGroup) view);
        }
        return view;
    }

    private ViewGroup.MarginLayoutParams layoutParams(JSONObject node, ViewGroup parent) {
        // Width defaults to -1 (match parent) and height to -2 (wrap content) when the node omits
        // them.
        int width = size(node.optInt("width", -1));
        int height = size(node.optInt("height", -2));
        int layoutGravity = gravity(node.optString("layout_gravity"));
        ViewGroup.MarginLayoutParams params;
        if (parent instanceof LinearLayout) {
            // Weight defaults to 0, so a child shares leftover space only when the template gives
            // a weight.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width, height, (float) node.optDouble("weight", 0));
            linearParams.gravity = layoutGravity;
            params = linearParams;
        } else {
            params = new FrameLayout.LayoutParams(width, height, layoutGravity);
        }
        int margin = dp(node.optInt("margin"));
        params.setMargins(margin, margin, margin, margin);
        return params;
    }

    private int size(int dp) {
        // Negative values pass through unchanged because -1 and -2 are MATCH_PARENT and
        // WRAP_CONTENT; for example 100 dp at density 2 gives 200 px.
        return dp < 0 ? dp : dp(dp);
    }

    private int dp(int dp) {
        return PixelUtils.dp2px(mContext, dp);
    }

    private static int gravity(String names) {
        int gravity = Gravity.NO_GRAVITY;
        // optString gives an empty string for a missing key, which splits into one unknown name
        // and yields NO_GRAVITY. center_vertical|right gives CENTER_VERTICAL combined with END.
        for (String name : names.split("\\|")) {
            switch (name) {
                case "center": gravity |= Gravity.CENTER; break;
                case "center_vertical": gravity |= Gravity.CENTER_VERTICAL; break;
                case "center_horizontal": gravity |= Gravity.CENTER_HORIZONTAL; break;
                // right maps to END, which is the right side only in left-to-right layouts.
                case "right": gravity |= Gravity.END; break;
                default: break;
            }
        }
        return gravity;
    }
}
