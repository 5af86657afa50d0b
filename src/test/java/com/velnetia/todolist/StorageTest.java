/*
 * Unit checks of NotesStorage and CategoryListStorage against the app's own storage, plus an
 * encrypt and decrypt round trip. stored() flattens getNotes into "text/category/finished"
 * strings, so order and contents are compared in one assertion. Because task gives each note a
 * date equal to its id, expected lists read from the highest id down.
 */
package com.velnetia.todolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import com.velnetia.todolist.Utilz.EncryptionDecryptionHelper;
import com.velnetia.todolist.db.CategoryListStorage;
import com.velnetia.todolist.db.NotesStorage;
import com.velnetia.todolist.models.NotesModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * One storage handle per test instance, bound to the Robolectric application.
     */
    private final NotesStorage storage = new NotesStorage(RuntimeEnvironment.getApplication());

    /** A task whose date and identifier are both id, so getNotes lists higher ids first. */
    private static NotesModel task(String text, boolean finished, String category, long id) {
        return new NotesModel(text, finished, "" + id, Color.BLACK, false, category, id, false);
    }

    private List<String> stored() {
        List<String> texts = new ArrayList<>();
        for (NotesModel n : storage.getNotes()) {
            texts.add(n.getNote() + "/" + n.getNoteCategory() + "/" + n.isFinished());
        }
        return texts;
    }

    @Test
    public void editNoteChangesOnlyTheTaskWithItsIdentifier() {
        storage.saveNotes(Arrays.asList(task("a", false, "Default", 1), task("b", false, "Default", 2)));
        storage.editNote(task("b2", true, "Work", 2));
        // Only the task with identifier 2 changed; as the higher id it is still listed first.
        assertEquals(Arrays.asList("b2/Work/true", "a/Default/false"), stored());
    }

    @Test
    public void deleteNotesRemovesOnlyTheChosenGroup() {
        storage.saveNotes(Arrays.asList(task("a", false, "Default", 1), task("b", true, "Default", 2),
                task("c", false, "Work", 3), task("d", true, "Work", 4), task("e", false, "Home", 5)));
        storage.deleteNotes("Work");
        // Deleting a category removes its tasks whether finished or not: both c and d go.
        assertEquals(Arrays.asList("e/Home/false", "b/Default/true", "a/Default/false"), stored());
        storage.deleteNotes("Finished");
        // "Finished" removes every finished task in any category: b is dropped.
        assertEquals(Arrays.asList("e/Home/false", "a/Default/false"), stored());
        storage.saveNotes(Arrays.asList(task("f", true, "Default", 6)));
        // "All" removes only unfinished tasks: e and a go, and the finished f stays.
        storage.deleteNotes("All");
        assertEquals(Arrays.asList("f/Default/true"), stored());
    }

    @Test
    public void reservedCategoriesAreNotDeleted() {
        CategoryListStorage categories = new CategoryListStorage(RuntimeEnvironment.getApplication());
        List<String> reserved = Arrays.asList("Add New", "Finished", "Default", "All");
        for (String name : reserved) {
            categories.addCategory(name);
        }
        for (String name : reserved) {
            assertFalse(categories.deleteCategory(name));
        }
        // Adding the reserved names and failing to delete them leaves all four, in the order
        // added.
        assertEquals(reserved, categories.getCategories());
    }

    @Test
    public void activeNotesCountsOnlyUnfinishedUndeletedTasks() {
        NotesModel deleted = task("d", false, "Default", 2);
        deleted.setDeleted(true);
        storage.saveNotes(Arrays.asList(task("f", true, "Default", 1), deleted));
        // Finished tasks and deleted tasks are both left out of the count.
        assertEquals(0, storage.getActiveNotes());
        storage.saveNotes(Arrays.asList(task("u", false, "Default", 3)));
        assertEquals(1, storage.getActiveNotes());
    }

    @Test
    public void backupOpensOnlyWithTheEmailItWasEncryptedWith() {
        String json = "[{\"note\":\"a\",\"noteCategory\":\"Default\",\"identifier\":1}]";
        String sealed = EncryptionDecryptionHelper.encrypt(json, "t3@x.com");
        assertNotEquals(json, sealed);
        assertEquals(json, EncryptionDecryptionHelper.decrypt(sealed, "t3@x.com"));
        // Decrypting with another email gives null rather than altered text.
        assertNull(EncryptionDecryptionHelper.decrypt(sealed, "other@x.com"));
    }
}
