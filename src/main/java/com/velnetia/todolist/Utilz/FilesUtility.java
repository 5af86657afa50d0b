/*
 * Gives the app's private files directory as an absolute path with a trailing slash, ready for a
 * file name to be appended.
 */
package com.velnetia.todolist.Utilz;

import android.content.Context;

public class FilesUtility {

    public static String getFilesDirectoryPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/";
    }
}
