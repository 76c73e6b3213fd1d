/*
 * Customizes how spid engine outputs land on item views: local image names resolve through the
 * shared icon map, two layouts get their widgets filled directly, and icon backgrounds and image
 * tints are colored by item template. onOutputWillBeMapped is the entry point and returns true
 * where this class has put the output into the view itself. Layouts are matched by resource entry
 * name, so the static name lists are built at class load and need the application's resources
 * context by then.
 */
package com.ei.smm.ui;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.ImageView;

import com.ei.EIApplication;
import com.ei.containers.Amount;
import com.ei.smm.R;
import com.ei.smm.views.widgets.PhonePricingTextView;
import com.ei.smm.views.widgets.ProductAmountView;
import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.config.SpidTemplateMappingConfig;
import com.ei.spidengine.utils.SpidTemplateMapping;
import com.ei.spidengine.views.SpidTableListView;

import java.util.ArrayList;
import java.util.HashMap;

public class SMMTemplateMappingConfig extends SpidTemplateMappingConfig {

    private static final int TINT_ALPHA = 102;
    /**
     * Output position names, compared with SpidOutput.getPosition() and used as keys into a table
     * list view's image map.
     */
    private static final String IMAGE_POSITION = "image";
    private static final String ICON_POSITION = "icon";
    private static final String ICON_BACKGROUND_POSITION = "icon_background";

    /**
     * Layouts whose icon sits on a template-colored background; the next array lists layouts whose
     * image gets a template tint overlay.
     */
    private static final int[] TEMPLATE_ICONS_BACKGROUND_LAYOUTS_RES = {
            R.layout.item_generic_simple,
            R.layout.item_detail_card,
            R.layout.item_detail_card_emphasis
    };

    private static final int[] TEMPLATE_TINT_IMAGE_LAYOUTS_RES = {
            R.layout.item_detail_card_product
    };

    /**
     * Entry-name copies of the id arrays, because items name their layout as a string.
     */
    private static final ArrayList<String> TEMPLATE_ICONS_BACKGROUND_LAYOUTS = new ArrayList<String>();
    private static final ArrayList<String> TEMPLATE_TINT_IMAGE_LAYOUT = new ArrayList<String>();
    private static final int ICON_BACKGROUND_RES = R.id.icon_background;

    static {
        for (int layoutId : TEMPLATE_ICONS_BACKGROUND_LAYOUTS_RES)
            TEMPLATE_ICONS_BACKGROUND_LAYOUTS.add(getResourceName(layoutId));

        for (int layoutId : TEMPLATE_TINT_IMAGE_LAYOUTS_RES)
            TEMPLATE_TINT_IMAGE_LAYOUT.add(getResourceName(layoutId));
    }

    /**
     * Turns an id into its entry name, e.g. the id R.layout.item_detail_card becomes
     * item_detail_card.
     */
    private static String getResourceName(int resid) {
        return EIApplication.getResourcesContext().getResources().getResourceEntryName(resid);
    }

    @Override
    public int getDrawableIdForLocalImage(ImageView imageView, String resourceName) {
        // An icon-map entry wins over the base lookup; with no entry, the base class resolves the
        // name.
        HashMap<String, SMMIconMap> dynamicMap = SMMIconList.getIconsMap();
        SMMIconMap map = dynamicMap.get(resourceName);
        if (map != null) {
            int tintColor = map.getTint();
            // The tint is skipped for the icon background view, whose color comes from the
            // template instead, and for icons marked NO_TINT.
            if (imageView != null && imageView.getId() != ICON_BACKGROUND_RES && tintColor != SMMIconMap.NO_TINT) {
                imageView.setColorFilter(tintColor);
            }
            return map.getDrawableId();
        }
        return super.getDrawableIdForLocalImage(imageView, resourceName);

    }

    @Override
    public boolean onOutputWillBeMapped(View view, SpidOutput spidOutput, SpidItem spidItem) {

        //Setting amount to ProductAmountView
        if ((spidItem != null) && spidItem.getLayout().equals(getResourceName(R.layout.item_detail_card_product))
                && spidOutput.getPosition().equals(getResourceName(R.id.amount))) {
            ((ProductAmountView) view.findViewById(R.id.amount)).setAmount(Amount.parse(spidOutput.getValue()));
            // Product cards parse the raw amount output into the ProductAmountView and skip
            // template handling entirely.
            return true;
        } else if ((spidItem != null) && spidItem.getLayout().equals(getResourceName(R.layout.item_generic_phonenumber_sva_paid_service_paid_call))) {
            // The paid-call layout hands the whole item to its pricing label, then still falls
            // through to template handling.
            PhonePricingTextView phonePricing = ((PhonePricingTextView) view.findViewById(R.id.cost_label));
            phonePricing.setSpidItem(spidItem);
        }


        return handleTemplateMapping(view, spidOutput, spidItem);
    }

