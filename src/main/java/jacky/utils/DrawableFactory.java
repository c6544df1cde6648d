/*
 * Fluent builders that create Android drawables and color lists in code. One builds a
 * GradientDrawable with color, per-corner radii, stroke and dashes. Another maps view states to
 * drawables in a StateListDrawable, optionally wrapped in a ripple. A third builds a two-color
 * enabled/disabled ColorStateList. Each builder stores values through chainable setters that
 * return the builder, and build creates a new object from the current values, so one builder can
 * be reused. ShapeMode marks shape arguments as one of the two GradientDrawable shapes.
 */
package jacky.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DrawableFactory {

    /**
     * The defaults give a transparent rectangle with square corners and no stroke.
     */
    public static class GradientDrawableBuilder {
        private int color = Color.TRANSPARENT;
        private int ltRadius = 0;
        private int rtRadius = 0;
        private int rbRadius = 0;
        private int lbRadius = 0;
        private int strokeWidth = 0;
        private int strokeColor = Color.TRANSPARENT;
        /**
         * Both dash values default to 0, and a dash width of 0 draws a solid stroke.
         */
        private int dashGap;
        private int dashWidth;
        @ShapeMode
        private int shape = ShapeMode.RECTANGLE;

        public GradientDrawableBuilder shape(@ShapeMode int shape) {
            this.shape = shape;
            return this;
        }

        public GradientDrawableBuilder color(int color) {
            this.color = color;
            return this;
        }

        /**
         * Sets the same radius on all four corners; for example, radius(8) passes eight values of
         * 8 to setCornerRadii.
         */
        public GradientDrawableBuilder radius(int all) {
            this.ltRadius = all;
            this.rtRadius = all;
            this.rbRadius = all;
            this.lbRadius = all;
            return this;
        }

        /**
         * The order runs clockwise from the top-left: top-left, top-right, bottom-right,
         * bottom-left.
         */
        public GradientDrawableBuilder radius(int lt, int rt, int rb, int lb) {
            this.ltRadius = lt;
            this.rtRadius = rt;
            this.rbRadius = rb;
            this.lbRadius = lb;
            return this;
        }

        public GradientDrawableBuilder strokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public GradientDrawableBuilder strokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public GradientDrawableBuilder dashGap(int dashGap) {
            this.dashGap = dashGap;
            return this;
        }

        public GradientDrawableBuilder dashWidth(int dashWidth) {
            this.dashWidth = dashWidth;
            return this;
        }

        public Drawable build() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);
            drawable.setShape(shape);
            drawable.setStroke(strokeWidth, strokeColor, dashWidth, dashGap);
            // setCornerRadii takes an x and y radius per corner, so each value is repeated to make
            // circular corners. Values are in pixels.
            drawable.setCornerRadii(new float[]{ltRadius, ltRadius, rtRadius, rtRadius, rbRadius, rbRadius, lbRadius, lbRadius});
            return drawable;
        }
    }

    /**
     * States left unset are not added. Ripple is off by default and uses a transparent color
     * unless rippleColor is set.
     */
    public static class StateListDrawableBuilder {

        private Drawable focusedDrawable;
        private Drawable selectedDrawable;
        private Drawable pressedDrawable;
        private Drawable checkedDrawable;
        private Drawable checkableDrawable;
        private Drawable disableDrawable;
        private Drawable originDrawable;
        private boolean enableRipple;
        private int rippleColor = Color.TRANSPARENT;

        public StateListDrawableBuilder enableRipple(boolean enableRipple) {
            this.enableRipple = enableRipple;
            return this;
        }

        public StateListDrawableBuilder rippleColor(int rippleColor) {
            this.rippleColor = rippleColor;
            return this;
        }

        public StateListDrawableBuilder checked(Drawable checkedDrawable) {
            this.checkedDrawable = checkedDrawable;
            return this;
        }

        public StateListDrawableBuilder checkable(Drawable checkableDrawable) {
            this.checkableDrawable = checkableDrawable;
            return this;
        }

        public StateListDrawableBuilder focused(Drawable focusedDrawable) {
            this.focusedDrawable = focusedDrawable;
            return this;
        }

        public StateListDrawableBuilder pressed(Drawable pressedDrawable) {
            this.pressedDrawable = pressedDrawable;
            return this;
        }

        public StateListDrawableBuilder selected(Drawable selectedDrawable) {
            this.selectedDrawable = selectedDrawable;
            return this;
        }

        public StateListDrawableBuilder origin(Drawable originDrawable) {
            this.originDrawable = originDrawable;
            return this;
        }

        public StateListDrawableBuilder disable(Drawable disableDrawable) {
            this.disableDrawable = disableDrawable;
            return this;
        }

        public Drawable build() {
            StateListDrawable drawable = new StateListDrawable();
            // A StateListDrawable shows the first entry whose states match, in the order they were
            // added. So checked wins over the later states; for a view that is both focused and
            // pressed, the focused drawable is shown.
            if (checkedDrawable != null)
                drawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
            if (checkableDrawable != null)
                drawable.addState(new int[]{android.R.attr.state_checkable}, checkableDrawable);
            if (focusedDrawable != null)
                drawable.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
            if (pressedDrawable != null)
                drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            if (selectedDrawable != null)
                drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
            if (disableDrawable != null)
                drawable.addState(new int[]{-android.R.attr.state_enabled}, disableDrawable);
            if (originDrawable != null)
                drawable.addState(new int[]{}, originDrawable);
            if (enableRipple) {
                // The state list becomes the ripple's content, and no mask drawable is given.
                return new RippleDrawable(ColorStateList.valueOf(rippleColor), drawable, null);
            } else {
                return drawable;
            }
        }
    }

    /**
     * Both colors default to 0, which is fully transparent, if they are not set.
     */
    public static class ColorStateListBuilder {
        int normalColor;
        int disableColor;

        public ColorStateListBuilder normal(int normalColor) {
            this.normalColor = normalColor;
            return this;
        }

        public ColorStateListBuilder disable(int disableColor) {
            this.disableColor = disableColor;
            return this;
        }

        public ColorStateList build() {
            // The first match wins, so the disabled entry must come before the empty entry that
            // matches every state.
            int[][] states = {
                    new int[]{-android.R.attr.state_enabled}, // disabled
                    new int[]{} // enabled
            };
            int[] colors = {disableColor, normalColor};
            return new ColorStateList(states, colors);
        }
    }

    /**
     * With source retention the annotation is seen only by the compiler and tools, not at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShapeMode {
        int RECTANGLE = GradientDrawable.RECTANGLE;
        int OVAL = GradientDrawable.OVAL;
    }
}
