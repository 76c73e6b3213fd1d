package com.ei.adapters.items;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.ViewGroup;

import com.ei.views.EITableCellView;

/**
 * List item whose cell shows or hides its R.id.expanding_layout part when clicked in an
 * EIExpandingListView. The cell height is animated between its collapsed and expanded heights.
 */
public class EIExpandableListItem extends EIListItem {

    private boolean expanded = false;
    private boolean animated = false;
    /**
     * -1 means not measured yet. getHeightAnimation turns it into 0, and the update listener never
     * applies 0.
     */
    private int collapsedHeight = -1;
    private int expandedHeight = -1;

    public EIExpandableListItem(EIListViewType viewType, Object representedObject, boolean isClickable) {
        super(viewType, representedObject, isClickable);
    }

    /**
     * @return true while an expand or collapse animation of the cell runs
     */
    public boolean isAnimated() {
        return animated;
    }

    /**
     * Only the stored state: running an animation never changes it, so callers set it themselves.
     */
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * @param collapsedHeight cell height without the expanding part, in pixels
     */
    public void setCollapsedHeight(int collapsedHeight) {
        this.collapsedHeight = collapsedHeight;
    }

    /**
     * @param expandedHeight cell height with the expanding part, in pixels
     */
    public void setExpandedHeight(int expandedHeight) {
        this.expandedHeight = expandedHeight;
    }

    /**
     * @param cell the cell of this item
     * @return an animation of the cell height from the collapsed to the expanded height
     */
    public Animator getExpandingAnimation(EITableCellView cell) {
        return getHeightAnimation(cell, collapsedHeight, expandedHeight);
    }

    /**
     * @param cell the cell of this item
     * @return an animation of the cell height from the expanded to the collapsed height
     */
    public Animator getCollapsingAnimation(EITableCellView cell) {
        return getHeightAnimation(cell, expandedHeight, collapsedHeight);
    }

    /**
     * The cell height is fixed while the animation runs and set back to wrap its content at the
     * end, so the cell then follows the visibility of its expanding part. An unknown height (not
     * measured yet) is not applied.
     */
    protected Animator getHeightAnimation(final EITableCellView cell, int fromHeight, int toHeight) {
        // Unmeasured heights are clamped to 0. For example, -1 to 300 animates 0..300, and the 0
        // frame is skipped, so the cell keeps its current height until the first positive value.
        ValueAnimator animator = ValueAnimator.ofInt(Math.max(fromHeight, 0), Math.max(toHeight, 0));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = cell.getLayoutParams();
                // Params are null while the cell is not laid out, and a 0 height would shrink the
                // cell to nothing, so both are skipped.
                if (params != null && height > 0) {
                    params.height = height;
                    cell.setLayoutParams(params);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // isAnimated() reports true from here until the end callback.
                animated = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after a cancel, so the flag and the height are
                // reset then too.
                animated = false;
                ViewGroup.LayoutParams params = cell.getLayoutParams();
                if (params != null) {
                    // WRAP_CONTENT stops the height staying fixed at the last animated value, so
                    // it again follows the visibility of the expanding part.
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    cell.setLayoutParams(params);
                }
            }
        });
        return animator;
    }
}
