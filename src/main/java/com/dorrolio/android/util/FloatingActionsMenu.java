/*
 * Builds a speed-dial menu around an existing floating button. initialize inflates a
 * click-catching overlay, then one small button and one label per icon, all added hidden to the
 * given FrameLayout and placed by margins from its bottom-right corner. The main button then
 * toggles between expand and collapse. Whether the menu is open is read only from the overlay's
 * visibility, so initialize must run before expand, collapse or isExpanded. Each change is
 * reported to the callback.
 */
package com.dorrolio.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.design.widget.FloatingActionButton;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FloatingActionsMenu {
    /**
     * Counter behind this class's generateViewId.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    Context context;
    private FloatingActionButton fab;
    private String[] labels;
    private int[] icons;
    /**
     * Layout resources inflated for each menu button, each label and the overlay.
     */
    private int buttonResourceId, labelResourceId, overlayResourceId;
    /**
     * famButtons and famLabels are parallel: index i in both belongs to the same menu item.
     */
    private List<FloatingActionButton> famButtons;
    private List<TextView> famLabels;
    private FloatingActionsMenuCallback floatingActionsMenuCallback;
    FrameLayout famLayout;
    private View semiTransparentOverlay;

    public interface FloatingActionsMenuCallback {
        void onExpand();

        void onCollapse();
    }

    /**
     * Only stores its arguments; no view is built until initialize. context must be an Activity,
     * because initialize casts it to reach its layout inflater.
     */
    public FloatingActionsMenu(Context context, FloatingActionButton fab, FrameLayout parent_activity_layout, String[] floatingMenuLabels, int[] floatingMenuIcons, int menuButton, int labelsTextView, int menuOverlay, FloatingActionsMenuCallback floatingActionsMenuCallback) {
        this.context = context;
        famLayout = parent_activity_layout;
        labels = floatingMenuLabels;
        icons = floatingMenuIcons;
        buttonResourceId = menuButton;
        labelResourceId = labelsTextView;
        overlayResourceId = menuOverlay;
        this.fab = fab;
        famButtons = new ArrayList<>();
        famLabels = new ArrayList<>();
        this.floatingActionsMenuCallback = floatingActionsMenuCallback;
    }

    public void initialize() {
        // When the two arrays differ in length, nothing is built and the main button gets no
        // listener.
        if (labels.length == icons.length) {
            //Add the semi-transparent overlay for the floating menu items
            semiTransparentOverlay = ((Activity) context).getLayoutInflater().inflate(overlayResourceId, null);
            semiTransparentOverlay.setId(generateViewId());
            semiTransparentOverlay.setVisibility(View.GONE);
            famLayout.addView(semiTransparentOverlay);
            semiTransparentOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    collapse();
                }
            });

            // add floating menu buttons and labels
            for (int i = 0; i < getMenuItemCount(); i++) {
                FloatingActionButton fabMenuItem = (FloatingActionButton) ((Activity) context).getLayoutInflater().inflate(buttonResourceId, null);
                fabMenuItem.setId(generateViewId());
                fabMenuItem.setImageResource(icons[i]);
                fabMenuItem.hide();
                famLayout.addView(fabMenuItem);
                // Layout params are read after addView, which gives the view FrameLayout params
                // because it was inflated with no parent.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fabMenuItem.getLayoutParams();
                params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                // Orientation is read once here, so positions follow the orientation at the time
                // initialize runs.
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Portrait stacks buttons upward 24 dp from the right, with bottom margin 88 +
                    // 56i dp: 88 dp for i=0 and 144 dp for i=1.
                    params.setMargins(0, 0, GlobalActions.convertDpToPixel(24), GlobalActions.convertDpToPixel(16 + 56 + (i * 56) + 16));
                } else
                    params.setMargins(0, 0, GlobalActions.convertDpToPixel(24 + 16 + 56 + (i * 80) + 16), GlobalActions.convertDpToPixel(24));
                fabMenuItem.setLayoutParams(params);

                TextView fabMenuItemLabel = (TextView) ((Activity) context).getLayoutInflater().inflate(labelResourceId, null);
                fabMenuItemLabel.setId(generateViewId());
                fabMenuItemLabel.setText(labels[i]);
                fabMenuItemLabel.setVisibility(View.GONE);
                famLayout.addView(fabMenuItemLabel);
                FrameLayout.LayoutParams paramsLabels = (FrameLayout.LayoutParams) fabMenuItemLabel.getLayoutParams();
                paramsLabels.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                paramsLabels.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                paramsLabels.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // In portrait, labels sit 80 dp from the right, at the same height as their
                    // button.
                    paramsLabels.setMargins(0, 0, GlobalActions.convertDpToPixel(80), GlobalActions.convertDpToPixel(16 + 56 + (i * 56) + 16));
                } else
                    paramsLabels.setMargins(0, 0, GlobalActions.convertDpToPixel(16 + 56 + (i * 80) + 16 + 8), GlobalActions.convertDpToPixel(80));
                fabMenuItemLabel.setLayoutParams(paramsLabels);

                famButtons.add(fabMenuItem);
                famLabels.add(fabMenuItemLabel);
            }

            //add open up menu option on FAB tap
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isExpanded())
                        collapse();
                    else
                        expand();
                }
            });
        }
    }

    /**
     * The overlay and the callback change at once, while each button and label is shown by a
     * runnable posted to the button, so they appear on a later pass of the UI thread.
     */
    public void expand() {
        semiTransparentOverlay.setVisibility(View.VISIBLE);
        for (int i = 0; i < famButtons.size(); i++) {
            final int index = i;
            famButtons.get(i).post(new Runnable() {
                @Override
                public void run() {
                    famButtons.get(index).show();
                    famLabels.get(index).setVisibility(View.VISIBLE);
                }
            });
        }
        floatingActionsMenuCallback.onExpand();
    }

    /**
     * Mirrors expand: the overlay hides and the callback runs immediately, and buttons and labels
     * hide in posted runnables.
     */
    public void collapse() {
        semiTransparentOverlay.setVisibility(View.GONE);
        for (int i = 0; i < famButtons.size(); i++) {
            final int index = i;
            famButtons.get(i).post(new Runnable() {
                @Override
                public void run() {
                    famButtons.get(index).hide();
                    famLabels.get(index).setVisibility(View.GONE);
                }
            });
        }
        floatingActionsMenuCallback.onCollapse();
    }

    /**
     * The overlay's visibility is the only open/closed state; there is no separate flag.
     */
    public boolean isExpanded() {
        return semiTransparentOverlay.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the internal list itself, in menu order; it is empty before initialize.
     */
    public List<FloatingActionButton> getButtonsList() {
        return famButtons;
    }

    /**
     * Counts icons, which equals the label count whenever initialize has built items.
     */
    public int getMenuItemCount() {
        return icons.length;
    }

    /**
     * Compare-and-set loop that returns ids in 1..0x00ffffff, wrapping back to 1 after the top.
     */
    public static int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00ffffff) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
