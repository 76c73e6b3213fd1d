package com.ei.smm.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.ei.AppTestCase;
import com.ei.smm.R;
import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.bo.page.item.SpidItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Icons of templated items take the template color on their background view. */
public class SMMTemplateMappingConfigTest extends AppTestCase {

    /** A row that showed a templated icon and is bound again to a default item loses the template color. */
    @Test
    public void defaultItemClearsTheTemplateColorOfAReusedRow() {
        // Inflated without a parent, as a row on its own that is mapped twice below.
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.item_generic_simple, null);
        SpidItem item = new SpidItem();
        item.setLayout("item_generic_simple");
        item.setTemplate(SpidItem.Template.TEMPLATE_1);
        SpidOutput icon = new SpidOutput(SpidOutput.SpidOutputType.IMAGE, "local://ic_check", "icon");
        SMMTemplateMappingConfig config = new SMMTemplateMappingConfig();
        config.onOutputWillBeMapped(row, icon, item);
        // The same background drawable is kept and checked again after the second mapping, as
        // happens when a row is reused.
        GradientDrawable background = (GradientDrawable) row.findViewById(R.id.icon_background).getBackground();
        assertEquals(row.getResources().getColor(R.color.color1), background.getColor().getDefaultColor());

        item.setTemplate(SpidItem.Template.DEFAULT);
        // Mapping a default item has to reset the color to transparent, or a reused row would keep
        // color1.
        config.onOutputWillBeMapped(row, icon, item);
        assertEquals(row.getResources().getColor(R.color.transparent), background.getColor().getDefaultColor());
    }
}
