/*
 * Handles sharing the app and opening its social and web pages. Social link URLs come from a
 * server script and are stored in shared preferences under the key constants. getSPValue reads
 * them back and starts a fetch when a key is missing. openFb, openInstagram and openTwitter turn
 * the stored values into view intents with fallbacks. share builds a send intent with text and an
 * image that getImageUri writes to the cache.
 */
package com.velnetia.todolist.Utilz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.velnetia.commonandroidutility.SharedPrefUtils;
import com.velnetia.customchrometabswithcallback.ChromeTabCallback;
import com.velnetia.customchrometabswithcallback.ChromeTabsWithCallback;
import com.velnetia.todolist.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareUtility {
    /**
     * Appended to WEBSITE_DOMAIN_NAME to form the script URL that fetchSocialMediaLinks posts to.
     */
    public static final String dbFetchDataSocialMedia = "/appdata/APPSCRIPTS/dbFetchDataSocialMedia.php";
    public final static String WEBSITE_DOMAIN_NAME = "https://todoapps.example";

    public static final String appLink = "https://play.google.com/store/apps/details?id=com.velnetia.todolist";
    public static final String appName = "*Ultimate Todo List*";
    public static final String packageName = "com.velnetia.todolist";



    /**
     * getShareText appends appLink on a new line after this text.
     */
    public static final String shareText = "Quick Add, Delete, Modify, Lock Task with *Ultimate Todo List* App.\nCapture ideas, Organise Todos, Add important Key Notes, Export Todos as PDF and Many More.";

    public static String getShareText() {
        return shareText + "\n" + appLink;
    }

    /**
     * Decodes the shareimg drawable, writes it as a quality-100 JPEG named Image.jpg in the
     * external cache (replacing any earlier copy), and returns a FileProvider content URI for it.
     * Returns null when decoding yields no bitmap. Write errors are only printed, and the URI is
     * still returned.
     */
    public static Uri getImageUri(Context inContext){// to access resource image from drawable

        Bitmap inImage = BitmapFactory.decodeResource(inContext.getResources(), R.drawable.shareimg);
        if(inImage!=null) {

            File path = new File(inContext.getExternalCacheDir(), "Image.jpg");
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(path);
                    inImage.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

                    outputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            // Uses the same package-name-plus-.provider authority as the PDF report, so the
            // provider's paths must cover the external cache as well.
            return FileProvider.getUriForFile(inContext, inContext.getApplicationContext().getPackageName() + ".provider", path);
        }
        return null;



    }



    /**
     * Shared-preference keys for the stored social links, listed in the same order as the values
     * in the server reply.
     */
    public static String FB_KEY = "FB_KEY";
    public static String FB_KEY2 = "FB_KEY2";
    public static String INSTA_KEY = "INSTA_KEY";
    public static String TW_KEY = "TW_KEY";
    public static String TELE_KEY = "TELE_KEY";
    public static String QUREKA_KEY = "QUREKA_KEY";

    /**
     * The request runs asynchronously and the method returns before anything is saved. The
     * exception argument is not examined; only a null result skips storage.
     */
    public static void fetchSocialMediaLinks(final Context context){

        Ion.with(context).load(ShareUtility.WEBSITE_DOMAIN_NAME+ShareUtility.dbFetchDataSocialMedia)
                .setBodyParameter("tablename_COLUMN_PHP", "Requests_TABLE_PHP")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Server returns comma-separated links in a fixed order
                        if (result != null) {

                            String socialMediaData[] = result.split(",");
                            // Fewer than six fields leaves every stored value as it was, and
                            // fields past the sixth are ignored. For a reply "a,b,c,d,e,f", FB_KEY
                            // gets a and QUREKA_KEY gets f. A reply "a,b,c,d,e," splits into five
                            // fields because split drops the trailing empty string, so nothing is
                            // stored.
                            if (socialMediaData.length < 6) {
                                return;
                            }
                            SharedPrefUtils.saveData(context, FB_KEY, socialMediaData[0]);
                            SharedPrefUtils.saveData(context, FB_KEY2, socialMediaData[1]);
                            SharedPrefUtils.saveData(context, INSTA_KEY, socialMediaData[2]);
                            SharedPrefUtils.saveData(context, TW_KEY, socialMediaData[3]);
                            SharedPrefUtils.saveData(context, TELE_KEY, socialMediaData[4]);
                            SharedPrefUtils.saveData(context, QUREKA_KEY, socialMediaData[5]);


                        }
                    }
                });
    }

    /**
     * If no value is stored, it starts fetchSocialMediaLinks and reads again at once. That fetch
     * completes later, so the second read only finds a value that is already stored, and the first
     * call for a key can still return null.
     */
    public static String getSPValue(Context context, String key){

        String data = SharedPrefUtils.getStringData(context, key);
        if(data==null){
            fetchSocialMediaLinks(context);
            data = SharedPrefUtils.getStringData(context, key);
        }
        return data;
    }
    /**
     * getPackageInfo throws when the Facebook app is not installed, which sends control to the
     * FB_KEY2 link. A failure to open the FB_KEY link, including a null value making Uri.parse
     * throw, takes the same path.
     */
    public static void openFb(Context context) {
        try {
            // Check if the Facebook app is installed.
            context.getPackageManager()
                    .getPackageInfo("com.facebook.katana", 0);

            context.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getSPValue(context, FB_KEY))));

        } catch (Exception e) {
            try {
                context.startActivity(
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getSPValue(context, FB_KEY2))));
            } catch (Exception e2) {
                // Only a failure of the fallback link is reported to the user.
                Toast.makeText(context, "Error - " + e2.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void openInstagram(Context context) {
        try {
            // The _u form is opened when the Instagram app is installed and the plain profile URL
            // otherwise. Both append the stored INSTA_KEY value, and each getSPValue call here may
            // start its own fetch.
            String INSTAGRAM_PAGEURL="http://instagram.com/_u/" +ShareUtility.getSPValue(context, INSTA_KEY);
            String INSTAGRAM_URL = "https://instagram.com/" + ShareUtility.getSPValue(context, INSTA_KEY);
            Uri uri = Uri.parse(INSTAGRAM_PAGEURL);
            Intent instagramIntent = null;

            try {
                context.getPackageManager()
                        .getPackageInfo("com.instagram.android", 0);
                instagramIntent = new Intent(Intent.ACTION_VIEW, uri);
            }
            catch (Exception e) {
                Uri uriWeb = Uri.parse(INSTAGRAM_URL);
                instagramIntent = new Intent(Intent.ACTION_VIEW, uriWeb);

            }
            context.startActivity(instagramIntent);
        } catch (Exception e) {
            Toast.makeText(context, "Error - "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the stored TW_KEY link with whichever app handles it; a missing value or no handler
     * ends in a toast.
     */
    public static void openTwitter(Context context){
        Intent favBrowser = new Intent(Intent.ACTION_VIEW);
        try {
            favBrowser.setData(Uri.parse(getSPValue(context, TW_KEY)));
            context.startActivity(favBrowser);
        } catch (Exception e) {
            Toast.makeText(context, "Error - " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opens the site root in a Chrome custom tab; the callback takes no action on any tab event.
     */
    public static void openWebsite(Activity activity) {
        ChromeTabsWithCallback.Builder(activity)
                .openCustomTab(WEBSITE_DOMAIN_NAME, new ChromeTabCallback() {
                    @Override
                    public void serviceConnected() {

                    }

                    @Override
                    public void tabShown() {

                    }

                    @Override
                    public void tabClosed() {

                    }

                    @Override
                    public void navigationStarted() {

                    }

                    @Override
                    public void navigationFinished() {

                    }

                    @Override
                    public void navigationFailed() {

                    }

                    @Override
                    public void navigationAborted() {

                    }
                });
    }

    /**
     * Launches a view intent for the given string parsed as a URI.
     */
    public static void openAppInPlayStore(Context context, String app) {
        try {
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                            app)));
        } catch (Exception e) {
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                            app)));
        }
    }

    /**
     * Shares text, plus the bundled image when getImageUri returns one. A null shareText2 is
     * replaced by the app label and a store link built from the package name. When forWhatsApp is
     * set, the intent is limited to that package, and any exception from launching the chooser is
     * ignored.
     */
    public static void share(Activity mActivity, String shareText2, boolean forWhatsApp){

        Uri path = getImageUri(mActivity);
        if (shareText2 == null) {
            shareText2 = String.format(
                    "%s\nhttps://play.google.com/store/apps/details?id=%s",
                    mActivity
                            .getApplicationInfo()
                            .loadLabel(mActivity.getPackageManager()),
                    mActivity.getPackageName());
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText2);
        if (forWhatsApp) {
            intent.setPackage("com.whatsapp");
        }

        if (path != null) {
            intent.putExtra(Intent.EXTRA_STREAM, path);
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        try {
            mActivity.startActivity(Intent.createChooser(intent, "Sharing..."));
        } catch (Exception e) {
        }
    }

}
