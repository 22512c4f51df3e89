/*
 * Supplies one page of the welcome wizard, choosing its layout from a page number passed in the
 * arguments bundle. create stores the number there, and onCreate reads it back before onCreateView
 * uses it to pick the layout.
 */
package com.dorrolio.android.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrolio.android.R;

public class ScreenSlidePageFragment extends Fragment {
    /**
     * The argument key for the page number this fragment represents.
     */
    public static final String ARG_PAGE = "page";

    /**
     * The fragment's page number, which is set to the argument value for {@link #ARG_PAGE}.
     */
    private int mPageNumber;

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page number.
     */
    public static ScreenSlidePageFragment create(int pageNumber) {
        // Keeping the number in the arguments rather than in a constructor lets it survive when
        // the framework recreates the fragment through the empty constructor.
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs this public no-argument constructor to create the fragment again.
     */
    public ScreenSlidePageFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, which runs before onCreateView, so the switch below sees the right
        // page.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = null;

        // The cases are listed out of order but cover every page from 0 to 7; any other number
        // leaves rootView null, and the page has no view.
        switch (getPageNumber()) {
            case 0:
                rootView = (ViewGroup) inflater.inflate(R.layout.first_run_slide_page_abstract, container, false);
                break;
            case 1:
                rootView = (ViewGroup) inflater.inflate(R.layout.first_run_slide_page_grades, container, false);
                break;
            case 6:
                rootView = (ViewGroup) inflater.inflate(R.layout.first_run_slide_page_quick_check, container, false);
                break;
            case 7:
                rootView = (ViewGroup) inflater.inflate(R.layout.first_run_slide_page_get_started, container, false);
                break;
            case 4:
                rootView = (ViewGroup) inflater.inflate(R.layout.first_run_slide_page_tasks, container, false);
                break;
            case 3:
                rootView = (ViewGroup) inflater.inflate(R.layout.first_run_slide_page_notes, container, false);
                break;
            case 2:
                rootView = (ViewGroup) inflater.inflate(R.layout.first_run_slide_page_lectures, container, false);
                break;
            case 5:
                rootView = (ViewGroup) inflater.inflate(R.layout.first_run_slide_page_share, container, false);
                break;
        }

        return rootView;
    }

    /**
     * Returns the page number represented by this fragment object.
     */
    public int getPageNumber() {
        return mPageNumber;
    }
}
