/*
 * Exercises ItemRegistry against a local GamePortal whose status and body each test sets. The
 * tests check the request body and the pull-result stats, which failures keep the old items, and
 * how entries are filtered, sorted and split from the entrance. They also check the titles, icons,
 * badges, clicks and app promotion of the resulting items. The registry is a singleton, so each
 * test's first fetch replaces whatever earlier tests left.
 */
package app.assist.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.sunit.assistanttouch.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.assist.promote.ActionItem;
import app.assist.promote.AssistiveItem;
import app.assist.promote.EntranceItem;
import app.assist.promote.MoreItem;
import app.assist.promote.PromoteItem;
import app.ball.stats.AppUtils;
import app.game.request.GameInfoRequester;
import standin.Device;
import standin.GamePortal;

@RunWith(RobolectricTestRunner.class)
public class ItemRegistryTest {
    /**
     * Each entry is the event name followed by its params map, so checks can match on parameter
     * text.
     */
    private final List<String> events = new ArrayList<>();
    private Application app;
    private GamePortal portal;

    @Before
    public void setUp() throws Exception {
        app = Device.host("app-7");
        // The viewers decide which links can be opened, which affects item validity and where
        // clicks go.
        Device.addViewer("com.android.browser", "http", "https");
        Device.addViewer("com.android.vending", "market");
        Device.addViewer("com.host.app", "hostapp");
        AppUtils.statsListener = (context, event, params) -> events.add(event + " " + params);
        // Starts with an empty reply; every fetch sets the real status and body before refreshing.
        portal = new GamePortal("");
        GameInfoRequester.requestUrl = portal.url();
    }

    @After
    public void tearDown() {
        portal.close();
        AppUtils.statsListener = null;
    }

    /**
     * Lets the JSON be written with single quotes; every apostrophe becomes a double quote, so
     * values in these strings cannot contain one.
     */
    private static String json(String text) {
        return text.replace('\'', '"');
    }

    /**
     * Returns whatever list the registry holds afterwards, so a refresh that changes nothing
     * returns the previous list instance.
     */
    private List<AssistiveItem> fetch(int status, String reply) {
        portal.status = status;
        portal.reply = json(reply);
        ItemRegistry.getInstance().refresh(app);
        return ItemRegistry.getInstance().getItems();
    }

    /**
     * Throws when no event has been recorded yet.
     */
    private String lastEvent() {
        return events.get(events.size() - 1);
    }

    @Test
    public void requestAndPullResults() throws Exception {
        List<AssistiveItem> items = fetch(200, "{'code':200,'data':[{'funcType':'2','uid':'2','sort':2}]}");
        // The portal keeps the last request body, which must name the host's app id and package.
        JSONObject request = new JSONObject(portal.lastRequest);
        assertEquals("app-7", request.getString("appId"));
        assertEquals(app.getPackageName(), request.getString("pkgName"));
        // Every pull sends CFG_PullResult, with appId and pkgName leading its params.
        assertTrue(lastEvent(), lastEvent().startsWith("CFG_PullResult {appId=app-7, pkgName=" + app.getPackageName()));
        assertTrue(lastEvent(), lastEvent().contains("result=200"));

        // HTTP 503 keeps the same list object and is reported as 1002 joined to the status.
        assertSame(items, fetch(503, "{'code':200,'data':[]}"));
        assertTrue(lastEvent(), lastEvent().contains("result=1002_503"));
        // An empty body is reported as 1003 and unparsable text as 1004; neither replaces the
        // items.
        assertSame(items, fetch(200, ""));
        assertTrue(lastEvent(), lastEvent().contains("result=1003"));
        assertSame(items, fetch(200, "<html>"));
        assertTrue(lastEvent(), lastEvent().contains("result=1004"));
        // A well-formed reply with a non-200 code keeps the items and sends no event at all.
        int sent = events.size();
        assertSame(items, fetch(200, "{'code':500}"));
        assertEquals(sent, events.size());
    }

