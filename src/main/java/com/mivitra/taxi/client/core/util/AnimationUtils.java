/*
 * Plays view animations loaded from anim resources, plus a vertical toggle that slides a view by a
 * measured height difference. showFromLeft and showFromRight play a resource animation on a group.
 * slideUp and slideDown animate a container and change a second view's visibility: it becomes
 * visible when the slide-up starts and gone when the slide-down ends. scrollView picks a direction
 * from its flag and starts a TranslateAnimation. Its AnimationListeners then moves the view's real
 * layout by the same offset and keeps the image control unclickable while the animation runs.
 */
package com.mivitra.taxi.client.core.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.library.util.Log;

/**
This class is used to animations for View
*/
public class AnimationUtils {

    public static void showFromLeft(Context pContext, ViewGroup pView) {
        Animation mAnim = android.view.animation.AnimationUtils.loadAnimation(pContext, R.anim.from_left_to_right);
        pView.startAnimation(mAnim);
    }

    public static void showFromRight(Context pContext, ViewGroup pView) {
        Animation mAnim = android.view.animation.AnimationUtils.loadAnimation(pContext, R.anim.from_right_to_left);
        pView.startAnimation(mAnim);
    }

    /**
     * Slide up V
     *
     * @param pContext context
     * @param pView    ViewGroup
     *
     */
    public static void slideUp(Context pContext, ViewGroup viewContainer, final ViewGroup pView) {
        Animation mAnim = android.view.animation.AnimationUtils.loadAnimation(pContext, R.anim.slide_up);
        mAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                pView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        // The animation runs on the container, not on pView; pView is only shown by the listener
        // when the animation starts.
        viewContainer.startAnimation(mAnim);
    }

    /**
     * Slide down V
     *
     * @param pContext context
     * @param pView    ViewGroup
     */
    public static void slideDown(Context pContext, ViewGroup viewContainer, final ViewGroup pView) {
        Animation mAnim = android.view.animation.AnimationUtils.loadAnimation(pContext, R.anim.slide_down);
        mAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pView.setVisibility(View.GONE);
            }
        });
        // pView stays visible while the container slides down and is hidden only in
        // onAnimationEnd.
        viewContainer.startAnimation(mAnim);
    }

    /**
     * Returns true only when an animation was started; if the view is not at the position the
     * requested direction expects, it returns false and nothing moves.
     */
    public static boolean scrollView(View mView, View viewScroll, ImageView ivScroll, boolean value){
        boolean res = false;
        TranslateAnimation yAnimate;
        // Distance to move, e.g. a 500 px view over a 120 px reference view gives 380.
        int mOffsetBetweenItems = mView.getMeasuredHeight() - viewScroll.getMeasuredHeight();
        Log.e("scrollView", mView.getMeasuredHeight() + "-" + mOffsetBetweenItems + "-" + mView.getBottom() + "-" + value);
        if(!value){
            // Collapsing is allowed only while the view's bottom equals its measured height.
            if(mView.getMeasuredHeight() - mView.getBottom() == 0){// view dang mo
                // Negated so the view moves up. The same negative value goes to the listener, so
                // the final layout moves up too.
                mOffsetBetweenItems = -mOffsetBetweenItems;
                yAnimate = new TranslateAnimation(0, 0, 0, mOffsetBetweenItems);// di chuyen view len tren
                res = true;
            }
            else
                return res;
        }else{// view dang dong
            // Expanding is allowed only if the view was shifted up by exactly the offset, e.g.
            // bottom 120 + 380 == 500.
            if(mView.getBottom() + mOffsetBetweenItems == mView.getMeasuredHeight()){
                yAnimate = new TranslateAnimation(0, 0, 0,  mOffsetBetweenItems); // di chuyen view xuong duoi
                res = true;
            }
            else
                return res;
        }
        yAnimate.setDuration(200);
        yAnimate.setFillEnabled(true);
        // The listener gets the same signed offset, so the committed layout matches where the
        // translation ends.
        AnimationListeners listener = new AnimationListeners(mView, mOffsetBetweenItems, ivScroll);
        yAnimate.setAnimationListener(listener);
        mView.startAnimation(yAnimate);

        return res;
    }

    /**
     *Animation listener class.
     */
    public static class AnimationListeners implements
            Animation.AnimationListener{
        View mView;
        int mModifier;
        ImageView ivScroll;

        public AnimationListeners(View view, int modifier, ImageView ivScroll){
            this.mView = view;
            this.mModifier = modifier;
            this.ivScroll = ivScroll;
        }

        /**
         * Commits the move by shifting top and bottom by mModifier. For example, top 0 and bottom
         * 500 with -380 become -380 and 120, which is the state the expand branch of scrollView
         * checks for.
         */
        public void onAnimationEnd(Animation animation){
            int[] position = { mView.getLeft(),
                    mView.getTop() +mModifier,
                    mView.getRight(),
                    mView.getBottom() + mModifier };
            ivScroll.setClickable(true);
            mView.layout(position[0], position[1], position[2], position[3]);
        }

        public void onAnimationRepeat(Animation animation){
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Blocks taps on the toggle image during the animation; onAnimationEnd enables them
            // again, so a second toggle can't start halfway through.
            ivScroll.setClickable(false);
        }
    }
}
