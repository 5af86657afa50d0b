/*
 * Runs a settings screen whose card taps delete a user category, email a JSON export of the notes,
 * or upload and fetch encrypted note backups from a web endpoint. Each backup, restore and email
 * path first calls getLastLoggedInUser for a cached Google account. That call also builds the
 * sign-in client that startSigninPopup needs. With no account, the sign-in screen opens and
 * onActivityResult handles the answer. Ion posts the stored password and the account name and
 * email to URLs read from shared preferences. The restore callbacks write notes and categories
 * back into local storage, and one shared progressDialog is shown before slow work and dismissed
 * in every outcome branch.
 */
package com.velnetia.todolist.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.velnetia.commonandroidutility.DialogUtils;
import com.velnetia.commonandroidutility.SharedPrefUtils;
import com.velnetia.todolist.Constants;
import com.velnetia.todolist.R;
import com.velnetia.todolist.Utilz.EncryptionDecryptionHelper;
import com.velnetia.todolist.Utilz.FilesUtility;
import com.velnetia.todolist.Utilz.Tools;
import com.velnetia.todolist.db.CategoryListStorage;
import com.velnetia.todolist.db.NotesStorage;
import com.velnetia.todolist.models.NotesModel;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SettingsActivity extends AppCompatActivity {
    private static final String TAG = IntroActivity.class.getName();
    Dialog dialog;
    TextInputEditText fileET;
    /**
     * Shared between the tap handlers, the network callbacks and onActivityResult; each new show
     * replaces the reference, so only the most recently shown dialog can be dismissed through it.
     */
    ProgressDialog progressDialog;
    /**
     * Request code that onActivityResult matches to recognise the Google sign-in result.
     */
    private static final int RC_SIGN_IN = 101;
    /**
     * Assigned only inside getLastLoggedInUser, so startSigninPopup depends on that method having
     * run first in the same flow.
     */
    GoogleSignInClient mGoogleSignInClient;
    GoogleSignInAccount googleAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // init toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Settings");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_baseline_arrow_back_24);
        }

        Tools.setSystemBarColor(this, R.color.Theme7_app_background);
        Tools.setSystemBarLight(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is treated like the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // The transition runs for every menu item, and returning false leaves the item to normal
        // framework processing.
        Animatoo.animateInAndOut(this);
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Animatoo.animateInAndOut(this);
    }

    public void onClick(View view) {
        // Dispatches on the tapped view's id, and ids not listed here do nothing. The backup and
        // email branches show the progress dialog before starting, because their methods may
        // dismiss it on any branch. The restore branch does not, since getBackupList shows its
        // own.
        switch (view.getId()) {
            case R.id.cardDeleteCategory:
                List<String> categories = new CategoryListStorage(getContext()).getCategories();
                deleteCategories(categories);
                break;
            case R.id.cardSendEmail:
                DialogUtils.showYesNoDialog(getContext(), "Are you sure to send backup to mail ?", isYes -> {
                    if (isYes) {
                        progressDialog = DialogUtils.showProgressDialog(getContext());
                        quickSendBackupOnEmail();
                    }
                });
                break;
            case R.id.cardBackup:
                DialogUtils.showYesNoDialog(getContext(), "Are you sure to overwrite existing backup ?", isYes -> {
                    if (isYes) {
                        progressDialog = DialogUtils.showProgressDialog(getContext());
                        quickBackup();
                    }
                });

                break;
            case R.id.cardRestore:
                DialogUtils.showYesNoDialog(getContext(), "Are you sure to import your last backup ?", isYes -> {
                    if (isYes) {
                        quickRestore();
                    }
                });
                break;
        }
    }

    /**
     * Shows a spinner dialog listing the given category names; the choice is removed through
     * CategoryListStorage.
     */
    private void deleteCategories(List<String> data) {
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.delete_category_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Spinner et_category = dialog.findViewById(R.id.et_category);
        TextView cancel = dialog.findViewById(R.id.tvCancel);
        TextView delete = dialog.findViewById(R.id.tvDelete);

        // The spinner shows the category names exactly as stored, so the selected text can be
        // passed straight back to deleteCategory.
        ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, data);
        et_category.setAdapter(adapter);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selectedItem = et_category.getSelectedItem().toString();
                if (selectedItem.isEmpty()) {
                    DialogUtils.tst(getContext(), "Please select one value to delete");
                    et_category.requestFocus();
                } else {
                    // A false result is reported as the built-in-category case, so
                    // deleteCategory's return value decides which of the two alerts appears.
                    boolean exists = new CategoryListStorage(getContext()).deleteCategory(selectedItem);
                    if (exists) {
                        DialogUtils.alert(getContext(), "Category deleted successfully.\n\nThe todos (if exists) with this category will be moved to 'Default' category.");
                    } else {
                        DialogUtils.alert(getContext(), "System in-built category cannot be deleted, only user created category can be deleted.");
                    }
                }
                // This runs after both branches, so the dialog also closes after the
                // empty-selection toast.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Writes every note as plain JSON to a file in the app's files directory, then opens a send
     * intent addressed to the signed-in account's own email with that file attached.
     */
    private void quickSendBackupOnEmail() {
        GoogleSignInAccount lastLoggedInUser = getLastLoggedInUser();
        if (lastLoggedInUser != null) {
            List<NotesModel> notes = new NotesStorage(getContext()).getNotes();
            Gson gson = new GsonBuilder().create();
            String data = gson.toJson(notes, new TypeToken<List<NotesModel>>() {
            }.getType());
            String name = lastLoggedInUser.getDisplayName();
            String email = lastLoggedInUser.getEmail();

            // The email path checks the total note count, while quickBackup checks only active
            // notes.
            if (notes.size() > 0) {
                if (name != null & email != null) {
                    try {
                        String directoryPath = FilesUtility.getFilesDirectoryPath(getContext());
                        String filePath = directoryPath + "Ultimate Todo List.json";
                        FileWriter writer = new FileWriter(filePath);
                        writer.write(data);
                        writer.close();

                        // The authority string must match a FileProvider declared for this
                        // package, or getUriForFile throws and the catch below reports the error.
                        Uri pathUri = FileProvider.getUriForFile(getContext().getApplicationContext(),
                                getContext().getPackageName() + ".provider", new File(filePath));


                        Intent email_intent = new Intent();
                        email_intent.setAction(Intent.ACTION_SEND);
                        // The message/rfc822 type narrows the chooser to apps that handle email.
                        email_intent.setType("message/rfc822");
                        email_intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                        email_intent.putExtra(Intent.EXTRA_SUBJECT, "Ultimate Todo List Backup File");
                        email_intent.putExtra(Intent.EXTRA_TEXT, "PFA.\n" + Tools.getFormattedDateEvent(new Date().getTime()));
                        email_intent.putExtra(Intent.EXTRA_STREAM, pathUri);
                        getContext().startActivity(email_intent);
                        // The progress dialog shown in onClick is closed once the mail app is
                        // launched; the send itself happens outside this app.
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    } catch (Exception e) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        showToast("Error while writing file: " + e.getMessage());
                    }
                } else {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    showToast("There is some issue while fetching account details, please retry after some time.");
                }
            } else {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                showToast("Nothing to backup, please add some task to take backup.");
            }
        } else {
            // The progress dialog stays open here; onActivityResult dismisses it when sign-in
            // returns, and the user must tap the card again to continue.
            startSigninPopup();
        }
    }

    /**
     * Starts a restore by fetching the list of server backups for the signed-in account. The
     * actual download happens only after the user picks one.
     */
    private void quickRestore() {
        GoogleSignInAccount lastLoggedInUser = getLastLoggedInUser();
        if (lastLoggedInUser != null) {
            String name = lastLoggedInUser.getDisplayName();
            String email = lastLoggedInUser.getEmail();

            // If either value is null, nothing happens and no message is shown.
            if ((name != null & email != null)) {
                getBackupList(name, email);
            }
        } else {
            startSigninPopup();
        }
    }

    /**
     * Endpoint URLs are not compiled in; they are read from shared preferences under the given
     * Constants key.
     */
    String getSpValue(String key) {
        return SharedPrefUtils.getStringData(getContext(), key);
    }

    /**
     * get Backup by date and id.
     */
    private void getBackupByDateAndId(String name, String email, String date, String id) {
        // Posts the account name, email, chosen date and ID to the fetch-by-dates URL, decrypts
        // the reply with the email as key, and stores the resulting notes and their categories
        // locally.
        progressDialog = DialogUtils.showProgressDialog(getContext());

        String password = SharedPrefUtils.getStringData(getContext(), "WebApiPassword");
        Ion.with(getContext()).load(getSpValue(Constants.urlFetchByDates))
                .setBodyParameter("Password", password)
                .setBodyParameter("Name", name)
                .setBodyParameter("Email", email)
                .setBodyParameter("Date", date)
                .setBodyParameter("ID", id)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e == null) {
                            // The server signals a missing backup with the literal text null
                            // rather than an error.
                            if (!result.equals("null")) {
                                try {
                                    // Decryption uses the same email key that quickBackup used for
                                    // encryption, so a backup can only be read back under the
                                    // account that created it.
                                    String decryptedData = EncryptionDecryptionHelper.decrypt(result, email);
                                    Gson gson = new GsonBuilder().create();
                                    List<NotesModel> notes = gson.fromJson(decryptedData, new TypeToken<List<NotesModel>>() {
                                    }.getType());
                                    new NotesStorage(getContext()).saveNotes(notes);
                                    // save categories
                                    new CategoryListStorage(getContext()).addCategories(notes);

                                    showToast("Data restored successfully.");

                                    if (progressDialog != null && progressDialog.isShowing())
                                        progressDialog.dismiss();
                                } catch (Exception epr) {
                                    if (progressDialog != null && progressDialog.isShowing())
                                        progressDialog.dismiss();
                                    showToast("Data not found, please contact support for help.");
                                    return;
                                }
                            } else {
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                                showToast("Data not found, please contact support for help.");
                            }
                        } else {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            showToast("There is some issue while performing this action, please contact support for help.");
                        }
                    }
                });
    }

    /**
     * get Backup List from server.
     */
    private void getBackupList(String name, String email) {
        // Posts the account name and email to the fetch-dates URL and expects a comma-separated
        // list of entries shaped date@id.
        progressDialog = DialogUtils.showProgressDialog(getContext());

        String password = SharedPrefUtils.getStringData(getContext(), "WebApiPassword");
        Ion.with(getContext()).load(getSpValue(Constants.urlFetchDates))
                .setBodyParameter("Password", password)
                .setBodyParameter("Name", name)
                .setBodyParameter("Email", email)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e == null) {
                            if (!result.equals("null")) {
                                try {
                                    // For a reply "D1@7, D2@9", data becomes ["D1@7", "D2@9"] and
                                    // dataToPrint becomes the formatted D1 followed by " (SN: 7)",
                                    // and likewise for D2. The two lists stay index-aligned, which
                                    // the restore dialog relies on.
                                    String[] split = result.split(",");
                                    List<String> data = new ArrayList<>();
                                    List<String> dataToPrint = new ArrayList<>();
                                    for (String i : split) {
                                        if (i != null) {
                                            data.add(i.trim());
                                            String[] split1 = i.trim().split("@");
                                            // An entry without an @ makes split1[1] throw, and the
                                            // catch below shows the not-found message with the
                                            // exception text.
                                            dataToPrint.add(Tools.getFormattedDate(split1[0]) + " (SN: " + split1[1] + ")");
                                        }
                                    }

                                    if (progressDialog != null && progressDialog.isShowing())
                                        progressDialog.dismiss();

                                    showAvailableBackupDialog(data, dataToPrint, name, email);
                                } catch (Exception epr) {
                                    if (progressDialog != null && progressDialog.isShowing())
                                        progressDialog.dismiss();
                                    showToast("Data not found, please contact support for help: " + epr.getMessage());
                                    return;
                                }
                            } else {
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                                showToast("Data not found, please contact support for help.");
                            }
                        } else {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            showToast("There is some issue while performing this action, please contact support for help.");
                        }
                    }
                });
    }

    /**
     * Shows the readable labels in a spinner but keeps the raw date@id strings so the chosen entry
     * can be sent back to the server unchanged.
     */
    private void showAvailableBackupDialog(List<String> data, List<String> dataToPrint, String name, String email) {
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.restore_data_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Spinner spinner_backup = dialog.findViewById(R.id.et_category);
        TextView cancel = dialog.findViewById(R.id.tvCancel);
        TextView restore = dialog.findViewById(R.id.tvRestore);

        ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, dataToPrint);
        spinner_backup.setAdapter(adapter);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedItemPosition = spinner_backup.getSelectedItemPosition();
                // The spinner position indexes data directly, which holds only because data and
                // dataToPrint were built in the same loop.
                String s = data.get(selectedItemPosition);
                String[] split = s.split("@");
                if (split.length > 0) {
                    // For "D1@7", date is "D1" and id is "7", and these become the Date and ID
                    // body parameters of getBackupByDateAndId.
                    String date = split[0].trim();
                    String id = split[1].trim();

                    getBackupByDateAndId(name, email, date, id);
                }
                // The dialog closes as soon as the fetch starts, and the download shows its own
                // progress dialog.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * put backup data to server.
     */
    private void putBackupData(String dataInString, String name, String email) {
        // Uploads the already-encrypted backup string with the account details to the URL stored
        // under Constants.url.
        String password = SharedPrefUtils.getStringData(getContext(), "WebApiPassword");
        Ion.with(getContext()).load(getSpValue(Constants.url))
                .setBodyParameter("Password", password)
                .setBodyParameter("Name", name)
                .setBodyParameter("Email", email)
                .setBodyParameter("Data", dataInString)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Only an exact reply of true counts as success; any other text or a
                        // transport error shows the generic failure message.
                        if (e == null && result.equals("true"))
                            showToast("Data backup successful.");
                        else
                            showToast("There is some issue while performing this action, please contact support for help.");
                        // This dismisses the progress dialog that onClick showed before
                        // quickBackup, whatever the outcome.
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                });
    }

    /**
     * Serializes every stored note to JSON, encrypts it with the account email as key, and hands
     * it to putBackupData.
     */
    private void quickBackup() {
        GoogleSignInAccount lastLoggedInUser = getLastLoggedInUser();
        if (lastLoggedInUser != null) {
            NotesStorage notesStorage = new NotesStorage(getContext());
            List<NotesModel> notes = notesStorage.getNotes();
            Gson gson = new GsonBuilder().create();
            String data = gson.toJson(notes, new TypeToken<List<NotesModel>>() {
            }.getType());
            String name = lastLoggedInUser.getDisplayName();
            String email = lastLoggedInUser.getEmail();

            // The backup is only sent when at least one note is active, although the serialized
            // list contains all notes.
            if (notesStorage.getActiveNotes() > 0) {
                if (name != null & email != null) {
                    // get encrypted data here.
                    String encrypt = EncryptionDecryptionHelper.encrypt(data, email);
                    putBackupData(encrypt, name, email);
                } else {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    showToast("There is some issue while fetching account details, please retry after some time.");
                }
            } else {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                showToast("Nothing to backup, please add some task to take backup.");
            }
        } else {
            startSigninPopup();
        }
    }

    /**
     * Returns the cached Google account, or null when none is stored. As a side effect it creates
     * mGoogleSignInClient and sets googleAccount. The email is requested so that getEmail is
     * available for addressing and for the encryption key.
     */
    public GoogleSignInAccount getLastLoggedInUser() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        googleAccount = GoogleSignIn.getLastSignedInAccount(this);
        return googleAccount;
    }

    /**
     * Opens Google's account picker. It needs mGoogleSignInClient, which each caller here creates
     * by calling getLastLoggedInUser just before.
     */
    private void startSigninPopup() {
        Toast.makeText(getContext(), "Please wait accounts are loading...", Toast.LENGTH_SHORT).show();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void showAlert(String message) {
        new AlertDialog.Builder(getContext())
                .setMessage(message).show();
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Sign-in only records the account. The backup, restore or email action that triggered it
        // is not resumed.
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                googleAccount = task.getResult(ApiException.class);
                if (googleAccount != null) {
                    showToast("Now you can take backup or restore previous backup if any.");
                } else {
                    showToast("Account details not fetched, please try with some other email id.");
                }
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                String message = e.getStatusCode() + "";
                message += "\n" + e.getMessage();
                showToast("There is some issue completing sign in, please try after some time.\n" + message);
            }
            // This closes any progress dialog left open when a backup or email path sent the user
            // to sign in.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Returns the activity itself, so the dialog, toast and storage helpers get an Activity and
     * not just a Context.
     */
    private Activity getContext() {
        return this;
    }
}
