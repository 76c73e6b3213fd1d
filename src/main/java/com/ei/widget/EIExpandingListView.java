package com.ei.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ei.R;
import com.ei.adapters.items.EIExpandableListItem;
import com.ei.views.EITableCellView;

/**
 * List view whose {@link EIExpandableListItem} rows open and close in place: the row's
 * R.id.expanding_layout part is shown or hidden while the row height is animated.
 */
public class EIExpandingListView extends EIListView {

    public EIExpandingListView(final Context context) {
        super(context);
    }

    public EIExpandingListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public EIExpandingListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the expanding part of a row and animates the row up to its new height.
     *
     * @param view the row of an {@link EIExpandableListItem}
     */
    public void expandView(final View view) {
        final EIExpandableListItem item = getExpandableItem(view);
        final View expandingLayout = view.findViewById(R.id.expanding_layout);
        // A row that is not an expandable item, or that has no expanding part, is left alone.
        if (item == null || expandingLayout == null) {
            return;
        }

        // This is taken before the part is shown, so it is the animation's start height.
        final int collapsedHeight = view.getHeight();
        // The part must be visible before measuring; otherwise the expanded height would equal the
        // collapsed one.
        expandingLayout.setVisibility(View.VISIBLE);
        item.setCollapsedHeight(collapsedHeight);
        item.setExpandedHeight(measureHeight(view));
        item.setExpanded(true);

        // getExpandableItem returns an item only for EITableCellView rows, so the cast holds.
        item.getExpandingAnimation((EITableCellView) view).start();
    }

    /**
     * Animates a row down to its height without the expanding part, then hides that part.
     *
     * @param view the row of an {@link EIExpandableListItem}
     */
    public void collapseView(final View view) {
        collapseView(view, null);
    }

    /**
     * Collapses a row, then expands another one once the first animation is over.
     *
     * @param viewToCollapse     the row to collapse
     * @param viewToExpandAfter  the row to expand afterwards, or null
     */
    public void collapseView(final View viewToCollapse, final View viewToExpandAfter) {
        final EIExpandableListItem item = getExpandableItem(viewToCollapse);
        final View expandingLayout = viewToCollapse.findViewById(R.id.expanding_layout);
        if (item == null || expandingLayout == null) {
            // A row that cannot be collapsed still lets the other row expand, at once.
            if (viewToExpandAfter != null) {
                expandView(viewToExpandAfter);
            }
            return;
        }

        // The collapsed height is measured with the part hidden; the part stays visible while the
        // row shrinks over it.
        item.setExpandedHeight(viewToCollapse.getHeight());
        // Hide, measure, then show again: the three steps run in this order before the animation
        // starts.
        expandingLayout.setVisibility(View.GONE);
        item.setCollapsedHeight(measureHeight(viewToCollapse));
        expandingLayout.setVisibility(View.VISIBLE);
        // The flag changes when the animation starts, not when it ends.
        item.setExpanded(false);

        final Animator animator = item.getCollapsingAnimation((EITableCellView) viewToCollapse);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                // The part is hidden only once the row has shrunk. The next row expands only after
                // that, so the two animations never overlap.
                expandingLayout.setVisibility(View.GONE);
                if (viewToExpandAfter != null) {
                    expandView(viewToExpandAfter);
                }
            }
        });
        animator.start();
    }

    /**
     * @return the expandable item shown by the row, or null if the row is not one of this list or
     * shows another kind of item
     */
    private EIExpandableListItem getExpandableItem(final View view) {
        // This gives INVALID_POSITION when the view is not a row of this list.
        final int position = getPositionForView(view);
        if (position == INVALID_POSITION || !(view instanceof EITableCellView)) {
            return null;
        }
        final Object item = getItemAtPosition(position);
        return item instanceof EIExpandableListItem ? (EIExpandableListItem) item : null;
    }

    /**
     * @return the height the row wants at its current width
     */
    private int measureHeight(final View view) {
        // The width is held exactly and the height left unconstrained, so the row reports the full
        // height of its content.
        view.measure(MeasureSpec.makeMeasureSpec(view.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }
}
