/*
 * A SimpleCursorAdapter whose rows alternate between two light background colours, white for
 * even cursor positions and light grey for odd ones, so the dark row text stays readable.
 */
package com.dorrolio.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;

public class EvenOddColorCursorAdapter extends SimpleCursorAdapter {
    private static final int COLOR_EVEN_ROW = 0xFFFFFFFF;
    private static final int COLOR_ODD_ROW = 0xFFEEEEEE;

    public EvenOddColorCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        view.setBackgroundColor(cursor.getPosition() % 2 == 0 ? COLOR_EVEN_ROW : COLOR_ODD_ROW);
    }
}
