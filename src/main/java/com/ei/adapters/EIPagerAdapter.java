package com.ei.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.ei.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class manages the EIPagerProvider
 */
public class EIPagerAdapter extends FragmentStatePagerAdapter
{
  /**
   * Maps each fragment handed out by getItem to its position, so getItemPosition can tell which
   * pages to recreate.
   */
  private final HashMap<Fragment, Integer> fragments = new HashMap<>();
  /**
   * Positions queued for recreation; each entry is consumed once by getItemPosition, and the
   * queue is emptied once the pager has checked its pages.
   */
  private final ArrayList<Integer> deletePos = new ArrayList<>();

  private EIPagerProvider pagerProvider;

  /**
   * Pager adapter constructor
   * @note pager provider is not set by this constructor
   * @param fm fragment manager
   */
  protected EIPagerAdapter(FragmentManager fm)
  {
    super(fm);
  }

  /**
   * Pager adapter constructor with the associated pager provider
   * @param fragmentManager the fragment manager
   * @param adapter the pager provider
   */
  public EIPagerAdapter(FragmentManager fragmentManager, EIPagerProvider adapter)
  {
    super(fragmentManager);
    setPagerProvider(adapter);
  }

  /**
   * Set the pager provider
   * @note internal use
   * @param pagerProvider the pager provider
   */
  protected void setPagerProvider(EIPagerProvider pagerProvider)
  {
    this.pagerProvider = pagerProvider;
  }

  @Override
  public int getCount()
  {
    // Requires a pager provider; the protected constructor leaves it null until setPagerProvider
    // is called.
    return pagerProvider.getCount();
  }

  @Override
  public Fragment getItem(int position)
  {
    Fragment lfragment = pagerProvider.getFragment(position);
    fragments.put(lfragment, position);
    return lfragment;
  }

  /**
   * Get an instantiated fragment at a given position
   * @param position the position of the fragment
   * @return the instatiated fragment at position
   */
  public Fragment getInstantiatedFragment(int position)
  {
    // Linear search by value, because the map is keyed by fragment rather than by position.
    for(Fragment lfragment : fragments.keySet())
    {
      if(fragments.get(lfragment).equals(position))
        return lfragment;
    }

    return null;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object)
  {
    // A destroyed page is no longer instantiated, so it is forgotten.
    fragments.remove(object);
    super.destroyItem(container, position, object);
  }

  @Override
  public int getItemPosition(Object object)
  {
    Integer lindex = fragments.get(object);

    // Removing the Integer object (not the index) drops one queued entry, so a page is reported as
    // POSITION_NONE once per request and then stays unchanged.
    if(deletePos.contains(lindex))
    {
      deletePos.remove(lindex);
      return POSITION_NONE;
    }

    return POSITION_UNCHANGED;
  }

  @Override
  public CharSequence getPageTitle(int position)
  {
    return pagerProvider.getTitle(position);
  }

  /**
   * Invalidate and recreate the page at the given position
   * @param position the position to invalidate in the adapter
   */
  public void invalidatePage(int position)
  {
    deletePos.add(position);
    // Calls the super method directly so only this position is queued, not every page as the
    // override below does.
    super.notifyDataSetChanged();
    deletePos.clear();
  }

  @Override
  public void notifyDataSetChanged()
  {
    // Queues every current position, so a full refresh recreates all pages.
    for(int a = 0; a < getCount(); a++)
      deletePos.add(a);

    super.notifyDataSetChanged();
    // Pages not instantiated now are created fresh later, so their positions are dropped.
    deletePos.clear();
  }

  @Override
  public Parcelable saveState()
  {
    return super.saveState();
  }

  @Override
  public void restoreState(Parcelable parcelable, ClassLoader loader)
  {
    try
    {
      // A restore failure is logged and swallowed so the pager starts with fresh pages instead of
      // crashing.
      super.restoreState(parcelable, loader);
    }
    catch(Exception e)
    {
      Log.w("Unable to completely restore state");
    }
  }

  /**
   * Interface to implement in order to use the EIPagerAdapter
   */
  public interface EIPagerProvider
  {
    /**
     * Get the fragment for the pager at the given position
     * @param position the position of the fragment to recover
     * @return the fragment at the given position
     */
    Fragment getFragment(int position);

    /**
     * Get the number of page managed by the pager
     * @return the number of pages
     */
    int getCount();

    /**
     * Get the title of the pager at the given position
     * @param position the position of the page to recover its title
     * @return the page title
     */
    String getTitle(int position);
  }
}
