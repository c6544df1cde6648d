/*
 * The pill is one GradientDrawable made in the constructor. Its corner radius follows the height,
 * and its colours follow the current text colour, refreshed on every drawable state change.
 */
package com.zenvatro.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text label drawn as a pill: rounded ends, a thin outline in the text colour over a light fill
 * of the same colour. A background given in the layout is kept as it is.
 */
public class ShapeTextView extends AppCompatTextView {

    private GradientDrawable shape;

    public ShapeTextView(Context context) {
        this(context, null);
    }

    public ShapeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ShapeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With a background from the layout, shape stays null and the other methods leave the view
        // alone.
        if (getBackground() == null) {
            shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            setBackground(shape);
            applyColors();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (shape != null) {
            // Half the height rounds the ends fully: a view 60 px high gets a 30 px radius.
            shape.setCornerRadius(h / 2f);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyColors();
    }

    private void applyColors() {
        if (shape == null) {
            return;
        }
        // Uses the text colour for the current state, so a colour list with pressed or disabled
        // colours also recolours the outline and the fill.
        int color = getCurrentTextColor();
        // Stroke of about 1 dp, never under 1 px: density 2.75 gives 3 px.
        int stroke = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
        shape.setStroke(stroke, color);
        // Alpha 0x1A (26 of 255, about 10%) over the RGB of the text colour.
        shape.setColor(Color.argb(0x1A, Color.red(color), Color.green(color), Color.blue(color)));
    }
}
