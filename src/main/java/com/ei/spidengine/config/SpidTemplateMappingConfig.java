package com.ei.spidengine.config;

import android.view.View;
import android.widget.ImageView;

import com.ei.EIApplication;
import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.utils.ResourcesUtils;

/**
 * Contains the default configuration for mapping templates to Views.
 * <p>Create sub-classes of this class to replace parts of the default behavior.</p>
 */
public class SpidTemplateMappingConfig {

    /**
     * Returns the Drawable id for the passed local image.
     * <p>The lookup uses the {@link android.content.Context} of the passed View, or the
     * application resources context when no View is passed.</p>
     * <p>
     * Override this method to return the id of an image from other resources.
     * </p>
     * @param view The View for which the drawable is wished.
     * @param imageName The local image name.
     * @return The drawable id.
     */
    public int getDrawableIdForLocalImage(final ImageView view, final String imageName) {
        // When the view is null, the image is looked up through the application resources context.
        return ResourcesUtils.getDrawableId(view != null ? view.getContext()
            : EIApplication.getResourcesContext(), imageName);
    }

    /**
     * Called before a View is mapped to a {@link SpidOutput}.
     * @param view The View that will be mapped to the {@link SpidOutput}.
     * @param output The {@link SpidOutput} that will be mapped to the View.
     * @param parentItem The {@link SpidItem} that contains the {@link SpidOutput}.
     * @return {@code false} by default.
     */
    public boolean onOutputWillBeMapped(final View view, final SpidOutput output,
        final SpidItem parentItem) {
        // Subclasses override this to act before the mapping. The default always returns false.
        return false;
    }
}
