/*
 * Plays a one-second entry animation on a RecyclerView row: it slides in 300 pixels vertically,
 * unfolds from a 90-degree tilt about its X axis, and widens from half to full width, all at once
 * on a decelerating curve.
 */
package biz.telvanex.easypos;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.animation.DecelerateInterpolator;

public class RowAnimator {

    private static int animationCount = 0;

    public static void animateRow(RecyclerView.ViewHolder holder, boolean goesDown)
    {
        int startRotation = 90;
        int endRotation = 0;
        int startTranslation = 300;
        int endTranslation = 0;
        float startScale = 0.5f;
        float endScale = 1f;

        int rowHeight = holder.itemView.getHeight();
        int pivotYValue = 0;

        // The row hinges on its top edge when entering from below and on its bottom edge when
        // entering from above; before the first layout getHeight() is 0, so both directions use
        // the top edge.
        pivotYValue = goesDown ?
                0 : rowHeight;

        holder.itemView.setPivotY(pivotYValue);
        holder.itemView.setPivotX(holder.itemView.getHeight());

        AnimatorSet animatorSet = new AnimatorSet();
        // A positive start translation places the row below its slot.
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(holder.itemView, "translationY",
                goesDown ? startTranslation : -startTranslation,
                endTranslation);

        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(holder.itemView, "rotationX",
                goesDown ? -startRotation : startRotation,
                endRotation);

        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(holder.itemView, "scaleX",
                startScale, endScale);


        animatorSet.playTogether(translationAnimator,
                rotateAnimator,
                scaleAnimator);
        animatorSet.setInterpolator(new DecelerateInterpolator(1.1f));
        animatorSet.setDuration(1000);

        animatorSet.start();

    }

}
