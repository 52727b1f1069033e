/*
 * Checks MainActivity's first screen through the activity and helpers inherited from AppTest: the
 * bottom bar fragment, the picker dialog with its row of choices, the five visible menu items, and
 * the privacy popup. The second test also builds another MainActivity and walks it to destruction.
 * That checks that a new popup shows, that tearing the activity down dismisses it, and that the
 * Timer kept in its timer field is cancelled.
 */
package to.brarorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Jobs 1 and 18: the start with its bottom bar, background picker and menu, and the privacy notice.
 */
public class StartTest extends AppTest {
    @Test
    public void startShowsBottomBarBackgroundPickerAndMenu() {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentbottom) instanceof GraffitiBottomBar);
        AlertDialog picker = dialog();
        assertTrue(picker.isShowing());
        HorizontalListView row = (HorizontalListView) picker.findViewById(R.id.layoutlistview);
        // Both counts are 11 because the row's onLayout adds one child for every adapter position,
        // not only for those that fit on screen.
        assertEquals(11, row.getAdapter().getCount());
        assertEquals(11, row.getChildCount());
        // Robolectric keeps the menu built for the activity, so size() counts every inflated item,
        // and the loop then checks that each of the five is visible.
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals(5, menu.size());
        for (int id : new int[] { R.id.action_scale, R.id.action_rotation, R.id.action_share, R.id.action_save, R.id.action_new }) {
            assertTrue(menu.findItem(id).isVisible());
        }
    }

    @Test
    public void privacyNoticeShowsUntilDismissedAndGoesWithTheAdTimerWhenTheActivityGoes() throws Exception {
        PopupWindow notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(notice.isShowing());
        View content = notice.getContentView();
        assertEquals(activity.getString(R.string.care_privacy, activity.getString(R.string.app_name)),
                ((TextView) content.findViewById(R.id.textView)).getText().toString());
        assertEquals(activity.getString(R.string.care_privacy_read_more),
                ((TextView) content.findViewById(R.id.textView_privacy)).getText().toString());
        content.findViewById(R.id.buttondismiss).performClick();
        // Advancing the main looper by one second of simulated time runs any delayed work the
        // click started before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(notice.isShowing());

        // A fresh activity is built because the first notice has just been dismissed; its own
        // notice must show again.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        PopupWindow secondnotice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(secondnotice.isShowing());
        // The timer field is read while the activity is alive, so the same Timer can still be
        // probed after destroy.
        Timer adtimer = (Timer) field(second.get(), "timer");
        // The lifecycle has to be walked in order, pause, stop, destroy; the destroyed activity
        // must no longer show its notice.
        second.pause().stop().destroy();
        assertFalse(secondnotice.isShowing());
        // the ad timer goes with the activity: a cancelled Timer takes no more tasks
        assertThrows(IllegalStateException.class, () -> adtimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1000));
    }
}
