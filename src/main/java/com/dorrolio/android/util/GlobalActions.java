/*
 * Static helpers shared by the screens: dp to pixel conversion, finding a spinner entry by its
 * text, copying and emptying folders, the duration text of a media file, expanding and collapsing
 * the app bar, and the shortcuts to settings, exit, the website and the privacy policy.
 * StaticDialogFragment builds the three kinds of dialog every screen shows through the framework
 * fragment manager: a list of options, a confirmation and a dialog around a custom view.
 */
package com.dorrolio.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;

import com.dorrolio.android.R;
import com.dorrolio.android.settings.SettingsActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class GlobalActions {

    private static final String TAG = "GlobalActions";

    /**
     * Converts dp to pixels using the system display density, where 160 dpi is 1x; no Context is
     * needed. For example, 10 dp at 480 dpi gives 30 px, and the cast drops any fraction.
     */
    public static int convertDpToPixel(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (displayMetrics.densityDpi * dp / 160f);
    }

    /**
     * Returns the position of the first spinner entry whose text equals value. A null value, an
     * empty spinner or a value that is not listed gives 0, so the first entry is selected.
     */
    public static int getSpinnerIndexFor(Spinner spinner, String value) {
        if (value != null) {
            for (int i = 0; i < spinner.getCount(); i++) {
                if (value.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * Copies source into destination, folders recursively, creating the destination folders as
     * needed. A file that cannot be copied is logged and skipped.
     */
    public static void copyFolder(File source, File destination) {
        if (source.isDirectory()) {
            destination.mkdirs();
            String[] children = source.list();
            if (children != null) {
                for (String child : children) {
                    copyFolder(new File(source, child), new File(destination, child));
                }
            }
        } else {
            try {
                copyFile(new FileInputStream(source), destination);
            } catch (IOException e) {
                Log.e(TAG, "Could not copy " + source + " to " + destination, e);
            }
        }
    }

    /**
     * Copies what the stream gives over destination, then closes the stream.
     */
    public static void copyFile(InputStream in, File destination) throws IOException {
        try {
            OutputStream out = new FileOutputStream(destination);
            try {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Deletes everything inside directory, but keeps the directory itself. A missing directory is
     * left alone.
     */
    public static void deleteDirectoryContents(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectoryContents(file);
                }
                file.delete();
            }
        }
    }

    /**
     * Returns the length of an audio or video file as minutes and seconds, e.g. "3:05". A file
     * that cannot be read gives "0:00".
     */
    public static String getMediaFileDuration(Context context, String filePath) {
        long durationMs = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.fromFile(new File(filePath)));
            durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            Log.e(TAG, "Could not read the duration of " + filePath, e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.e(TAG, "Could not release the retriever", e);
            }
        }

        long totalSeconds = durationMs / 1000;
        return String.format(Locale.US, "%d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * Expands the collapsing app bar, with animation.
     */
    public static void expandToolbar(AppBarLayout appBarLayout, CoordinatorLayout coordinatorLayout) {
        appBarLayout.setExpanded(true);
    }

    /**
     * Collapses the collapsing app bar, with animation.
     */
    public static void collapseToolbar(AppBarLayout appBarLayout, CoordinatorLayout coordinatorLayout) {
        appBarLayout.setExpanded(false);
    }

    public static void openSettings(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    /**
     * Finishes the activity together with every activity below it in the same task.
     */
    public static void exitApp(Activity activity) {
        activity.finishAffinity();
    }

    /**
     * Opens the privacy policy page in a browser; the calling activity stays as it is.
     */
    public static void readPrivacyPolicy(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url_privacy_policy))));
    }

    /**
     * Opens the website in a browser. It only starts the browser, since Splash has already
     * finished itself when it calls this.
     */
    public static void visitWebsite(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.url_website))));
    }

    /**
     * Builds an AlertDialog of one of three kinds. The listeners and the custom view are plain
     * objects that cannot go in the arguments bundle, so they are held in fields; a null listener
     * makes its button just close the dialog.
     */
    public static class StaticDialogFragment extends DialogFragment {
        private static final int TYPE_OPTIONS = 1;
        private static final int TYPE_CONFIRMATION = 2;
        private static final int TYPE_CUSTOM_VIEW = 3;

        /**
         * 0 only in a copy the system re-created (after a configuration change), which lost its
         * fields and is closed in onCreate.
         */
        private int type;
        private int iconResId;
        private String title;
        private int itemsArrayResId;
        private String message;
        private View customView;
        private String positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        /**
         * A list of the entries of the string array itemsArrayResId; the listener receives the
         * index of the chosen entry as which.
         */
        public static DialogFragment newOptionsInstance(String title, int itemsArrayResId, DialogInterface.OnClickListener listener) {
            StaticDialogFragment fragment = new StaticDialogFragment();
            fragment.type = TYPE_OPTIONS;
            fragment.title = title;
            fragment.itemsArrayResId = itemsArrayResId;
            fragment.positiveListener = listener;
            return fragment;
        }

        public static DialogFragment newConfirmationInstance(int iconResId, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener) {
            StaticDialogFragment fragment = newButtonsInstance(TYPE_CONFIRMATION, iconResId, title, positiveText, positiveListener, negativeText, negativeListener);
            fragment.message = message;
            return fragment;
        }

        /**
         * The view is set with setView, so the listeners can find its children through
         * ((Dialog) dialog).findViewById.
         */
        public static DialogFragment newCustomViewInstance(int iconResId, String title, View customView, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener) {
            StaticDialogFragment fragment = newButtonsInstance(TYPE_CUSTOM_VIEW, iconResId, title, positiveText, positiveListener, negativeText, negativeListener);
            fragment.customView = customView;
            return fragment;
        }

        /**
         * The part the confirmation and custom-view dialogs share: an icon, a title and the two
         * buttons.
         */
        private static StaticDialogFragment newButtonsInstance(int type, int iconResId, String title, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener) {
            StaticDialogFragment fragment = new StaticDialogFragment();
            fragment.type = type;
            fragment.iconResId = iconResId;
            fragment.title = title;
            fragment.positiveText = positiveText;
            fragment.positiveListener = positiveListener;
            fragment.negativeText = negativeText;
            fragment.negativeListener = negativeListener;
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (type == 0) {
                setShowsDialog(false);
                dismiss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title);

            if (type == TYPE_OPTIONS) {
                builder.setItems(itemsArrayResId, positiveListener);
            } else {
                builder.setIcon(iconResId)
                       .setPositiveButton(positiveText, positiveListener)
                       .setNegativeButton(negativeText, negativeListener);
                if (type == TYPE_CONFIRMATION) {
                    builder.setMessage(message);
                } else {
                    builder.setView(customView);
                }
            }

            return builder.create();
        }
    }
}
