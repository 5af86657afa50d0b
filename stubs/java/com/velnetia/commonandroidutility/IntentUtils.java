/*
 * Stand-in for IntentUtils of the maker's commonandroidutility library, written from this app's
 * calls: starts an activity of this app by its class.
 */
package com.velnetia.commonandroidutility;

import android.content.Context;
import android.content.Intent;

public class IntentUtils {

    public static void startActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }
}
