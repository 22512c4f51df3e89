/*
 * Placeholder page that CourseTabs shows in place of all detail tabs when none is selected in the
 * preferences. It only tells the user where the tabs can be chosen.
 */
package com.dorrolio.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrolio.android.R;
import com.dorrolio.android.util.GlobalActions;

public class NoTabsSelectedFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView message = new TextView(getActivity());
        message.setText(R.string.no_tabs_selected);
        message.setGravity(Gravity.CENTER);
        int padding = GlobalActions.convertDpToPixel(24);
        message.setPadding(padding, padding, padding, padding);
        return message;
    }
}
