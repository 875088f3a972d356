/*
 * Holds the floating-ball configuration in a process-wide singleton. refresh turns each "data"
 * entry of the reply into an item by its funcType, then parses and validates it. The funcType "0"
 * entrance is kept apart and the rest are sorted. Readers get the published results through
 * getItems and getEntranceItem.
 */
package app.assist.manager;

import android.content.Context;

import com.talnero.common.appertizers.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.assist.promote.ActionItem;
import app.assist.promote.AssistiveItem;
import app.assist.promote.EntranceItem;
import app.assist.promote.MoreItem;
import app.assist.promote.PromoteItem;
import app.game.request.GameInfoRequester;

/**
 * 把配置转换为悬浮球的条目
 */
public class ItemRegistry {
    private static final String TAG = "AT.ItemRegistry";
    private static final ItemRegistry INSTANCE = new ItemRegistry();

    /**
     * refresh builds a new list and swaps the reference, so a list already handed out is not
     * changed by a later refresh.
     */
    private volatile List<AssistiveItem> items = new ArrayList<>();
    private volatile EntranceItem entranceItem;

    public static ItemRegistry getInstance() {
        return INSTANCE;
    }

    public List<AssistiveItem> getItems() {
        return items;
    }

    public EntranceItem getEntranceItem() {
        return entranceItem;
    }

    /**
     * Fetches the configuration on the caller's thread; a failed fetch leaves the items as they were.
     */
    public void refresh(Context context) {
        JSONObject reply = new GameInfoRequester().requestGameInfo(context);
        if (reply == null) {
            return;
        }
        // A reply without a "data" array skips the loop and still publishes an empty list and a
        // null entrance.
        JSONArray data = reply.optJSONArray("data");
        List<AssistiveItem> result = new ArrayList<>();
        EntranceItem entrance = null;
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject entry = data.optJSONObject(i);
            // optString gives an empty string for a missing funcType. createItem maps that to
            // null, so such an entry is logged and skipped like an unknown type.
            AssistiveItem item = entry == null ? null : createItem(entry.optString("funcType"));
            if (item == null) {
                Logger.w(TAG, "#refresh skip entry " + data.opt(i));
                continue;
            }
            // Parsing runs before isValid, so validation sees the entry's fields.
            item.parseJson(context, entry);
            if (!item.isValid(context)) {
                continue;
            }
            // If several valid entrance entries appear, the last one wins.
            if (item instanceof EntranceItem) {
                entrance = (EntranceItem) item;
            } else {
                result.add(item);
            }
        }
        // The list is sorted before it is published, so readers never see it unsorted.
        Collections.sort(result, new AssistiveItem.ItemComparator());
        // These are two separate volatile writes, so a reader between them can see the new
        // entrance with the old items.
        entranceItem = entrance;
        items = result;
    }

    /**
     * Maps funcType "0", "2", "4" and "100" to fresh item objects; any other value, such as "9",
     * gives null.
     */
    private static AssistiveItem createItem(String funcType) {
        switch (funcType) {
            case "0":
                return new EntranceItem();
            case "2":
                return new MoreItem();
            case "4":
                return new ActionItem();
            case "100":
                return new PromoteItem();
            default:
                return null;
        }
    }
}
