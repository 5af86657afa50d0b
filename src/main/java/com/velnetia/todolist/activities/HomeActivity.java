/*
 * Runs the home screen of a to-do app. It lists stored notes filtered by the category chosen in a
 * spinner, and lets the user add quick notes (typed or spoken), finish, delete, lock and unlock
 * notes, search, export to PDF, clear, and back up to a web endpoint after Google sign-in. The
 * static `list` is the adapter's backing list, and `filteredlist` holds a copy of the current
 * category's notes so that search can rebuild `list` from it. onCreate's order matters: URLs are
 * cached first, then views, seed categories, toolbar, dropdown, the other controls, the Firebase
 * topic and the reminder alarm.
 */
package com.velnetia.todolist.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.velnetia.commonandroidutility.DialogUtils;
import com.velnetia.commonandroidutility.IntentUtils;
import com.velnetia.commonandroidutility.SharedPrefUtils;
import com.velnetia.todolist.Constants;
import com.velnetia.todolist.R;
import com.velnetia.todolist.Utilz.EncryptionDecryptionHelper;
import com.velnetia.todolist.Utilz.PDFUtility;
import com.velnetia.todolist.Utilz.ShareUtility;
import com.velnetia.todolist.Utilz.Tools;
import com.velnetia.todolist.adapters.SpinnerAdapter;
import com.velnetia.todolist.adapters.TaskAdapter;
import com.velnetia.todolist.dailynotification.AlarmRec;
import com.velnetia.todolist.db.CategoryListStorage;
import com.velnetia.todolist.db.NotesStorage;
import com.velnetia.todolist.models.NotesModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HomeActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Shared-preference keys for the lock feature; the stored password is compared as a plain
     * string in showUnlockDialog, and the stored email is the identity check in
     * forgotPasswordDialog.
     */
    private static final String NOTE_EMAIL_KEY = "email";
    private static final String NOTE_PASSWORD_KEY = "password";
    public static final String SpinnerItemSelectedKey = "SpinnerItemSelectedKey";
    /**
     * Snapshot of the notes shown for the current category, rebuilt after every reload; filter()
     * reads from it and writes into `list`, so a search only narrows within the category and an
     * empty query restores all of it.
     */
    ArrayList<NotesModel> filteredlist = new ArrayList<>();
    NotesStorage notesStorage;
    private FloatingActionButton fab;
    RecyclerView recyclerView;
    SpinnerAdapter stringArrayAdapter;
    GoogleSignInClient mGoogleSignInClient;
    GoogleSignInAccount googleAccount;
    /**
     * Boolean preference; once true, initNotification stops scheduling the repeating alarm on
     * later launches.
     */
    private static final String FIRST_TIME_KEY = "not_first_time3";
    /**
     * Request codes matched in onActivityResult; a speech result under
     * REQUEST_CODE_SPEECH_INPUT_DONE fills the quick task field.
     */
    private static final int REQUEST_CODE_SPEECH_INPUT_DONE = 112;
    private static final int REQUEST_CODE_SPEECH_INPUT_SEARCH = 111;
    /**
     * Created only in the quick-backup confirmation in onClick, and it must exist before
     * quickBackup runs, because the sign-in, backup and failure paths all call isShowing() on it.
     */
    ProgressDialog progressDialog;
    CategoryListStorage categoryListStorage;
    /**
     * Category names backing the spinner adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps reading the same list object.
     */
    List<String> data = new ArrayList<>();
    private static final String TAG = IntroActivity.class.getName();
    TaskAdapter adapter;
    /**
     * Static, so it is shared by every instance of this activity; it backs TaskAdapter, and the
     * positions handed to the click listeners and to EditActivity are indexes into it.
     */
    public static List<NotesModel> list = new ArrayList<>();
    Spinner spinner_nav_sub;

    //Sliding Panel Variables
    SlidingPaneLayout mSlidingPanel;
    /**
     * Every callback is empty, so sliding the pane triggers no extra work.
     */
    SlidingPaneLayout.PanelSlideListener panelListener = new SlidingPaneLayout.PanelSlideListener() {
        @Override
        public void onPanelOpened(View view) {
        }

        @Override
        public void onPanelClosed(View view) {
        }

        @Override
        public void onPanelSlide(View view, float v) {
        }

    };

    /**
     * Request code for the Google sign-in intent, matched in onActivityResult's second switch.
     */
    private static final int RC_SIGN_IN = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        ShareUtility.fetchSocialMediaLinks(getContext());
        // Runs first so that the backup endpoint under Constants.url is cached in preferences
        // before putBackupData reads it.
        checkAPIURLs();
        initViews();
        initApp();
        initToolbar();
        // Must follow initViews, which assigns spinner_nav_sub, and initApp, which creates
        // categoryListStorage; both are used inside.
        initDropDown();
        initComponent();
        subscribeToFirebaseTopic();
        initNotification();
    }

    /**
     * Thin preference wrappers; hasSpValue counts a key as missing whenever getStringData returns
     * null.
     */
    String getSpValue(String key) {
        return SharedPrefUtils.getStringData(getContext(), key);
    }

    boolean hasSpValue(String key) {
        return SharedPrefUtils.getStringData(getContext(), key) != null;
    }

    void storeSpValue(String key, String value) {
        SharedPrefUtils.saveData(getContext(), key, value);
    }

    /**
     * The cached values are used only when all seven keys are present; if even one is missing, all
     * seven are read again from the manifest meta-data and stored.
     */
    private void checkAPIURLs() {
        if (hasSpValue(Constants.QUREKA_URL) &&
                hasSpValue(Constants.QUREKA_LITE_CREATIVES_URL)
                && hasSpValue(Constants.QUREKA_LITE_BASE_URL)
                && hasSpValue(Constants.url)
                && hasSpValue(Constants.url2)
                && hasSpValue(Constants.urlFetchDates)
                && hasSpValue(Constants.urlFetchByDates)) {

            getSpValue(Constants.QUREKA_URL);
            getSpValue(Constants.QUREKA_LITE_CREATIVES_URL);
            getSpValue(Constants.QUREKA_LITE_BASE_URL);

            getSpValue(Constants.url);
            getSpValue(Constants.url2);
        } else {

            try {
                ApplicationInfo applicationInfo =
                        getApplicationContext().
                                getPackageManager().
                                getApplicationInfo(
                                        this.getPackageName(),
                                        PackageManager.GET_META_DATA);

                // Bundle.getString returns null for a meta-data name that is absent from the
                // manifest.
                String QUREKA_URL = applicationInfo.metaData.getString("QUREKA_URL");
                String QUREKA_LITE_CREATIVES_URL = applicationInfo.metaData.getString("QUREKA_LITE_CREATIVES_URL");
                String QUREKA_LITE_BASE_URL = applicationInfo.metaData.getString("QUREKA_LITE_BASE_URL");

                String url = applicationInfo.metaData.getString("url");
                String url2 = applicationInfo.metaData.getString("url2");
                String urlFetchDates = applicationInfo.metaData.getString("urlFetchDates");
                String urlFetchByDates = applicationInfo.metaData.getString("urlFetchByDates");

                storeSpValue(Constants.QUREKA_URL, QUREKA_URL);
                storeSpValue(Constants.QUREKA_LITE_CREATIVES_URL, QUREKA_LITE_CREATIVES_URL);
                storeSpValue(Constants.QUREKA_LITE_BASE_URL, QUREKA_LITE_BASE_URL);

                storeSpValue(Constants.url, url);
                storeSpValue(Constants.url2, url2);
                storeSpValue(Constants.urlFetchDates, urlFetchDates);
                storeSpValue(Constants.urlFetchByDates, urlFetchByDates);
            } catch (PackageManager.NameNotFoundException exception) {
                // Reached only if the package manager cannot find this app's own package; the user
                // sees the exception message in a toast.
                DialogUtils.tst(getContext(), "Error at: " + exception.getMessage());
            }
        }
    }

    /**
     * The flag is set inside initLocalNotification, so the alarm is scheduled once and is not
     * rescheduled on later launches.
     */
    private void initNotification() {
        if (!SharedPrefUtils.getBooleanData(getContext(), FIRST_TIME_KEY))
            initLocalNotification();

    }

    private void subscribeToFirebaseTopic() {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("UltimateTodoList");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules an inexact RTC_WAKEUP alarm that starts now and repeats every half day (12 hours),
     * broadcasting to AlarmRec. Request code 0 with the same intent target yields the same
     * PendingIntent each time, so scheduling again replaces the earlier alarm instead of adding a
     * second one.
     */
    private void initLocalNotification() {
        Intent intent = new Intent(getContext(), AlarmRec.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_DAY, pendingIntent);
        SharedPrefUtils.saveData(getContext(), FIRST_TIME_KEY, true);
    }

    /**
     * Same setup as initLocalNotification but with a much shorter interval:
     * INTERVAL_FIFTEEN_MINUTES is 900000 ms, and 900000 / 90 = 10000 ms, so the alarm repeats
     * about every 10 seconds. It also writes the same first-time flag.
     */
    private void initTestLocalNotification() {
        Intent intent = new Intent(getContext(), AlarmRec.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(),
                AlarmManager.INTERVAL_FIFTEEN_MINUTES / 90, pendingIntent);
        SharedPrefUtils.saveData(getContext(), FIRST_TIME_KEY, true);
    }

    private void loadAdOnAppOpen() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 5000);
    }

    /**
     * Creates note storage and the RecyclerView bound to the static list, then registers the row
     * callbacks; each callback changes one note, persists it through editNote and refreshes the
     * adapter.
     */
    private void initViews() {
        notesStorage = new NotesStorage(getContext());
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TaskAdapter(getContext(), list);
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new TaskAdapter.ClickListener() {

            @Override
            public void itemclicked(View view, int position) {
                // A locked note cannot be opened until the password dialog unlocks it; an unlocked
                // note opens in EditActivity, which receives only the index into `list`.
                if (list.get(position).isLocked()) {
                    showUnlockDialog(position);
                } else {
                    Intent intent = new Intent(getContext(), EditActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                    Animatoo.animateSwipeLeft(getContext());
                }
            }

            @Override
            public void checkBoxClicked(final boolean state, final int pos) {
                // The model is captured now because its position can shift during the 200 ms
                // delay, for example when another row is removed first.
                final NotesModel updatedModel = list.get(pos);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Looks the model up again after the delay; a negative index means it was
                        // already removed, for instance by a double tap, so nothing is done twice.
                        int pos = list.indexOf(updatedModel);
                        if (pos < 0)
                            return;
                        updatedModel.setFinished(state);
                        // Removing it from filteredlist as well keeps a later search from bringing
                        // the note back into view.
                        list.remove(pos);
                        filteredlist.remove(updatedModel);
                        notesStorage.editNote(updatedModel);
                        // The removal notifications animate the row, and the full data-set refresh
                        // that follows rebinds the remaining rows so their stored positions match
                        // the list again.
                        adapter.notifyItemRemoved(pos);
                        adapter.notifyItemRangeChanged(pos, list.size());
                        adapter.notifyDataSetChanged();
                        // Shows the empty placeholder instead of the list when no rows remain; the
                        // same toggle follows every reload in this class.
                        if (list.size() <= 0) {
                            find(R.id.noItemLayout).setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                        } else {
                            find(R.id.noItemLayout).setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        toast("marked as finished");
                    }
                }, 200);
            }

            @Override
            public void deleteClicked(final View view, final int pos) {
                final NotesModel updatedModel = list.get(pos);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int pos = list.indexOf(updatedModel);
                        if (pos < 0)
                            return;
                        // Deletion is soft: the note stays in storage with its deleted flag set,
                        // and every category filter here skips deleted notes.
                        updatedModel.setDeleted(true);
                        list.remove(pos);
                        filteredlist.remove(updatedModel);
                        notesStorage.editNote(updatedModel);
                        adapter.notifyItemRemoved(pos);
                        adapter.notifyItemRangeChanged(pos, list.size());
                        adapter.notifyDataSetChanged();
                        if (list.size() <= 0) {
                            find(R.id.noItemLayout).setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                        } else {
                            find(R.id.noItemLayout).setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        toast("deleted");
                    }
                }, 200);
            }

            @Override
            public void lockClicked(View view, int position) {
                // With no saved password, the first lock tap only opens the password setup dialog
                // and does not lock this note; once a password is saved, the next tap takes the
                // else branch and locks it.
                if (SharedPrefUtils.getStringData(getContext(), NOTE_PASSWORD_KEY) == null) {
                    addPasswordDialog(position);
                } else {
                    NotesModel updatedModel = list.get(position);
                    updatedModel.setLocked(true);
                    notesStorage.editNote(updatedModel);
                    adapter.notifyDataSetChanged();
                    toast("locked");
                }
            }
        });
        spinner_nav_sub = findViewById(R.id.spinner_nav_sub);
    }

    private boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Validates in order: email present, email well formed, password present. The first failing
     * field gets an error and focus. On success, both values overwrite any saved ones, and the
     * email becomes the check used later by forgotPasswordDialog.
     */
    private void addPasswordDialog(int position) {
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.add_password_task_dialog);
        // The transparent window background lets the layout's own shape show; the setLayout call
        // after show() stretches the dialog to full width with wrapped height.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        EditText atv_password = dialog.findViewById(R.id.atv_password);
        EditText atv_email = dialog.findViewById(R.id.atv_email);
        TextView tvCancel = dialog.findViewById(R.id.tvCancel);
        TextView tvSubmit = dialog.findViewById(R.id.tvSubmit);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = atv_email.getText().toString();
                String password = atv_password.getText().toString();
                if (!email.isEmpty()) {
                    if (isEmailValid(email)) {
                        if (!password.isEmpty()) {
                            SharedPrefUtils.saveData(getContext(), NOTE_PASSWORD_KEY, password);
                            SharedPrefUtils.saveData(getContext(), NOTE_EMAIL_KEY, email);
                            toast("Password set now you can lock your notes.");
                            if (dialog != null)
                                dialog.dismiss();
                        } else {
                            atv_password.setError("Required");
                            atv_password.requestFocus();
                        }
                    } else {
                        atv_email.setError("Invalid Email");
                        atv_email.requestFocus();
                    }
                } else {
                    atv_email.setError("Required");
                    atv_email.requestFocus();
                }
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Uses the same checks as addPasswordDialog, plus the entered email must equal the saved one
     * before the password is replaced; the saved email is left unchanged. If no email was ever
     * saved, equals() gets null and returns false, so the user sees "Incorrect Email".
     */
    private void forgotPasswordDialog(int position) {
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.forgot_password_task_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        EditText atv_password = dialog.findViewById(R.id.atv_password);
        EditText atv_email = dialog.findViewById(R.id.atv_email);
        TextView tvCancel = dialog.findViewById(R.id.tvCancel);
        TextView tvSubmit = dialog.findViewById(R.id.tvSubmit);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        tvSubmit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String email = atv_email.getText().toString();
                        String password = atv_password.getText().toString();
                        if (!email.isEmpty()) {
                            if (isEmailValid(email)) {
                                if (!password.isEmpty()) {
                                    if (email.equals(SharedPrefUtils.getStringData(getContext(), NOTE_EMAIL_KEY))) {
                                        SharedPrefUtils.saveData(getContext(), NOTE_PASSWORD_KEY, password);
                                        toast("Password is reset successfully, you can use new password now.");
                                        if (dialog != null)
                                            dialog.dismiss();
                                    } else {
                                        atv_email.setError("Incorrect Email");
                                        atv_email.requestFocus();
                                        toast("Email entered is not matching with registered email.");
                                    }
                                } else {
                                    atv_password.setError("Required");
                                    atv_password.requestFocus();
                                }
                            } else {
                                atv_email.setError("Invalid Email");
                                atv_email.requestFocus();
                            }
                        } else {
                            atv_email.setError("Required");
                            atv_email.requestFocus();
                        }
                    }
                });
        dialog.show();
        dialog.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

    }

    /**
     * The password field is found under the id atv_category. A match clears the note's locked flag
     * in storage, so the note stays unlocked until it is locked again. This dialog does not open
     * the note; the next tap does.
     */
    private void showUnlockDialog(int position) {
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.unlock_task_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextInputLayout tilPassword = dialog.findViewById(R.id.tilPassword);
        EditText atv_password = dialog.findViewById(R.id.atv_category);
        TextView tvCancel = dialog.findViewById(R.id.tvCancel);
        TextView tvSubmit = dialog.findViewById(R.id.tvSubmit);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = atv_password.getText().toString();
                if (!password.isEmpty()) {
                    if (password.equals(SharedPrefUtils.getStringData(getContext(), NOTE_PASSWORD_KEY))) {
                        NotesModel updatedModel = list.get(position);
                        updatedModel.setLocked(false);
                        notesStorage.editNote(updatedModel);
                        adapter.notifyDataSetChanged();
                        if (dialog != null)
                            dialog.dismiss();
                    } else {
                        atv_password.setError("Incorrect Password");
                        // The wrong entry is cleared so the user retypes it from scratch.
                        atv_password.setText("");
                        atv_password.requestFocus();
                    }
                } else {
                    atv_password.setError("Required");
                    atv_password.requestFocus();
                }
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Seeds four categories once, guarded by the "FirstTime" preference. "Add New" acts as a
     * command in the spinner, "Finished" and "All" are filter names handled specially by the list
     * code, and "Default" is an ordinary category.
     */
    private void initApp() {
        categoryListStorage = new CategoryListStorage(getContext());
        if (!SharedPrefUtils.getBooleanData(getContext(), "FirstTime")) {
            categoryListStorage.addCategory("Add New");
            categoryListStorage.addCategory("Finished");
            categoryListStorage.addCategory("Default");
            categoryListStorage.addCategory("All");
            SharedPrefUtils.saveData(getContext(), "FirstTime", true);
        }
    }

    /**
     * Reloads categories and notes while keeping the current spinner choice. Filter rules: "All"
     * shows unfinished, undeleted notes of any category; "Finished" shows finished, undeleted
     * notes of any category; any other name shows unfinished, undeleted notes of that category.
     * For example, a finished note in "Default" appears only under "Finished".
     */
    protected void update() {
        List<String> newData = categoryListStorage.getCategories();
        // The selected name is read before data is cleared; if that category no longer exists,
        // getSpinnerIndexByName falls back to index 0.
        String cat = spinner_nav_sub.getSelectedItem().toString();
        data.clear();
        data.addAll(newData);
        stringArrayAdapter.notifyDataSetChanged();
        spinner_nav_sub.setSelection(getSpinnerIndexByName(cat, newData.toArray(new String[0])));
        list.clear();
        for (NotesModel model : notesStorage.getNotes())
            if (cat.equals("All")) {
                if (!model.isFinished() && !model.isDeleted())
                    list.add(model);
            } else if (cat.equals("Finished")) {
                if (model.isFinished() && !model.isDeleted())
                    list.add(model);
            } else {
                if (!model.isFinished() && model.getNoteCategory().equals(cat) && !model.isDeleted())
                    list.add(model);
            }
        if (list.size() <= 0) {
            find(R.id.noItemLayout).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            find(R.id.noItemLayout).setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // A fresh copy becomes the base for search, so filter() clearing `list` does not empty it.
        filteredlist = new ArrayList<>(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * The last real category the user chose, never "Add New"; onResume restores this selection
     * instead of reading the spinner.
     */
    String lastSelected = "All";

    /**
     * Runs after onCreate and again when returning from EditActivity or OpenedActivity, so edits
     * made there show up; the filtering is the same as in update() but keyed on lastSelected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        List<String> newData = categoryListStorage.getCategories();
        String cat = lastSelected;
        data.clear();
        data.addAll(newData);
        stringArrayAdapter.notifyDataSetChanged();
        spinner_nav_sub.setSelection(getSpinnerIndexByName(cat, newData.toArray(new String[0])));
        list.clear();
        for (NotesModel model : notesStorage.getNotes())
            if (cat.equals("All")) {
                if (!model.isFinished() && !model.isDeleted())
                    list.add(model);
            } else if (cat.equals("Finished")) {
                if (model.isFinished() && !model.isDeleted())
                    list.add(model);
            } else {
                if (!model.isFinished() && model.getNoteCategory().equals(cat) && !model.isDeleted())
                    list.add(model);
            }
        if (list.size() <= 0) {
            find(R.id.noItemLayout).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            find(R.id.noItemLayout).setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        filteredlist = new ArrayList<>(list);
        adapter.notifyDataSetChanged();
    }

    private void toast(String msg) {
        DialogUtils.tst(getContext(), msg);
    }

    /**
     * Fills the spinner from storage, starts on "All", and reloads the note list whenever a real
     * category is picked.
     */
    private void initDropDown() {

        data.addAll(categoryListStorage.getCategories());
        stringArrayAdapter = new SpinnerAdapter(getContext(), data);
        spinner_nav_sub.setAdapter(stringArrayAdapter);
        spinner_nav_sub.setSelection(getSpinnerIndexByName("All", data.toArray(new String[0])));
        spinner_nav_sub.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // "Add New" is a command, not a filter: it opens the add dialog and switches the
                // selection back to lastSelected, which runs this listener again for that
                // category.
                if (data.get(position).equals("Add New")) {
                    showAddCatDialog();
                    spinner_nav_sub.setSelection(getSpinnerIndexByName(lastSelected, data.toArray(new String[0])));
                } else {
                    // Remembered so that onResume and the "Add New" revert can restore this
                    // choice.
                    lastSelected = spinner_nav_sub.getSelectedItem().toString();
                    HomeActivity.list.clear();
                    for (NotesModel model : notesStorage.getNotes())
                        if (data.get(position).equals("All")) {
                            if (!model.isFinished() && !model.isDeleted())
                                HomeActivity.list.add(model);
                        } else if (data.get(position).equals("Finished")) {
                            if (model.isFinished() && !model.isDeleted())
                                HomeActivity.list.add(model);
                        } else {
                            if (!model.isFinished() && model.getNoteCategory().equals(data.get(position)) && !model.isDeleted())
                                HomeActivity.list.add(model);
                        }
                    if (HomeActivity.list.size() <= 0) {
                        find(R.id.noItemLayout).setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.INVISIBLE);
                    } else {
                        find(R.id.noItemLayout).setVisibility(View.INVISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    filteredlist = new ArrayList<>(HomeActivity.list);
                    adapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                toast("Position: -1");
            }
        });
    }

    /**
     * Linear, case-sensitive search for the first exact match. For example, "Work" in ["Add
     * New","Finished","Default","All","Work"] gives 4, while "work" finds nothing and returns 0,
     * the first entry.
     */
    int getSpinnerIndexByName(String cat, String[] candidates) {
        for (int index = 0; index < candidates.length; index++) {
            if (cat.equals(candidates[index]))
                return index;
        }
        return 0;
    }

    /**
     * The sliding pane acts as the navigation drawer: a parallax distance of 100, and a
     * transparent fade colour so the main content is not dimmed. The home-as-up icon toggles the
     * pane through onOptionsItemSelected.
     */
    private void initToolbar() {
        mSlidingPanel = findViewById(R.id.SlidingPanel);
        mSlidingPanel.setPanelSlideListener(panelListener);
        mSlidingPanel.setParallaxDistance(100);
        mSlidingPanel.setSliderFadeColor(ContextCompat.getColor(this, android.R.color.transparent));

        //setting toolbar from AppCompactActivity
        setSupportActionBar(findViewById(R.id.toolbar));

        //get ActionBar from AppCompactActivity
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            //enabling action bar app icon and behaving
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Menu");
            actionBar.setDisplayHomeAsUpEnabled(true);

            //sets icon to be displayed to indicate current "level" in the user interface hierarchy
            actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer_menu_24px);
        }

        Tools.setSystemBarColor(this, R.color.grey_5);
        Tools.setSystemBarLight(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so back closes an open pane or shows the rating
        // dialog rather than finishing the activity directly.
        if (mSlidingPanel.isOpen())
            mSlidingPanel.closePane();
        else
            DialogUtils.showRatingBar(getContext(), "com.velnetia.todolist", ShareUtility.getShareText(), ShareUtility.getImageUri(getContext()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.demo_primary_alternate, menu);
        // The search view gets unlimited width, and each keystroke reaches onQueryTextChange,
        // which runs filter().
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home icon is handled; it toggles the pane. Every item returns true.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (mSlidingPanel.isOpen())
                    mSlidingPanel.closePane();
                else
                    mSlidingPanel.openPane();
                break;
        }
        return true;
    }

    private View find(int id) {
        return findViewById(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SPEECH_INPUT_DONE:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Recognizer results are ordered by confidence, so the first entry is the best
                    // match.
                    et_quick_task.setText(result.get(0));
                }
                break;
        }
        switch (requestCode) {
            case RC_SIGN_IN:
                // The Task returned from this call is always completed; no need to attach a listener.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // On success, quickBackup runs again and now finds the last signed-in account;
                    // a null account or an ApiException ends the flow and closes the progress
                    // dialog.
                    googleAccount = task.getResult(ApiException.class);
                    if (googleAccount != null)
                        quickBackup();
                    else {
                        showToast("Account details not fetched, please try with some other email id.");
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                } catch (ApiException e) {
                    Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
                    String errorMsg = e.getStatusCode() + "\n" + e.getMessage();
                    showToast("There is some issue completing sign in, please try after some time.\n" + errorMsg);
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                break;
        }
    }

    private EditText et_quick_task;
    private ImageButton btn_done_mic;

    /**
     * Wires the quick-entry row (text field, mic and done buttons), the FAB and the add-note link.
     */
    private void initComponent() {
        et_quick_task = findViewById(R.id.et_quick_task);
        fab = (FloatingActionButton) find(R.id.fab);

        ImageButton btn_done = findViewById(R.id.btn_done);
        btn_done_mic = findViewById(R.id.btn_done_mic);

        btn_done_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Free-form dictation in the device's default locale. startActivityForResult
                // throws if no activity can handle the intent, and that message is shown as a
                // toast.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak to text");
                try {
                    startActivityForResult(intent, REQUEST_CODE_SPEECH_INPUT_DONE);
                } catch (Exception e) {
                    toast(e.getMessage());
                }
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The FAB and the "add new note" link both open OpenedActivity with the same swipe
                // animation.
                Intent intent = new Intent(getContext(), OpenedActivity.class);
                startActivity(intent);
                Animatoo.animateSwipeLeft(getContext());
            }
        });
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        et_quick_task.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The done button is visible only while the field holds text, so addNewNote is
                // normally reached with non-empty input.
                if (!s.toString().equals("")) {
                    btn_done.setVisibility(View.VISIBLE);
                } else {
                    btn_done.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        et_quick_task.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search action only hides the keyboard and reports the event as handled;
                // any other action returns false for default handling.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        hideKeyboard();
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
        find(R.id.tvAddNewNote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtils.startActivity(getContext(), OpenedActivity.class);
                Animatoo.animateSwipeLeft(getContext());
            }
        });
        // btn_done gets its working listener here; a View keeps only the last click listener set
        // on it.
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewNote();
            }
        });
    }

    private void hideKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Empty text is ignored. The note takes the spinner's current name as its category, the
     * current epoch millis as a string for its date, and black as its colour; update() then
     * reloads the list.
     */
    public void addNewNote() {
        String noteContent = et_quick_task.getText().toString();
        if (!noteContent.isEmpty()) {
            NotesModel currentNote = new NotesModel();
            currentNote.setNote(noteContent);

            currentNote.setLocked(false);
            currentNote.setColorCode(Color.BLACK);
            currentNote.setDateAdded(Calendar.getInstance().getTimeInMillis() + "");
            currentNote.setFinished(false);
            // This may be a filter name. Picking "Finished" stores an unfinished note with
            // category "Finished", which the Finished view does not show; under "All" it appears
            // because it is unfinished.
            Object o = spinner_nav_sub.getSelectedItem();
            DialogUtils.tst(getContext(), "Added to " + o);
            currentNote.setNoteCategory(o.toString());
            notesStorage.saveNote(currentNote);
            et_quick_task.setText("");
            update();
        }

    }

    /**
     * Dispatches side-panel and toolbar buttons by view id; after any click the pane is closed if
     * open.
     */
    public void onClick(View v) {

        switch (v.getId()) {

            //******* Side Panel Navigation Menu ********/

            case R.id.btnExit:
                finish();
                break;
            case R.id.buttonQuickBackup:
                // Asks for confirmation before overwriting the backup, and creates the progress
                // dialog before quickBackup so every later path can dismiss it.
                DialogUtils.showYesNoDialog(getContext(), "Are you sure to overwrite existing backup", flag -> {
                    if (flag) {
                        progressDialog = DialogUtils.showProgressDialog(getContext());
                        quickBackup();
                    }
                });
                break;
            case R.id.buttonExport:
                exportNotes();
                break;
            case R.id.buttonForgotPassword:
                forgotPasswordDialog(0);
                break;
            case R.id.buttonClear:
                clearNotes();
                break;
            case R.id.buttonSettings:
                IntentUtils.startActivity(getContext(), SettingsActivity.class);
                Animatoo.animateInAndOut(getContext());
                break;
            case R.id.buttonRate:
                ShareUtility.openAppInPlayStore(getContext(), "https://play.google.com/store/apps/details?id=com.velnetia.todolist");
                break;
            case R.id.buttonShare:
                ShareUtility.share(getContext(), ShareUtility.getShareText(), false);
                break;
            case R.id.buttonWebsite:
                ShareUtility.openWebsite(getContext());
                break;
            case R.id.buttonFb:
                ShareUtility.openFb(getContext());
                break;
            case R.id.addNewCatToolbar:
                showAddCatDialog();
                break;
            case R.id.buttonAddNewCat:
                showAddCatDialog();
                break;
            case R.id.buttonTwitter:
                ShareUtility.openTwitter(getContext());
                break;
            case R.id.buttonInsta:
                ShareUtility.openInstagram(getContext());
                break;

        }
        // Runs for every id, including ones not matched above.
        if (mSlidingPanel.isOpen())
            mSlidingPanel.closePane();

    }

    /**
     * Builds the sign-in client requesting the user's email, which startSigninPopup needs, and
     * returns the cached last signed-in account or null. Both fields are set as a side effect, so
     * this must run before startSigninPopup; quickBackup keeps that order.
     */
    public GoogleSignInAccount getLastLoggedInUser() {
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build());
        googleAccount = GoogleSignIn.getLastSignedInAccount(this);
        return googleAccount;
    }

    private void startSigninPopup() {
        Toast.makeText(getContext(), "Please wait accounts are loading...", Toast.LENGTH_SHORT).show();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void showAlert(String message) {
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .show();
    }

    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * With an account, serializes every stored note (deleted and finished ones too) to JSON,
     * encrypts it keyed by the account email, and posts it. Without an account, it starts sign-in,
     * and onActivityResult calls back here. If getActiveNotes is not above 0, nothing is sent.
     */
    private void quickBackup() {
        GoogleSignInAccount acct = getLastLoggedInUser();
        if (acct != null) {
            List<NotesModel> data = notesStorage.getNotes();
            Gson gson = new GsonBuilder().create();
            String ultTodoListData = gson.toJson(data, new TypeToken<List<NotesModel>>() {
            }.getType());
            String personName = acct.getDisplayName();
            String personEmail = acct.getEmail();
            int activeNotes = notesStorage.getActiveNotes();
            if (activeNotes > 0) {
                // The non-short-circuit & evaluates both sides; with no side effects the result
                // equals &&.
                boolean isProper = personName != null & personEmail != null;
                if (isProper) {
                    String encryptData = EncryptionDecryptionHelper.encrypt(ultTodoListData, personEmail);
                    putBackupData(encryptData, personName, personEmail);
                } else {
                    toast("There is some issue while fetching account details, please retry after some time.");
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            } else {
                toast("Nothing to backup, please add some task to take backup.");

                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        } else
            startSigninPopup();
    }

    /**
     * Asks for confirmation, then passes the spinner's current name to deleteNotes and reloads
     * through update().
     */
    private void clearNotes() {
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.clear_cancel_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvCancel = dialog.findViewById(R.id.tvCancel);
        TextView tvClear = dialog.findViewById(R.id.tvClear);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notesStorage.deleteNotes(spinner_nav_sub.getSelectedItem().toString());
                update();
                toast("Cleared");
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Posts form fields to the cached Constants.url with the "WebApiPassword" preference as the
     * Password field. Success means no exception and a body of exactly "true"; when e is not null,
     * && skips result.equals, so a null result is never dereferenced.
     */
    private void putBackupData(String ultTodoListData, String personName, String personEmail) {
        String webApiPassword = SharedPrefUtils.getStringData(getContext(), "WebApiPassword");
        Ion.with(getContext())
                .load(getSpValue(Constants.url))
                .setBodyParameter("Password", webApiPassword)
                .setBodyParameter("Name", personName)
                .setBodyParameter("Email", personEmail)
                .setBodyParameter("Data", ultTodoListData)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e == null && result.equals("true")) {
                            toast("Data backup successful.");
                        } else
                            toast("There is some issue while performing this action, please contact support for help.");
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                });

    }

    /**
     * Uses different rules from the list view: locked and deleted notes are always left out, and
     * "All" includes finished notes too. For example, an unlocked finished note in "Default" is
     * exported under "All" and "Finished" but not under "Default". The local lastSelected shadows
     * the field.
     */
    private void exportNotes() {
        List<NotesModel> notesModels = notesStorage.getNotes();
        List<NotesModel> enabled = new ArrayList<>();
        PDFUtility pdfUtility = new PDFUtility();
        String lastSelected = spinner_nav_sub.getSelectedItem().toString();
        DialogUtils.tst(getContext(), "Exporting for " + lastSelected);
        for (NotesModel model : notesModels)
            if (!model.isLocked() && !model.isDeleted()) {
                if (lastSelected.equals("All"))
                    enabled.add(model);
                else if (lastSelected.equals("Finished")) {
                    if (model.isFinished())
                        enabled.add(model);
                } else if (model.getNoteCategory().equals(lastSelected) && !model.isFinished())
                    enabled.add(model);
            }
        pdfUtility.createPDF(getContext(), enabled, lastSelected);
    }

    private void showAddCatDialog() {
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.add_new_category);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        EditText atv_category = dialog.findViewById(R.id.atv_category);
        TextView tvCancel = dialog.findViewById(R.id.tvCancel);
        TextView tvSubmit = dialog.findViewById(R.id.tvSubmit);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input adds nothing but still closes the dialog; a new name appears in the
                // spinner through update().
                String cat = atv_category.getText().toString();
                if (!cat.isEmpty()) {
                    categoryListStorage.addCategory(cat);
                    update();
                }
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Returns this activity as the Context used throughout.
     */
    @NonNull
    private Activity getContext() {
        return this;
    }


    /**
     * Returning false leaves submit to the SearchView's default handling; filtering already
     * happens on every change.
     */
    @Override
    public boolean onQueryTextSubmit(String newText) {
        return false;
    }


    @Override
    public boolean onQueryTextChange(String newText) {
        filter(newText);
        return false;
    }


    /**
     * Rebuilds `list` from filteredlist by case-insensitive substring match; for example, "Milk"
     * matches "buy milk". An empty query matches every note because contains("") is true. A toast
     * appears when nothing matches, and the adapter is handed the same list object it already
     * holds.
     */
    private void filter(String text) {
        list.clear();
        for (NotesModel item : filteredlist) {
            if (item.getNote().toLowerCase().contains(text.toLowerCase()))
                list.add(item);
        }
        if (list.isEmpty()) {
            Toast.makeText(this, "No Data Found..", Toast.LENGTH_SHORT).show();
        }
        adapter.filterList(list);
    }

}
