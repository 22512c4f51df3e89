/*
 * Runs an eight-page welcome wizard made of a ViewPager of page fragments, a row of radio buttons
 * kept in step with the current page, and Back/Next buttons whose labels and actions change with
 * the page. The last page adds a privacy-policy checkbox. Next on that page either saves
 * acceptance and opens the Dashboard or opens the policy. The page index and the indicator move
 * each other through their listeners. privacyPolicyAccepted is the in-memory flag that the last
 * page's label and checkbox follow until it is saved.
 */
package com.dorrolio.android.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorrolio.android.R;
import com.dorrolio.android.util.GlobalActions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ScreenSlideActivity extends FragmentActivity {
    /**
     * The number of pages (wizard steps) to show.
     */
    private static final int NUM_PAGES = 8;

    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next wizard steps.
     */
    private ViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;

    /**
     * Both checkboxes start hidden; only onPageSelected on the last page and the privacy listener
     * show them.
     */
    private CheckBox cbDontShowAgain;
    private CheckBox cbAcceptPrivacyPolicy;
    private Button bBack, bNext;
    /**
     * Starts from the saved preference; the checkbox listener changes it, but it is written back
     * only when Next is pressed on the last page.
     */
    private boolean privacyPolicyAccepted;
    private SharedPreferences getPrefs;

    private RadioGroup viewPagerIndicator;
    /**
     * Indicator buttons in page order, so list.get(i) is the button for page i.
     */
    private List<RadioButton> list;

    /**
     * Hands out view IDs for the indicator buttons. It reads the counter and computes the next
     * value, retrying if another thread changed the counter in between, so no two callers get the
     * same value. For example, a counter at 0x00FFFFFF returns that value and stores 1 for the
     * next call.
     */
    public static int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Static, so the sequence is shared by every instance; it starts at 1 and the rollover also
     * goes to 1, so 0 is never handed out.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_slide);

        /* Obtain references to the Activity layout elements */
        bNext = (Button) findViewById(R.id.bNext);
        bBack = (Button) findViewById(R.id.bBack);
        cbAcceptPrivacyPolicy = (CheckBox) findViewById(R.id.cbAcceptPrivacyPolicy);
        cbDontShowAgain = (CheckBox) findViewById(R.id.cbDontShowAgain);

        /* Hide appropriate elements in the layout */
        cbAcceptPrivacyPolicy.setVisibility(View.GONE);
        cbDontShowAgain.setVisibility(View.GONE);

        /* Retrieve shared preferences */
        getPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once here; the key comes from a string resource, the same one used when acceptance
        // is saved.
        privacyPolicyAccepted = getPrefs.getBoolean(getResources().getString(R.string.pref_key_accept_privacy_policy), false);

        viewPagerIndicator = (RadioGroup) findViewById(R.id.viewPagerIndicator);
        list = new ArrayList<>();

        /* Set up the labels (RadioButtons) to display to the user */
        for (int i=0; i<NUM_PAGES; i++) {
            // One button per page, because onPageSelected indexes list by page position.
            RadioButton rBtn = new RadioButton(this);
            // Each button needs a distinct ID so the RadioGroup can check it and the listener can
            // map the ID back to a child index.
            rBtn.setId(generateViewId());

            /* Set the width of the RadioGroup to the width of the widget's children */
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            viewPagerIndicator.addView(rBtn, i, params);
            list.add(rBtn);
        }

        // These starting labels and the hidden checkboxes match what onPageSelected sets for page
        // 0.
        bBack.setText("Skip");

        /* Set the first indicator label to be selected */
        viewPagerIndicator.check(list.get(0).getId());

        // Attached after the first check on purpose: mPager is still null at that point, and this
        // handler calls into it.
        viewPagerIndicator.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked ID back to its child index, which equals the page number
                // because the buttons were added at indices 0 to 7.
                mPager.setCurrentItem(group.indexOfChild(findViewById(checkedId)), true);
            }
        });

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                /* Highlight the RadioGroup label of the correct page */
                viewPagerIndicator.check(list.get(position).getId());

                // Checking the indicator above fires the indicator listener, which asks the pager
                // for the page it is already on.
                if (position == 0) {
                    bBack.setText("Skip");
                    bNext.setText("Next");

                    cbAcceptPrivacyPolicy.setVisibility(View.GONE);
                    cbDontShowAgain.setVisibility(View.GONE);
                }
                else if (position == 7) {
                    // On the last page the button label follows the accepted flag. setChecked
                    // syncs the checkbox to that flag, which fires the checkbox listener when the
                    // state actually changes.
                    cbAcceptPrivacyPolicy.setVisibility(View.VISIBLE);

                    if (privacyPolicyAccepted) {
                        bNext.setText("Get Started");
                    }
                    else {
                        bNext.setText("Privacy Policy");
                    }
                    bBack.setText("Back");
                    cbAcceptPrivacyPolicy.setChecked(privacyPolicyAccepted);
                    // cbDontShowAgain is toggled here only while the firstRun preference is true
                    // or absent; otherwise it keeps the visibility it already had.
                    if (getPrefs.getBoolean("firstRun", true)) {
                        if (privacyPolicyAccepted) {
                            cbDontShowAgain.setVisibility(View.VISIBLE);
                        }
                        else {
                            cbDontShowAgain.setVisibility(View.GONE);
                        }
                    }
                }
                else {
                    cbAcceptPrivacyPolicy.setVisibility(View.GONE);
                    cbDontShowAgain.setVisibility(View.GONE);
                    bNext.setText("Next");
                    bBack.setText("Back");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        mPager.setAdapter(mPagerAdapter);

        /* An overlay view to prevent the fragments from receiving touch events */
        final FrameLayout flOverlay = (FrameLayout) findViewById(R.id.flOverlay);
        // The first tap on the overlay removes it for the rest of this activity; after that the
        // pages receive touches.
        flOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flOverlay.setVisibility(View.GONE);
            }
        });

        /* Handle CheckBox state changed events */
        cbAcceptPrivacyPolicy.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the in-memory flag, the label and the second checkbox change here; nothing
                // is saved until Next.
                if (isChecked) {
                    bNext.setText("Get Started");
                    privacyPolicyAccepted = true;

                    cbDontShowAgain.setVisibility(View.VISIBLE);
                }
                else {
                    bNext.setText("Privacy Policy");
                    privacyPolicyAccepted = false;
                    cbDontShowAgain.setVisibility(View.GONE);
                }
            }
        });
        cbDontShowAgain.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                /* Set up shared preferences editor */
                SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();

                /* Modify the shared preference value as needed */
                if (isChecked) {
                    // The preference takes the opposite of the checkbox's state and is committed
                    // at once, not when the wizard is left.
                    e.putBoolean("pref_show_welcome_screen", false);
                }
                else {
                    e.putBoolean("pref_show_welcome_screen", true);
                }

                /* Apply the changes made */
                e.commit();
            }
        });

        bNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 7 is the last page, and Next there finishes the wizard instead of paging.
                if (mPager.getCurrentItem() == 7) {
                    if (cbAcceptPrivacyPolicy.isChecked()) {
                        /* Set up shared preferences editor */
                        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();

                        /* Modify the shared preference value as needed */
                        e.putBoolean(getResources().getString(R.string.pref_key_accept_privacy_policy), true);

                        /* Apply the changes made */
                        e.commit();
                        
                        // Acceptance is committed before the Dashboard starts, and finish removes
                        // the wizard from the back stack.
                        Intent dashboard = new Intent(ScreenSlideActivity.this, Dashboard.class);
                        startActivity(dashboard);
                        finish();
                    }
                    else {
                        // Without acceptance, the same button opens the privacy policy and the
                        // wizard stays on this page.
                        GlobalActions.readPrivacyPolicy(ScreenSlideActivity.this);
                    }
                }
                else {
                    moveToNextPage();
                }
            }
        });
        bBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPager.getCurrentItem() == 0) {
                    // On page 0 this button reads Skip. Index 8 is past the end, and ViewPager
                    // clamps it to the last page, 7.
                    mPager.setCurrentItem(8, true);
                    bBack.setText("Back");
                }
                else {
                    moveToPreviousPage();
                }
            }
        });
    }

    /**
     * Callers keep the index in range: Next calls this only below page 7, and Back calls
     * moveToPreviousPage only above page 0.
     */
    public void moveToNextPage() {
        mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
    }

    public void moveToPreviousPage() {
        mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
    }

    /**
     * A simple pager adapter that represents {@link #NUM_PAGES} {@link ScreenSlidePageFragment} objects, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * FragmentStatePagerAdapter may destroy off-screen pages and keep only their saved state,
         * so getItem builds a fresh fragment each time it is asked.
         */
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return ScreenSlidePageFragment.create(position);
        }

        @Override
        public int getCount() {
            // Must agree with the eight indicator buttons and the page-7 checks in the activity.
            return NUM_PAGES;
        }
    }
}
