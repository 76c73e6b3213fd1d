/*
 * Walks a SpidView before display. It visits the footer, the header, each section header and item,
 * and every sub-item at any depth, passing each output to processOutput.
 */
package com.ei.smm.ui;

import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.section.SpidSection;

import java.util.List;

public class SMMUIProcessing {

    /**
     *  SpidView processing before UI
     */
    public static void processSpidView(SpidView spidView) {
        processItem(spidView.getFooterItem());
        processItem(spidView.getHeaderItem());
        List<SpidSection> listSection = spidView.getSections();
        if(listSection != null) {
            for (SpidSection section : listSection) {
                // A section with a null item list is skipped whole, its header included.
                if(section.getItems() != null) {
                    processItem(section.getSectionHeaderItem());
                    for (SpidItem spidItem : section.getItems()) {
                        processItem(spidItem);
                    }
                }
            }
        }
    }

    private static void processItem(SpidItem spidItem) {
        // Null items are accepted, so absent headers, footers and section headers need no check at
        // the call sites.
        if(spidItem == null) {
            return;
        }
        // Sub-items are visited before the item's own outputs, recursively to any depth.
        if (spidItem.getSubItems() != null) {
            for(SpidItem subItem : spidItem.getSubItems()) {
                processItem(subItem);
            }
        }
        if(spidItem.getOutputs() != null) {
            for(SpidOutput output : spidItem.getOutputs()) {
                processOutput(output);
            }
        }
    }

    private static void processOutput(SpidOutput spidOutput) {
    }
}
