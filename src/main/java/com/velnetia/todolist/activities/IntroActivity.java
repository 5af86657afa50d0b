/*
 * Startup screen that first reads Vault/Passwords/WebApiPassword once from Firebase Realtime
 * Database and saves a non-empty value to SharedPreferences. Only then does initContent choose a
 * path: with the stored "FirstTime" flag true it goes straight to HomeActivity, otherwise initApp
 * shows a nine-image ViewPager with page dots and a button on the last page. Both paths first
 * ensure seven configuration strings exist in SharedPreferences, copying all of them from the
 * manifest meta-data when any one is missing. If the password is missing or empty, neither
 * callback branch proceeds and the progress dialog stays up. Google sign-in helpers keep the
 * signed-in account in googleAccount for getUserAccountDetails.
 */
package com.velnetia.todolist.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.velnetia.commonandroidutility.DialogUtils;
import com.velnetia.commonandroidutility.IntentUtils;
import com.velnetia.commonandroidutility.SharedPrefUtils;
import com.velnetia.todolist.Constants;
import com.velnetia.todolist.R;
import com.velnetia.todolist.Utilz.Tools;
import com.velnetia.todolist.adapters.CustomPagerAdapter;

import java.util.ArrayList;

public class IntroActivity extends AppCompatActivity {

    ViewPager viewPager;
    MaterialButton btn;
    LinearLayout layout_dot;
    TextView dot[];
    ArrayList<Integer>  arrayList;
    private static final String TAG = IntroActivity.class.getCanonicalName();

    /**
     * Obtained when the activity object is constructed, before onCreate runs.
     */
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    DatabaseReference databaseReference;

    /**
     * True whenever some string is stored under the key; an empty string counts as present.
     */
    boolean hasSpValue( String key ) {
        return SharedPrefUtils.getStringData(getContext(), key)!=null;
    }
    void storeSpValue(String  key, String value){
        SharedPrefUtils.saveData(getContext(), key,value);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        Tools.setSystemBarColor(this, R.color.grey_5);
        Tools.setSystemBarLight(this);
        initFirebaseConfig();

    }

