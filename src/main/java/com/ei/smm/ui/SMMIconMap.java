/*
 * Immutable record tying an icon name to a drawable id, an optional tint color and a background
 * template, read by the template mapping code.
 */
package com.ei.smm.ui;

import com.ei.spidengine.bo.page.item.SpidItem;

public class SMMIconMap {
    /**
     * Sentinel meaning no tint; the mapping code skips the color filter whenever it sees this
     * value.
     */
    public static final int NO_TINT = -1;

    private final int drawableId;
    private final int tint;
    private final String name;
    private final SpidItem.Template background;

    public SMMIconMap(String name, int drawableId, int tint, SpidItem.Template template) {
        this.name = name;
        this.drawableId = drawableId;
        this.tint = tint;
        this.background = template;
    }

    /**
     * The shorter constructors default the template to DEFAULT and, in the two-argument form, the
     * tint to NO_TINT.
     */
    public SMMIconMap(String name, int drawableId, int tint) {
        this.name = name;
        this.drawableId = drawableId;
        this.tint = tint;
        this.background = SpidItem.Template.DEFAULT;
    }

    public SMMIconMap(String name, int drawableId) {
        this.name = name;
        this.drawableId = drawableId;
        this.tint = NO_TINT;
        this.background = SpidItem.Template.DEFAULT;
    }

    /**
     * @return the drawableId
     */
    public int getDrawableId() {
        return drawableId;
    }

    public int getTint() {
        return tint;
    }

    public String getName() {
        return name;
    }

    public SpidItem.Template getTemplate() {
        return background;
    }
}
