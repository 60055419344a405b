/*
 * A CardView with the same circular-reveal wiring as the frame layout version. Widget calls are
 * forwarded to a CircularRevealHelper. draw and isOpaque go through the helper, which calls
 * actualDraw and actualIsOpaque to get CardView's own drawing and opacity. All reveal state lives
 * in the helper.
 */
package app.circularreveal.compat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import app.circularreveal.CircularRevealHelper;
import app.circularreveal.CircularRevealWidget;

public class CircularRevealCardView extends CardView
        implements CircularRevealWidget, CircularRevealHelper.Delegate {

    /**
     * Still null while the CardView constructor runs, because field initializers run after super()
     * returns. The checks in draw and isOpaque depend on this.
     */
    private CircularRevealHelper helper = new CircularRevealHelper(this);

    public CircularRevealCardView(Context context, AttributeSet attrs) {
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

    @Override
    public void draw(Canvas canvas) {
        // During superclass construction helper is not yet set, so drawing falls back to CardView.
        if (helper != null) {
            helper.draw(canvas);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    public boolean isOpaque() {
        if (helper != null) {
            return helper.isOpaque();
        } else {
            return super.isOpaque();
        }
    }

    @Override
    public void actualDraw(Canvas canvas) {
        // The helper calls this to draw the card itself. Calling super avoids recursing into the
        // overridden draw.
        super.draw(canvas);
    }

    @Override
    public boolean actualIsOpaque() {
        return super.isOpaque();
    }

}
