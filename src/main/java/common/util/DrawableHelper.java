/*
 * Wraps the three DrawableFactory builders in fluent builders whose setters each forward one value
 * and return this, so a drawable is set up in one chain ending in build(). ShapeBuilder makes the
 * rounded rectangle, StateListBuilder pairs a normal and a disabled drawable with an optional
 * ripple, and ColorStateListBuilder pairs enabled and disabled text colours. A ShapeBuilder result
 * can serve as a StateListBuilder state.
 */
package common.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import jacky.utils.DrawableFactory;

/**
 * Builders of backgrounds and colour lists made in code, on top of {@link DrawableFactory}.
 * All sizes are in pixels.
 */
public final class DrawableHelper {

    private DrawableHelper() {
    }

    /** A rounded rectangle with a fill and an optional outline. */
    public static class ShapeBuilder {
        /**
         * Each builder owns one factory builder for its whole life, and build() hands back what
         * that builder has collected.
         */
        private final DrawableFactory.GradientDrawableBuilder builder = new DrawableFactory.GradientDrawableBuilder();

        public ShapeBuilder color(int color) {
            builder.color(color);
            return this;
        }

        /**
         * An alias of color(int); both names write the same fill setting.
         */
        public ShapeBuilder setSolidColor(int color) {
            return color(color);
        }

        public ShapeBuilder radius(int radius) {
            builder.radius(radius);
            return this;
        }

        /**
         * An alias of radius(int), writing the same corner setting.
         */
        public ShapeBuilder setCornerRadius(int radius) {
            return radius(radius);
        }

        /**
         * Width and colour of the outline go to the factory separately; the outline needs both to
         * be set.
         */
        public ShapeBuilder setStrokeWidth(int width) {
            builder.strokeWidth(width);
            return this;
        }

        public ShapeBuilder setStrokeColor(int color) {
            builder.strokeColor(color);
            return this;
        }

        public Drawable build() {
            return builder.build();
        }
    }

    /** A drawable that follows the view's enabled state, optionally with a touch ripple. */
    public static class StateListBuilder {
        private final DrawableFactory.StateListDrawableBuilder builder = new DrawableFactory.StateListDrawableBuilder();

        public StateListBuilder setRipple(boolean ripple) {
            builder.enableRipple(ripple);
            return this;
        }

        public StateListBuilder setRippleColor(int color) {
            builder.rippleColor(color);
            return this;
        }

        public StateListBuilder setNormal(Drawable drawable) {
            // The factory calls this drawable the origin.
            builder.origin(drawable);
            return this;
        }

        /**
         * The factory's disable slot holds this drawable.
         */
        public StateListBuilder setDisabled(Drawable drawable) {
            builder.disable(drawable);
            return this;
        }

        public Drawable build() {
            return builder.build();
        }
    }

    /** Text colours for the enabled and the disabled state. */
    public static class ColorStateListBuilder {
        private final DrawableFactory.ColorStateListBuilder builder = new DrawableFactory.ColorStateListBuilder();

        public ColorStateListBuilder setNormal(int color) {
            builder.normal(color);
            return this;
        }

        public ColorStateListBuilder setDisabled(int color) {
            builder.disable(color);
            return this;
        }

        public ColorStateList build() {
            return builder.build();
        }
    }
}
