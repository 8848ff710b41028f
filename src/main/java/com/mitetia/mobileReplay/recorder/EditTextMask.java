/*
 * Masks an EditText line by line rather than as one block. Each line of text gets a rectangle
 * aligned to the view's bounds from getRectForView, narrowed to the width of its text and made
 * slightly taller. Lines that are empty or fall wholly outside the clipping rectangle are left as
 * null.
 */
package com.mitetia.mobileReplay.recorder;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.widget.EditText;

class EditTextMask extends ViewMask {

    private EditText textView;

    EditTextMask(EditText view, int padding) {
        super(view, padding);
        this.textView = view;
    }

    EditTextMask(EditText view) {
        this(view, 0);
    }

    @Override
    Rect[] getRects(Paint textPaint) {

        // One slot per layout line; a slot stays null when its line is empty or has no overlap
        // with the clipping rectangle. The overlap only decides inclusion, and the unclipped line
        // rectangle is what gets stored.
        Rect[] rects = new Rect[textView.getLineCount()];

        // Changes the caller's Paint so its text size matches the field's.
        textPaint.setTextSize(textView.getTextSize());

        Rect clippedRect = getClippingRect(this.view);

        for (int i = 0; i < textView.getLineCount(); i++) {
            Rect rect = getRectForLine(textView, i);
            if (rect != null) {
                Rect intersection = getRectInsideBounds(rect, clippedRect);
                if (intersection != null) {
                    rects[i] = rect;
                }
            }
        }
        return rects;
    }

    private Rect getRectForLine(EditText editText, int line) {

        Rect parentBounds = getRectForView(editText);
        Rect startBounds = new Rect();
        editText.getLineBounds(0, startBounds);

        Point startingOffset = new Point();
        startingOffset.x = parentBounds.left - startBounds.left;
        startingOffset.y = parentBounds.top - startBounds.top;

        Rect lineBounds = new Rect();
        editText.getLineBounds(line, lineBounds);
        lineBounds.left += startingOffset.x;
        lineBounds.right += startingOffset.x;
        lineBounds.top += startingOffset.y;
        lineBounds.bottom += startingOffset.y;

        int start = editText.getLayout().getLineStart(line);
        int end = editText.getLayout().getLineEnd(line);
        String lineText = editText.getText().toString().substring(start, end);
        // Whitespace-only lines still count as text and get a rectangle.
        if (lineText.length() == 0) return null;   // nothing on this line:  go home.

        // fudge the height
        lineBounds.bottom += 4;

        // fudge the width
        String str = lineText;
        // A trailing space is added unless the line ends in a newline, and the width is measured
        // with the field's own paint. The right edge is replaced with that rounded-up width, so a
        // measure of 57.3 gives a rectangle 58 wide.
        if (!str.endsWith("\n")) str = str + " ";
        Paint paint = editText.getPaint();
        float w = paint.measureText(str);
        lineBounds.right = lineBounds.left + (int) Math.ceil(w);

        return lineBounds;
    }
}
