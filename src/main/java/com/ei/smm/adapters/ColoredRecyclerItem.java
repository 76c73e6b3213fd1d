package com.ei.smm.adapters;

import com.ei.adapters.items.RecyclerItem;
import com.ei.smm.ui.SMMTemplateMappingConfig;
import com.ei.spidengine.bo.page.item.SpidItem;

/**
 * Recycler item that carries a colour taken from a SpidItem template.
 */
public class ColoredRecyclerItem extends RecyclerItem {
    private int color;

    /**
     * Creates a RecyclerItem with the parameters for the RecyclerView.
     *
     * @param viewType   Type of view, This parameter is used by the
     *                   Recycler View
     * @param value      the backing field.
     * @param selectable can the item be selected
     */
    public ColoredRecyclerItem(int viewType, Object value, boolean selectable, int position) {
        super(viewType, value, selectable);
        // position % (n-1) + 1 cycles through template indices 1 to n-1 and never picks index 0;
        // with 5 templates, position 5 maps to index 2. A negative position gives an out-of-range
        // index.
        color = SMMTemplateMappingConfig.getColorForTemplate(SpidItem.Template.values()[position % (SpidItem.Template.values().length - 1) + 1]);
    }

    public ColoredRecyclerItem(int viewType, Object value, boolean selectable, SpidItem.Template template) {
        super(viewType, value, selectable);
        color = SMMTemplateMappingConfig.getColorForTemplate(template);
    }

    public int getColor() {
        return color;
    }
}
