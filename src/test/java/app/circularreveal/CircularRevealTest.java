/*
 * Exercises the reveal widgets under Robolectric. One test drives CircularRevealAnimators on a
 * CircularRevealFrameLayout and checks the final circle and the widget's opacity at the start and
 * end of the animation. The other renders a frame layout and a card view into bitmaps and samples
 * pixels inside and outside the circle. startAnimator reports back through an array filled by
 * listener callbacks, so its entries mean something only after the animator has started or ended.
 */
package app.circularreveal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.circularreveal.CircularRevealWidget.RevealInfo;
import app.circularreveal.compat.CircularRevealCardView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class CircularRevealTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Starts the reveal animator with its listener; the result holds isOpaque at start and at end. */
    private boolean[] startAnimator(CircularRevealFrameLayout widget, Animator animator) {
        final boolean[] opaque = new boolean[2];
        // Added before the probing listener; since listeners are called in the order they were
        // added, the probe reads isOpaque after the reveal listener has reacted.
        animator.addListener(CircularRevealAnimators.createRevealListener(widget));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                opaque[0] = widget.isOpaque();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                opaque[1] = widget.isOpaque();
            }
        });
        animator.start();
        return opaque;
    }

    /** Robolectric's native reveal animator never ends, so this runs on the legacy one. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void animator_movesRevealInfoAndReportsStartAndEnd() {
        CircularRevealFrameLayout widget = new CircularRevealFrameLayout(activity, null);
        widget.setBackgroundColor(Color.WHITE);
        activity.setContentView(widget);
        // With no RevealInfo set, creating the animator fails, so a start circle must be set
        // first.
        assertThrows(IllegalStateException.class,
            () -> CircularRevealAnimators.createCircularRevealAnimator(widget, 10, 20, 30));

        // The start circle has the same centre with radius 0, and the animator grows it to 30.
        widget.setRevealInfo(new RevealInfo(10, 20, 0));
        boolean[] opaque = startAnimator(widget, CircularRevealAnimators.createCircularRevealAnimator(widget, 10, 20, 30));
        // Advances the main looper by two seconds so the animator runs to its end before the final
        // circle is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(10, widget.getRevealInfo().centerX, 0);
        assertEquals(20, widget.getRevealInfo().centerY, 0);
        assertEquals(30, widget.getRevealInfo().radius, 0);
        // The white background lets the widget be opaque, so false at the start shows the reveal
        // was under way and true at the end shows it was ended.
        assertFalse(opaque[0]);
        assertTrue(opaque[1]);

        // This animator shrinks the circle from radius 30 to 0 and is cancelled mid-run. The
        // widget must still leave the reveal state, because cancel is followed by onAnimationEnd.
        Animator cancelled = CircularRevealAnimators.createCircularRevealAnimator(widget, 10, 20, 0);
        opaque = startAnimator(widget, cancelled);
        // No looper time has passed, yet the reveal is already on right after start.
        assertFalse(widget.isOpaque());
        cancelled.cancel();
        assertTrue(opaque[1]);
    }

    private Bitmap draw(View widget) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        widget.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawing_clipsToCircleWithScrimDuringReveal() {
        CircularRevealWidget[] widgets = {
            new CircularRevealFrameLayout(activity, null), new CircularRevealCardView(activity, null)};
        for (CircularRevealWidget widget : widgets) {
            ViewGroup view = (ViewGroup) widget;
            View child = new View(activity);
            child.setBackgroundColor(Color.RED);
            view.addView(child, new ViewGroup.LayoutParams(100, 100));
            view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 100, 100);
            // A circle of radius 20 centred at (50,50): (50,50) lies inside, (50,25) is 25 away
            // and outside, and (5,5) is far outside.
            widget.setRevealInfo(new RevealInfo(50, 50, 20));
            // A half-transparent blue scrim over the red child mixes both colours, so red and blue
            // are each about 128 inside the circle, above the threshold of 100.
            widget.setCircularRevealScrimColor(Color.argb(128, 0, 0, 255));

            widget.startReveal();
            Bitmap revealing = draw(view);
            int inside = revealing.getPixel(50, 50);
            assertTrue(Color.red(inside) > 100 && Color.blue(inside) > 100);
            // Nothing is drawn outside the clip, so the bitmap keeps its initial transparent
            // pixels.
            assertEquals(Color.TRANSPARENT, revealing.getPixel(50, 25));
            assertEquals(Color.TRANSPARENT, revealing.getPixel(5, 5));

            widget.endReveal();
            Bitmap revealed = draw(view);
            // After endReveal, the unclipped child fills the whole view with pure red and no
            // scrim.
            assertEquals(Color.RED, revealed.getPixel(50, 50));
            assertEquals(Color.RED, revealed.getPixel(5, 5));
        }
    }
}
