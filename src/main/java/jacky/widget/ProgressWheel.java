/*
 * A circular progress indicator that draws a center disc, a full ring, a progress arc starting at
 * the top, and centered text. Progress is given as a percent, capped at 100 and stored as degrees.
 * Setting it also replaces the label with "N%". Sizes and colors come from styled attributes;
 * onSizeChanged computes square bounds inside the padding and copies the values into the paints,
 * while the setters update the paints directly.
 */
package jacky.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import com.telrevex.pro.R;

public class ProgressWheel extends View {

    /**
     * Last size seen by onSizeChanged; updateBounds uses it to square the drawing area.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    private float barStrokeWidth;
    private float rimWidth;

    private int circleCenterColor;
    private int barColor;
    private int rimColor;

    private String text;
    /**
     * Text split on newlines; while null, onDraw skips text entirely.
     */
    private String[] textLines;
    private int textColor;
    private float textSize;

    /**
     * Arc sweep in degrees (0–360 for inputs 0–100), not the percent passed to setProgress.
     */
    private int progress;


    private final Paint barPaint = new Paint();
    private final Paint rimPaint = new Paint();
    private final Paint textPaint = new Paint();
    private final Paint circlePaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final Paint auxPaint = new Paint();

    private final RectF outerBounds = new RectF();
    private final RectF innerBounds = new RectF();

    private final RectF rimBounds = new RectF();
    private final RectF barBounds = new RectF();

