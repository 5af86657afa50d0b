/*
 * Edits one task picked by its index in the shared HomeActivity.list, passed as the "position"
 * extra. onCreate reads that index, then initComponents wires the speech button, date picker,
 * category spinner and save button, and finally calls initData to fill the fields from the
 * selected note. Speech results come back through onActivityResult and replace the task text, and
 * a picked date is kept in dateSelected. On save, a fresh NotesModel takes the edited text,
 * category and finished flag plus the loaded note's lock, color, identifier and (unless a new date
 * was picked) date, and goes to NotesStorage.editNote before the activity closes.
 */
package com.velnetia.todolist.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velnetia.commonandroidutility.DialogUtils;
import com.velnetia.todolist.R;
import com.velnetia.todolist.Utilz.Tools;
import com.velnetia.todolist.db.CategoryListStorage;
import com.velnetia.todolist.db.NotesStorage;
import com.velnetia.todolist.models.NotesModel;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class EditActivity extends AppCompatActivity {

    /**
     * Matched in onActivityResult so that only the recognizer launched from the mic button fills
     * the task text.
     */
    private static final int REQUEST_CODE_SPEECH_INPUT_EDIT_DONE = 114;
    ImageButton mic_task_edit;
    private EditText et_task_edit, et_due_date;
    private Spinner et_category;
    private SwitchCompat sw_finished;
    private FloatingActionButton fab;
    NotesStorage notesStorage;
    List<NotesModel> list;
    NotesModel notesModel;
    CategoryListStorage categoryListStorage;
    /**
     * Stays -1 when no "position" extra arrives, and initData then loads nothing.
     */
    int position = -1;
    /**
     * Epoch millis from the date picker; 0 means no date was picked, so saving keeps the note's
     * original dateAdded.
     */
    Long dateSelected = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_edit_activity);
        // Created before initComponents because the save handler set up there writes through this
        // storage.
        notesStorage = new NotesStorage(getContext());
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("position")) {
            // This is an index into HomeActivity.list, not a note identifier.
            position = intent.getIntExtra("position", -1);
        }
        Tools.setSystemBarColor(this, R.color.grey_5);
        Tools.setSystemBarLight(this);
        initComponents();
    }

    /**
     * Only fills the due-date field with today until initData overwrites it with the note's own
     * date.
     */
    public Long getCurrentDate() {
        return new Date().getTime();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SPEECH_INPUT_EDIT_DONE) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Takes the first recognition candidate; requireNonNull throws if the results
                // extra is absent.
                et_task_edit.setText(Objects.requireNonNull(result).get(0));

            }
        }
    }

    private void initComponents() {
        categoryListStorage = new CategoryListStorage(getContext());
        List<String> categories = categoryListStorage.getCategories();
        // The spinner and getSelectionIndex must see the same list index for index, so both drop
        // the "Add New" entry.
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).equals("Add New")) {
                categories.remove(i);
            }
        }
        mic_task_edit = (ImageButton) find(R.id.mic_task_edit);
        et_task_edit = (EditText) find(R.id.et_task_edit);
        et_due_date = (EditText) find(R.id.et_due_date);
        et_category = (Spinner) find(R.id.et_category);
        sw_finished = (SwitchCompat) find(R.id.switchMarkFinished);

        // Placeholder text shown when no note is loaded; initData replaces it when a position was
        // given.
        et_due_date.setText(Tools.getFormattedDateShort(getCurrentDate()));

        mic_task_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent
                        = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                // Free-form recognition in the device's default locale.
                intent.putExtra(
                        RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                        "Speak to text");

                // Starting the recognizer throws when no app handles the intent, so the exception
                // message is shown as a toast.
                try {
                    startActivityForResult(
                            intent, REQUEST_CODE_SPEECH_INPUT_EDIT_DONE);
                } catch (Exception e) {
                    toast(e.getMessage());
                }

            }
        });
        et_due_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked EditText is passed so the picker callback can write the chosen date
                // back into it.
                dialogDatePickerLight(view);
            }
        });

        // Backed by the filtered list, so spinner positions equal the indexes returned by
        // getSelectionIndex.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, categories);
        et_category.setAdapter(adapter);

        fab = (FloatingActionButton) find(R.id.fab2);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String note = et_task_edit.getText().toString();
                    // getSelectedItem is null when there are no categories; the resulting
                    // exception ends up in the catch below.
                    String category = et_category.getSelectedItem().toString();
                    boolean isTaskFinished = sw_finished.isChecked();

                    // Blank text is not saved; the field shows an error and takes focus instead.
                    if (!note.isEmpty()) {
                        NotesModel model = new NotesModel();
                        model.setNote(note);
                        // Lock state and color are not editable here, so they are carried over
                        // from the loaded note.
                        model.setLocked(notesModel.isLocked());
                        model.setColorCode(notesModel.getColorCode());
                        // keep the original date unless a new one was picked
                        if (dateSelected == 0) {
                            model.setDateAdded(notesModel.getDateAdded());
                        } else {
                            // Stored as a decimal string of millis, the form initData later reads
                            // back with Long.parseLong.
                            model.setDateAdded(dateSelected + "");
                        }
                        model.setFinished(isTaskFinished);
                        model.setNoteCategory(category);
                        // The loaded note's identifier goes with the edit so editNote gets the
                        // same id as the note that was opened.
                        model.setIdentifier(notesModel.getIdentifier());
                        // Every saved edit is marked not deleted.
                        model.setDeleted(false);
                        notesStorage.editNote(model);
                        DialogUtils.tst(getContext(), "Updated on " + category);
                        finish();
                        Animatoo.animateSwipeRight(getContext());
                    } else {
                        et_task_edit.setError("Field required");
                        et_task_edit.requestFocus();
                    }
                } catch (Exception e) {
                    // Any failure while building or saving the note, including no loaded note,
                    // only shows its message as a toast.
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
     * Returns the index of the first matching name in the stored category list less "Add New" (the
     * spinner's list), or 0 (the first entry) when none matches.
     */
    int getSelectionIndex(String selectedTxt) {
        List<String> categoryList = categoryListStorage.getCategories();
        categoryList.remove("Add New");
        String[] listItems = categoryList.toArray(new String[0]);
        // Example: stored ["Work", "Add New", "Home"] becomes ["Work", "Home"], so "Home" gives 1
        // and an unknown name gives 0.
        for (int i = 0; i < listItems.length; i++) {
            if (listItems[i].equals(selectedTxt)) {
                return i;
            }
        }
        return 0;
    }

    private void initData() {
        if (position != -1) {
            // Reads the list HomeActivity holds; position must still be a valid index there, or
            // get throws.
            list = HomeActivity.list;
            notesModel = list.get(position);
            et_task_edit.setText(notesModel.getNote());
            // dateAdded must parse as a long; a non-numeric value throws NumberFormatException
            // here.
            et_due_date.setText(Tools.getFormattedDateShort(Long.parseLong(notesModel.getDateAdded())));
            // Runs after the adapter is attached in initComponents, so the index refers to the
            // filtered category list.
            et_category.setSelection(getSelectionIndex(notesModel.getNoteCategory()));
            sw_finished.setChecked(notesModel.isFinished());
        }

    }

    private void alert(String msg) {
        DialogUtils.alert(getContext(), msg);
    }

    private View find(int id) {
        return findViewById(id);
    }

    private Activity getContext() {
        return this;
    }

    private void dialogDatePickerLight(View view) {
        // Today's date is both the picker's starting day and its minimum.
        Calendar cal = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                        // getInstance starts from the current moment and only year, month and day
                        // are replaced, so the saved millis keep the time of day at which the date
                        // was picked.
                        Calendar myCalendar = Calendar.getInstance();
                        myCalendar.set(Calendar.YEAR, year);
                        // monthOfYear is 0-based, like Calendar.MONTH, so it is passed through
                        // unchanged.
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        long date = myCalendar.getTimeInMillis();
                        dateSelected = date;
                        ((EditText) view).setText(Tools.getFormattedDateShort(date));
                    }
                },
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setThemeDark(false);
        dpd.setAccentColor(getResources().getColor(R.color.colorPrimary));
        // Days before today cannot be chosen.
        dpd.setMinDate(cal);
        dpd.show(getFragmentManager(), "Expiration Date");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same swipe-right transition as leaving after a save.
        Animatoo.animateSwipeRight(getContext());
    }
}
