/*
 * Runs a host app end to end against a local GamePortal. It registers the host's app id, a stats
 * listener that prints every event, and the apps that can open http, market and hostapp links. It
 * then refreshes the item registry and walks the entrance and each item through title, badge,
 * icon, show report and click, printing the activity that each click started.
 */
package app.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.assist.manager.ItemRegistry;
import app.assist.promote.AssistiveItem;
import app.assist.promote.EntranceItem;
import app.ball.stats.AppUtils;
import app.game.request.GameInfoRequester;
import standin.Device;
import standin.GamePortal;

/**
 * How a host game app uses the SDK, under Robolectric (the Android host here):
 * mvn -B test -Dtest=HostAppExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    @Test
    public void run() throws Exception {
        // The host's part: its context and app id, a stats listener, and the apps on the device.
        Application app = Device.host("demo-app-1");
        // Every SDK event reaches this lambda, so the printout shows which stats a refresh, a show
        // or a click sends.
        AppUtils.statsListener = (context, event, params) -> System.out.println("    stats " + event + " " + params);
        // The tests show an item whose link no registered app can open failing isValid, so these
        // viewers decide which items survive refresh.
        Device.addViewer("com.android.browser", "http", "https");
        Device.addViewer("com.android.vending", "market");
        Device.addViewer("com.host.app", "hostapp");

        try (GamePortal portal = new GamePortal(GamePortal.defaultReply())) {
            // GameInfoRequester reads this static URL, so it must be set before refresh; the
            // portal closes when the try block ends.
            GameInfoRequester.requestUrl = portal.url();
            ItemRegistry registry = ItemRegistry.getInstance();
            registry.refresh(app);

            EntranceItem ball = registry.getEntranceItem();
            System.out.println("ball: " + ball.getFuncTitle(app) + ", " + ball.sizePx + " px, shown " + ball.isShow
                    + ", dot " + ball.needShowBadgeView(app));
            for (AssistiveItem item : registry.getItems()) {
                System.out.println(item.getFuncTitle(app) + " (type " + item.typeCode + "), dot " + item.needShowBadgeView(app));
                item.loadIcon(app, new ImageView(app));
                item.reportShow(app);
                item.onClick(app);
                // Null means the click started no activity, so each pass reports only what that
                // item's click began.
                Intent started = shadowOf(app).getNextStartedActivity();
                System.out.println("    click started " + (started == null ? "nothing" : started.getDataString()));
            }
        }
    }
}