    public ProgressWheel(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ProgressWheel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ProgressWheel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs);
    }

    /**
     * Scales by display density and truncates; 5dp at density 3 gives 15px.
     */
    private int dpToPx(int dp) {
        Resources res = getContext().getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Without attrs, every field keeps its Java default: zero widths, colors of 0 (fully
     * transparent) and no text, until a setter changes it.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) return;
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);


        // Attributes are read by position in the ProgressWheel styleable. Bar width defaults to
        // 5dp and bar color to white.
        barStrokeWidth = attributes.getDimension(2, dpToPx(5));

        barColor = attributes.getColor(1, Color.WHITE);

        // The raw attribute is a percent; setProgress turns 25 into 90 degrees.
        progress = attributes.getInteger(0, 0);

        // setProgress converts the raw attribute from percent to degrees and sets the "N%" label;
        // explicit text then replaces that label.
        if (attributes.hasValue(6)) {
            setProgress(progress);
            setText(attributes.getString(6));
        } else {
            setProgress(progress);
        }

        rimWidth = attributes.getDimension(5, dpToPx(5));

        rimColor = attributes.getColor(4, Color.TRANSPARENT);

        circleCenterColor = attributes.getColor(3, Color.TRANSPARENT);


        text = attributes.getString(6);

        textColor = attributes.getColor(7, Color.WHITE);

        // Text size defaults to the converted value of 12.
        textSize = attributes.getDimension(8, spToPx(12));


        attributes.recycle();
    }

    /**
     * Centers a square whose side is the shorter of the two view dimensions. The longer axis is
     * inset by half the excess plus padding; a 200x100 view without padding gives xScale 100 and
     * outer bounds left 50, right 150, top 0, bottom 100.
     */
    private void updateBounds() {
        int lastWidth = getWidth();
        int lastHeight = getHeight();

        int min = Math.min(viewWidth, viewHeight);
        int xScale = viewWidth - min;
        int yScale = viewHeight - min;


        outerBounds.top = getPaddingTop() + yScale / 2;
        outerBounds.bottom = lastHeight - (yScale / 2 + getPaddingBottom());
        outerBounds.left = getPaddingLeft() + xScale / 2;
        outerBounds.right = lastWidth - (xScale / 2 + getPaddingRight());


        // The center disc is inset 1.5 bar widths so it sits inside the ring. The ring and arc use
        // a one-bar-width inset; strokes are centered on the path, so half a stroke of margin
        // remains.
        float diameter = barStrokeWidth * 1.5f;
        rimBounds.top = outerBounds.top + diameter;
        rimBounds.bottom = outerBounds.bottom - diameter;
        rimBounds.left = outerBounds.left + diameter;
        rimBounds.right = outerBounds.right - diameter;

        barBounds.top = outerBounds.top + barStrokeWidth;
        barBounds.bottom = outerBounds.bottom - barStrokeWidth;
        barBounds.left = outerBounds.left + barStrokeWidth;
        barBounds.right = outerBounds.right - barStrokeWidth;

    }

    /**
     * Called from onSizeChanged, so attribute values reach the paints at the first layout.
     */
    private void updatePaints() {
        barPaint.setColor(barColor);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Style.STROKE);
        barPaint.setStrokeWidth(barStrokeWidth);


        rimPaint.setColor(rimColor);
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Style.STROKE);
        rimPaint.setStrokeWidth(rimWidth);


        circlePaint.setColor(circleCenterColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Style.FILL);


        textPaint.setColor(textColor);
        textPaint.setStyle(Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
    }

    private int spToPx(int sp) {
        Resources res = getContext().getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sp, metrics);
    }

    /**
     * 3 of 8 gives (3*100)/8 = 37 percent after integer division, which becomes 133 degrees. The
     * long cast keeps x*100 from overflowing int.
     */
    public void setProgressRatio(int x, int y) {
        // Converts the ratio to a percent for setProgress; a zero denominator shows no progress.
        int curRatio = y == 0 ? 0 : (int) ((long) x * 100 / y);
        setProgress(curRatio);
    }

    public int getBarColor() {
        return barColor;
    }

    public int getBarWidth() {
        return (int) barStrokeWidth;
    }

    public int getCircleCenterColor() {
        return circleCenterColor;
    }


    public int getProgress() {
        return progress;
    }

    public int getRimColor() {
        return rimColor;
    }

    public int getRimWidth() {
        return (int) rimWidth;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Drawn in order: the center disc as a full 360° arc, the full rim ring, and then the
        // progress arc starting at -90° (12 o'clock) and sweeping clockwise.
        canvas.drawArc(rimBounds, 360, 360, false, circlePaint);
        canvas.drawArc(barBounds, 360, 360, false, rimPaint);
        canvas.drawArc(barBounds, -90, progress, false, barPaint);
        float textHeight = textPaint.descent() - textPaint.ascent();
        // Puts the text's visual middle at the view center: half the line height minus the
        // descent. For ascent -30 and descent 8, the height is 38 and the offset 19 - 8 = 11.
        float verticalTextOffset = (textHeight / 2) - textPaint.descent();


        if (textLines == null) return;

        // Each line is centered horizontally by its measured width; all lines share the same
        // baseline.
        for (String line : textLines) {
            float horizontalTextOffset = textPaint.measureText(line) / 2;
            canvas.drawText(line, getWidth() / 2 - horizontalTextOffset,
                    getHeight() / 2 + verticalTextOffset, textPaint);
        }

    }

    /**
     * Forces a square. The content side is the smaller of the padded width and height, or the
     * larger when a mode is UNSPECIFIED, and the padding is added back. For example, 300x200 with
     * 10px padding on each side gives content 280x180, size 180 and a measured size of 200x200.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();


        int width = getMeasuredWidth();
        int height = getMeasuredHeight();


        int widthWithoutPadding = width - paddingLeft - paddingRight;
        int heightWithoutPadding = height - paddingTop - paddingBottom;

        int size;

        int widthMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(widthMeasureSpec);


        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            size = Math.max(widthWithoutPadding, heightWithoutPadding);
        } else {
            size = Math.min(widthWithoutPadding, heightWithoutPadding);
        }


        setMeasuredDimension(size + paddingLeft + paddingRight, size + paddingTop + paddingBottom);

    }

    /**
     * Bounds and paints are recomputed only here, so width setters affect the geometry only after
     * the next size change.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        updateBounds();
        updatePaints();
        invalidate();
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;

        if (barPaint != null) {
            barPaint.setColor(barColor);
        }
    }

    /**
     * Changes the stroke immediately, but the bounds derived from the bar width stay as they are
     * until onSizeChanged; no redraw is requested.
     */
    public void setBarWidth(int barWidth) {
        this.barStrokeWidth = barWidth;

        if (barPaint != null) {
            barPaint.setStrokeWidth(barStrokeWidth);
        }
    }

    public void setCircleCenterColor(int circleInnerColor) {
        this.circleCenterColor = circleInnerColor;

        if (circlePaint != null) {
            circlePaint.setColor(circleCenterColor);
        }
    }

    /**
     * Caps at 100 and converts to degrees, so 50 becomes 180. The label is overwritten with the
     * capped percent. postInvalidate schedules the redraw and may be called off the UI thread.
     */
    public void setProgress(int i) {
        if (i >= 100) {
            i = 100;
        }
        progress = i * 360 / 100;
        setText(i + "%");
        postInvalidate();
    }

    public void setRimColor(int rimColor) {
        this.rimColor = rimColor;

        if (rimPaint != null) {
            rimPaint.setColor(rimColor);
        }
    }

    public void setRimWidth(int rimWidth) {
        this.rimWidth = rimWidth;

        if (rimPaint != null) {
            rimPaint.setStrokeWidth(this.rimWidth);
        }
    }

    /**
     * Null becomes an empty string. Splitting on "\n" fills textLines for onDraw. No redraw is
     * requested here.
     */
    public void setText(String s) {
        if (s == null) {
            s = "";
        }
        this.text = s;
        this.textLines = this.text.split("\n");
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (textPaint != null) {
            textPaint.setColor(textColor);
        }
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        if (textPaint != null) {
            textPaint.setTextSize(textSize);
        }
    }
}
