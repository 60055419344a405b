/*
 * A FrameLayout that hands reveal state and drawing to a CircularRevealHelper. The widget calls
 * (startReveal, endReveal, RevealInfo, scrim and overlay accessors) go straight to the helper.
 * draw and isOpaque also go through the helper, which reaches the plain FrameLayout behavior
 * through the Delegate callbacks actualDraw and actualIsOpaque. The helper holds the reveal state,
 * and this class adds none of its own.
 */
package app.circularreveal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CircularRevealFrameLayout extends FrameLayout
        implements CircularRevealWidget, CircularRevealHelper.Delegate {

    /**
     * Created with this view as its delegate. It is still null while the FrameLayout constructor
     * runs, because field initializers execute only after super() returns.
     */
    private CircularRevealHelper helper = new CircularRevealHelper(this);

    protected CircularRevealFrameLayout() {
        super(null);
    }

    public CircularRevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void startReveal() {
        helper.startRevealAnimation();
    }

    @Override
    public void endReveal() {
        helper.endRevealAnimation();
    }

    @Override
    public int getCircularRevealScrimColor() {
        return helper.getCircularRevealScrimColor();
    }

    @Override
    public void setCircularRevealScrimColor(int color) {
        helper.setCircularRevealScrimColor(color);
    }

    @Override
    public RevealInfo getRevealInfo() {
        return helper.getRevealInfo();
    }

    @Override
    public void setRevealInfo(RevealInfo revealInfo) {
        helper.setRevealInfo(revealInfo);
    }

    public Drawable getCircularRevealOverlayDrawable() {
        return helper.getCircularRevealOverlayDrawable();
    }

    @Override
    public void setCircularRevealOverlayDrawable(Drawable drawable) {
        helper.setCircularRevealOverlayDrawable(drawable);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void draw(Canvas canvas) {
        // The null check covers draw calls made during superclass construction, before helper is
        // assigned. Those calls use ordinary drawing.
        if (helper != null) {
            helper.draw(canvas);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    public boolean isOpaque() {
        // Same construction-time guard as in draw.
        if (helper != null) {
            return helper.isOpaque();
        } else {
            return super.isOpaque();
        }
    }

    @Override
    public void actualDraw(Canvas canvas) {
        // Called back by the helper. Going to super skips the override above, so it does not loop
        // back into helper.draw.
        super.draw(canvas);
    }

    @Override
    public boolean actualIsOpaque() {
        // Delegate callback that gives the helper the layout's own opacity without re-entering
        // isOpaque above.
        return super.isOpaque();
    }

}
