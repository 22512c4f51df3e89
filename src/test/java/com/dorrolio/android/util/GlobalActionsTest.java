/*
 * Exercises the GlobalActions dialog and spinner helpers on Robolectric. One test shows an options
 * dialog and two confirmation dialogs through a fragment, clicks an item or button, and checks the
 * recorded listener calls and whether the dialog closed. The other test checks the spinner index
 * lookup: zero with no adapter, an empty adapter, a null value or an unknown value, and otherwise
 * the matching position.
 */
package com.dorrolio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dorrolio.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalActionsTest {

    /**
     * Shared by every recorder, so its order follows click order; JUnit builds a new test instance
     * per test method, so it starts empty each time.
     */
    private final List<String> calls = new ArrayList<>();

    private DialogInterface.OnClickListener recorder(final String name) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For example, name "item" and which 1 record "item1".
                calls.add(name + which);
            }
        };
    }

    private AlertDialog show(Activity activity, android.app.DialogFragment fragment) {
        fragment.show(activity.getFragmentManager(), "dialog");
        // Runs the queued fragment transaction so the dialog exists before the latest dialog is
        // read; otherwise an older dialog or none could be returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void optionsItemAndConfirmationButtonsReachTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AlertDialog options = show(activity, GlobalActions.StaticDialogFragment.newOptionsInstance("Options", R.array.tasks_long_click_options, recorder("item")));
        shadowOf(options).clickOnItem(1);
        assertEquals(Arrays.asList("item1"), calls);

        AlertDialog confirm = show(activity, GlobalActions.StaticDialogFragment.newConfirmationInstance(0, "Delete", "Sure?", "Delete", recorder("yes"), "Cancel", null));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets work that the click queued on the main thread finish before the dialog state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("item1", "yes" + DialogInterface.BUTTON_POSITIVE), calls);
        assertFalse(confirm.isShowing());

        // A null negative listener only closes the dialog.
        confirm = show(activity, GlobalActions.StaticDialogFragment.newConfirmationInstance(0, "Delete", "Sure?", "Delete", recorder("yes"), "Cancel", null));
        assertTrue(confirm.isShowing());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        // Still two entries, so the negative button reached no recorder.
        assertEquals(2, calls.size());
    }

    @Test
    public void spinnerIndexFallsBackToZeroForNullEmptyAndUnknown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Spinner spinner = new Spinner(activity);
        // A new Spinner has no adapter yet.
        assertEquals(0, GlobalActions.getSpinnerIndexFor(spinner, "All"));

        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, new ArrayList<String>()));
        assertEquals(0, GlobalActions.getSpinnerIndexFor(spinner, "All"));

        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, Arrays.asList("All", "General", "Fall 2016")));
        // "Fall 2016" is the third entry, at position 2.
        assertEquals(2, GlobalActions.getSpinnerIndexFor(spinner, "Fall 2016"));
        assertEquals(0, GlobalActions.getSpinnerIndexFor(spinner, null));
        assertEquals(0, GlobalActions.getSpinnerIndexFor(spinner, "Spring 2017"));
    }
}
