/*
 * Supplies alphabetical fast-scroll sections for a list adapter: '#' for entries starting with a
 * digit, then A to Z. Lookups compare each item's toString first character case-insensitively, and
 * getSections returns the same order, so a section index is a SECTIONS position.
 */
package com.ei.adapters;

import android.text.TextUtils;
import android.widget.SectionIndexer;

import com.ei.adapters.items.EIListItem;

import java.util.ArrayList;

public class EIListAlphabeticSectionIndexerAdapter extends EIListAdapter implements SectionIndexer
{
  private final static String SECTIONS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

  public EIListAlphabeticSectionIndexerAdapter(ArrayList<? extends EIListItem> content, EIListAdapterInterface listener)
  {
    super(content, listener);
  }

  @Override
  public int getPositionForSection(int section)
  {
    // Walks back from the requested section, so an empty section lands on the nearest earlier one;
    // asking for C (3) with no C items but some B items returns the first B item, and no match at
    // all returns 0.
    for(int i = section; i >= 0; i--)
    {
      for(int j = 0; j < getCount(); j++)
      {
        if(getItem(j) != null)
        {
          String lcontent = getItem(j).toString();

          if (!TextUtils.isEmpty(lcontent))
          {
            if (i == 0)
            {
              for (int k = 0; k <= 9; k++)
              {
                if (lcontent.charAt(0) == String.valueOf(k).charAt(0))
                {
                  return j;
                }
              }
            }
            else
            {
              if (Character.toLowerCase(lcontent.charAt(0)) == Character.toLowerCase(SECTIONS.charAt(i)))
              {
                return j;
              }
            }
          }
        }
      }
    }

    return 0;
  }

  /**
   * Expects a non-empty string; digits give '#', letters their uppercase section, anything else
   * '#'.
   */
  public static Character getIndexLetter(String string)
  {
    for(int i = 0; i < SECTIONS.length(); i++)
    {
      if (i == 0)
      {
        for (int k = 0; k <= 9; k++)
        {
          if (string.charAt(0) == String.valueOf(k).charAt(0))
          {
            return SECTIONS.charAt(0);
          }
        }
      }
      else
      {
        if (Character.toLowerCase(string.charAt(0)) == Character.toLowerCase(SECTIONS.charAt(i)))
        {
          return SECTIONS.charAt(i);
        }
      }
    }

    return SECTIONS.charAt(0);
  }

  @Override
  public int getSectionForPosition(int position)
  {
    return 0;
  }

  @Override
  public Object[] getSections()
  {
    String[] sections = new String[SECTIONS.length()];

    for (int i = 0; i < SECTIONS.length(); i++)
      sections[i] = String.valueOf(SECTIONS.charAt(i));

    return sections;
  }
}
