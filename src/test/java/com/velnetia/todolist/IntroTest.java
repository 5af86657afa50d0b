/*
 * Checks the three start paths of IntroActivity. On a first launch it shows a nine-page pager
 * whose last page reveals a button that stores the server addresses and opens HomeActivity. The
 * skip control opens HomeActivity directly. Once HomeActivity has run, the intro sets no pager
 * adapter and goes straight home. start() waits until the activity has stored the web API
 * password, so every test begins after that value is in preferences.
 */
package com.velnetia.todolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.velnetia.commonandroidutility.SharedPrefUtils;
import com.velnetia.todolist.activities.HomeActivity;
import com.velnetia.todolist.activities.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Starts Intro and waits for the password read from the database stand-in. */
    private IntroActivity start() throws InterruptedException {
        IntroActivity a = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The password is not yet stored when setup() returns, so the test polls preferences until
        // the key exists and only then checks its value.
        TestSupport.waitUntil(() -> SharedPrefUtils.getStringData(ctx, "WebApiPassword") != null);
        // the value in stubs/server/data.json
        assertEquals("stub-web-api-pass-2024", SharedPrefUtils.getStringData(ctx, "WebApiPassword"));
        return a;
    }

    private void assertOpensHome(Activity a) {
        // getNextStartedActivity consumes the recorded intent, so each call checks a different
        // start. The intro must also be finishing, so back does not return to it.
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void firstLaunchShowsNinePagesAndLastButtonStoresUrlsAndOpensHome() throws Exception {
        IntroActivity a = start();
        ViewPager pager = a.findViewById(R.id.view_pager);
        LinearLayout dots = a.findViewById(R.id.layout_dot);
        View button = a.findViewById(R.id.materialButton);
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals(9, dots.getChildCount());
        assertEquals(View.INVISIBLE, button.getVisibility());
        // Moving to the last page, index 8, reveals the button and colours the ninth dot red.
        pager.setCurrentItem(8);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(ctx.getColor(R.color.red), ((TextView) dots.getChildAt(8)).getCurrentTextColor());
        button.performClick();
        // Only the backup upload address is compared exactly; the other keys are only required to
        // be set.
        assertEquals("https://todoapps.example/appdata/backup/putBackup.php", SharedPrefUtils.getStringData(ctx, Constants.url));
        for (String key : new String[]{Constants.QUREKA_URL, Constants.QUREKA_LITE_CREATIVES_URL,
                Constants.QUREKA_LITE_BASE_URL, Constants.url2, Constants.urlFetchDates, Constants.urlFetchByDates}) {
            assertNotNull(key, SharedPrefUtils.getStringData(ctx, key));
        }
        assertOpensHome(a);
    }

    @Test
    public void skipOpensHome() throws Exception {
        IntroActivity a = start();
        ((ViewGroup) a.findViewById(R.id.materialButton).getParent()).getChildAt(0).performClick();
        assertOpensHome(a);
    }

    @Test
    public void relaunchAfterHomeGoesStraightHome() throws Exception {
        // Starting HomeActivity once sets the "FirstTime" preference, so the intro started next
        // leaves the pager without an adapter and opens home at once.
        Robolectric.buildActivity(HomeActivity.class).setup(); // the first Home start sets "FirstTime"
        IntroActivity a = start();
        assertNull(((ViewPager) a.findViewById(R.id.view_pager)).getAdapter());
        assertOpensHome(a);
    }
}
