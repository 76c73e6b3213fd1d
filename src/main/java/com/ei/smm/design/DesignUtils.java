/*
 * Gives a view a ripple background tinted with the pressed-background color on API 21 and later;
 * null views and older platforms keep their current background.
 */
package com.ei.smm.design;

import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import com.ei.smm.R;

public class DesignUtils {

    public static void setRippleBackground(View view) {
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            view.setBackground(new RippleDrawable(ColorStateList.valueOf(view.getResources().getColor(R.color.pressed_background)), null, null));

    }
}
