/*
 * Configures the floating ball entrance itself: its size, timings and visibility come from the
 * params object, and its badge shows whenever any registered item would show one. The initializer
 * defaults apply until parseParams overrides them.
 */
package app.assist.promote;

import android.content.Context;

import com.sunit.assistanttouch.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.assist.manager.ItemRegistry;
import app.ball.stats.AppUtils;

/**
 * 声明管理中心的item
 */
public class EntranceItem extends AssistiveItem {
    // 默认大小：43dp
    public int sizePx;
    // 隐藏时长
    public long hiddenDurationMs;
    // 吸附时长
    public long adsorptionDurationMs;
    // 透明时长
    public long transparentDurationMs;
    // app起来后拉取配置时间
    public long initRefreshInterval = 60;
    //后台数据刷新间隔
    public long dataRefreshInterval = 1800;
    //管理中心的显示隐藏
    public boolean isShow;

    {
        this.sort = 0;
        this.typeCode = "0";
        iconResId = R.drawable.at_entrance;
        titleResId = R.string.at_entrance;
        uid = "0";

        sizePx = AppUtils.dpToPx(43);
        hiddenDurationMs = 1000;
        adsorptionDurationMs = 100;
        transparentDurationMs = 3000;
        isShow = true;
    }

    @Override
    public void parseParams(Context context, String params) throws JSONException {
        JSONObject jsonObject = new JSONObject(params);
        // Only a positive sizeDp replaces the default 43 dp size; a missing or non-positive value
        // keeps it.
        int sizeDp = jsonObject.optInt("sizeDp", -1);
        if (sizeDp > 0) {
            sizePx = AppUtils.dpToPx(sizeDp);
        }
        // Absent keys keep the current value of each duration and interval.
        hiddenDurationMs = jsonObject.optLong("hiddenDurationMs", hiddenDurationMs);
        adsorptionDurationMs = jsonObject.optLong("adsorptionDurationMs", adsorptionDurationMs);
        transparentDurationMs = jsonObject.optLong("transparentDurationMs", transparentDurationMs);
        dataRefreshInterval = jsonObject.optLong("dataRefreshInterval", dataRefreshInterval);
        initRefreshInterval = jsonObject.optLong("initRefreshInterval", initRefreshInterval);
        // Unlike the other fields, a missing isShow resets to true rather than keeping the earlier
        // value.
        isShow = jsonObject.optBoolean("isShow", true);
    }

    @Override
    public boolean handleClick(Context context) {
        // The base result is ignored; the entrance always reports a handled click after recording
        // it.
        super.handleClick(context);
        return true;
    }

    @Override
    public boolean needShowBadgeView(Context context) {
        // Returns true at the first registered item that needs a badge; a null or empty list gives
        // false.
        List<AssistiveItem> items = ItemRegistry.getInstance().getItems();
        if (items != null) {
            for (AssistiveItem item : items) {
                if (item.needShowBadgeView(context)) {
                    return true;
                }
            }
        }
        return false;
    }
}
