/*
 * Demo screen built on a BottomAppBar that acts as the action bar, with its floating button moved
 * to the end and its menu replaced. The menu holds a SearchView, opened at once, whose every text
 * change is echoed as a toast. Pressing the bar's navigation icon opens a bottom sheet listing two
 * fixed items, and picking one toasts its text. The floating button has an empty click handler.
 */
package com.velnetia.todolist.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velnetia.commonandroidutility.BottomsheetDialog.BSResponseSelectedInterface;
import com.velnetia.commonandroidutility.DialogUtils;
import com.velnetia.todolist.R;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    protected CoordinatorLayout coordinatorLayout;
    protected FloatingActionButton fab;
    SearchView searchView;

    protected BottomAppBar bar;

    private BottomSheetBehavior<View> bottomDrawerBehavior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        coordinatorLayout = findViewById(R.id.coordinator1);
        bar = findViewById(R.id.bottom_app_bar);
        // Making the bar the support action bar routes its menu and navigation icon through
        // onCreateOptionsMenu and onOptionsItemSelected.
        setSupportActionBar(bar);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Moves the floating button to the end of the bar and swaps in the given menu resource at
        // the same time.
        bar.setFabAlignmentModeAndReplaceMenu(BottomAppBar.FAB_ALIGNMENT_MODE_END, R.menu.demo_primary_alternate);

    }

    @Override
    protected void onResume() {
        super.onResume();
        coordinatorLayout.requestFocus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.demo_primary_alternate, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        // The menu's search item must use the appcompat SearchView as its action view, or this
        // cast fails.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint("Search Task");
        searchView.setOnQueryTextListener(this);
        // Not iconified, so the search field shows open rather than as an icon.
        searchView.setIconified(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id the bar's navigation icon reports.
        if (item.getItemId() == android.R.id.home) {
            String[] data = new String[]{"Item 1", "Item 2"};
            List<String> list = Arrays.asList(data);
            DialogUtils.showBottomSheetDialog(
                    getSupportFragmentManager(),
                    list,
                    new BSResponseSelectedInterface() {
                        @Override
                        public void itemClicked(String text) {
                            DialogUtils.tst(getContext(), text);
                        }
                    }
            );
        }
        // Every item, not just home, is reported as handled.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView run its default submit action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Called on every edit, including clearing the field, when newText is empty.
        DialogUtils.tst(getContext(), newText);
        return false;
    }

    private Activity getContext() {
        return this;
    }
}
