package com.ei.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.WrapperListAdapter;

import com.ei.adapters.EIListAdapter;
import com.ei.controls.fragments.templates.EIListFragmentTemplate;

/**
 * <p>
 * Decorated ListView, supporting section navigation, per-item dividers and a sticky header view.
 * </p>
 */
public class EIListView extends IndexableListView {
    /**
     * Set by setStickyHeaderView; dispatchDraw clears it once the header view's drawing cache
     * exists, so the hide happens only once per view.
     */
    private boolean bitmapNeedsRefresh = false;
    private Bitmap stickyHeaderBitmap;
    private int stickyHeaderBitmapTopOffset;
    private View stickyHeaderView;
    private final Paint paint = new Paint();
    /**
     * Suppresses the sticky header overlay while true; setting a new header view resets it.
     */
    private boolean overScroll = false;
    private EIListFragmentTemplate fragment = null;

    public EIListView(final Context context) {
        super(context);
    }

    public EIListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public EIListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Get fragment to which this view belongs to.
     * 
     * @return fragment associated to this view or null if none associated.
     */
    public EIListFragmentTemplate getFragment() {
        return fragment;
    }

    /**
     * Set fragment owning this list view.
     * 
     * @param fragment
     */
    public void setFragment(final EIListFragmentTemplate fragment) {
        this.fragment = fragment;
    }

    /**
     * Get sticky header bitmap.
     * 
     * @return Bitmap sticky header or null if not set.
     */
    public Bitmap getStickyHeader() {
        return stickyHeaderBitmap;
    }

    /**
     * Set Bitmap for sticky header.
     * Bitmap is drawn over the fragment's sticky section background, the list view background
     * or the activity view background, in that order of preference.
     * 
     * @param stickyHeader Bitmap to display.
     */
    public void setStickyHeader(final Bitmap stickyHeader) {
        // The previous bitmap is recycled before being replaced, so callers must not keep using a
        // bitmap returned by getStickyHeader after setting a new one.
        if (stickyHeaderBitmap != null) {
            stickyHeaderBitmap.recycle();
        }
        if (stickyHeader != null) {
            // Copies into a new bitmap of the same size and config so the header is drawn over an
            // opaque background instead of showing list content through its transparent pixels.
            stickyHeaderBitmap = Bitmap.createBitmap(stickyHeader.getWidth(), stickyHeader.getHeight(),
                    stickyHeader.getConfig());
            final Canvas canvas = new Canvas(stickyHeaderBitmap);
            // Same fallback order as dispatchDraw: fragment sticky background, then list
            // background, then activity view background; if none exists the copy keeps only the
            // header pixels.
            if (getFragment() != null && getFragment().getBackgroundForStickySection() != null) {
                getFragment().getBackgroundForStickySection().draw(canvas);
            } else if (getBackground() != null) {
                getBackground().draw(canvas);
            } else if (getFragment() != null && getFragment().getEIActivityView() != null
                    && getFragment().getEIActivityView().getBackground() != null) {
                getFragment().getEIActivityView().getBackground().draw(canvas);
            }
            canvas.drawBitmap(stickyHeader, 0, 0, paint);
        } else {
            stickyHeaderBitmap = stickyHeader;
        }
    }

    /**
     * Get sticky header top offset.
     * 
     * @return The top offset of the sticky header
     */
    public int getStickyHeaderBitmapTopOffset() {
        return stickyHeaderBitmapTopOffset;
    }

    /**
     * 
     * Set sticky header top offset.
     * 
     * @param stickyHeaderBitmapTopOffset The top offset to set for the sticky header.
     */
    public void setStickyHeaderBitmapTopOffset(final int stickyHeaderBitmapTopOffset) {
        this.stickyHeaderBitmapTopOffset = stickyHeaderBitmapTopOffset;
    }

    /**
     * Returns the view currently used as sticky header.
     * 
     * @return View drawn as sticky header.
     */
    public View getStickyHeaderView() {
        return stickyHeaderView;
    }

    /**
     * Set the view to be drawn as sticky header.
     * 
     * @param stickyHeaderView View to be drawn as sticky header.
     */
    public void setStickyHeaderView(final View stickyHeaderView) {
        this.stickyHeaderView = stickyHeaderView;
        // Request the sticky header to be refreshed on the next draw.
        overScroll = false;
        bitmapNeedsRefresh = true;
    }

