/*
 * Base entry for the floating ball, carrying display data parsed from a config object, a badge
 * rule, click handling and stats reporting. parseJson fills the common fields and then hands the
 * params string to parseParams, which subclasses override. Badge state lives in the shared
 * settings store under keys prefixed with typeCode: a clicked flag, the time the badge last
 * started showing, and a per-day record of clicks made while it showed. setBadgeShowing,
 * needShowBadgeView and handleClick read and write these keys together, and ItemComparator orders
 * items by sort.
 */
package app.assist.promote;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.sunit.assistanttouch.R;
import com.sunit.assistanttouch.openapi.AssistantTouch;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.appertizers.Settings;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.ball.stats.StatsReporter;

public class AssistiveItem {
    private static final String TAG = "AT.AssistiveItem";

    /**
     * Minimum gap after the badge last started showing before a clicked item may show it again.
     * parseJson converts the configured minutes to milliseconds.
     */
    public long viewIntervalMs = 0;
    /**
     * Daily cap, compared with the number of S marks in today's show record.
     */
    public int viewCount = 1;
    public long lastClickTime;
    public boolean isShowingBadge = false;

    public int sort;
    public String uid;
    public String typeCode;
    public String funcBallTitle;
    public String funcBallDesc;
    public String params;
    public int iconResId = R.drawable.at_item_skip_icon;
    public String iconUrl;
    public int titleResId;

    /**
     * A non-empty configured title wins. Otherwise the string resource is used, and a lookup
     * failure (such as titleResId 0) is logged and yields an empty string.
     */
    public String getFuncTitle(Context context) {
        if (!TextUtils.isEmpty(funcBallTitle)) {
            return funcBallTitle;
        }
        String title ="";
        try {
            title = context.getResources().getString(titleResId);
        } catch (Exception e) {
            Logger.w(TAG, typeCode + "#getFuncTitle e = " + e);
        }
        return title;
    }

    public boolean isValid(Context context) {
        // An item whose config lacked uid gets an empty string from parseJson and fails here; a
        // negative sort also excludes it.
        return !TextUtils.isEmpty(uid) && sort >= 0;
    }

    public boolean needShowBadgeView(Context context) {
        Settings settings = AssistantTouch.getSettings();
        boolean isClicked = settings.getBoolean(typeCode + "_clicked", false);
        Logger.i(TAG, "%s#needShowBadgeView hasClicked = %s", getFuncTitle(context), isClicked);
        // 一直未点击时，一直展示
        if (!isClicked) {
            return true;
        }
        boolean result = false;
        // 点击后，距上次开始展示一定时间内不展示
        long showLastTimestamp = settings.getLong(typeCode + "_show_ts", 0);
        Logger.i(TAG, "%s#needShowBadgeView showLastTimestamp = %s differ = %s badgeViewInterval = %s",
                getFuncTitle(context), showLastTimestamp, System.currentTimeMillis() - showLastTimestamp, viewIntervalMs);
        // The first test lets the badge through when the clock reads at or before the stored start
        // time. Example with viewIntervalMs 1,800,000: a start 10 minutes ago gives 600,000 and no
        // badge, while 40 minutes ago passes on to the daily count.
        if (System.currentTimeMillis() <= showLastTimestamp
                || System.currentTimeMillis() - showLastTimestamp >= viewIntervalMs) {
            // 一天展示不超过一定次数
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd,", Locale.getDefault());
            String today = format.format(new Date());
            String showRecord = settings.get(typeCode + "_show_r", "");
            // 记录格式：yyyyMMdd, 后接当天每次展示的一个 S
            int showCount = 0;
            // The record counts only if it carries today's stamp; a record from another day gives
            // zero. Today's stamp followed by SS splits into two parts and yields showCount 2.
            if (!TextUtils.isEmpty(showRecord) && showRecord.contains(today)) {
                String[] split = showRecord.split(",");
                if (split.length == 2) {
                    showCount = split[1].length();
                }
            }
            Logger.i(TAG, "%s#needShowBadgeView showCount = %s badgeViewCountInDay = %s", getFuncTitle(context), showCount, viewCount);
            if (showCount < viewCount) {
                Logger.i(TAG, "%s#needShowBadgeView return true");
                result = true;
            } else {
                Logger.i(TAG, "%s#needShowBadgeView return false cause of badgeViewCountInDay illegal", getFuncTitle(context));
            }
        } else {
            Logger.i(TAG, "%s#needShowBadgeView return false cause of badgeViewInterval illegal", getFuncTitle(context));
        }
        return result;
    }

