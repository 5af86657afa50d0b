/*
 * Exposes a static alert method that takes a message string.
 */
package com.velnetia.todolist.Utilz;

public class DialogUtility {
    public static void alert(String message) {

    }
}
