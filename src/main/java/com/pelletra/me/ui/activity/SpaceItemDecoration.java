/*
 * Gives each RecyclerView item mSpace on left and right and half of mSpace above and below, so two
 * adjacent items sit about mSpace apart.
 */
package com.pelletra.me.ui.activity;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    int mSpace;

    public SpaceItemDecoration(int space) {
        this.mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // This uses integer division, so an mSpace of 7 gives 3 and 3, a 6 pixel gap.
        outRect.top = mSpace / 2;
        outRect.right = mSpace;
        outRect.bottom = mSpace / 2;
        outRect.left = mSpace;

        //第一项顶部间距为 mSpace
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = mSpace;
        }

    }
}
