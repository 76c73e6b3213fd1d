/*
 * Holds one row of a list: the object it shows, the view type that picks its layout, and mutable
 * UI state for clicks, a checkbox, a seekbar, a spinner, alignment, hiding, add animations and a
 * cached height. EIFilter reads the view type to find sections and filterable rows, and matches
 * the query against the represented object's text. Apart from the hidden flag, fields are read and
 * written without locking.
 */
package com.ei.adapters.items;

import android.animation.ObjectAnimator;

import java.util.ArrayList;

public class EIListItem {

    private Object representedObject;
    /**
     * Every constructor overwrites this default with the passed view type.
     */
    private EIListViewType viewType = EIListViewType.VIEW_TYPE_1;
    private boolean isClickable = false;
    private boolean isLongClickable = false;
    private boolean checkboxCheck = false; // only a status for the implemented checkbox on the right side
    
    // seekbar with preference
    private int minSeekbarValue; // min seekbar value
    private int maxSeekbarValue; // max seekbar value
	private int currentSeekbarValue; // current seekbar value
    private int stepSeekbarValue;
    
    // for section change animation
    private ArrayList<ObjectAnimator> additionAnimations = new ArrayList<ObjectAnimator>();

    // for the addition of listItems to the ListFragment
    private float height = -1;
    /**
     * Starts true, and setHeight does not clear it; callers flip it with setInvalidated
     * themselves.
     */
    private boolean invalidated = true; // shows if height is invalidated
    
    private boolean isAlignRight; // if true item is aligned right, left otherwise
    
    private boolean hidden = false;
    private Object tag; // can act as cache for e.g. parsing of some information   
    
    // additional information used for e.g. PreferenceListItems
	private int spinnerSelectedValue;



    /**
     * This form leaves the item not long-clickable.
     */
    public EIListItem(EIListViewType viewType, Object representedObject, boolean isClickable) {
        this.viewType = viewType;
        this.representedObject = representedObject;
        this.isClickable = isClickable;
    }

    public EIListItem(EIListViewType viewType, Object representedObject, boolean isClickable, boolean isLongClickable) {
        this.viewType = viewType;
        this.representedObject = representedObject;
        // Long-clickable implies clickable: passing false and true gives an item that is both
        // clickable and long-clickable.
        this.isClickable = isClickable || isLongClickable;
        this.isLongClickable = isLongClickable;
    }

    /**
     * Same click rule as the four-argument form, plus the side the item is aligned to.
     */
    public EIListItem(EIListViewType viewType, Object representedObject, boolean isClickable, boolean isLongClickable, boolean alignRight) {
        this.viewType = viewType;
        this.representedObject = representedObject;
        this.isClickable = isClickable || isLongClickable;
        this.isLongClickable = isLongClickable;
        this.setAlignRight(alignRight);
    }

    public EIListViewType getViewType() {
        return this.viewType;
    }

    public void setViewType(EIListViewType viewType) {
        this.viewType = viewType;
    }

    public Object getRepresentedObject() {
        return representedObject;
    }

    public void setRepresentedObject(Object representedObject) {
        this.representedObject = representedObject;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isClickable() {
        return this.isClickable;
    }

    /**
     * Unlike the constructors, this does not apply the long-click rule, so an item can end up
     * long-clickable but not clickable.
     */
    public void setClickable(boolean isClickable) {
        this.isClickable = isClickable;
    }

    public boolean isLongClickable() {
        return this.isLongClickable;
    }

    public void setLongClickable(boolean isLongClickable) {
        this.isLongClickable = isLongClickable;
    }

    public boolean isCheckboxChecked() {
        return checkboxCheck;
    }

    public void setCheckboxChecked(boolean checkboxCheck) {
        this.checkboxCheck = checkboxCheck;
    }
    
    public int getMinSeekbarValue() {
    	return this.minSeekbarValue;
    }
    
    public void setMinSeekbarValue(int minSeekbarValue) {
    	this.minSeekbarValue = minSeekbarValue;
    }
    
    public int getMaxSeekbarValue() {
    	return this.maxSeekbarValue;
    }

    public void setMaxSeekbarValue(int maxSeekbarValue) {
    	this.maxSeekbarValue = maxSeekbarValue;
    }
    
    public int getCurrentSeekbarValue() {
    	return this.currentSeekbarValue;
    }
    
    public void setCurrentSeekbarValue(int currentSeekbarValue) {
    	this.currentSeekbarValue = currentSeekbarValue;
    }
    
    public int getStepSeekbarValue() {
    	return this.stepSeekbarValue;
    }
    
    public void setStepSeekbarValue(int stepSeekbarValue) {
    	this.stepSeekbarValue = stepSeekbarValue;
    }

    /**
     * Returns the stored list itself, so changes made through it change this item's animations.
     */
    public ArrayList<ObjectAnimator> getAdditionAnimation() {
        return additionAnimations;
    }

    public void setAdditionAnimation(ArrayList<ObjectAnimator> additionAnimation) {
        this.additionAnimations = additionAnimation;
    }
    
    public int getSeekbarSteppedProgress() {
    	// Gives the offset from the minimum, rounded down to a whole number of steps by integer
    	// division: min 10, current 27, step 5 gives (17 / 5) * 5 = 15. A step of 0 throws
    	// ArithmeticException, and the result is relative to the minimum, not absolute.
    	return ((this.getCurrentSeekbarValue()-this.getMinSeekbarValue()) / this.getStepSeekbarValue()) * this.getStepSeekbarValue(); 
    }

    /**
     * Only the hidden flag is guarded by this item's monitor; the other accessors are not
     * synchronized.
     */
    public synchronized boolean isHidden() {
        return hidden;
    }

    public synchronized void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
    
    public int getSpinnerSelectedValue() {
    	return this.spinnerSelectedValue;
    }
    
    public void setSpinnerSelectedValue(int value) {
    	this.spinnerSelectedValue = value;
    }

    @Override
    public String toString() {
    	// With a represented object the row prints as that object's text; without one it falls
    	// back to Object's class-and-hash form.
    	if(this.getRepresentedObject() != null) {
    		return this.getRepresentedObject().toString();
    	} else {
    		return super.toString();
    	}
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public boolean isInvalidated() {
        return invalidated;
    }

    public void setInvalidated(boolean invalidated) {
        this.invalidated = invalidated;
    }

	public boolean isAlignRight() {
		return isAlignRight;
	}

	public void setAlignRight(boolean isAlignRight) {
		this.isAlignRight = isAlignRight;
	}
}
