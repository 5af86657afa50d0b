/*
 * Mutable holder for one note's fields, built from a table row by NotesStorage and turned back
 * into text columns on save and edit.
 */
package com.velnetia.todolist.models;

public class NotesModel {

    String note;
    boolean isFinished;
    /**
     * Kept as text and stored unchanged, with no date parsing in this class.
     */
    String dateAdded;
    int colorCode;
    boolean isLocked;
    String noteCategory;
    /**
     * Boxed Long, so it is null after the no-argument constructor until setIdentifier is called;
     * NotesStorage concatenates it, so null becomes the text "null".
     */
    Long identifier;
    /**
     * Written to and read from the table's last column, and returned as-is by getNotes whatever
     * its value.
     */
    boolean isDeleted;

    public NotesModel() {
    }

    public NotesModel(String note, boolean isFinished, String dateAdded, int colorCode, boolean isLocked, String noteCategory, Long identifier, boolean isDeleted) {
        this.note = note;
        this.isFinished = isFinished;
        this.dateAdded = dateAdded;
        this.colorCode = colorCode;
        this.isLocked = isLocked;
        this.noteCategory = noteCategory;
        this.identifier = identifier;
        this.isDeleted = isDeleted;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public String getNoteCategory() {
        return noteCategory;
    }

    public void setNoteCategory(String noteCategory) {
        this.noteCategory = noteCategory;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void setFinished(boolean finished) {
        isFinished = finished;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public int getColorCode() {
        return colorCode;
    }

    public void setColorCode(int colorCode) {
        this.colorCode = colorCode;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }
}
