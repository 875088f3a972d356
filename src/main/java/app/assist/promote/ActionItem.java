/*
 * Turns a configured URL into a launchable activity intent and opens it when the item is clicked.
 * parseParams stores the URL and optional action. isValid resolves and caches the intent, so an
 * item that no activity can handle is dropped. handleClick reuses that cached intent and then
 * records the click through the base class.
 */
package app.assist.promote;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sunit.assistanttouch.R;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击后执行外链跳转的条目
 */
public class ActionItem extends AssistiveItem {
    public String jumpUrl;
    public String jumpAction;

    /**
     * Cached once resolved; resolveIntent returns it unchanged from then on, so later changes to
     * jumpUrl or jumpAction are not picked up.
     */
    public Intent jumpIntent;

    {
        this.sort = 4;
        this.typeCode = "4";
        iconResId = R.drawable.at_item_skip_icon;
        uid = "4";
    }

    @Override
    public void parseParams(Context context, String params) throws JSONException {
        JSONObject jsonObject = new JSONObject(params);
        this.jumpAction = jsonObject.optString("jumpAction");
        this.jumpUrl = jsonObject.optString("jumpUrl");
    }

    @Override
    public boolean handleClick(Context context) {
        if (jumpIntent == null) {
            jumpIntent = resolveIntent(context);
        }
        try {
            context.startActivity(jumpIntent);
        } catch (Exception e) {
            // When no intent resolved or the launch throws, this returns false before the base
            // class records the click.
            return false;
        }
        return super.handleClick(context);
    }

    @Override
    public boolean isValid(Context context) {
        // The assignment caches the intent for handleClick, and resolving runs only when the base
        // checks pass.
        return super.isValid(context) && (jumpIntent = resolveIntent(context)) != null;
    }

    public Intent resolveIntent(Context context) {
        if (jumpIntent != null) {
            return jumpIntent;
        }
        if (TextUtils.isEmpty(jumpUrl)) {
            return null;
        }
        Intent intent;
        try {
            intent = Intent.parseUri(jumpUrl, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing component and selector leaves matching to the action, the data and the
            // browsable category.
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setAction(TextUtils.isEmpty(jumpAction) ? Intent.ACTION_VIEW : jumpAction);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // A string that does not parse as an intent URI falls back to a plain data intent with
            // the same action.
            intent = new Intent();
            intent.setAction(TextUtils.isEmpty(jumpAction) ? Intent.ACTION_VIEW : jumpAction);
            intent.setData(Uri.parse(jumpUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Returning null when no activity matches is what makes isValid reject the item.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        return intent;
    }
}
