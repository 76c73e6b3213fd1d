package com.ei.controls.fragments.templates;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.R;
import com.ei.adapters.EIPagerAdapter;
import com.ei.controls.fragments.EIFragment;
import com.ei.utils.Log;

/**
 * A too specific class which allows to add a Viewpager in any Fragment without using specific code.
 * <p/>
 * <p/>
 * CAUTION : Some EIFragment's methods are overrided. These methods MUST be not overrided in subclasses :
 * - onCreateMainView
 * <p/>
 * Simply use this class to create a new sharp which contains a Viewpager.
 * This is the bottom component of any class which handles a Viewpager.
 */
public abstract class EIPagerFragmentTemplate extends EIFragment implements EIPagerAdapter.EIPagerProvider {

    /**
     * Null until onCreateMainView inflates the layout; setPage defers the page change until the
     * pager exists and has its adapter.
     */
    private ViewPager pager;
    private Handler handler;

    /**
     * Page requested before the adapter was set; -1 means none is pending.
     */
    private int startPage = -1;

    @Override
    protected int getErrorReloadLayoutId() {
        return R.layout.lisa_error_reload_layout;
    }

    protected int getLayoutId() {
        return R.layout.lisa_pager_layout;
    }

    @Override
    public View onCreateMainView(LayoutInflater inflater, ViewGroup container) {

        View inflatedView = inflater.inflate(getLayoutId(), container, false);
        pager = (ViewPager) inflatedView.findViewById(R.id.viewpager);

        // Set the adapter of the Viewpager on the UI Thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                pager.setAdapter(getPagerAdapter());
                onPagerAdapterSet();
                // Replays a page requested before the adapter was set, then clears it so it is
                // applied only once.
                if (startPage != -1) {
                    setPage(startPage, false);
                    startPage = -1;
                }
            }
        });

        // When a separator is given, the page margin equals its intrinsic width so the drawable
        // exactly fills the gap between pages.
        Drawable separator = getViewPagerDrawableSeparator();
        if(separator != null){
            pager.setPageMarginDrawable(separator);
            pager.setPageMargin(separator.getIntrinsicWidth());
        }

        return inflatedView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onCreateMainView posts to it; onCreate must therefore run before
        // the main view is created.
        handler = new Handler();
    }

    // ------------------------------------------------------------------------
    // Getters
    // ------------------------------------------------------------------------
    public ViewPager getViewPager() {
        return pager;
    }

    protected Fragment getInstantiatedFragment(int position) {
        return getAdapter() != null ? getAdapter().getInstantiatedFragment(position) : null;
    }

    protected FragmentStatePagerAdapter getPagerAdapter() {
        return new EIPagerAdapter(getChildFragmentManager(), this);
    }

    /**
     * Returns null when there is no pager yet, no adapter yet, or an adapter that is not an
     * EIPagerAdapter; callers such as getInstantiatedFragment must handle that.
     */
    protected EIPagerAdapter getAdapter() {
        EIPagerAdapter adapter = null;
        if (getViewPager() != null && getViewPager().getAdapter() != null
                && getViewPager().getAdapter() instanceof EIPagerAdapter) {
            adapter = (EIPagerAdapter) getViewPager().getAdapter();
        }
        return adapter;
    }

    // ------------------------------------------------------------------------
    // Paging Tasks
    // ------------------------------------------------------------------------
    /**
     * Set the Viewpage to the given page if possible.
     *
     * @param page         the page to set the viewpager on.
     * @param smoothScroll is we will use a scroller to change the page or not.
     */
    public void setPage(int page, boolean smoothScroll) {
        if (pager == null || pager.getAdapter() == null) {
            startPage = page;
        } else {
            if (getCount() > page) {
                pager.setCurrentItem(page, smoothScroll);
            } else {
                Log.w("Trying to scroll to page " + page + " while only " + getCount() + " items exist. Aborting.");
            }
        }
    }

    public Drawable getViewPagerDrawableSeparator() {
        return null;
    }

    protected void onPagerAdapterSet() {

    }
}
