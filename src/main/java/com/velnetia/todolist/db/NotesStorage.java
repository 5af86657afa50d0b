/*
 * Stores to-do notes in an SQLite table as text, one column per NotesModel field, with booleans
 * and numbers written as strings and parsed back on read. saveNote gives each new note an
 * identifier from the current time in milliseconds and a deleted flag of "false", while saveNotes
 * keeps each model's own identifier and flag. editNote finds a note's row by that identifier, then
 * updates its columns by the row's "ID". deleteNotes treats "All" and "Finished" as filters on the
 * finished flag rather than as category names. CategoryListStorage uses getNotes and editNote to
 * move notes out of a category being deleted.
 */
package com.velnetia.todolist.db;

import android.content.Context;
import android.database.Cursor;

import com.velnetia.commonandroidutility.Sqlite.DatabaseHelperUtils;
import com.velnetia.commonandroidutility.Sqlite.SqliteUtils;
import com.velnetia.todolist.models.NotesModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotesStorage {

    DatabaseHelperUtils databaseHelperUtils;
    Context context;
    public static final String dbName = "Notes.db";
    public static final String tableName = "Notes2";
    /**
     * Order matters: code elsewhere uses fixed positions (2 date, 5 category, 6 identifier, 7
     * deleted flag), and every data array must follow it.
     */
    public static final String[] columnName = {"note", "isFinished", "dateAdded", "colorCode", "isLocked", "noteCategory", "identifier", "isDeleted"};

    public NotesStorage(Context context) {
        this.context = context;
        databaseHelperUtils = SqliteUtils.createOrGetTable(context, dbName, tableName, columnName);
    }

    public void saveNote(NotesModel notesModel) {
        final long time = new Date().getTime();
        final String identifier = time + "";
        // The model's own identifier and deleted flag are ignored here, and two saves within the
        // same millisecond get the same identifier string.
        String[] data = {
                notesModel.getNote(),
                notesModel.isFinished() + "",
                notesModel.getDateAdded(),
                notesModel.getColorCode() + "",
                notesModel.isLocked() + "",
                notesModel.getNoteCategory(),
                identifier,
                "false"
        };
        databaseHelperUtils.insert(columnName, data);
    }

    public void saveNotes(List<NotesModel> notesList) {
        for (NotesModel notesModel : notesList) {
            final long time = new Date().getTime();
            // Keeps the model's identifier, so rows written here still match the notes they came
            // from when editNote searches.
            String[] data = {
                    notesModel.getNote(),
                    notesModel.isFinished() + "",
                    notesModel.getDateAdded(),
                    notesModel.getColorCode() + "",
                    notesModel.isLocked() + "",
                    notesModel.getNoteCategory(),
                    notesModel.getIdentifier() + "",
                    notesModel.isDeleted() + ""
            };
            databaseHelperUtils.insert(columnName, data);
        }
    }

    /**
     * "All" removes every unfinished note in any category and "Finished" removes every finished
     * one, each by identifier; any other name deletes by the category column. Example: with A
     * (Work, unfinished) and B (Home, finished), "All" removes A only.
     */
    public void deleteNotes(String category) {
        if (category.equals("All")) {
            List<NotesModel> notesModelList = getNotes();
            for (NotesModel notesModel : notesModelList) {
                if (!notesModel.isFinished()) {
                    // A null identifier becomes the text "null" here.
                    databaseHelperUtils.delete(columnName[6], notesModel.getIdentifier() + "");
                }
            }
        } else if (category.equals("Finished")) {
            List<NotesModel> notesModelList = getNotes();
            for (NotesModel notesModel : notesModelList) {
                if (notesModel.isFinished()) {
                    databaseHelperUtils.delete(columnName[6], notesModel.getIdentifier() + "");
                }
            }
        } else {
            databaseHelperUtils.delete(columnName[5], category + "");
        }
    }

    /**
     * Scans every row and matches on the identifier text; the case-insensitive compare behaves
     * like equals for digit strings.
     */
    public void editNote(NotesModel note) {
        Cursor cursor = databaseHelperUtils.read();
        while (cursor.moveToNext()) {
            // The row key column "ID" is what each update below targets, not the note's
            // identifier.
            final int _id = cursor.getInt(cursor.getColumnIndex("ID"));
            //NOTE;GET THE IDENTIFIER AND COMPARE IT WITH THE NOTE GIVEN AND THEN SEARCH IN THE database and update
            final String identifier = cursor.getString(cursor.getColumnIndex(columnName[6]));
            // All seven updates run, because + evaluates every operand; the loop ends only when
            // the summed result is above 0, otherwise it keeps looking for another matching row.
            if ((note.getIdentifier() + "").equalsIgnoreCase(identifier)) {
//                NOTE FOUND!!!!! Update here
                if (databaseHelperUtils.update(columnName[0], note.getNote(), _id + "") +
                        databaseHelperUtils.update(columnName[1], note.isFinished() + "", _id + "") +
                        databaseHelperUtils.update(columnName[2], note.getDateAdded() + "", _id + "") +
                        databaseHelperUtils.update(columnName[3], note.getColorCode() + "", _id + "") +
                        databaseHelperUtils.update(columnName[4], note.isLocked() + "", _id + "") +
                        databaseHelperUtils.update(columnName[5], note.getNoteCategory() + "", _id + "") +
                        databaseHelperUtils.update(columnName[7], note.isDeleted() + "", _id + "") > 0
                        )
                    break;
            }
        }
        cursor.close();
    }

    public int getActiveNotes() {
        // Returns a 0 or 1 flag, not a count, and builds a full model per row just to test two
        // flags.
        final Cursor cursor = databaseHelperUtils.read(columnName[2]);
        while (cursor.moveToNext()) {
            final NotesModel notesModel = new NotesModel();
            //get all model data
            notesModel.setNote(cursor.getString(cursor.getColumnIndex(columnName[0])));
            notesModel.setFinished(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(columnName[1]))));
            notesModel.setDateAdded(cursor.getString(cursor.getColumnIndex(columnName[2])));
            // Integer.parseInt and Long.parseLong throw NumberFormatException if a stored colour
            // or identifier is not numeric, while Boolean.parseBoolean yields false for anything
            // other than "true", ignoring case.
            notesModel.setColorCode(Integer.parseInt(cursor.getString(cursor.getColumnIndex(columnName[3]))));
            notesModel.setLocked(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(columnName[4]))));
            notesModel.setNoteCategory(cursor.getString(cursor.getColumnIndex(columnName[5])));
            notesModel.setIdentifier(Long.parseLong(cursor.getString(cursor.getColumnIndex(columnName[6]))));
            notesModel.setDeleted(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(columnName[7]))));
            // 1 as soon as one note is neither finished nor deleted, otherwise 0
            if (!notesModel.isDeleted() && !notesModel.isFinished()) {
                // The cursor is closed before the early return, just as on the normal exit below.
                cursor.close();
                return 1;
            }
        }
        cursor.close();
        return 0;
    }

    /**
     * Returns every row, finished and deleted-flagged notes included, so callers filter as needed.
     */
    public List<NotesModel> getNotes() {
        final List<NotesModel> notesList = new ArrayList<>();
        final Cursor cursor = databaseHelperUtils.read(columnName[2]);
        while (cursor.moveToNext()) {
            final NotesModel notesModel = new NotesModel();
            //get all model data
            notesModel.setNote(cursor.getString(cursor.getColumnIndex(columnName[0])));
            notesModel.setFinished(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(columnName[1]))));
            notesModel.setDateAdded(cursor.getString(cursor.getColumnIndex(columnName[2])));
            notesModel.setColorCode(Integer.parseInt(cursor.getString(cursor.getColumnIndex(columnName[3]))));
            notesModel.setLocked(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(columnName[4]))));
            notesModel.setNoteCategory(cursor.getString(cursor.getColumnIndex(columnName[5])));
            notesModel.setIdentifier(Long.parseLong(cursor.getString(cursor.getColumnIndex(columnName[6]))));
            notesModel.setDeleted(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(columnName[7]))));
            notesList.add(notesModel);
        }
        cursor.close();
        return notesList;
    }

}