    @Test
    public void itemsSortedValidAndEntranceApart() {
        List<AssistiveItem> items = fetch(200, "{'code':200,'data':["
                + "{'funcType':'0','uid':'0','sort':0,'params':{'sizeDp':50,'hiddenDurationMs':5,"
                + "'adsorptionDurationMs':6,'transparentDurationMs':7,'dataRefreshInterval':8,'isShow':false}},"
                + "{'funcType':'4','uid':'a','sort':4,'params':{'jumpUrl':'https://news.example/a'}},"
                + "{'funcType':'4','uid':'b','sort':4,'params':{'jumpUrl':'https://news.example/b'}},"
                + "{'funcType':'4','uid':'','sort':1,'params':{'jumpUrl':'https://news.example/c'}},"
                + "{'funcType':'2','uid':'2','sort':2},"
                + "{'funcType':'100','uid':'100','sort':3,'params':[{'gameId':'g','packageName':'com.example.g',"
                + "'versionCode':2,'jumpType':1,'gpUrl':'market://details?id=com.example.g'}]},"
                + "{'funcType':'9','uid':'9','sort':0}]}");
        // Four of the seven entries remain. The entrance is kept apart, funcType "9" has no item
        // class, and the action with an empty uid is expected to fail validation.
        assertEquals(4, items.size());
        // Order follows sort ascending: More at 2, the promotion at 3, then the two actions at 4.
        assertTrue(items.get(0) instanceof MoreItem);
        assertTrue(items.get(1) instanceof PromoteItem);
        // For the tie at sort 4 the test expects b ahead of a, the reverse of reply order.
        assertEquals("b", items.get(2).uid);
        assertEquals("a", items.get(3).uid);

        EntranceItem entrance = ItemRegistry.getInstance().getEntranceItem();
        // sizeDp from the params is stored converted to pixels.
        assertEquals(AppUtils.dpToPx(50), entrance.sizePx);
        assertEquals(5, entrance.hiddenDurationMs);
        assertEquals(6, entrance.adsorptionDurationMs);
        assertEquals(7, entrance.transparentDurationMs);
        assertEquals(8, entrance.dataRefreshInterval);
        // initRefreshInterval is absent from the params, so 60 is its value without configuration.
        assertEquals(60, entrance.initRefreshInterval);
        assertFalse(entrance.isShow);
    }

    @Test
    public void titleIconAndShow() {
        List<AssistiveItem> items = fetch(200, "{'code':200,'data':[{'funcType':'2','uid':'2','sort':2},"
                + "{'funcType':'4','uid':'4','sort':4,'funcBallTitle':'News','params':{'jumpUrl':'https://news.example/'}}]}");
        AssistiveItem more = items.get(0);
        // Without funcBallTitle the More item falls back to its string resource; with one, the
        // given text is used.
        assertEquals(app.getString(R.string.at_more), more.getFuncTitle(app));
        assertEquals("News", items.get(1).getFuncTitle(app));

        ImageView view = new ImageView(app);
        more.loadIcon(app, view);
        assertEquals(R.drawable.at_item_more, shadowOf(view.getDrawable()).getCreatedFromResId());
        // Even with an iconUrl pointing at the portal, which answers with JSON rather than an
        // image, the bundled drawable stays.
        more.iconUrl = portal.url();
        more.loadIcon(app, view, false);
        assertEquals(R.drawable.at_item_more, shadowOf(view.getDrawable()).getCreatedFromResId());

        more.reportShow(app);
        // The show event carries appId first and the item's funcType.
        assertTrue(lastEvent(), lastEvent().startsWith("AT_BALL_SHOW {appId=app-7"));
        assertTrue(lastEvent(), lastEvent().contains("funcType=2"));
    }

    @Test
    public void badgeRules() {
        // get(0) is the action, because the entrance is not in the list.
        AssistiveItem item = fetch(200, "{'code':200,'data':[{'funcType':'0','uid':'0','sort':0},"
                + "{'funcType':'4','uid':'4','sort':4,'viewInterval':1,'viewCount':1,'params':{'jumpUrl':'https://news.example/'}}]}").get(0);
        EntranceItem entrance = ItemRegistry.getInstance().getEntranceItem();
        // Before any click, both the action and the entrance show a dot.
        assertTrue(item.needShowBadgeView(app));
        assertTrue(entrance.needShowBadgeView(app));

        item.setBadgeShowing(true);
        // A click while the badge is showing hides the item's dot and also the entrance's.
        item.onClick(app);
        assertFalse(item.needShowBadgeView(app));
        assertFalse(entrance.needShowBadgeView(app));
        // Setting viewIntervalMs to 0 alone does not bring the dot back; raising viewCount to 2
        // does.
        item.viewIntervalMs = 0;
        assertFalse(item.needShowBadgeView(app));
        item.viewCount = 2;
        assertTrue(item.needShowBadgeView(app));

        // With only the entrance configured there is no item to flag, so the entrance shows no
        // dot.
        fetch(200, "{'code':200,'data':[{'funcType':'0','uid':'0','sort':0}]}");
        assertFalse(ItemRegistry.getInstance().getEntranceItem().needShowBadgeView(app));
    }

