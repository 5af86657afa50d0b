/*
 * Keeps note category names in an SQLite table, one row per name plus a text identifier made from
 * the current time in milliseconds. Names are added singly or taken from the categories of a list
 * of notes, and a name is only inserted when no row holds exactly the same text. Deleting a name
 * first moves its notes to "Default" through NotesStorage, and four reserved names can never be
 * deleted.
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

public class CategoryListStorage {

    Context context;
    DatabaseHelperUtils databaseHelperUtils;
    public static final String dbName = "Category.db";
    public static final String tableName = "CategoryList";
    /**
     * Index 0 is the category name that every read and delete uses, and the insert arrays must
     * list values in this same order.
     */
    public static final String[] columnName = {"category", "identifier"};

    public CategoryListStorage(Context context) {
        this.context = context;
        databaseHelperUtils = SqliteUtils.createOrGetTable(context, dbName, tableName, columnName);
    }

    /**
     * Duplicate categories in the list are safe because addCategory skips names already stored, so
     * ten notes in "Work" give one "Work" row.
     */
    public void addCategories(List<NotesModel> notesModelList) {
        for (NotesModel notesModel : notesModelList) {
            addCategory(notesModel.getNoteCategory());
        }
    }

    /**
     * Reads every stored name and compares it case-sensitively, so "work" is inserted even when
     * "Work" exists, and an empty table always gets the first insert.
     */
    public void addCategory(String category) {
        final long time = new Date().getTime();
        final String identifier = time + "";
        String[] data = {category, identifier};
        boolean found = false;
        List<String> categories = getCategories();
        if (categories.size() > 0) {
            for (String _category : categories) {
                if (_category.equals(category)) {
                    found = true;
                    break;
                }
            }
            if (!found)
                databaseHelperUtils.insert(columnName, data);
        } else {
            databaseHelperUtils.insert(columnName, data);
        }
    }

    public List<String> getCategories() {
        final List<String> categories = new ArrayList<>();
        Cursor cursor = databaseHelperUtils.read();
        while (cursor.moveToNext()) {
            final String category = cursor.getString(cursor.getColumnIndex(columnName[0]));
            categories.add(category);
        }
        cursor.close();
        return categories;
    }

    public boolean deleteCategory(String category) {
        // Returns false and changes nothing for these reserved names, which keeps "Default"
        // available as the target for reassigned notes.
        if (category.equals("All") || category.equals("Finished") || category.equals("Default") || category.equals("Add New"))
            return false;
        // Notes are moved before the row is removed, so no stored note is left naming a category
        // that is no longer listed.
        NotesStorage notesStorage = new NotesStorage(context);
        List<NotesModel> notesModelList = notesStorage.getNotes();
        for (NotesModel notesModel : notesModelList) {
            if (notesModel.getNoteCategory().equals(category)) {
                notesModel.setNoteCategory("Default");
                notesStorage.editNote(notesModel);
            }
        }
        databaseHelperUtils.delete(columnName[0], category + "");
        return true;
    }

}
