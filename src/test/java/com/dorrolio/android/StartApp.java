/*
 * Follows the chain of screens from the launcher intent: each activity is built and set up, its
 * visible texts are printed by a depth-first walk of its view tree, and the main looper is then
 * advanced in half-second steps until that activity starts another one. The chain ends after ten
 * screens, when no start comes within five seconds, or when the started intent names no component.
 */
package com.dorrolio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start command (see README): runs the manifest's launcher activity under Robolectric as a
 * user would, answering the permission request with "Allow" and giving no other input, and prints
 * what each screen shows as the app goes from its launcher to the screen it lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Asking for GET_PERMISSIONS fills requestedPermissions, so every permission the manifest
        // asks for is granted before the first activity runs.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cap of ten screens ends the run even when screens keep starting one another.
        for (int screen = 0; intent != null && screen < 10; screen++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("=== " + cls.getSimpleName());
            print(activity.getWindow().getDecorView());
            intent = null;
            // Ten waits of 500 ms follow a screen that starts the next one after a delay of up to
            // five seconds of looper time.
            for (int waited = 0; intent == null && waited < 10; waited++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                intent = shadowOf(activity).getNextStartedActivity();
            }
            // An intent without a component cannot be turned into an activity class here, so it
            // ends the chain instead of failing in Class.forName.
            if (intent != null && intent.getComponent() == null) intent = null;
        }
        System.out.println("=== (the app waits for the user here)");
    }

    private static void print(View view) {
        // A hidden view skips its whole subtree, so only what the user would see is printed.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