    @Test
    public void actionAndMoreClicks() {
        List<AssistiveItem> items = fetch(200, "{'code':200,'data':[{'funcType':'2','uid':'2','sort':2},"
                + "{'funcType':'4','uid':'4','sort':4,'params':{'jumpUrl':'https://news.example/today'}}]}");
        items.get(0).onClick(app);
        String more = shadowOf(app).getNextStartedActivity().getDataString();
        // More opens a hostapp link whose portal parameter ends with the host's app id.
        assertTrue(more, more.startsWith("hostapp://gameshare.example/8?") && more.endsWith("portal=atsdk_app-7"));

        AssistiveItem action = items.get(1);
        action.onClick(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        // An action click opens its jumpUrl with ACTION_VIEW and reports AT_BALL_CLICK.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://news.example/today", started.getDataString());
        assertTrue(lastEvent(), lastEvent().startsWith("AT_BALL_CLICK {appId=app-7"));
        int sent = events.size();
        // An immediate second click starts nothing and sends no event.
        action.onClick(app);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(sent, events.size());

        ActionItem nowhere = new ActionItem();
        // No registered app handles the nowhere scheme, so the item fails isValid.
        nowhere.jumpUrl = "nowhere://page";
        assertFalse(nowhere.isValid(app));
    }

    @Test
    public void promotedApps() {
        Device.install("com.example.old", 5);
        Device.install("com.example.friend", 1);
        // Stores 2 under "100", the promotion's uid, in the "Settings" preferences before the
        // fetch.
        app.getSharedPreferences("Settings", 0).edit().putInt("100", 2).commit();
        PromoteItem promote = (PromoteItem) fetch(200, "{'code':200,'data':[{'funcType':'100','uid':'100','sort':100,'params':["
                + "{'gameId':'g0','packageName':'com.example.old','versionCode':5,'jumpType':1,'gpUrl':'market://details?id=com.example.old'},"
                + "{'gameId':'g1','packageName':'com.example.market','versionCode':3,'jumpType':1,'gpUrl':'market://details?id=com.example.market'},"
                + "{'gameId':'g2','packageName':'com.example.friend','versionCode':3,'jumpType':2},"
                + "{'gameId':'g3','packageName':'com.example.deep','versionCode':3,'jumpType':5,'jumpUrl':'deep://game'}]}]}").get(0);
        // Two of the four apps stay: old is already installed at the offered version 5, and the
        // jumpType 5 entry is expected to be dropped.
        assertEquals(2, promote.apps.size());
        promote.reportShow(app);
        assertTrue(lastEvent(), lastEvent().contains("gamePackage=com.example.market"));

        promote.onClick(app);
        Intent market = shadowOf(app).getNextStartedActivity();
        // jumpType 1 opens gpUrl in the com.android.vending package and reports the package and
        // the jumpType.
        assertEquals("com.android.vending", market.getPackage());
        assertEquals("market://details?id=com.example.market", market.getDataString());
        assertTrue(lastEvent(), lastEvent().contains("gamePackage=com.example.market, jumpType=1"));

        promote.jumpToApp(app, promote.apps.get(1));
        // jumpType 2, with friend installed below its versionCode, opens the hostapp detail link
        // carrying the gameId.
        assertEquals("hostapp://gamedetail.example/40?portal=atsdk&game_id=g2",
                shadowOf(app).getNextStartedActivity().getDataString());

        Device.install("com.example.friend", 3);
        promote.jumpToApp(app, promote.apps.get(1));
        // Once friend is at versionCode 3, the jump starts nothing and toasts that no update is
        // needed.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.at_app_need_not_update), ShadowToast.getTextOfLatestToast());
    }
}
