package com.ei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.WrapperListAdapter;

/**
 * List view showing, when fast scroll is enabled, the sections of its adapter's
 * {@link SectionIndexer} (e.g. "#", "A" to "Z") as an index along its right edge. Touching or
 * dragging on the index scrolls to the touched section and shows its letter in the middle of the
 * list. The index replaces the framework's fast scroll thumb.
 */
public class IndexableListView extends ListView {

    /**
     * These sizes are in dp and sp; toPixels converts them when used.
     */
    private static final float INDEX_WIDTH_DP = 24;
    private static final float INDEX_MARGIN_DP = 4;
    private static final float INDEX_TEXT_SIZE_SP = 11;
    private static final float PREVIEW_SIZE_DP = 72;

    /**
     * Left without initialiser: the ListView constructor already sets it from fastScrollEnabled.
     */
    private boolean indexEnabled;
    /**
     * Section being touched, or -1 when the index is not touched.
     */
    private int touchedSection = -1;
    private final RectF indexRect = new RectF();
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexableListView(final Context context) {
        super(context);
    }

    public IndexableListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows or hides the section index instead of the framework's fast scroll thumb.
     */
    @Override
    public void setFastScrollEnabled(final boolean enabled) {
        // super is not called, so the framework's fast scroll thumb never appears.
        indexEnabled = enabled;
        invalidate();
    }

    /**
     * @return the section indexer of the adapter, or null if it has none
     */
    private SectionIndexer getSectionIndexer() {
        ListAdapter adapter = getAdapter();
        // Once header or footer views are added, the adapter is wrapped, and the indexer is the
        // wrapped one.
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    private Object[] getSections() {
        final SectionIndexer indexer = indexEnabled ? getSectionIndexer() : null;
        final Object[] sections = indexer == null ? null : indexer.getSections();
        // Null means the index is disabled, there is no indexer, or there are no sections. Callers
        // then act as a plain list.
        return sections == null || sections.length == 0 ? null : sections;
    }

    private float toPixels(final float value, final int unit) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example at density 3 with w = 1080: the margin is 12 px and the width 72 px, so the
        // index spans x from 996 to 1068.
        final float margin = toPixels(INDEX_MARGIN_DP, TypedValue.COMPLEX_UNIT_DIP);
        indexRect.set(w - margin - toPixels(INDEX_WIDTH_DP, TypedValue.COMPLEX_UNIT_DIP), margin, w - margin, h - margin);
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // The index is drawn after the rows, so it lies on top of them.
        super.dispatchDraw(canvas);

        final Object[] sections = getSections();
        if (sections == null) {
            return;
        }

        final float radius = indexRect.width() / 2;
        // The index is darkened only while it is being touched.
        if (touchedSection >= 0) {
            backgroundPaint.setColor(Color.argb(64, 0, 0, 0));
            canvas.drawRoundRect(indexRect, radius, radius, backgroundPaint);
        }

        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(toPixels(INDEX_TEXT_SIZE_SP, TypedValue.COMPLEX_UNIT_SP));
        // Example: a 1576 px tall index with 26 sections gives slots of about 60.6 px.
        final float slot = indexRect.height() / sections.length;
        // Each label is centred in its slot: the baseline sits half the text height below the
        // slot centre.
        final float baselineOffset = (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent();
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), indexRect.centerX(),
                    indexRect.top + slot * i + slot / 2 + baselineOffset, textPaint);
        }

        // The bound is checked again because the number of sections may have changed since the
        // touch.
        if (touchedSection >= 0 && touchedSection < sections.length) {
            final float size = toPixels(PREVIEW_SIZE_DP, TypedValue.COMPLEX_UNIT_DIP);
            // The preview is a square centred in the list. At density 3 it is 216 px wide.
            final RectF preview = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2,
                    (getWidth() + size) / 2, (getHeight() + size) / 2);
            backgroundPaint.setColor(Color.argb(160, 0, 0, 0));
            canvas.drawRoundRect(preview, size / 8, size / 8, backgroundPaint);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(size / 2);
            // Subtracting half of ascent plus descent puts the text's vertical middle at the
            // preview centre.
            canvas.drawText(String.valueOf(sections[touchedSection]), preview.centerX(),
                    preview.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // A touch starting on the index is taken from the rows.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getSections() != null
                && indexRect.contains(ev.getX(), ev.getY())) {
            // Taking the gesture on DOWN sends the whole gesture to onTouchEvent, and the rows
            // never see it.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        final Object[] sections = getSections();
        if (sections == null) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!indexRect.contains(ev.getX(), ev.getY())) {
                    // A touch outside the index scrolls the list as usual.
                    return super.onTouchEvent(ev);
                }
                scrollToSection(sectionAt(ev.getY(), sections.length));
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only a gesture that began on the index moves through the sections. It keeps
                // following even when the finger leaves the index.
                if (touchedSection < 0) {
                    return super.onTouchEvent(ev);
                }
                scrollToSection(sectionAt(ev.getY(), sections.length));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchedSection < 0) {
                    return super.onTouchEvent(ev);
                }
                // Clearing the section hides the preview and the darkening on the next draw.
                touchedSection = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private int sectionAt(final float y, final int sectionCount) {
        // Example: with top 12, height 1576 and 26 sections, y = 800 gives 788 / 1576 * 26 = 13.
        // Points above or below the index clamp to the first or last section.
        final int section = (int) ((y - indexRect.top) / indexRect.height() * sectionCount);
        return Math.max(0, Math.min(sectionCount - 1, section));
    }

    /**
     * Scrolls so that the first item of the section is at the top of the list.
     *
     * @param section index in the indexer's sections
     */
    private void scrollToSection(final int section) {
        // This is called only after getSections found sections, so the indexer is not null here.
        final SectionIndexer indexer = getSectionIndexer();
        touchedSection = section;
        // The indexer counts positions in the wrapped adapter, without the header views.
        setSelection(indexer.getPositionForSection(section) + getHeaderViewsCount());
        invalidate();
    }
}
