package uk.co.welnovel.nre.views;

import android.view.View;

/*
 * Callback for clicks on a drawable at a given position of a view
 */
public interface DrawableClickListener
{
    enum DrawablePosition
    {
        TOP, BOTTOM, LEFT, RIGHT
    }

    /**
     * target says which drawable was clicked; height and width come from the caller.
     */
    void onClick(View view, final DrawablePosition target, final int height, final int width);
}