    public void onClick(Context context) {
        // Taps within 200 ms of the last accepted one are ignored.
        if (System.currentTimeMillis() - lastClickTime < 200) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        Logger.i(TAG, "#handleClick sort = %s title = %s", sort, getFuncTitle(context));
        handleClick(context);
        // The click is reported whether or not handleClick succeeded.
        StatsReporter.reportBallClick(context, typeCode,null);
    }

    public boolean handleClick(Context context) {
        Settings settings = AssistantTouch.getSettings();
        // Setting the clicked flag makes needShowBadgeView start applying the interval and the
        // daily cap.
        settings.setBoolean(typeCode + "_clicked", true);
        Logger.i(TAG, "#handleClick isLastShowingBadgeView = %s title = %s", isShowingBadge, getFuncTitle(context));
        if (isShowingBadge) {
            String showRecord = settings.get(typeCode + "_show_r", "");
            Logger.i(TAG, "%s#recordShown recorded = %s ts = %s", getFuncTitle(context),
                    showRecord, System.currentTimeMillis());
            // 记录格式：yyyyMMdd, 后接当天每次展示的一个 S
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd,", Locale.getDefault());
            String today = format.format(new Date());
            // Appends one S to today's record, or starts a new record when the stored one is from
            // another day.
            if (!TextUtils.isEmpty(showRecord) && showRecord.contains(today)) {
                settings.set(typeCode + "_show_r", showRecord + "S");
            } else {
                settings.set(typeCode + "_show_r", today + "S");
            }
            // Reset so that a second click during the same showing is not counted again.
            isShowingBadge = false;
        }
        return true;
    }

    public void reportShow(Context context) {
        StatsReporter.reportBallShow(context, typeCode, null);
    }

    public void loadIcon(@NonNull Context context, @NonNull ImageView imageView) {
        loadIcon(context, imageView, true);
    }

    public void loadIcon(@NonNull Context context, @NonNull ImageView imageView, boolean isRound) {
        // The local resource shows at once; a remote icon then replaces it through Glide, with the
        // resource as placeholder.
        if (iconResId != 0) {
            imageView.setImageResource(iconResId);
        }
        if (TextUtils.isEmpty(iconUrl)) {
            return;
        }
        if (isRound) {
            Glide.with(context)
                    .load(iconUrl)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .placeholder(iconResId)
                    .centerCrop()
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(iconUrl)
                    .placeholder(iconResId)
                    .centerCrop()
                    .into(imageView);
        }
    }

    public void parseParams(Context context, String params) throws JSONException {
    }

    public void parseJson(Context context, JSONObject object) {
        try {
            this.uid = object.optString("uid");
            // Each of these fields keeps its current initializer value when its key is absent; uid
            // and params instead become empty strings.
            this.sort = object.optInt("sort", sort);
            this.funcBallTitle = object.optString("funcBallTitle", funcBallTitle);
            this.funcBallDesc = object.optString("funcBallDesc", funcBallDesc);
            this.iconUrl = object.optString("iconUrl", iconUrl);
            this.viewCount = object.optInt("viewCount", viewCount);
            // viewInterval is in minutes; for example, 30 becomes 1,800,000 ms.
            this.viewIntervalMs = TimeUnit.MINUTES.toMillis(1) * object.optLong("viewInterval", viewIntervalMs);
            this.params = object.optString("params");
            // Without params, subclass parsing is skipped. A JSONException from parseParams is
            // logged, and the fields set above stay.
            if (TextUtils.isEmpty(params)) {
                return;
            }

            parseParams(context, params);
        } catch (JSONException e) {
            Logger.e(TAG, String.format("%s#parseJson e = %s", typeCode, e));
        }
    }

    public void setBadgeShowing(boolean isShowingBadge) {
        Settings settings = AssistantTouch.getSettings();
        // Only the change from hidden to shown stamps the start time and resets the clicked flag,
        // so the badge keeps showing until the next click.
        if (isShowingBadge && !this.isShowingBadge) {
            settings.setLong(typeCode + "_show_ts", System.currentTimeMillis());
            settings.setBoolean(typeCode + "_clicked", false);
        }
        this.isShowingBadge = isShowingBadge;
    }

    public static class ItemComparator implements Comparator<AssistiveItem> {
        @Override
        public int compare(AssistiveItem item1, AssistiveItem item2) {
            if (item1.sort == item2.sort) {
                // Equal sort falls back to uid in descending order. Otherwise the lower sort comes
                // first, e.g. 0 before 2 before 4.
                return item2.uid.compareTo(item1.uid);
            }
            return item1.sort - item2.sort;
        }
    }
}
