/*
 * Defines what a revealable view implements, plus the animation glue around its RevealInfo circle.
 * CircularRevealProperty lets an ObjectAnimator read and write the circle through getRevealInfo
 * and setRevealInfo. RevealEvaluator builds each frame's circle by interpolating between a start
 * circle and an end circle. startReveal and endReveal bracket the animation.
 */
package app.circularreveal;

import android.animation.TypeEvaluator;
import android.graphics.drawable.Drawable;
import android.util.Property;

/**
 * A view that can be revealed in a growing or shrinking circle; see {@link CircularRevealAnimators}.
 */
public interface CircularRevealWidget {

    void startReveal();

    void endReveal();

    int getCircularRevealScrimColor();

    void setCircularRevealScrimColor(int color);

    RevealInfo getRevealInfo();

    void setRevealInfo(RevealInfo revealInfo);

    void setCircularRevealOverlayDrawable(Drawable drawable);

    /**
     * The circle that is shown, in the widget's own coordinates.
     */
    class RevealInfo {
        /**
         * The fields are public and mutable, but the evaluator always returns a new instance
         * instead of changing one in place.
         */
        public float centerX;
        public float centerY;
        public float radius;

        public RevealInfo(float centerX, float centerY, float radius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }
    }

    /**
     * Reads and writes a widget's RevealInfo, for ObjectAnimator.
     */
    class CircularRevealProperty extends Property<CircularRevealWidget, RevealInfo> {
        /**
         * A single shared instance; the name circularReveal is only a label, because get and set
         * call the widget directly.
         */
        public static final Property<CircularRevealWidget, RevealInfo> CIRCULAR_REVEAL =
                new CircularRevealProperty("circularReveal");

        private CircularRevealProperty(String name) {
            super(RevealInfo.class, name);
        }

        @Override
        public RevealInfo get(CircularRevealWidget widget) {
            return widget.getRevealInfo();
        }

        @Override
        public void set(CircularRevealWidget widget, RevealInfo value) {
            widget.setRevealInfo(value);
        }
    }

    /**
     * Moves centre and radius linearly from the start circle to the end circle.
     */
    class RevealEvaluator implements TypeEvaluator<RevealInfo> {
        public static final TypeEvaluator<RevealInfo> CIRCULAR_REVEAL = new RevealEvaluator();

        @Override
        public RevealInfo evaluate(float fraction, RevealInfo startValue, RevealInfo endValue) {
            // Each value is start + fraction × (end − start): with a radius from 0 to 30 and
            // fraction 0.5, the frame's radius is 15, and an unchanged centre stays put. Fractions
            // outside 0–1 extrapolate past the ends, and a null start or end throws
            // NullPointerException.
            return new RevealInfo(
                    startValue.centerX + fraction * (endValue.centerX - startValue.centerX),
                    startValue.centerY + fraction * (endValue.centerY - startValue.centerY),
                    startValue.radius + fraction * (endValue.radius - startValue.radius));
        }
    }
}
