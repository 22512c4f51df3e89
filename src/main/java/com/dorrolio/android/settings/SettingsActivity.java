/*
 * Hosts the preference screen from R.xml.preferences and wires three entries. Cloud backup starts
 * Dropbox OAuth 2 sign-in, and the two sdcard entries call BackupAndRestore to export or import
 * the database. onCreate builds the Dropbox session from any stored token; the sign-in flow returns
 * to this activity, and onResume completes authentication once the session reports success and
 * stores the token for the next visit. The static helpers read
 * the default shared preferences for other screens: one returns a toast setting, and calculateGPA
 * maps a marks ratio to a grade using the criteria string that GradingCriteria saves.
 */
package com.dorrolio.android.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dorrolio.android.R;
import com.dorrolio.android.db.BackupAndRestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsActivity extends PreferenceActivity{


    /**
     * When an incoming intent carries this action, onCreate opens the last preference item and
     * starts sign-in while mLoggedIn is false.
     */
    public static final String ACTION_BACKUP_RESTORE = ".action.BACKUP_RESTORE";

    /**
     * Built in onCreate and used by every Dropbox step, from the click handler through onResume to
     * unlink.
     */
    private DropboxAPI<AndroidAuthSession> mDBApi;
    private boolean mLoggedIn;

    /**
     * Name of a separate SharedPreferences file for the Dropbox credentials, kept apart from the
     * default preferences so that clearKeys wipes only these. storeAuth writes the marker
     * "oauth2:" under the key name and the token under the secret name, and loadAuth reads them
     * back.
     */
    private static final String ACCOUNT_PREFS_NAME = "prefs";
    private static final String ACCESS_KEY_NAME = "ACCESS_KEY";
    private static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";

    private static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    private static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    private static final boolean USE_OAUTH1 = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // We create a new AuthSession so that we can use the Dropbox API; it carries the token a
        // previous sign-in stored, and holding one counts as being logged in.
        AndroidAuthSession session = buildSession();
        mDBApi = new DropboxAPI<AndroidAuthSession>(session);
        setLoggedIn(session.getOAuth2AccessToken() != null || session.getAccessTokenPair() != null);

        // Backup to cloud
        Preference pref_backup_to_cloud = findPreference("pref_backup_to_cloud");
        pref_backup_to_cloud.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()  {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Sign-in starts only without a stored token. Returning false leaves the click to
                // the preference's default handling.
                if(!mLoggedIn) mDBApi.getSession().startOAuth2Authentication(SettingsActivity.this);
                return false;
            }
        });

        // Backup to sdcard
        Preference pref_backup_to_sdcard = findPreference("pref_backup_to_sdcard");
        pref_backup_to_sdcard.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()  {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                BackupAndRestore.exportDB(getApplicationContext());
                return false;
            }
        });

        // Restore from sdcard
        Preference pref_restore_from_sdcard = findPreference("pref_restore_from_sdcard");
        pref_restore_from_sdcard.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()  {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                BackupAndRestore.importDB(getApplicationContext());
                return false;
            }
        });

        if(getIntent().getAction() != null && getIntent().getAction().equals(SettingsActivity.ACTION_BACKUP_RESTORE)) {
            // Simulates a tap on the last row of the root adapter, which opens whichever
            // preference is listed last on the screen.
            getPreferenceScreen().onItemClick(null, null, getPreferenceScreen().getRootAdapter().getCount() - 1, 0);
            if(!mLoggedIn) mDBApi.getSession().startOAuth2Authentication(SettingsActivity.this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Once the sign-in flow reports success, finishAuthentication must run before the
        // session's token can be used. An IllegalStateException here is only logged, so the
        // activity carries on without a completed session.
        if (mDBApi.getSession().authenticationSuccessful()) {
            try {
                // Mandatory call to complete the auth
                mDBApi.getSession().finishAuthentication();

                storeAuth(mDBApi.getSession());
                setLoggedIn(true);
            } catch (IllegalStateException e) {
                Log.i("DbAuthLog", "Error authenticating", e);
            }
        }
    }

    /**
     * Unlinks the session, deletes every stored credential, then sets the logged-in flag to false,
     * in that order.
     */
    private void logOut() {
        // Remove credentials from the session
        mDBApi.getSession().unlink();

        // Clear our stored keys
        clearKeys();
        setLoggedIn(false);
    }

    /**
     * Records whether the user is logged in
     */
    private void setLoggedIn(boolean loggedIn) {
        mLoggedIn = loggedIn;
    }

    /**
     * Restores a saved token into the given session. It does nothing if the key or secret is
     * missing or empty. The key "oauth2:" means the secret is an OAuth 2 token; any other key and
     * secret pair is applied as OAuth 1 credentials.
     */
    private void loadAuth(AndroidAuthSession session) {
        SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
        String key = prefs.getString(ACCESS_KEY_NAME, null);
        String secret = prefs.getString(ACCESS_SECRET_NAME, null);
        if (key == null || secret == null || key.length() == 0 || secret.length() == 0) return;

        if (key.equals("oauth2:")) {
            // If the key is set to "oauth2:", then we can assume the token is for OAuth 2.
            session.setOAuth2AccessToken(secret);
        } else {
            // Still support using old OAuth 1 tokens.
            session.setAccessTokenPair(new AccessTokenPair(key, secret));
        }
    }

    /**
     * Saves the OAuth 2 token when the session has one, otherwise the OAuth 1 pair. If neither
     * exists, it writes nothing.
     */
    private void storeAuth(AndroidAuthSession session) {
        // Store the OAuth 2 access token, if there is one.
        String oauth2AccessToken = session.getOAuth2AccessToken();
        if (oauth2AccessToken != null) {
            SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(ACCESS_KEY_NAME, "oauth2:");
            edit.putString(ACCESS_SECRET_NAME, oauth2AccessToken);
            edit.commit();
            return;
        }
        // Store the OAuth 1 access token, if there is one.  This is only necessary if
        // you're still using OAuth 1.
        AccessTokenPair oauth1AccessToken = session.getAccessTokenPair();
        if (oauth1AccessToken != null) {
            SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(ACCESS_KEY_NAME, oauth1AccessToken.key);
            edit.putString(ACCESS_SECRET_NAME, oauth1AccessToken.secret);
            edit.commit();
            return;
        }
    }

    /**
     * clear() removes every entry in the account file, not just the two token names.
     */
    private void clearKeys() {
        SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.commit();
    }

    /**
     * Builds the session for onCreate and preloads any stored credentials through loadAuth.
     */
    private AndroidAuthSession buildSession() {
        AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
        AndroidAuthSession session = new AndroidAuthSession(appKeyPair);
        loadAuth(session);
        return session;
    }

    /**
     * Toggles between signing out and signing in, depending on mLoggedIn.
     */
    private void signInToDropbox() {
        if (mLoggedIn) {
            logOut();
        } else {
            // Start the remote authentication
            mDBApi.getSession().startOAuth2Authentication(getApplicationContext());
        }
    }

    public static boolean isNotificationAllowed(Context context){
        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when the user has never changed this setting.
        return getPrefs.getBoolean("pref_notif_display_toasts", true);
    }

    /**
     * Parses the stored criteria exactly as GradingCriteria.populateGradesWithCriteria does, then
     * computes marks/totalMarks*100. It returns {GPA, title} for the first band, in stored order,
     * where from ≤ percentage ≤ to. Example: 45 of 60 gives 75.0, which falls in a 70–79 band. If
     * nothing matches, the percentage is rounded and the search runs again. If that also fails, or
     * no criteria exist, it opens GradingCriteria and returns null, so callers must handle null.
     */
    public static String[] calculateGPA(double marks, double totalMarks, Context context) {
        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        List<String> grades, gradeGPAs, gradeFroms, gradeTos;
        grades = new ArrayList<>();
        gradeGPAs = new ArrayList<>();
        gradeFroms = new ArrayList<>();
        gradeTos = new ArrayList<>();

        double coursePercentage;
        String commaSeparatedGradingCriteriaEntries = getPrefs.getString(GradingCriteria.KEY_PREF_GRADING_CRITERIA, context.getResources().getString(R.string.pref_default_value_grading_criteria));
        if (commaSeparatedGradingCriteriaEntries.length() > 10) {
            commaSeparatedGradingCriteriaEntries = commaSeparatedGradingCriteriaEntries.substring(1, commaSeparatedGradingCriteriaEntries.length() - 1);
            List<String> allGradingCriteriaEntries = Arrays.asList(commaSeparatedGradingCriteriaEntries.split("\\s*,\\s*"));
            for (int i = 0; i < allGradingCriteriaEntries.size(); i = i + 4) {
                grades.add(allGradingCriteriaEntries.get(i));
                gradeFroms.add(allGradingCriteriaEntries.get(i + 1));
                gradeTos.add(allGradingCriteriaEntries.get(i + 2));
                gradeGPAs.add(allGradingCriteriaEntries.get(i + 3));
            }
        }
        if (!grades.isEmpty()) {
            //go through grading critera and match percentages
            coursePercentage = (marks/totalMarks) * 100;
            for(int i = 0; i < grades.size(); i++){
                double from = Double.parseDouble(gradeFroms.get(i));
                double to = Double.parseDouble(gradeTos.get(i));
                boolean greater, lesser;
                // Both ends are inclusive, so a percentage on a boundary shared by two bands goes
                // to the band stored first.
                greater = Double.compare(coursePercentage,from) >= 0;
                lesser = Double.compare(coursePercentage,to) <= 0;
                if(greater && lesser){
                    return new String[]{gradeGPAs.get(i), grades.get(i)};
                }
            }
            Toast.makeText(context, "Rounding-off percentage for grades calculation because " + coursePercentage + " does not fall in the grading criteria!", Toast.LENGTH_LONG).show();
            // StrictMath.round rounds halves up. Example: 79.5 misses bands 70–79 and 80–100,
            // becomes 80, and then matches 80–100.
            coursePercentage=StrictMath.round(coursePercentage);
            for(int i = 0; i < grades.size(); i++){
                double from = Double.parseDouble(gradeFroms.get(i));
                double to = Double.parseDouble(gradeTos.get(i));
                boolean greater, lesser;
                greater = Double.compare(coursePercentage,from) >= 0;
                lesser = Double.compare(coursePercentage,to) <= 0;
                if(greater && lesser){
                    return new String[]{gradeGPAs.get(i), grades.get(i)};
                }
            }
            // Reached only when even the rounded percentage falls outside every band, so the user
            // is sent to fix the criteria.
            Toast.makeText(context,"Grading criteria does not cover all percentage ranges from 0% to 100%", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(context, GradingCriteria.class);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "Please set grading criteria first!", Toast.LENGTH_LONG).show();
            // This branch casts context to Activity in order to finish it, so any caller that can
            // reach it must pass an Activity.
            Intent intent = new Intent(context, GradingCriteria.class);
            context.startActivity(intent);
            ((Activity) context).finish();
        }
        return null;
    }

}