    /**
     * Per-item dividers come from an EIListAdapter, also when it sits inside a wrapper (for
     * example one adding headers or footers); otherwise the list's default divider is used.
     */
    void drawDivider(final Canvas canvas, final Rect bounds, final int childIndex) {
        Drawable drawable = null;
        if (getAdapter() instanceof EIListAdapter) {
            drawable = ((EIListAdapter) getAdapter()).getDividerDrawableAtIndex(childIndex);
        } else if (getAdapter() instanceof WrapperListAdapter
                && ((WrapperListAdapter) getAdapter()).getWrappedAdapter() instanceof EIListAdapter) {
            drawable = ((EIListAdapter) ((WrapperListAdapter) getAdapter()).getWrappedAdapter())
                    .getDividerDrawableAtIndex(childIndex);
        }
        if (drawable == null) {
            drawable = getDivider();
        }

        // Assumes a divider exists; with no adapter divider and no list divider this throws.
        drawable.setBounds(bounds);
        drawable.draw(canvas);
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);
        // Once the header view has a drawing cache, the live view is hidden so it is not drawn
        // twice; the cached bitmap drawn below stands in for it.
        if (stickyHeaderView != null && bitmapNeedsRefresh && stickyHeaderView.getDrawingCache() != null) {
            bitmapNeedsRefresh = false;
            final Bitmap bitmap = stickyHeaderView.getDrawingCache();
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                stickyHeaderView.setVisibility(View.INVISIBLE);
            }
        }
        // Drawn after the children so the header stays on top of scrolled items.
        if (stickyHeaderView != null && stickyHeaderView.getDrawingCache() != null
                && !stickyHeaderView.getDrawingCache().isRecycled() && !overScroll) {
            final int w = stickyHeaderView.getMeasuredWidth();
            final int h = stickyHeaderView.getMeasuredHeight();
            canvas.save();
            // Clip and translate together slide the header up by the offset. Example: h = 60,
            // offset = 20 gives a 40 px tall visible band showing the header's lower 40 px.
            canvas.clipRect(0, 0, w, h - stickyHeaderBitmapTopOffset);
            canvas.translate(0, -stickyHeaderBitmapTopOffset);
            if (getFragment() != null && getFragment().getBackgroundForStickySection() != null) {
                final Drawable drawable = getFragment().getBackgroundForStickySection();
                final Rect bounds = drawable.getBounds();
                // The background is stretched to the clip area for this draw only, and its
                // original bounds are put back so normal background drawing is unaffected.
                drawable.setBounds(canvas.getClipBounds());
                drawable.draw(canvas);
                drawable.setBounds(bounds);
            } else if (getBackground() != null) {
                final Drawable drawable = getBackground();
                final Rect bounds = drawable.getBounds();
                drawable.setBounds(canvas.getClipBounds());
                drawable.draw(canvas);
                drawable.setBounds(bounds);
            } else if (getFragment() != null && getFragment().getEIActivityView() != null
                    && getFragment().getEIActivityView().getBackground() != null) {
                final Drawable drawable = getFragment().getEIActivityView().getBackground();
                final Rect bounds = drawable.getBounds();
                drawable.setBounds(canvas.getClipBounds());
                drawable.draw(canvas);
                drawable.setBounds(bounds);
            }
            canvas.drawBitmap(stickyHeaderView.getDrawingCache(), 0, 0, paint);
            canvas.restore();
        }
    }

    /**
     * Use this method to scroll down to the next section, if any.
     */
    public void showNextSection() {
        // Requires the adapter to be an EIListAdapter itself, not wrapped, or the cast fails; -1
        // means there is no next section.
        final int sectionPosition = ((EIListAdapter) getAdapter()).getNextSectionId();
        if (sectionPosition == -1) {
            return;
        }
        // Brings the section's first row flush with the top of the list.
        smoothScrollToPositionFromTop(sectionPosition, 0);
    }

    /**
     * Use this method to scroll up to the previous section, if any.
     */
    public void showPreviousSection() {
        // Same rule as showNextSection: the cast requires an unwrapped EIListAdapter, and -1 means
        // there is no previous section.
        final int sectionPosition = ((EIListAdapter) getAdapter()).getPreviousSectionId();
        if (sectionPosition == -1) {
            return;
        }
        smoothScrollToPositionFromTop(sectionPosition, 0);
    }
}
