package com.velnetia.todolist;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.Map;
import java.util.function.BooleanSupplier;

/** Steps the tests share: waiting for answers on the main looper, and the account picker. */
final class TestSupport {

    /** Runs the main looper until done holds (server answers arrive on it), failing after 20 s. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Answers the sign-in request the activity started: the chosen email, or a cancel for null. */
    static void answerSignIn(Activity activity, String email) {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = email == null ? null
                : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email).putExtra("displayName", "Tester");
        shadowOf(activity).receiveResult(picker, email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Forgets the account the sign-in stand-in remembers for the process. */
    static void signOut() throws ReflectiveOperationException {
        java.lang.reflect.Field account = GoogleSignIn.class.getDeclaredField("lastAccount");
        account.setAccessible(true);
        account.set(null, null);
    }

    /** FileProvider caches its roots statically, in the data folder of the first test that used it: forget them. */
    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