    private boolean handleTemplateMapping(View view, SpidOutput spidOutput, SpidItem spidItem) {
        // Only image outputs of non-null items are considered; everything else returns false.
        if (spidOutput.getType() == SpidOutput.SpidOutputType.IMAGE && spidItem != null) {

            // Icons on background layouts are fully drawn here, so true is returned; tinted images
            // only get their overlay colored and still return false.
            if (spidOutput.getPosition().equals(ICON_POSITION) && TEMPLATE_ICONS_BACKGROUND_LAYOUTS.contains(spidItem.getLayout())) {
                applyTemplateToIcon(view, spidOutput, spidItem);
                return true;
            } else if (spidOutput.getPosition().equals(IMAGE_POSITION) && TEMPLATE_TINT_IMAGE_LAYOUT.contains(spidItem.getLayout())) {
                applyTemplateToImage(view, spidItem);
            }
        }
        return false;
    }

    private void applyTemplateToIcon(View view, SpidOutput spidOutput, SpidItem spidItem) {
        // Table list views keep their image views in a map keyed by position name rather than by
        // child id; the flag is passed on to mapImageToView.
        boolean spidTableListView = false;
        ImageView imageView;
        ImageView backgroundImageView;
        if (view instanceof SpidTableListView) {
            spidTableListView = true;
            imageView = (ImageView) ((SpidTableListView) view).getImageViewsMap().get(ICON_POSITION);
            backgroundImageView = (ImageView) ((SpidTableListView) view).getImageViewsMap().get(ICON_BACKGROUND_POSITION);
        } else {
            imageView = (ImageView) view.findViewById(R.id.icon);
            backgroundImageView = (ImageView) view.findViewById(R.id.icon_background);
        }

        // Layouts without a separate icon view fall back to the background view, so both names
        // then point at one view; backgroundImageView itself must exist.
        if(imageView==null)
            imageView=backgroundImageView;


        String imageResourceName = spidOutput.getValue().replace("local://", "");
        SpidItem.Template template = SpidItem.Template.DEFAULT;
        SMMIconMap map = SMMIconList.getIconsMap().get(imageResourceName);
        if (map != null) {
            template = map.getTemplate();
        }
        // Template precedence: DEFAULT, then the icon map's template, then the item's own
        // non-default template, which overrides the icon's.
        if(spidItem.getTemplate()!= SpidItem.Template.DEFAULT)
            template=spidItem.getTemplate();

        if (template != SpidItem.Template.DEFAULT) {
            int templateColor = getColorForTemplate(template);
            // Shape and gradient backgrounds are recolored in place, keeping their outline; any
            // other background is replaced by a flat color.
            if (backgroundImageView.getBackground() instanceof ShapeDrawable) {
                ShapeDrawable background = (ShapeDrawable) backgroundImageView.getBackground();
                background.getPaint().setColor(templateColor);
            } else if (backgroundImageView.getBackground() instanceof GradientDrawable) {
                ((GradientDrawable) backgroundImageView.getBackground()).setColor(templateColor);
            } else {
                backgroundImageView.setBackgroundColor(templateColor);
            }
        } else {
            imageView.setBackgroundColor(imageView.getResources().getColor(R.color.transparent));
            // A reused row view may still carry an earlier template's color on its shape background.
            if (backgroundImageView.getBackground() instanceof GradientDrawable)
                ((GradientDrawable) backgroundImageView.getBackground()).setColor(imageView.getResources().getColor(R.color.transparent));
        }

        // Templated icons are drawn into the colored background view, plain ones into the icon
        // view.
        SpidTemplateMapping.mapImageToView(template == SpidItem.Template.DEFAULT ? imageView : backgroundImageView, spidOutput.getValue(), spidTableListView);
    }

    private void applyTemplateToImage(View view, SpidItem spidItem) {
        int color = 0;
        // Default items get the default tint color and others their template color, painted on the
        // image_tint overlay, which the layout must contain.
        if (spidItem.getTemplate() == SpidItem.Template.DEFAULT) {
            color = EIApplication.getResourcesContext().getResources().getColor(R.color.default_tint);
        } else {
            color = getColorForTemplate(spidItem.getTemplate());
        }
        view.findViewById(R.id.image_tint).setBackgroundColor(color);
    }

    /**
     * Maps the seven numbered templates to color1 through color7; DEFAULT and any other value fall
     * back to transparent.
     */
    public static int getColorForTemplate(SpidItem.Template template) {
        Resources resources = EIApplication.getResourcesContext().getResources();
        switch (template) {
            case TEMPLATE_1:
                return resources.getColor(R.color.color1);
            case TEMPLATE_2:
                return resources.getColor(R.color.color2);
            case TEMPLATE_3:
                return resources.getColor(R.color.color3);
            case TEMPLATE_4:
                return resources.getColor(R.color.color4);
            case TEMPLATE_5:
                return resources.getColor(R.color.color5);
            case TEMPLATE_6:
                return resources.getColor(R.color.color6);
            case TEMPLATE_7:
                return resources.getColor(R.color.color7);
        }
        return resources.getColor(R.color.transparent);
    }
}
