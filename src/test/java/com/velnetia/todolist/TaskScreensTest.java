/*
 * Exercises the new-task screen (OpenedActivity) and the edit screen (EditActivity), reached from
 * Home as a user would. openNew taps Home's fab and builds OpenedActivity from the intent Home
 * started; openEdit stores a task, refreshes Home, taps that task's row and builds EditActivity in
 * the same way. Tests then fill fields, press fab2 to save, and read NotesStorage to check text,
 * category, flags, identifier and date.
 */
package com.velnetia.todolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.velnetia.todolist.activities.EditActivity;
import com.velnetia.todolist.activities.HomeActivity;
import com.velnetia.todolist.activities.OpenedActivity;
import com.velnetia.todolist.db.CategoryListStorage;
import com.velnetia.todolist.db.NotesStorage;
import com.velnetia.todolist.models.NotesModel;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskScreensTest {

    /** Starts Home, taps its fab and opens the new-task screen with the intent Home started. */
    private OpenedActivity openNew() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.fab).performClick();
        return Robolectric.buildActivity(OpenedActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Stores a task of category after Home's first start, then taps its row in Home. */
    private EditActivity openEdit(String text, String category) {
        // The controller is kept so Home can be paused and resumed after the task is stored.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
        // Work is added so the edit screen's spinner can offer it.
        new CategoryListStorage(home).addCategory("Work");
        // The identifier is left null here; the stored task gets one, which tests read back
        // through stored.
        new NotesStorage(home).saveNote(new NotesModel(text, false, "1700000000000", Color.BLACK, false, category, null, false));
        // Pausing and resuming makes Home reload its list with the new task; idling runs any
        // posted updates.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        int row = 0;
        // Finds the row by text in Home's static list; if the text is missing, the loop runs past
        // the end and throws IndexOutOfBoundsException.
        while (!HomeActivity.list.get(row).getNote().equals(text)) {
            row++;
        }
        RecyclerView rv = home.findViewById(R.id.recyclerView);
        // Gives null if the row was not laid out, and then the click fails with
        // NullPointerException.
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        return Robolectric.buildActivity(EditActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static EditText field(Activity a, int id) {
        return a.findViewById(id);
    }

    private static void save(Activity a) {
        a.findViewById(R.id.fab2).performClick();
    }

    private static List<NotesModel> notes() {
        return new NotesStorage(RuntimeEnvironment.getApplication()).getNotes();
    }

    private static NotesModel stored(String text) {
        for (NotesModel n : notes()) {
            if (n.getNote().equals(text)) {
                return n;
            }
        }
        throw new AssertionError("not stored: " + text);
    }

    private static int day(Calendar c) {
        // Folds a date into one int per calendar day: year Y and day D give Y*1000+D, and since D
        // is at most 366, two days never share a value.
        return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
    }

    @Test
    public void newTaskIsSavedInTypedNewCategory() {
        OpenedActivity a = openNew();
        field(a, R.id.et_task_edit).setText("Buy milk");
        field(a, R.id.et_category).setText("Shopping");
        save(a);
        // Index 0 is the newest task, which is the only one here.
        NotesModel n = notes().get(0);
        assertEquals(1, notes().size());
        assertEquals("Buy milk", n.getNote());
        assertEquals("Shopping", n.getNoteCategory());
        assertFalse(n.isFinished() || n.isLocked() || n.isDeleted());
        assertTrue(new CategoryListStorage(a).getCategories().contains("Shopping"));
        // A successful save closes the screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void batchModeSavesOneTaskPerLineLastFirst() {
        OpenedActivity a = openNew();
        field(a, R.id.et_task_edit).setText("one\ntwo\nthree");
        field(a, R.id.et_category).setText("Work");
        ((CompoundButton) a.findViewById(R.id.sw_batch_mode)).setChecked(true);
        save(a);
        // saved last line first, so the list (newest first) shows the lines in the order typed
        List<String> shown = new ArrayList<>();
        for (NotesModel n : notes()) {
            assertEquals("Work", n.getNoteCategory());
            shown.add(n.getNote());
        }
        assertEquals(Arrays.asList("one", "two", "three"), shown);
        // Three tasks were saved under Work, but the category was added only once.
        assertEquals(1, Collections.frequency(new CategoryListStorage(a).getCategories(), "Work"));
    }

    @Test
    public void dueDatePickerStartsTodayAndSetsTheTaskDate() {
        OpenedActivity a = openNew();
        a.findViewById(R.id.et_due_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) a.getFragmentManager().findFragmentByTag("Expiration Date");
        // The picker does not allow days before today.
        assertEquals(day(Calendar.getInstance()), day(picker.getMinDate()));
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 10);
        picker.onDayOfMonthSelected(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        // Selecting a day alone does not reach the screen; notifying the listener passes the date
        // on as if the user had confirmed it.
        picker.notifyOnDateListener();
        field(a, R.id.et_task_edit).setText("Renew passport");
        field(a, R.id.et_category).setText("Default");
        save(a);
        Calendar saved = Calendar.getInstance();
        // dateAdded holds epoch milliseconds as a string.
        saved.setTimeInMillis(Long.parseLong(stored("Renew passport").getDateAdded()));
        assertEquals(day(due), day(saved));
    }

    @Test
    public void newTaskWithEmptyTextOrCategoryIsRefused() {
        OpenedActivity a = openNew();
        field(a, R.id.et_category).setText("Work");
        save(a);
        // Empty task text is refused first; the next save then leaves the category empty instead.
        assertEquals("Field required", field(a, R.id.et_task_edit).getError().toString());
        field(a, R.id.et_task_edit).setText("Task");
        field(a, R.id.et_category).setText("");
        save(a);
        assertEquals("Field required", field(a, R.id.et_category).getError().toString());
        assertTrue(notes().isEmpty());
        // Neither refused save stored a task or closed the screen.
        assertFalse(a.isFinishing());
    }

    private static void speak(Activity a, int mic) {
        a.findViewById(mic).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("call mom", "tall mom")));
        // The result is delivered for the same intent the screen asked with, as the platform
        // would.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, heard);
        assertEquals("call mom", field(a, R.id.et_task_edit).getText().toString());
    }

    @Test
    public void micButtonsOfNewAndEditTaskFillTheTaskField() {
        speak(openNew(), R.id.mic_task_open);
        speak(openEdit("old", "Default"), R.id.mic_task_edit);
    }

    @Test
    public void editSavesOntoTheSameTaskAndRefusesEmptyText() {
        EditActivity e = openEdit("old", "Default");
        // Captured before editing so the test can check that the edit keeps the same task.
        Long id = stored("old").getIdentifier();
        field(e, R.id.et_task_edit).setText("");
        save(e);
        assertEquals("Field required", field(e, R.id.et_task_edit).getError().toString());
        // The refused save left the stored text unchanged.
        assertEquals("old", notes().get(0).getNote());
        field(e, R.id.et_task_edit).setText("new");
        Spinner category = e.findViewById(R.id.et_category);
        category.setSelection(((ArrayAdapter<String>) category.getAdapter()).getPosition("Work"));
        ((CompoundButton) e.findViewById(R.id.switchMarkFinished)).setChecked(true);
        save(e);
        NotesModel n = notes().get(0);
        assertEquals(1, notes().size());
        // The same identifier means the task was edited in place and not saved as a new one.
        assertEquals(id, n.getIdentifier());
        assertEquals("new", n.getNote());
        assertEquals("Work", n.getNoteCategory());
        assertTrue(n.isFinished());
    }

    @Test
    public void editOpensOnTheTaskCategoryAndSavingKeepsIt() {
        for (String category : new String[]{"Default", "Work"}) {
            // Each pass starts a fresh Home and stores one more task.
            EditActivity e = openEdit("task of " + category, category);
            // The spinner opens on the task's own category, so saving without touching it keeps
            // that category.
            assertEquals(category, ((Spinner) e.findViewById(R.id.et_category)).getSelectedItem());
            save(e);
            assertEquals(category, stored("task of " + category).getNoteCategory());
        }
    }
}
