/*
 * Drives the bottom app bar of MainActivity: its navigation button opens a bottom sheet listing
 * two items, and tapping an item toasts its text. Typing into the search action view also toasts
 * the query.
 */
package com.velnetia.todolist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.velnetia.todolist.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void navigationSheetItemAndSearchTextAreToasted() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomAppBar bar = a.findViewById(R.id.bottom_app_bar);
        bar.getChildAt(0).performClick(); // the bar's navigation button
        // The sheet is shown through a fragment transaction; idling commits it so the lookup by
        // tag finds it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("BottomsheetDialog");
        // The root view of the sheet is the list itself.
        ListView list = (ListView) sheet.getView();
        assertEquals(2, list.getCount());
        assertEquals("Item 1", list.getItemAtPosition(0));
        shadowOf(list).clickFirstItemContainingText("Item 2");
        assertEquals("Item 2", ShadowToast.getTextOfLatestToast());

        SearchView search = (SearchView) bar.getMenu().findItem(R.id.search).getActionView();
        // With submit false the toast still appears, so it comes from the text change and not from
        // a submit.
        search.setQuery("buy milk", false);
        assertEquals("buy milk", ShadowToast.getTextOfLatestToast());
    }
}
