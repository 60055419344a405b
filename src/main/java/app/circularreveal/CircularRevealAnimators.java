/*
 * Builds reveal animations for CircularRevealWidget views, plus a listener that brackets them.
 * createCircularRevealAnimator always animates the widget's RevealInfo toward the target circle
 * with an ObjectAnimator. On Lollipop and later it also runs the platform reveal in the same
 * AnimatorSet, taking the start radius from the widget's current RevealInfo, so setRevealInfo must
 * be called before it. createRevealListener returns a separate object, and the caller attaches it
 * to the returned animator so startReveal and endReveal run around the animation.
 */
package app.circularreveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * 圆形揭露效果动画的工具方法，配合实现了{@link CircularRevealWidget}的控件使用。
 */
public final class CircularRevealAnimators {

    /**
     * 返回一个为{@code widget}播放圆形揭露效果的动画。
     * 
     * @param widget  要播放揭露效果的控件
     * @param centerX 揭露圆形中心的X坐标（相对于控件的坐标）
     * @param centerY 揭露圆形中心的Y坐标（相对于控件的坐标）
     * @param radius  揭露圆形的目标半径。
     * @return 一个可以产生圆形揭露效果的动画。
     */
    public static Animator createCircularRevealAnimator(CircularRevealWidget widget, float centerX, float centerY, float radius) {
        // Interpolates from the widget's current RevealInfo to the target circle through the
        // custom evaluator, so the property is driven on every API level.
        Animator softwareAnimator = ObjectAnimator.ofObject(widget,
                CircularRevealWidget.CircularRevealProperty.CIRCULAR_REVEAL,
                CircularRevealWidget.RevealEvaluator.CIRCULAR_REVEAL,
                new CircularRevealWidget.RevealInfo(centerX, centerY, radius));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The platform animator needs a start radius, and with no current RevealInfo there is
            // nothing to grow from, so the method throws instead.
            CircularRevealWidget.RevealInfo revealInfo = widget.getRevealInfo();
            if (revealInfo == null) {
                throw new IllegalStateException("Caller must set a non-null RevealInfo before calling this.");
            }
            // 起始半径取自当前的 RevealInfo，最后一个参数是结束半径
            Animator nativeAnimator = ViewAnimationUtils.createCircularReveal(
                    (View) widget, 
                    (int) centerX, 
                    (int) centerY, 
                    revealInfo.radius,
                    radius);
            // Both animators run together so the property's circle follows the platform clip. The
            // platform call takes int centers, so 10.7 becomes 10, while the property keeps the
            // float.
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(softwareAnimator, nativeAnimator);
            return animatorSet;
        }
        return softwareAnimator;
    }

    /**
     * 为圆形揭露效果创建一个{@link Animator.AnimatorListener}，并挂钩到 {@code widget}。
     *
     * @param widget 与该监听器相关联的控件
     * @return 在动画开始和结束时通知 {@code widget} 的监听器
     */
    public static Animator.AnimatorListener createRevealListener(final CircularRevealWidget widget) {
        // Only start and end are overridden. A cancelled Animator still dispatches onAnimationEnd
        // after onAnimationCancel, so endReveal runs in that case too.
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                widget.startReveal();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                widget.endReveal();
            }
        };
    }
}
