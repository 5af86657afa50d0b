/*
 * Shows a form for adding a task note and saves what the user enters. initComponents loads the
 * categories, binds the views and wires the listeners, then initData prefills the task text when
 * an index was passed in. The mic button starts speech recognition, and onActivityResult writes
 * the recognized text into the task field. The date picker stores the chosen time in dateSelected,
 * which the save button reads when it builds each NotesModel. Saving validates the two fields,
 * stores one note or one note per line through NotesStorage, records the category, and closes the
 * screen.
 */
package com.velnetia.todolist.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.SwitchCompat;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transition.platform.MaterialContainerTransform;
import com.velnetia.commonandroidutility.DialogUtils;
import com.velnetia.todolist.R;
import com.velnetia.todolist.Utilz.Tools;
import com.velnetia.todolist.db.CategoryListStorage;
import com.velnetia.todolist.db.NotesStorage;
import com.velnetia.todolist.models.NotesModel;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OpenedActivity extends AppCompatActivity {


    /**
     * Links the speech launch in the mic listener to the check in onActivityResult; results with
     * any other request code are ignored there.
     */
    private static final int REQUEST_CODE_SPEECH_INPUT_OPEN_DONE = 113;
    ImageButton mic_task_open;
    /**
     * Stays -1 unless the launching intent carries a "position" extra; initData uses it as an
     * index into HomeActivity.list.
     */
    int position = -1;
    private EditText et_task_open;
    private EditText et_due_date;
    private AppCompatAutoCompleteTextView et_category;
    NotesStorage notesStorage;
    /**
     * Zero means no day was picked, so the save handler stamps each note with the current time
     * instead.
     */
    Long dateSelected = 0l;

    SwitchCompat switchCompatBatchMode;

    private FloatingActionButton fab;
    CategoryListStorage categoryListStorage;

    private MaterialContainerTransform buildContainerTransform(boolean entering) {
        MaterialContainerTransform transform = new MaterialContainerTransform();
        transform.setAllContainerColors(
                MaterialColors.getColor(findViewById(android.R.id.content), R.attr.colorSurface));
        transform.addTarget(android.R.id.content);
        return transform;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_opened_activity);

        // Created before initComponents because the save listener registered there calls saveNote
        // on it.
        notesStorage = new NotesStorage(getContext());

        Intent intent = getIntent();

        if (intent != null) {
            if (intent.hasExtra("position")) {
                position = intent.getIntExtra("position", -1);
            }

        }

        Tools.setSystemBarColor(this, R.color.grey_5);
        Tools.setSystemBarLight(this);

        // Has to run after setContentView, since it looks up every view by id.
        initComponents();
    }

    /**
     * Epoch milliseconds of the current moment, used here to show today in the due-date field.
     */
    public Long getCurrentDate() {

        //Date data de hoje.
        return new Date().getTime();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == REQUEST_CODE_SPEECH_INPUT_OPEN_DONE) {
            // A cancelled recognition or missing data leaves the task field untouched.
            if (resultCode == RESULT_OK && null != data) {

                ArrayList<String> result = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // The first entry of the results list replaces the whole field rather than being
                // appended.
                et_task_open.setText(result.get(0));

            }
        }
    }

    private void initComponents() {

        categoryListStorage = new CategoryListStorage(getContext());

        // This list also backs the category dropdown adapter built further down.
        List<String> categories = categoryListStorage.getCategories();

        // The "Add New" entry is not offered on this screen
        for (int i = 0; i < categories.size(); i++) {
            String category = categories.get(i);

            // Exact, case-sensitive match against the literal entry name.
            if (category.equals("Add New")) {
                categories.remove(i);

            }

        }

        mic_task_open = (ImageButton) find(R.id.mic_task_open);
        et_task_open = (EditText) find(R.id.et_task_edit);
        et_due_date = (EditText) find(R.id.et_due_date);
        et_category = (AppCompatAutoCompleteTextView) find(R.id.et_category);
        switchCompatBatchMode = (SwitchCompat) find(R.id.sw_batch_mode);

        // The field shows today, but dateSelected stays 0 until the picker is used, so a note
        // saved without picking gets the moment of saving as its date.
        et_due_date.setText(Tools.getFormattedDateShort(getCurrentDate()));

        mic_task_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak to text");
                // startActivityForResult throws when no activity handles the speech intent; the
                // exception message is then shown as a toast.
                try {
                    startActivityForResult(intent, REQUEST_CODE_SPEECH_INPUT_OPEN_DONE);
                } catch (Exception e) {
                    toast(e.getMessage());
                }

            }
        });

        et_due_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogDatePickerLight(v);

            }
        });

        // Each dropdown row shows one category string from the filtered list.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, categories);

        et_category.setSelection(0);

        et_category.setAdapter(arrayAdapter);

        fab = (FloatingActionButton) find(R.id.fab2);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    String note = et_task_open.getText().toString();
                    String noteCat = et_category.getText().toString();

                    // The task text is checked first, so when both fields are empty only the task
                    // field gets the error.
                    if (!note.isEmpty()) {
                        if (!noteCat.isEmpty()) {

                            // Batch mode saves each line as a separate note
                            if (switchCompatBatchMode.isChecked()) {


                                // split drops trailing empty strings, so "a\nb\n" gives two items.
                                // A blank line in the middle still gives an empty item: "a\n\nb"
                                // gives three, and the loop skips it.
                                List<String> itemsList = Arrays.asList(note.split("\n"));

                                // Reversing means the last line is saved first: "a\nb\nc" is saved
                                // as c, then b, then a.
                                Collections.reverse(itemsList);

                                for (String noteItem : itemsList) {
                                    if (noteItem.isEmpty())
                                        continue;

                                    NotesModel mm = new NotesModel();
                                    mm.setNote(noteItem);
                                    mm.setLocked(false);
                                    mm.setColorCode(Color.BLACK);
                                    // The current time is read again on every pass, so items in
                                    // one batch can get slightly different timestamps when no day
                                    // was picked.
                                    if (dateSelected == 0l) {
                                        mm.setDateAdded("" + Calendar.getInstance().getTimeInMillis());
                                    } else {
                                        mm.setDateAdded("" + dateSelected);
                                    }
                                    mm.setFinished(false);
                                    mm.setNoteCategory(noteCat);
                                    notesStorage.saveNote(mm);
                                    // Called once for every saved item, each time with the same
                                    // category text.
                                    categoryListStorage.addCategory(noteCat);
                                }

                            } else {


                                NotesModel mm = new NotesModel();
                                mm.setNote(note);
                                mm.setLocked(false);
                                mm.setColorCode(Color.BLACK);
                                if (dateSelected == 0l) {
                                    mm.setDateAdded("" + Calendar.getInstance().getTimeInMillis());
                                } else {
                                    mm.setDateAdded("" + dateSelected);
                                }
                                mm.setFinished(false);
                                mm.setNoteCategory(noteCat);
                                notesStorage.saveNote(mm);

                                categoryListStorage.addCategory(noteCat);


                            }


                            // Toast, finish and transition happen only after the note or notes
                            // were saved without an exception.
                            DialogUtils.tst(getContext(), "Added to " + noteCat);


                            finish();

                            // Called after finish so the swipe-right transition applies to this
                            // screen closing.
                            Animatoo.animateSwipeRight(getContext());

                        } else {
                            et_category.setError("Field required");
                            et_category.requestFocus();
                        }

                    } else {
                        et_task_open.setError("Field required");
                        et_task_open.requestFocus();
                    }


                } catch (Exception e) {

                    // Any exception while building or saving is shown as a toast and the screen
                    // stays open with its input.
                    DialogUtils.tst(getContext(), e.getMessage());

                }
            }
        });


        initData();

    }

    private void toast(String msg) {
        DialogUtils.tst(getContext(), msg);
    }

    /**
     * Reads the static list shared with HomeActivity at the passed index; only the note text is
     * prefilled, not its category or date.
     */
    private void initData() {
        if (this.position != -1) {
            NotesModel model = HomeActivity.list.get(position);
            et_task_open.setText(model.getNote());
        }
    }

    private void alert(String msg) {
        DialogUtils.alert(getContext(), msg);
    }


    /**
     * Thin wrapper over findViewById; callers cast the result to the expected widget type.
     */
    private View find(int id) {
        return findViewById(id);
    }


    /**
     * The dialog opens on today and setMinDate below blocks earlier days.
     */
    private void dialogDatePickerLight(final View v) {
        Calendar cur_calendar = Calendar.getInstance();

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

                        // A fresh Calendar keeps the current time of day and only year, month and
                        // day are replaced, so picking a day three days ahead at 14:30 stores that
                        // day at 14:30.
                        Calendar cal = Calendar.getInstance();

                        cal.set(Calendar.YEAR, year);
                        // The picker's month is zero-based like Calendar.MONTH, so it is passed
                        // through unchanged.
                        cal.set(Calendar.MONTH, monthOfYear);
                        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        long passingTime = cal.getTimeInMillis();

                        // Kept for the save listener, which uses it as the date of every note it
                        // creates.
                        dateSelected = passingTime;

                        ((EditText) v).setText(Tools.getFormattedDateShort(passingTime));
                    }
                },
                cur_calendar.get(Calendar.YEAR),
                cur_calendar.get(Calendar.MONTH),
                cur_calendar.get(Calendar.DAY_OF_MONTH)
        );
        // set light theme
        datePickerDialog.setThemeDark(false);
        // Colour resolved through the non-themed getColor overload of Resources.
        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));

        datePickerDialog.setMinDate(cur_calendar);

        // Shown through the platform fragment manager under this tag.
        datePickerDialog.show(getFragmentManager(), "Expiration Date");

    }

    @Override
    public void onBackPressed() {
        // Leaving by Back discards any unsaved input and plays the same swipe-right transition as
        // saving.
        super.onBackPressed();

        Animatoo.animateSwipeRight(getContext());
    }

    /**
     * Returns the activity itself so helpers that need a Context or Activity can use it.
     */
    private Activity getContext() {
        return this;
    }
}
