/*
 * Animates a view's layout height, and optionally its top and bottom margins, with integer
 * ValueAnimators whose update listeners write each frame into the view's LayoutParams. Height runs
 * from the measured height and margins from their current values to the targets, all on an
 * accelerate-decelerate curve. The height-only path can take a duration and switches the view to a
 * hardware layer for the run. The combined path plays three animators in one AnimatorSet.
 */
package com.ei.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * 
 * The class handles the view animation in android. (View height and margins)
 *
 */
public class AnimationUtils {

    /**
     * The <b>VERY_LONG_DURATION</b> for animation.
     */
    public static long VERY_LONG_DURATION = 1500; // in ms


    /**
     * The <b>LONG_DURATION</b> for animation.
     */
    public static long LONG_DURATION = 900; // in ms

    /**
     * The <b>MEDIUM_DURATION</b> for animation.
     */
    public static long MEDIUM_DURATION = 600; // in ms

    /**
     * The <b>SHORT_DURATION</b> for animation.
     */
    public static long SHORT_DURATION = 300; // in ms

    /**
     * The animate view height.
     *
     * @param view the view
     * @param value the value
     * @param duration the duration
     */
    public static void animateViewHeight(final View view, int value, final Long duration, final Animator.AnimatorListener listener) {
        // A null duration leaves the animator's default duration in place.
        ValueAnimator valueAnimator = AnimationUtils.getHeightAnimator(view, value, duration);
        if (null != listener) {
            valueAnimator.addListener(listener);
        }

        // Read before start so onAnimationEnd restores the layer type the view had, whatever it
        // was.
        final int initialLayerType = view.getLayerType();

        valueAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The hardware layer applies only while the animation runs.
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(initialLayerType, null);
            }
        });

        // Started only after both listeners are attached, so each of them receives
        // onAnimationStart.
        valueAnimator.start();
    }

    /**
     * Passes a null duration, so the animation uses the default length.
     */
    public static void animateViewHeight(final View view, int value, final Animator.AnimatorListener listener) {
        AnimationUtils.animateViewHeight(view, value, null, listener);
    }

    /**
     * The caller's listener is attached to the set, so it reports the start and end of the group
     * rather than of each animator.
     */
    public static void animateViewHeightAndMargins(final View view, int height, int topMargin, int bottomMargin, final Animator.AnimatorListener listener) {
        AnimatorSet animatorSet = new AnimatorSet();

        if (null != listener) {
            animatorSet.addListener(listener);
        }

        // None of the three animators gets an explicit duration, so all use the default length and
        // finish together.
        animatorSet.playTogether(
                AnimationUtils.getHeightAnimator(view, height, null),
                AnimationUtils.getTopMarginAnimator(view, topMargin),
                AnimationUtils.getBottomMarginAnimator(view, bottomMargin)
        );

        animatorSet.start();
    }

    private static ValueAnimator getHeightAnimator(final View view, int value, Long duration) {
        ValueAnimator valueAnimator = new ValueAnimator();

        // Starts from the measured height: a view not yet measured reports 0, so the animation
        // then grows from 0.
        valueAnimator.setIntValues(view.getMeasuredHeight(), value);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int height = (int) valueAnimator.getAnimatedValue();
                // The height is written into the existing params object; requestLayout is needed
                // because changing the field alone triggers no new layout pass.
                view.getLayoutParams().height = height;

                view.requestLayout();
            }

        });

        if (duration != null) {
            valueAnimator.setDuration(duration);
        }

        return valueAnimator;
    }

    private static ValueAnimator getTopMarginAnimator(final View view, int value) {
        ValueAnimator valueAnimator = new ValueAnimator();

        // The cast requires the view's params to be MarginLayoutParams; any other type throws
        // ClassCastException here, before the animation starts.
        valueAnimator.setIntValues(((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin, value);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int topMargin = (int) valueAnimator.getAnimatedValue();

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                params.topMargin = topMargin;

                // setLayoutParams reapplies the params, which also requests a layout so the new
                // margin is drawn.
                view.setLayoutParams(params);
            }

        });

        return valueAnimator;
    }

    private static ValueAnimator getBottomMarginAnimator(final View view, int value) {
        ValueAnimator valueAnimator = new ValueAnimator();

        // Same as the top-margin animator, but for bottomMargin, with the same MarginLayoutParams
        // requirement.
        valueAnimator.setIntValues(((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin, value);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int bottomMargin = (int) valueAnimator.getAnimatedValue();

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                params.bottomMargin = bottomMargin;

                view.setLayoutParams(params);
            }

        });

        return valueAnimator;
    }

}
