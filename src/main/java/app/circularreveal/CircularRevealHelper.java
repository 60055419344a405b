/*
 * Holds a widget's reveal circle, scrim colour, overlay drawable and revealing flag, and draws the
 * widget through its Delegate with a circular clip while a reveal runs. The widget forwards its
 * draw and isOpaque calls here, and the helper calls back through actualDraw and actualIsOpaque
 * for the widget's own drawing. Every setter, and each of the start and end calls, invalidates the
 * view so the next frame picks up the change. The clip applies only between startRevealAnimation
 * and endRevealAnimation, and only once reveal info has been set.
 */
package app.circularreveal;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Keeps a widget's reveal state and draws the widget clipped to the reveal circle while a reveal
 * is under way.
 */
public class CircularRevealHelper {

    /**
     * Implemented by the widget, so that the helper reaches the widget's super.draw and
     * super.isOpaque.
     */
    public interface Delegate {
        void actualDraw(Canvas canvas);

        boolean actualIsOpaque();
    }

    private final Delegate delegate;
    private final View view;
    /**
     * Reused for every clipped frame so that drawing allocates no Path; it is rewound before each
     * use.
     */
    private final Path revealPath = new Path();

    private CircularRevealWidget.RevealInfo revealInfo;
    private int scrimColor;
    private Drawable overlayDrawable;
    private boolean revealing;

    public CircularRevealHelper(Delegate delegate) {
        this.delegate = delegate;
        // The delegate must itself be a View, or this cast throws ClassCastException; both fields
        // then refer to the same object.
        this.view = (View) delegate;
    }

    public void startRevealAnimation() {
        revealing = true;
        view.invalidate();
    }

    public void endRevealAnimation() {
        revealing = false;
        view.invalidate();
    }

    public int getCircularRevealScrimColor() {
        return scrimColor;
    }

    public void setCircularRevealScrimColor(int color) {
        scrimColor = color;
        view.invalidate();
    }

    public CircularRevealWidget.RevealInfo getRevealInfo() {
        return revealInfo;
    }

    public void setRevealInfo(CircularRevealWidget.RevealInfo revealInfo) {
        this.revealInfo = revealInfo;
        view.invalidate();
    }

    public Drawable getCircularRevealOverlayDrawable() {
        return overlayDrawable;
    }

    public void setCircularRevealOverlayDrawable(Drawable drawable) {
        overlayDrawable = drawable;
        view.invalidate();
    }

    public void draw(Canvas canvas) {
        // Without reveal info there is no circle, so the widget draws unclipped even while
        // revealing.
        if (revealing && revealInfo != null) {
            int saveCount = canvas.save();
            revealPath.rewind();
            revealPath.addCircle(revealInfo.centerX, revealInfo.centerY, revealInfo.radius, Path.Direction.CW);
            canvas.clipPath(revealPath);
            delegate.actualDraw(canvas);
            // The scrim is painted after the content and inside the clip, so it tints only the
            // circle; a scrim colour of 0 is fully transparent and leaves the pixels unchanged.
            canvas.drawColor(scrimColor);
            // Restoring removes the clip, so the overlay below is drawn across the whole canvas.
            canvas.restoreToCount(saveCount);
        } else {
            delegate.actualDraw(canvas);
        }
        if (overlayDrawable != null) {
            overlayDrawable.draw(canvas);
        }
    }

    public boolean isOpaque() {
        // While revealing, the area outside the circle is left undrawn, so the view must not
        // report itself opaque then.
        return !revealing && delegate.actualIsOpaque();
    }
}
