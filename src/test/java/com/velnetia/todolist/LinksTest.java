/*
 * Checks what the side-panel buttons of HomeActivity start: the PDF export of the chosen category,
 * the share chooser, the store rating page, the website in a custom tab, and the social links.
 * Most tests go through click, which starts one HomeActivity into the home field on first use and
 * returns the intent that the tap started. The export and social-link tests start Home themselves
 * first, so that stored tasks or fetched links are already in place when the button is tapped.
 * setUp resets the file-provider state before every test because several assertions check content
 * URIs.
 */
package com.velnetia.todolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.Spinner;

import androidx.browser.customtabs.CustomTabsIntent;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.velnetia.commonandroidutility.SharedPrefUtils;
import com.velnetia.todolist.Utilz.ShareUtility;
import com.velnetia.todolist.activities.HomeActivity;
import com.velnetia.todolist.db.CategoryListStorage;
import com.velnetia.todolist.db.NotesStorage;
import com.velnetia.todolist.models.NotesModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    /**
     * Null at the start of every test because JUnit creates a new instance per test; it is set
     * either by click or by a test that needs data in place before Home starts.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Runs before each test, because the export and share tests assert the authority of
        // provider content URIs.
        TestSupport.forgetFileProviderRoots();
    }

    /** Clicks a side-panel button of Home, started on first use, and returns the activity it started. */
    private Intent click(int id) {
        // A Home that a test already started with seeded data is reused, so the tap sees that data
        // instead of a fresh activity.
        if (home == null) {
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        }
        home.findViewById(id).performClick();
        // Tap handlers may post work to the main looper; idling runs that work so the started
        // intent is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null when nothing was started, so a caller's getAction would then fail with
        // NullPointerException rather than a clear assertion.
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * The date string and the identifier are both id, so tasks saved with larger ids sort as
     * newer.
     */
    private static NotesModel task(String text, String category, boolean locked, long id) {
        return new NotesModel(text, false, "" + id, Color.BLACK, locked, category, id, false);
    }

    @Test
    public void exportSharesPdfOfTheCategoryUnlockedTasks() throws Exception {
        CategoryListStorage categories = new CategoryListStorage(RuntimeEnvironment.getApplication());
        categories.addCategory("Work");
        new NotesStorage(RuntimeEnvironment.getApplication()).saveNotes(Arrays.asList(task("Pay rent", "Work", false, 1700000000000L),
                task("Secret plan", "Work", true, 1700000000001L), task("Walk dog", "Default", false, 1700000000002L)));
        // Started after the category and tasks are stored, so Home loads them when it is created.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((Spinner) home.findViewById(R.id.spinner_nav_sub)).setSelection(categories.getCategories().indexOf("Work"));
        Intent send = click(R.id.buttonExport);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.velnetia.todolist.provider", uri.getAuthority());
        // The last segment of the provider URI is the file name in the files directory, so the PDF
        // can be read straight from disk.
        File pdf = new File(home.getFilesDir(), uri.getLastPathSegment());
        // The first four bytes are decoded as ISO-8859-1 and must equal the PDF header.
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, StandardCharsets.ISO_8859_1));
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        assertTrue(text.contains("Work List") && text.contains("Pay rent"));
        // Only the unlocked Work task is printed: the locked "Secret plan" and the
        // Default-category "Walk dog" are both left out.
        assertFalse(text.contains("Secret plan") || text.contains("Walk dog"));
    }

    @Test
    public void shareAppOffersTextAndImage() {
        // The share intent arrives wrapped in a chooser, so the inner ACTION_SEND is read from
        // EXTRA_INTENT.
        Intent chooser = click(R.id.buttonShare);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(ShareUtility.getShareText(), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.velnetia.todolist.provider", image.getAuthority());
        // The image behind the stream URI must have been written as Image.jpg in the external
        // cache.
        assertTrue(new File(home.getExternalCacheDir(), "Image.jpg").isFile());
    }

    @Test
    public void rateOpensThePlayStorePage() {
        Intent rate = click(R.id.buttonRate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.velnetia.todolist", rate.getDataString());
    }

    @Test
    public void websiteOpensInACustomTab() {
        Intent tab = click(R.id.buttonWebsite);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://todoapps.example", tab.getDataString());
        // The session extra is what makes this a Custom Tabs launch rather than a plain VIEW
        // intent.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    public void facebookAndTwitterBeforeTheLinksAreFetchedShowAnError() {
        // A bare Activity never runs Home's startup fetch, so no social link has been stored yet.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareUtility.openFb(activity);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error - "));
        ShadowToast.reset();
        ShareUtility.openTwitter(activity);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error - "));
        // After the error toasts, no activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void socialButtonsOpenTheLinksFetchedAtStart() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home fetches the links in the background at start; polling until the first key is stored
        // avoids reading them too early.
        TestSupport.waitUntil(() -> SharedPrefUtils.getStringData(home, ShareUtility.FB_KEY) != null);
        // The expected values come from the same JSON the server answers with, under its
        // SocialMedia object.
        JSONObject server = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getJSONObject("SocialMedia");
        String[] keys = {ShareUtility.FB_KEY, ShareUtility.FB_KEY2, ShareUtility.INSTA_KEY, ShareUtility.TW_KEY,
                ShareUtility.TELE_KEY, ShareUtility.QUREKA_KEY};
        // names[i] is the JSON field whose value must be stored under keys[i].
        String[] names = {"FB", "FB2", "INSTA", "TW", "TELE", "QUREKA"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(server.getString(names[i]), SharedPrefUtils.getStringData(home, keys[i]));
        }
        // The Facebook button opens the FB2 link, not FB.
        assertEquals(server.getString("FB2"), click(R.id.buttonFb).getDataString());
        assertEquals(server.getString("TW"), click(R.id.buttonTwitter).getDataString());
        // The Instagram value is a handle, so the opened URL is the profile prefix plus that
        // handle.
        assertEquals("https://instagram.com/" + server.getString("INSTA"), click(R.id.buttonInsta).getDataString());
    }
}
