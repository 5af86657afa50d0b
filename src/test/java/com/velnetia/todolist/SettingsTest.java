/*
 * Covers SettingsActivity's category deletion, email backup, server backup and restore, and their
 * failure paths, plus Home's quick backup. Every test starts signed out, with Home started once
 * and the web API password saved. confirm taps a card and accepts the dialog; on SettingsActivity
 * with no account it also answers the sign-in with this instance's email and taps again. Server
 * calls finish off the main thread, so tests poll toasts or dialogs with TestSupport.waitUntil
 * instead of asserting right away.
 */
package com.velnetia.todolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.velnetia.commonandroidutility.SharedPrefUtils;
import com.velnetia.todolist.activities.HomeActivity;
import com.velnetia.todolist.activities.SettingsActivity;
import com.velnetia.todolist.db.CategoryListStorage;
import com.velnetia.todolist.db.NotesStorage;
import com.velnetia.todolist.models.NotesModel;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * These toast texts are compared exactly, so they must match the app's strings word for word.
     */
    private static final String DONE = "Data backup successful.";
    private static final String ISSUE = "There is some issue while performing this action, please contact support for help.";
    private static final String NOTHING = "Nothing to backup, please add some task to take backup.";
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * nanoTime gives each test instance its own account email, so server backups from different
     * tests stay apart; the restore test relies on this when it expects exactly one entry.
     */
    private final String email = "t1-" + System.nanoTime() + "@x.com";
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Starting signed out makes confirm take its sign-in branch on the first Settings action
        // of each test.
        TestSupport.signOut();
        TestSupport.forgetFileProviderRoots();
        // the first Home start seeds the built-in categories and stores the server URLs; Intro stored the password
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SharedPrefUtils.saveData(ctx, "WebApiPassword", "stub-web-api-pass-2024");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitToast(String text) throws InterruptedException {
        // Polls until the latest toast equals text, for results that arrive asynchronously from
        // the server.
        TestSupport.waitUntil(() -> text.equals(toast()));
    }

    private static void seed(String text, String category) throws InterruptedException {
        new NotesStorage(RuntimeEnvironment.getApplication()).saveNote(new NotesModel(text, false, "2024-05-01", 0, false, category, null, false));
        Thread.sleep(2); // identifiers are the save time in ms
    }

    /** Clicks the view (side-panel button or card) and answers Yes; signs in first when there is no account. */
    private void confirm(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
        // Accepts the confirmation dialog that the tap opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Only SettingsActivity signs in and repeats the tap here; the Home quick-backup test
        // answers sign-in itself.
        if (a instanceof SettingsActivity && GoogleSignIn.getLastSignedInAccount(ctx) == null) {
            TestSupport.answerSignIn(a, email);
            // Sign-in succeeded only if this toast was shown.
            assertEquals("Now you can take backup or restore previous backup if any.", toast());
            // Drops the sign-in intent, so a later getNextStartedActivity returns what the
            // repeated action starts, such as the email intent.
            shadowOf(a).clearNextStartedActivities();
            // The recursion stops after one repeat because an account now exists.
            confirm(a, id);
        }
    }

    private SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    private void deleteCategory(SettingsActivity a, String name, String alert) {
        a.findViewById(R.id.cardDeleteCategory).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        Spinner spinner = d.findViewById(R.id.et_category);
        // Selects by adapter position; getPosition returns -1 when the name is not listed.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(name));
        d.findViewById(R.id.tvDelete).performClick();
        idle();
        // Only the message prefix is compared, which tells a refusal apart from a success.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(alert));
    }

    @Test
    public void deleteCategoryRefusesBuiltInsAndMovesTasksToDefault() throws Exception {
        CategoryListStorage categories = new CategoryListStorage(ctx);
        categories.addCategory("Work");
        categories.addCategory("Shop");
        seed("report", "Work");
        seed("bread", "Shop");
        SettingsActivity a = settings();
        // Each built-in is refused in turn on the same activity, so none of them may leave the
        // list.
        for (String builtIn : new String[]{"Add New", "Finished", "Default", "All"}) {
            deleteCategory(a, builtIn, "System in-built category cannot be deleted");
        }
        deleteCategory(a, "Work", "Category deleted successfully.");
        // Work is gone, the built-ins keep their order, and Shop stays last.
        assertEquals(List.of("Add New", "Finished", "Default", "All", "Shop"), categories.getCategories());
        List<NotesModel> notes = new NotesStorage(ctx).getNotes();
        assertEquals(2, notes.size());
        for (NotesModel note : notes) {
            // Work's task "report" moved to Default, while "bread" stays in Shop.
            assertEquals(note.getNote().equals("report") ? "Default" : "Shop", note.getNoteCategory());
        }
    }

    @Test
    public void sendBackupByEmailAttachesNotesJson() throws Exception {
        seed("buy milk", "Default");
        SettingsActivity a = settings();
        confirm(a, R.id.cardSendEmail);
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        // The mail goes to the signed-in account's address.
        assertEquals(email, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri file = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", file.getScheme());
        assertEquals(ctx.getPackageName() + ".provider", file.getAuthority());
        // The file name contains spaces and sits under the provider's files path.
        assertEquals("/files/Ultimate Todo List.json", file.getPath());
        String json = new String(Files.readAllBytes(new File(ctx.getFilesDir(), "Ultimate Todo List.json").toPath()));
        // The attached file is plain JSON, so the note text appears verbatim.
        assertTrue(json.contains("\"note\":\"buy milk\""));
    }

    @Test
    public void backupToServerNeedsAnUnfinishedTask() throws Exception {
        SettingsActivity a = settings();
        confirm(a, R.id.cardBackup);
        // With no tasks, the refusal toast is shown synchronously, so it is checked without
        // waiting.
        assertEquals(NOTHING, toast());
        seed("pay rent", "Default");
        confirm(a, R.id.cardBackup);
        waitToast(DONE);
    }

    @Test
    public void restoreListsBackupsAndBringsBackNotesAndCategories() throws Exception {
        new CategoryListStorage(ctx).addCategory("Trip");
        seed("pack bags", "Trip");
        // The identifier is kept so the test can check that restore brings back the same one.
        long id = new NotesStorage(ctx).getNotes().get(0).getIdentifier();
        SettingsActivity a = settings();
        confirm(a, R.id.cardBackup);
        waitToast(DONE);
        new NotesStorage(ctx).deleteNotes("Trip");
        // Removing the local task and category means only the restore can bring them back.
        new CategoryListStorage(ctx).deleteCategory("Trip");

        confirm(a, R.id.cardRestore);
        // The restore dialog opens only after the list of backups has been fetched.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvRestore) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        Spinner spinner = d.findViewById(R.id.et_category);
        assertEquals(1, spinner.getCount());
        // Each entry is shown as text followed by "(SN: digits)".
        assertTrue(spinner.getSelectedItem().toString().matches(".+ \\(SN: \\d+\\)"));
        d.findViewById(R.id.tvRestore).performClick();
        waitToast("Data restored successfully.");
        NotesModel restored = new NotesStorage(ctx).getNotes().get(0);
        assertEquals("pack bags", restored.getNote());
        assertEquals("Trip", restored.getNoteCategory());
        assertEquals(id, (long) restored.getIdentifier());
        assertTrue(new CategoryListStorage(ctx).getCategories().contains("Trip"));
    }

    /** Waits for the progress dialog to close, then expects the issue toast. */
    private static void assertIssueShown() throws InterruptedException {
        // The latest dialog is the progress dialog, which must close before the toast is checked.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ISSUE, toast());
    }

    @Test
    public void unreachableServerClosesProgressAndShowsIssueToast() throws Exception {
        seed("pay rent", "Default");
        SettingsActivity a = settings();
        confirm(a, R.id.cardBackup);
        waitToast(DONE);
        // Nothing answers on port 1, so every request to this URL fails.
        String down = "https://todoapps.example:1/down.php";
        // The URLs are broken one at a time: first backup, then fetching a chosen backup (the
        // dates list still loads so the dialog opens), and then the dates list itself, which fails
        // before any dialog.
        SharedPrefUtils.saveData(ctx, Constants.url, down);
        confirm(a, R.id.cardBackup);
        assertIssueShown();
        SharedPrefUtils.saveData(ctx, Constants.urlFetchByDates, down);
        confirm(a, R.id.cardRestore);
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvRestore) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRestore).performClick();
        assertIssueShown();
        SharedPrefUtils.saveData(ctx, Constants.urlFetchDates, down);
        confirm(a, R.id.cardRestore);
        assertIssueShown();
    }

    @Test
    public void cancelledSignInShowsIssueToast() throws Exception {
        SettingsActivity a = settings();
        // Tapped by hand instead of through confirm, so the null sign-in answer below is not
        // followed by a repeated tap.
        a.findViewById(R.id.cardRestore).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A null email answers the sign-in as cancelled.
        TestSupport.answerSignIn(a, null);
        assertTrue(toast().startsWith("There is some issue completing sign in, please try after some time."));
        assertNull(GoogleSignIn.getLastSignedInAccount(ctx));
    }

    @Test
    public void wrongWebApiPasswordIsRefusedByServer() throws Exception {
        seed("call mom", "Default");
        // With a wrong password, backup gets the issue toast and restore gets "Data not found".
        SharedPrefUtils.saveData(ctx, "WebApiPassword", "wrong");
        SettingsActivity a = settings();
        confirm(a, R.id.cardBackup);
        waitToast(ISSUE);
        confirm(a, R.id.cardRestore);
        waitToast("Data not found, please contact support for help.");
    }

    @Test
    public void homeQuickBackupSignsInAndBacksUp() throws Exception {
        // confirm does not sign in on Home, so the sign-in is answered here; with no tasks yet,
        // the "nothing to back up" toast follows.
        confirm(home, R.id.buttonQuickBackup);
        TestSupport.answerSignIn(home, email);
        assertEquals(NOTHING, toast());
        seed("water plants", "Default");
        // Now signed in and with one task, the second tap goes straight to backup.
        confirm(home, R.id.buttonQuickBackup);
        waitToast(DONE);
    }
}
