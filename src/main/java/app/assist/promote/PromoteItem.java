/*
 * Rotates through a list of promoted apps as one floating-ball item. parseParams builds the list
 * from a JSON array and restores the saved position, and isValid prunes apps that are no longer
 * available. Clicks, show reports and the icon all use the app at currentIndex, falling back to
 * the first app when the index is past the end.
 */
package app.assist.promote;

import android.content.Context;

import com.sunit.assistanttouch.R;
import com.talnero.common.appertizers.Logger;
import com.talnero.common.appertizers.Settings;
import com.talnero.common.widget.SafeToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.ball.stats.StatsReporter;

/**
 * 推广应用的条目
 */
public class PromoteItem extends AssistiveItem {
    private static final String TAG = "AT.Promote";

    /**
     * Restored from the settings key "100" in parseParams. It may exceed the list size after
     * pruning, and every reader handles that by using index 0.
     */
    public int currentIndex = 0;
    public List<PromoteAppInfo> apps = new ArrayList<>();

    public long lastPromoteClickTime;

    {
        this.sort = 100;
        this.typeCode = "100";
        iconResId = 0;
        titleResId = R.string.at_promote;
        uid = "100";
    }

    @Override
    public void parseParams(Context context, String params) throws JSONException {
        JSONArray jsonArray = new JSONArray(params);

        Settings settings = new Settings(context);
        currentIndex = settings.getInt("100");
        // Cleared so that reparsing replaces the list; apps that parseJson rejects return null and
        // are skipped.
        apps.clear();

        for (int i = 0; i < jsonArray.length(); i++) {
            PromoteAppInfo appInfo = PromoteAppInfo.parseJson(context, jsonArray.optString(i));
            if (appInfo != null) {
                apps.add(appInfo);
            }
        }

        updateIconUrl();
    }

    @Override
    public boolean handleClick(Context context) {
        if (apps.size() > 0) {
            if (apps.size() <= currentIndex) {
                // An index past the end, e.g. 3 with two apps, launches the first app.
                jumpToApp(context, apps.get(0));
            } else {
                jumpToApp(context, apps.get(currentIndex));
            }
        }
        // The base call marks the item clicked and records the badge showing, whatever the launch
        // result.
        return super.handleClick(context);
    }

    @Override
    public boolean isValid(Context context) {
        Iterator<PromoteAppInfo> iterator = apps.iterator();

        StringBuilder sb = new StringBuilder();
        while (iterator.hasNext()) {
            PromoteAppInfo appInfo = iterator.next();
            if (!appInfo.isAvailable(context)) {
                // A removed app stays out until the next parseParams, and removal can shift which
                // app currentIndex points to.
                iterator.remove();
            } else {
                sb.append(appInfo.toString()).append("\n");
            }
        }

        Logger.i(TAG, "all promoteApp size = " + apps.size() + "\n" + sb.toString());
        // The item is valid only if at least one app survived.
        return super.isValid(context) && apps.size() > 0;
    }

    @Override
    public void onClick(Context context) {
        // Uses its own debounce time, so the base lastClickTime is untouched.
        if (System.currentTimeMillis() - lastPromoteClickTime < 200) {
            return;
        }
        lastPromoteClickTime = System.currentTimeMillis();
        Logger.i(TAG, "#handleClick sort = %s title = %s", sort, getFuncTitle(context));
        handleClick(context);
        // An index at or past the last app is reset to 0 before reporting; with three apps, an
        // index of 2 becomes 0.
        if (currentIndex >= apps.size() - 1) {
            currentIndex = 0;
        }
        StatsReporter.reportBallClick(context, typeCode, apps.get(currentIndex));
    }

    @Override
    public void reportShow(Context context) {
        StatsReporter.reportBallShow(context, this.typeCode, apps.get(apps.size() <= currentIndex ? 0 : currentIndex));
    }

    public final void jumpToApp(Context context, PromoteAppInfo appInfo) {
        // Availability is checked again at click time; if the app is now installed and current, a
        // toast shows instead.
        if (appInfo.isAvailable(context)) {
            appInfo.downloadApp(context, getFuncTitle(context), funcBallDesc, "100");
        } else {
            SafeToast.showToast(R.string.at_app_need_not_update, 1);
        }
    }

    public final void updateIconUrl() {
        // With no apps the URL is empty, so loadIcon draws no remote icon, and with iconResId 0 no
        // local icon is set either.
        if (apps.size() <= 0) {
            iconUrl = "";
        } else if (apps.size() <= currentIndex) {
            iconUrl = apps.get(0).iconUrl;
        } else {
            iconUrl = apps.get(currentIndex).iconUrl;
        }
    }
}
