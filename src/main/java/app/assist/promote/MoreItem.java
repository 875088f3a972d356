/*
 * An ActionItem with fixed sort, icon and title whose jump URL is a built-in link ending in the
 * host app id, resolved and launched like any ActionItem.
 */
package app.assist.promote;

import com.sunit.assistanttouch.R;
import com.sunit.assistanttouch.openapi.AssistantTouch;

/**
 * 点击后执行外链跳转的条目
 */
public class MoreItem extends ActionItem {
    {
        this.sort = 2;
        this.typeCode = "2";
        iconResId = R.drawable.at_item_more;
        titleResId = R.string.at_more;
        uid = "2";

        this.jumpUrl = "hostapp://gameshare.example/8?inner_func_type=28&main_tab_name=navi_game&channel_id=game&portal=atsdk_" + AssistantTouch.getAppId();
    }
}