    private void initFirebaseConfig() {
        // The dialog is dismissed and initContent runs only after a non-empty password arrives. If
        // the read is cancelled, the dialog is dismissed and the error is shown.
        ProgressDialog progressDialog = DialogUtils.showProgressDialog(getContext());
        // The reference is kept in the field; only its Passwords child is read, once.
        databaseReference = firebaseDatabase.getReference("Vault");
        databaseReference.child("Passwords")
                .addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange( DataSnapshot dataSnapshot) {
                                // getValue yields null when the WebApiPassword child does not
                                // exist.
                                String webApiPass = dataSnapshot.child("WebApiPassword").getValue(String.class);
                                if (webApiPass != null && !webApiPass.isEmpty()) {
                                    if (progressDialog.isShowing())
                                        progressDialog.dismiss();
                                    // Stored under the literal key "WebApiPassword", not a
                                    // Constants key.
                                    SharedPrefUtils.saveData(getContext(), "WebApiPassword", webApiPass);
                                    initContent();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                                DialogUtils.tst(getContext(), "Error at: " + databaseError.getMessage());
                            }
                        }
                );
    }

    private void initContent() {
        // When the stored FirstTime flag is true the image pager is skipped entirely.
        boolean isFirstTime = SharedPrefUtils.getBooleanData(getContext(), "FirstTime");
        if (isFirstTime) {
            // All seven keys must be present; the check stops at the first missing one.
            boolean hasAllReq = hasSpValue(Constants.QUREKA_URL) && hasSpValue(Constants.QUREKA_LITE_CREATIVES_URL) &&
                    hasSpValue(Constants.QUREKA_LITE_BASE_URL) && hasSpValue(Constants.url) && hasSpValue(Constants.url2) &&
                    hasSpValue(Constants.urlFetchDates) && hasSpValue(Constants.urlFetchByDates);
            if (hasAllReq) {
                IntentUtils.startActivity(getContext(), HomeActivity.class);
                finish();
            } else {
                try {
                    // GET_META_DATA is needed for info.metaData to be filled in; without it
                    // metaData is null.
                    ApplicationInfo info = getApplicationContext().getPackageManager().
                            getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    // Bundle.getString yields null for a key missing from the manifest meta-data.
                    String QUREKA_URL = info.metaData.getString("QUREKA_URL");
                    String QUREKA_LITE_CREATIVES_URL = info.metaData.getString("QUREKA_LITE_CREATIVES_URL");
                    String QUREKA_LITE_BASE_URL = info.metaData.getString("QUREKA_LITE_BASE_URL");
                    String url = info.metaData.getString("url");
                    String url2 = info.metaData.getString("url2");
                    String urlFetchDates = info.metaData.getString("urlFetchDates");
                    String urlFetchByDates = info.metaData.getString("urlFetchByDates");

                    // All seven values are written again whenever any one was missing, overwriting
                    // those already stored.
                    storeSpValue(Constants.QUREKA_URL, QUREKA_URL);
                    storeSpValue(Constants.QUREKA_LITE_CREATIVES_URL, QUREKA_LITE_CREATIVES_URL);
                    storeSpValue(Constants.QUREKA_LITE_BASE_URL, QUREKA_LITE_BASE_URL);
                    storeSpValue(Constants.url, url);
                    storeSpValue(Constants.url2, url2);
                    storeSpValue(Constants.urlFetchDates, urlFetchDates);
                    storeSpValue(Constants.urlFetchByDates, urlFetchByDates);
                    IntentUtils.startActivity(getContext(), HomeActivity.class);
                    finish();
                } catch (PackageManager.NameNotFoundException e) {
                    DialogUtils.tst(getContext(), "Error at: " + e.getMessage());
                }
            }
        } else {
            initApp();
        }
    }

    private void initApp() {
        viewPager = findViewById(R.id.view_pager);
        layout_dot = findViewById(R.id.layout_dot);
        btn = findViewById(R.id.materialButton);
        // Holds the drawable ids shown as pages; its size also sets the dot count and the
        // last-page index.
        arrayList = new ArrayList<>();
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-checked at click time, so values stored since initContent ran are taken into
                // account.
                boolean hasAllReq = hasSpValue(Constants.QUREKA_URL) && hasSpValue(Constants.QUREKA_LITE_CREATIVES_URL) &&
                        hasSpValue(Constants.QUREKA_LITE_BASE_URL) && hasSpValue(Constants.url) && hasSpValue(Constants.url2)
                        && hasSpValue(Constants.urlFetchDates) && hasSpValue(Constants.urlFetchByDates);
                if (hasAllReq) {
                    IntentUtils.startActivity(getContext(), HomeActivity.class);
                    finish();
                } else {
                    // The dialog is dismissed on both the success and the failure path below.
                    ProgressDialog dialog = DialogUtils.showProgressDialog(getContext());
                    try {
                        ApplicationInfo info = getApplicationContext().getPackageManager().
                                getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                        String QUREKA_URL = info.metaData.getString("QUREKA_URL");
                        String QUREKA_LITE_CREATIVES_URL = info.metaData.getString("QUREKA_LITE_CREATIVES_URL");
                        String QUREKA_LITE_BASE_URL = info.metaData.getString("QUREKA_LITE_BASE_URL");
                        String url = info.metaData.getString("url");
                        String url2 = info.metaData.getString("url2");
                        String urlFetchDates = info.metaData.getString("urlFetchDates");
                        String urlFetchByDates = info.metaData.getString("urlFetchByDates");

                        storeSpValue(Constants.QUREKA_URL, QUREKA_URL);
                        storeSpValue(Constants.QUREKA_LITE_CREATIVES_URL, QUREKA_LITE_CREATIVES_URL);
                        storeSpValue(Constants.QUREKA_LITE_BASE_URL, QUREKA_LITE_BASE_URL);
                        storeSpValue(Constants.url, url);
                        storeSpValue(Constants.url2, url2);
                        storeSpValue(Constants.urlFetchDates, urlFetchDates);
                        storeSpValue(Constants.urlFetchByDates, urlFetchByDates);
                        if (dialog.isShowing())
                            dialog.dismiss();
                        IntentUtils.startActivity(getContext(), HomeActivity.class);
                        finish();
                    } catch (PackageManager.NameNotFoundException e) {
                        DialogUtils.tst(getContext(), "Error at: " + e.getMessage());
                        if (dialog.isShowing())
                            dialog.dismiss();
                    }
                }
            }
        });

        // Nine pages in swipe order; index 8 is the last page, where the button appears.
        arrayList.add(R.drawable.img0);
        arrayList.add(R.drawable.img1);
        arrayList.add(R.drawable.img2);
        arrayList.add(R.drawable.img3);
        arrayList.add(R.drawable.img4);
        arrayList.add(R.drawable.img5);
        arrayList.add(R.drawable.img6);
        arrayList.add(R.drawable.img7);
        arrayList.add(R.drawable.img8);


        CustomPagerAdapter customSwipeAdapter = new CustomPagerAdapter(getApplicationContext(), arrayList);
        viewPager.setAdapter(customSwipeAdapter);
        // Gap of 20 pixels between pages.
        viewPager.setPageMargin(20);


        // Highlights the first dot before any page change has been reported.
        addDot(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                addDot(position);
                // the button is only shown on the last page
                if (position == arrayList.size() - 1) {

                    // Example with nine pages: selecting page 8 shows the button, and swiping back
                    // to page 7 hides it again.
                    if (btn.getVisibility() == View.INVISIBLE)
                        btn.setVisibility(View.VISIBLE);
                } else {
                    if (btn.getVisibility() == View.VISIBLE)
                        btn.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Rebuilds every dot on each call; page_position must lie between 0 and arrayList.size() - 1.
     */
    public void addDot(int page_position) {
        dot = new TextView[arrayList.size()];
        layout_dot.removeAllViews();
        for (int i = 0; i < dot.length; i++) {
            dot[i] = new TextView(this);
            // Each dot is a single character taken from an HTML numeric entity.
            dot[i].setText(Html.fromHtml("&#9673;"));
            // setTextSize with a plain float uses scaled pixels, so dots follow the user's font
            // scale.
            dot[i].setTextSize(25);
            dot[i].setTextColor(getResources().getColor(R.color.darker_gray));
            layout_dot.addView(dot[i]);
        }

        // Only the current page's dot is recolored; the rest keep the grey set in the loop.
        dot[page_position].setTextColor(getResources().getColor(R.color.red));

    }


    /**
     * Google Sign In
     */

    private static final int RC_SIGN_IN = 101;

    /**
     * Set in initGoogleSignIn and needed by startSigninPopup, so initGoogleSignIn must run first.
     */
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Last known account: from the cached sign-in or from the sign-in result, and possibly null.
     */
    GoogleSignInAccount googleAccount;

    /**
     * Requests the email address along with the default profile; an existing cached account skips
     * the sign-in screen.
     */
    public void initGoogleSignIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        googleAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (googleAccount != null) {
            gotoHome();
        } else {
            startSigninPopup();
        }
    }

    private void startSigninPopup() {
        Toast.makeText(getContext(), "Please wait accounts are loading...", Toast.LENGTH_SHORT).show();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result arrives in onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void gotoHome() {
        // Posts to the looper of the calling thread and opens HomeActivity after 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                IntroActivity.this.startActivity(new Intent(getContext(), HomeActivity.class));
                IntroActivity.this.finish();
            }
        }, 3000);
    }

    public void showAlert(String message) {
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .show();
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //sign in result received
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed or was cancelled.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // The account is stored even when null; nothing here moves on to HomeActivity.
                googleAccount = account;
                if (account == null) {
                    showToast("Account details not fetched, please try with some other email id.");
                }
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
                // The status code and message are added to the toast so the user can report them.
                String msg = e.getStatusCode() + "\n" + e.getMessage();
                showToast("There is some issue completing sign in, please try after some time.\n" + msg);
            }
        }
    }


    /**
     * Returns name, email and id in that order, or an empty list with no account; single entries
     * may be null.
     */
    public ArrayList<String> getUserAccountDetails() {
        ArrayList<String> accountDetails = new ArrayList<>();
        if (googleAccount != null) {
            String personName = googleAccount.getDisplayName();
            String personEmail = googleAccount.getEmail();
            String personId = googleAccount.getId();
            accountDetails.add(personName);
            accountDetails.add(personEmail);
            accountDetails.add(personId);
        }
        return accountDetails;
    }

    /**
     * Google SignIn Section Ends.
     */
    private Activity getContext() {
        return this;
    }

    /**
     * Goes to HomeActivity without storing any of the configuration values.
     */
    public void skip(View view) {
        IntentUtils.startActivity(getContext(), HomeActivity.class);
        finish();
    }
}
