/*
 * Paints the fast-scroll letter bar over a FastScrollRecyclerView, after its items are drawn. The
 * bar is a translucent strip of the list's barWidth, with each section letter centred in an equal
 * slice of the height. These are the same slices the list uses to map a touch to a letter.
 */
package com.vellatra.ironphoenix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the letter bar of a FastScrollRecyclerView along its right edge: the index letters in
 * their order, each in the middle of its cell.
 */
public class FastScrollRecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
    private Paint barPaint = new Paint();
    private Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FastScrollRecyclerViewItemDecoration(Context context) {
        // Black at alpha 40 of 255, so the items show through the bar.
        barPaint.setColor(Color.argb(40, 0, 0, 0));
        letterPaint.setColor(Color.DKGRAY);
        letterPaint.setFakeBoldText(true);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        letterPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        FastScrollRecyclerView list = (FastScrollRecyclerView) parent;
        String[] sections = list.getSections();
        if (sections.length == 0) return;
        float left = list.getWidth() - list.barWidth;
        float cell = (float) list.getHeight() / sections.length;
        canvas.drawRect(left, 0, list.getWidth(), list.getHeight(), barPaint);
        for (int i = 0; i < sections.length; i++) {
            // The baseline centres the glyph, because ascent is negative: with cell 40, ascent -13
            // and descent 3, the baseline sits 25 into the cell and the text spans 12 to 28,
            // around the middle at 20.
            canvas.drawText(sections[i], left + list.barWidth / 2,
                    cell * i + (cell - letterPaint.ascent() - letterPaint.descent()) / 2, letterPaint);
        }
    }
}
