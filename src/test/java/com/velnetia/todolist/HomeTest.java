/*
 * Drives HomeActivity under Robolectric and checks both the rows it shows and what ends up in
 * NotesStorage, CategoryListStorage and shared preferences. Covered behaviour includes category
 * filters, quick and voice entry, finishing, deleting, locking and password reset, search,
 * clearing, back handling, the reminder alarm and the push topic. Notes are written to storage
 * before home() builds the activity, so the activity reads them at start. Helpers then force a
 * layout to bind rows, click views, answer the latest dialog, and idle the main looper so posted
 * work has run before each assertion.
 */
package com.velnetia.todolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.velnetia.commonandroidutility.SharedPrefUtils;
import com.velnetia.todolist.activities.EditActivity;
import com.velnetia.todolist.activities.HomeActivity;
import com.velnetia.todolist.activities.IntroActivity;
import com.velnetia.todolist.activities.OpenedActivity;
import com.velnetia.todolist.dailynotification.AlarmRec;
import com.velnetia.todolist.db.CategoryListStorage;
import com.velnetia.todolist.db.NotesStorage;
import com.velnetia.todolist.Utilz.Tools;
import com.velnetia.todolist.models.NotesModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3-13, 20, 21 on HomeActivity (not 22: the messaging stand-in shows no topics). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Counts up by one per note, so stored notes never share an identifier. The start value is a
     * millisecond time, so the same number also formats as a date.
     */
    private long nextId = 1700000000000L;

    private static void idle() {
        // Runs every message already due on the main looper, so posted UI work finishes before the
        // caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static HomeActivity home() {
        // setup() takes the activity through create, start, postCreate, resume and visible, and
        // idling afterwards lets work posted during start-up finish. Each call builds a new
        // activity that reads storage again, which is how tests see notes saved after an earlier
        // home().
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    /** Stores a note with its own identifier and date (saveNote takes both from the clock). */
    private void note(String text, String category, boolean finished, boolean locked, boolean deleted) {
        long id = nextId++;
        // Calls accumulate: three note() calls leave three stored notes in
        // clearDeletesSelectedCategoryAfterConfirmation, so saveNotes adds to what is already
        // stored.
        new NotesStorage(ctx).saveNotes(Collections.singletonList(
                new NotesModel(text, finished, id + "", Color.BLACK, locked, category, id, deleted)));
    }

    private NotesModel stored(String text) {
        // Reads storage afresh on every call, so it reflects what the activity saved. Returns the
        // first note with matching text, or null when none matches, which the clear tests use to
        // prove removal.
        for (NotesModel model : new NotesStorage(ctx).getNotes()) {
            if (model.getNote().equals(text)) {
                return model;
            }
        }
        return null;
    }

    private static void select(HomeActivity home, String category) {
        Spinner spinner = home.findViewById(R.id.spinner_nav_sub);
        // Selects by label rather than position, because categories added later come after the
        // four seeded ones. Without a match nothing changes, and the loop does not stop at a
        // match, so a duplicate label would select the last one.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(category)) {
                spinner.setSelection(i);
            }
        }
        // Idling lets the selection listener, and any refresh it posts, run before the caller
        // asserts.
        idle();
    }

    /** The bound rows of the task list, in adapter order. */
    private static List<View> rows(HomeActivity home) {
        idle();
        RecyclerView rv = home.findViewById(R.id.recyclerView);
        // RecyclerView binds rows only during layout, so the list is measured and laid out at 3000
        // by 3000 pixels, large enough for every row in these tests. Otherwise
        // findViewHolderForAdapterPosition returns null for an unbound row and the loop below
        // would throw.
        int size = View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY);
        rv.measure(size, size);
        rv.layout(0, 0, 3000, 3000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rows.add(rv.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    private static Set<String> shown(HomeActivity home) {
        Set<String> texts = new HashSet<>();
        for (View row : rows(home)) {
            // A set ignores row order, so assertions compare membership only; rows with equal
            // text, such as two locked tasks, collapse into one "Locked".
            texts.add(text(row, R.id.tv_task));
        }
        return texts;
    }

    private static View row(HomeActivity home, String text, int id) {
        for (View row : rows(home)) {
            if (text(row, R.id.tv_task).equals(text)) {
                // Matches by shown text, so a locked task can only be found as "Locked". The test
                // fails instead of receiving null when no row has that text.
                return row.findViewById(id);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Set<String> set(String... texts) {
        return new HashSet<>(Arrays.asList(texts));
    }

    /** Types into the latest dialog's fields (ids and texts alternate) and clicks the button. */
    private static Dialog answer(int button, Object... fields) {
        // Takes the most recently shown dialog, so the click that opens it must come first. For
        // example, answer(R.id.tvSubmit, R.id.atv_email, "", R.id.atv_password, "pw") fills two
        // fields and clicks submit. The dialog is returned so that errors on it can be checked
        // after a refused submit.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) dialog.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        dialog.findViewById(button).performClick();
        idle();
        return dialog;
    }

    private static String error(Dialog dialog, int id) {
        // getError returns null when the field has no error, so in that case this throws and the
        // test fails.
        return ((EditText) dialog.findViewById(id)).getError().toString();
    }

    /** Runs the panel's slide: Robolectric draws no frames, and drawing is what calls computeScroll. */
    private static void settle(SlidingPaneLayout panel) {
        // Fifty steps of 20 ms advance one second of looper time, and each step is followed by a
        // computeScroll that moves the panel on; a slide shorter than that completes.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            panel.computeScroll();
        }
    }

    private String pref(String key) {
        return SharedPrefUtils.getStringData(ctx, key);
    }

    @Test
    public void firstStartSeedsCategoriesAndAddNewOpensDialog() {
        HomeActivity home = home();
        // The seeded order puts "Add New" first and "All" last, yet the spinner starts on "All".
        List<String> seeded = Arrays.asList("Add New", "Finished", "Default", "All");
        assertEquals(seeded, new CategoryListStorage(ctx).getCategories());
        Spinner spinner = home.findViewById(R.id.spinner_nav_sub);
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i));
        }
        assertEquals(seeded, items);
        assertEquals("All", spinner.getSelectedItem());

        // Choosing "Add New" opens the add-category dialog, recognised by its atv_category field,
        // and the selection returns to "All" instead of staying on the action entry.
        select(home, "Add New");
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.atv_category));
        assertEquals("All", spinner.getSelectedItem());
    }

    @Test
    public void categoryFiltersShowTheRightTasks() {
        // The first start seeds the categories, so "Work" is appended after them. The second
        // home() below builds a fresh activity that reads the notes saved in between.
        home();
        new CategoryListStorage(ctx).addCategory("Work");
        note("open default", "Default", false, false, false);
        note("open work", "Work", false, false, false);
        note("done default", "Default", true, false, false);
        note("deleted open", "Default", false, false, true);
        note("deleted done", "Work", true, false, true);
        HomeActivity home = home();
        // "All" and a named category hide finished and deleted notes, "Finished" shows finished
        // notes that are not deleted, and deleted notes appear under no filter. For example,
        // "deleted done" is finished but absent from "Finished".
        assertEquals(set("open default", "open work"), shown(home));
        select(home, "Finished");
        assertEquals(set("done default"), shown(home));
        select(home, "Default");
        assertEquals(set("open default"), shown(home));
        select(home, "Work");
        assertEquals(set("open work"), shown(home));
        select(home, "All");
        assertEquals(set("open default", "open work"), shown(home));
    }

    @Test
    public void addCategoryStoresNonEmptyNameOnce() {
        HomeActivity home = home();
        // The toolbar button and buttonAddNewCat open the same category dialog. The repeated
        // "Work" and the empty name are both refused, so one entry is appended and the spinner
        // grows from four items to five.
        home.findViewById(R.id.addNewCatToolbar).performClick();
        answer(R.id.tvSubmit, R.id.atv_category, "Work");
        home.findViewById(R.id.buttonAddNewCat).performClick();
        answer(R.id.tvSubmit, R.id.atv_category, "Work");
        home.findViewById(R.id.buttonAddNewCat).performClick();
        answer(R.id.tvSubmit, R.id.atv_category, "");
        assertEquals(Arrays.asList("Add New", "Finished", "Default", "All", "Work"),
                new CategoryListStorage(ctx).getCategories());
        assertEquals(5, ((Spinner) home.findViewById(R.id.spinner_nav_sub)).getCount());
    }

    @Test
    public void quickAddSavesTaskInSelectedCategory() {
        HomeActivity home = home();
        select(home, "Default");
        EditText field = home.findViewById(R.id.et_quick_task);
        View done = home.findViewById(R.id.btn_done);
        // The done button is invisible while the quick-task field is empty and appears as soon as
        // the field has text.
        assertEquals(View.INVISIBLE, done.getVisibility());
        field.setText("Buy bread");
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        idle();
        NotesModel saved = stored("Buy bread");
        assertEquals("Default", saved.getNoteCategory());
        assertEquals(set("Buy bread"), shown(home));
        // Saving empties the field, so the second click below has empty text, adds nothing, and
        // leaves one stored note.
        assertEquals("", field.getText().toString());

        done.performClick();
        idle();
        assertEquals(1, new NotesStorage(ctx).getNotes().size());
    }

    @Test
    public void voiceResultFillsQuickTask() {
        HomeActivity home = home();
        home.findViewById(R.id.btn_done_mic).performClick();
        // The mic button starts speech recognition for a result. Of the two candidates fed back,
        // only the first lands in the quick-task field.
        Intent speech = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("buy milk", "by milk")));
        shadowOf(home).receiveResult(speech, Activity.RESULT_OK, result);
        idle();
        assertEquals("buy milk", text(home.getWindow().getDecorView(), R.id.et_quick_task));
    }

    @Test
    public void rowsShowTextDateAndStateButNotLockedText() {
        note("Pay rent", "Default", false, false, false);
        note("Secret", "Default", false, true, false);
        note("Old", "Default", true, false, false);
        HomeActivity home = home();
        // A locked note shows "Locked" in place of its text, and the finished note "Old" stays
        // hidden until "Finished" is selected.
        assertEquals(set("Pay rent", "Locked"), shown(home));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.noItemLayout).getVisibility());
        NotesModel rent = stored("Pay rent");
        // The expected date is formatted with the same Tools call and the default locale as the
        // row, so it matches in any locale.
        assertEquals(Tools.getFormattedDateShort(Long.parseLong(rent.getDateAdded())),
                ((TextView) row(home, "Pay rent", R.id.tv_date)).getText().toString());
        assertFalse(((CheckBox) row(home, "Pay rent", R.id.cb_finished)).isChecked());
        select(home, "Finished");
        assertTrue(((CheckBox) row(home, "Old", R.id.cb_finished)).isChecked());
    }

    @Test
    public void emptyListShowsNoItemLayoutWhoseLinkOpensNewTask() {
        HomeActivity home = home();
        // With no notes, the list is hidden and the empty-state layout is shown; its link starts
        // OpenedActivity.
        assertEquals(View.VISIBLE, home.findViewById(R.id.noItemLayout).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.recyclerView).getVisibility());
        home.findViewById(R.id.tvAddNewNote).performClick();
        assertEquals(OpenedActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkboxMarksTaskFinished() {
        note("Call mom", "Default", false, false, false);
        note("Walk dog", "Default", false, false, false);
        HomeActivity home = home();
        row(home, "Call mom", R.id.cb_finished).performClick();
        // Advances the looper clock by 300 ms, so messages posted with a delay of up to that long
        // also run; idle() alone runs only messages that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(stored("Call mom").isFinished());
        assertFalse(stored("Walk dog").isFinished());
        // Only the clicked note changes, and the finished note drops out of the default list.
        assertEquals(set("Walk dog"), shown(home));
    }

    @Test
    public void deleteButtonSoftDeletesTask() {
        note("Call mom", "Default", false, false, false);
        note("Walk dog", "Default", false, false, false);
        HomeActivity home = home();
        // Delete only sets the deleted flag: stored() still finds the note, and it merely leaves
        // the list.
        row(home, "Call mom", R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(stored("Call mom").isDeleted());
        assertFalse(stored("Walk dog").isDeleted());
        assertEquals(set("Walk dog"), shown(home));
    }

    @Test
    public void firstLockRefusesEmptyEmailInvalidEmailAndEmptyPassword() {
        note("Diary", "Default", false, false, false);
        HomeActivity home = home();
        // No email is registered yet, so the lock button opens the registration dialog instead of
        // locking.
        row(home, "Diary", R.id.btn_lock).performClick();
        idle();
        // Each refused submit sets an error on a field and keeps the dialog open. The checks run
        // in order: empty email, malformed email, then an empty password with a valid email.
        // Nothing reaches preferences and the note stays unlocked.
        Dialog dialog = answer(R.id.tvSubmit, R.id.atv_email, "", R.id.atv_password, "pw");
        assertEquals("Required", error(dialog, R.id.atv_email));
        answer(R.id.tvSubmit, R.id.atv_email, "not-an-email", R.id.atv_password, "pw");
        assertEquals("Invalid Email", error(dialog, R.id.atv_email));
        answer(R.id.tvSubmit, R.id.atv_email, "t2@x.com", R.id.atv_password, "");
        assertEquals("Required", error(dialog, R.id.atv_password));
        assertNull(pref("email"));
        assertNull(pref("password"));
        assertTrue(dialog.isShowing());
        assertFalse(stored("Diary").isLocked());
    }

    @Test
    public void lockStoresPasswordThenLocksAndOnlyRightPasswordUnlocks() {
        note("Diary", "Default", false, false, false);
        HomeActivity home = home();
        row(home, "Diary", R.id.btn_lock).performClick();
        idle();
        // The first lock click only registers the email and password. The note is locked by the
        // second click, once credentials exist.
        answer(R.id.tvSubmit, R.id.atv_email, "t2@x.com", R.id.atv_password, "s3cret");
        assertEquals("t2@x.com", pref("email"));
        assertEquals("s3cret", pref("password"));
        assertFalse(stored("Diary").isLocked());

        row(home, "Diary", R.id.btn_lock).performClick();
        idle();
        assertTrue(stored("Diary").isLocked());
        assertEquals(set("Locked"), shown(home));

        // Clicking a locked row asks for the password in a dialog that reuses the atv_category
        // field. A wrong password keeps the dialog open and the note locked; the stored password
        // closes it and unlocks the note.
        rows(home).get(0).performClick();
        idle();
        Dialog unlock = answer(R.id.tvSubmit, R.id.atv_category, "wrong");
        assertTrue(unlock.isShowing());
        assertTrue(stored("Diary").isLocked());
        answer(R.id.tvSubmit, R.id.atv_category, "s3cret");
        assertFalse(unlock.isShowing());
        assertFalse(stored("Diary").isLocked());
        assertEquals(set("Diary"), shown(home));

        // Clicking an unlocked row starts EditActivity with the row's adapter position as the
        // "position" extra, here 0 for the only row.
        rows(home).get(0).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(0, edit.getIntExtra("position", -1));
    }

    @Test
    public void forgotPasswordResetsWithRegisteredEmail() {
        // Credentials are saved before the start, so the reset dialog has a registered email to
        // compare against.
        SharedPrefUtils.saveData(ctx, "email", "t2@x.com");
        SharedPrefUtils.saveData(ctx, "password", "old");
        HomeActivity home = home();
        home.findViewById(R.id.buttonForgotPassword).performClick();
        answer(R.id.tvSubmit, R.id.atv_email, "t2@x.com", R.id.atv_password, "new");
        assertEquals("new", pref("password"));
    }

    @Test
    public void forgotPasswordRefusesEmptyInvalidOrOtherEmail() {
        SharedPrefUtils.saveData(ctx, "email", "t2@x.com");
        SharedPrefUtils.saveData(ctx, "password", "old");
        HomeActivity home = home();
        home.findViewById(R.id.buttonForgotPassword).performClick();
        Dialog dialog = answer(R.id.tvSubmit, R.id.atv_email, "", R.id.atv_password, "new");
        assertEquals("Required", error(dialog, R.id.atv_email));
        answer(R.id.tvSubmit, R.id.atv_email, "t2@", R.id.atv_password, "new");
        assertEquals("Invalid Email", error(dialog, R.id.atv_email));
        // A well-formed address that differs from the stored one gets "Incorrect Email",
        // separately from the "Invalid Email" given to a malformed one such as "t2@".
        answer(R.id.tvSubmit, R.id.atv_email, "other@x.com", R.id.atv_password, "new");
        assertEquals("Incorrect Email", error(dialog, R.id.atv_email));
        assertEquals("old", pref("password"));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void searchFiltersShownTasksIgnoringCase() {
        note("Buy Milk", "Default", false, false, false);
        note("Call mom", "Default", false, false, false);
        note("milk shake", "Work", false, false, false);
        HomeActivity home = home();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // Matching ignores case and covers every category under the "All" filter, so "milk shake"
        // from "Work" is included.
        search.setQuery("MILK", false);
        assertEquals(set("Buy Milk", "milk shake"), shown(home));

        search.setQuery("", false);
        // Clearing the query first brings back the full list, so the "Buy Milk" row is bound and
        // can be finished. After that, search no longer shows the finished note.
        row(home, "Buy Milk", R.id.cb_finished).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        search.setQuery("milk", false);
        assertEquals(set("milk shake"), shown(home));
        search.setQuery("zzz", false);
        // shown() is called only for its layout pass; for a query with no match, the list then has
        // no child views.
        shown(home);
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.recyclerView)).getChildCount());
    }

    @Test
    public void clearDeletesSelectedCategoryAfterConfirmation() {
        note("a", "Default", false, false, false);
        note("b", "Default", true, false, false);
        note("c", "Work", false, false, false);
        HomeActivity home = home();
        select(home, "Default");
        home.findViewById(R.id.buttonClear).performClick();
        // Cancel keeps all three notes. Confirming removes both the open and the finished note of
        // "Default" and keeps "c" from "Work".
        answer(R.id.tvCancel);
        assertEquals(3, new NotesStorage(ctx).getNotes().size());
        home.findViewById(R.id.buttonClear).performClick();
        answer(R.id.tvClear);
        List<NotesModel> left = new NotesStorage(ctx).getNotes();
        assertEquals(1, left.size());
        assertEquals("c", left.get(0).getNote());
    }

    @Test
    public void clearOfFinishedAndAllKeepsTheOtherState() {
        note("open", "Default", false, false, false);
        note("done", "Work", true, false, false);
        note("open work", "Work", false, false, false);
        HomeActivity home = home();
        // Clearing under "Finished" removes only finished notes. Clearing under "All" then removes
        // the open notes of every category and keeps the newly finished "done2".
        select(home, "Finished");
        home.findViewById(R.id.buttonClear).performClick();
        answer(R.id.tvClear);
        assertNull(stored("done"));
        assertEquals(2, new NotesStorage(ctx).getNotes().size());
        note("done2", "Work", true, false, false);
        select(home, "All");
        home.findViewById(R.id.buttonClear).performClick();
        answer(R.id.tvClear);
        List<NotesModel> left = new NotesStorage(ctx).getNotes();
        assertEquals(1, left.size());
        assertEquals("done2", left.get(0).getNote());
    }

    @Test
    public void backClosesSidePanelElseRatingDialogWhoseExitFinishes() throws ReflectiveOperationException {
        TestSupport.forgetFileProviderRoots();
        HomeActivity home = home();
        SlidingPaneLayout panel = home.findViewById(R.id.SlidingPanel);
        // Selecting the home menu item opens the side panel, and settle runs its slide to the end.
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle(panel);
        assertTrue(panel.isOpen());
        // With the panel open, back only closes it and shows no dialog. A second back shows the
        // rating dialog, and only its negative button finishes the activity.
        home.onBackPressed();
        settle(panel);
        assertFalse(panel.isOpen());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        home.onBackPressed();
        idle();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate", rating.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Share", rating.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertFalse(home.isFinishing());
        rating.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitButtonFinishesHome() {
        HomeActivity home = home();
        home.findViewById(R.id.btnExit).performClick();
        // performClick runs the listener synchronously, so no idling is needed before the check.
        assertTrue(home.isFinishing());
    }

    @Test
    public void firstStartSchedulesHalfDailyReminderThatOpensApp() {
        // The first start schedules one repeating alarm at INTERVAL_HALF_DAY whose PendingIntent
        // targets AlarmRec. Calling onReceive directly with that saved intent replays the
        // broadcast the alarm would send.
        home();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmRec.class.getName(), fired.getComponent().getClassName());

        new AlarmRec().onReceive(ctx, fired);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // The notification's content intent resolves to IntroActivity, the activity the package
        // manager reports as the launch entry.
        assertEquals(IntroActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void startSubscribesToPushTopic() throws ReflectiveOperationException {
        home();
        // Reads the private "topics" field by reflection to confirm that start-up subscribed to
        // the "UltimateTodoList" topic. This depends on the FirebaseMessaging class on the test
        // classpath having that field.
        java.lang.reflect.Field topics = FirebaseMessaging.class.getDeclaredField("topics");
        topics.setAccessible(true);
        assertTrue(((Set<?>) topics.get(FirebaseMessaging.getInstance())).contains("UltimateTodoList"));
    }
}
