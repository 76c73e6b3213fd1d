package com.ei.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.ei.R;
import com.ei.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RadioGroup} displaying its child elements using an {@link Adapter}.
 * <p>
 * {@link OnCheckedChangeListener} interface is replaced by {@link OnItemSelectedListener} to comply with the
 * {@link Adapter} API.
 * </p>
 */
public class EIRadioGroup
		extends RadioGroup
		implements OnCheckedChangeListener, EIStateErrorInterface {

	/**
	 * Interface definition for a callback to be invoked when an item in this view has been selected.
	 */
	public interface OnItemSelectedListener {
		/**
		 * <p>
		 * Callback method to be invoked when an item in this view has been selected.
		 * </p>
		 * <p>
		 * Implementers can call {@link EIRadioGroup#getSelectedItemPosition()} to retrieve the selected item in the
		 * overall {@link EIRadioGroup}.
		 * </p>
		 * 
		 * @param selectedItem
		 *        The selected item as returned by {@link EIRadioGroup#getSelectedItem()} method.
		 */
		void onItemSelected(Object selectedItem);
	}

	/**
	 * The adapter feeding the EIRadioGroup
	 */
	Adapter adapter;

	/**
	 * {@link OnItemSelectedListener} objects to notify
	 */
	private List<OnItemSelectedListener> onItemSelectedListeners;

	/**
	 * The index of the radio button checked by default
	 */
	protected int currentSelection = -1;

	/**
	 * Error state, also passed on to the radio buttons
	 */
	private boolean inError = false;

	/**
	 * The item gap between two item radio in pixel
	 */
	private final float radioButtonGap;

	/**
	 * Inflation constructor; no adapter is set until setAdapter is called, so no buttons are built
	 * before that.
	 */
	public EIRadioGroup(Context context, AttributeSet attrs) {
		this(context, attrs, null);
	}

	public EIRadioGroup(Context context, AttributeSet attrs, Adapter adapter) {
		super(context, attrs);

		// Reads the gap from the EIRadioGroup styleable only; 0 when the attribute is absent,
		// which disables the gap logic in onMeasure.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EIRadioGroup);
		radioButtonGap = a.getDimension(R.styleable.EIRadioGroup_radioButtonGap, 0f);

		a.recycle();

		setAdapter(adapter);
	}

	/**
	 * Set the adapter for the EIRadioGroup
	 * 
	 * @param adapter
	 *        the adapter to set
	 */
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;

		// Children are built lazily in onMeasure, so a layout pass is requested instead of adding
		// views here. Existing children are not removed, so a second adapter is ignored once
		// buttons exist.
		requestLayout();
	}

	/**
	 * @return the item adapter for the EIRadioGroup
	 */
	public Adapter getAdapter() {
		return adapter;
	}

	/*
	 * {@inheritDoc}
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Null means no listener is registered; the list is dropped when it empties, so it is
		// never kept empty.
		if (onItemSelectedListeners == null) {
			return;
		}

		// Item is null when the check was cleared (checkedId -1) or the id matches no RadioButton
		// child.
		Object item = findItemByViewId(checkedId);

		for (OnItemSelectedListener onItemSelectedListener : onItemSelectedListeners) {
			onItemSelectedListener.onItemSelected(item);
		}
	}

	/**
	 * Register a callback to be invoked when an item in this AdapterView has been selected.
	 * 
	 * @param onItemSelectedListener
	 *        The callback to invoke
	 */
	public void addOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {

		if (onItemSelectedListener == null) {
			return;
		}

		// The group registers itself as its own checked-change listener only when the first item
		// listener arrives, through super because the override below ignores all calls.
		if (onItemSelectedListeners == null) {
			onItemSelectedListeners = new ArrayList<>();

			super.setOnCheckedChangeListener(this);
		}

		onItemSelectedListeners.add(onItemSelectedListener);
	}

	/**
	 * Remove a callback to prevent from being invoked when an item in this AdapterView has been selected.
	 * 
	 * @param onItemSelectedListener
	 *        The callback to remove
	 */
	public void removeOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
		// Removing an unknown listener is a no-op; when the last one goes, the internal listener
		// is detached too.
		if (onItemSelectedListeners == null) {
			return;
		}

		onItemSelectedListeners.remove(onItemSelectedListener);

		if (onItemSelectedListeners.isEmpty()) {
			onItemSelectedListeners = null;

			super.setOnCheckedChangeListener(null);
		}
	}

	/**
	 * Remove all callbacks.
	 */
	public void clearOnItemSelectedListener() {
		if (onItemSelectedListeners != null) {

			onItemSelectedListeners.clear();
			onItemSelectedListeners = null;
		}
		// Detaches even when no list exists, so this is also safe to call twice.
		super.setOnCheckedChangeListener(null);
	}

	/**
	 * @return the selected item or null if no item is selected.
	 */
	public Object getSelectedItem() {
		return findItemByViewId(getCheckedRadioButtonId());
	}

	/**
	 * @return the position of the selected item or -1 if no item is selected.
	 */
	public int getSelectedItemPosition() {
		return findItemPositionByViewId(getCheckedRadioButtonId());
	}

	public void setSelection(int position) {
		// Stored first so onMeasure can apply it once the buttons are created.
		currentSelection = position;

		// Position equal to getCount() passes this check; findViewIdByPosition then returns -1,
		// and check(-1) clears the selection.
		if (getAdapter() == null || currentSelection < 0 || currentSelection > getAdapter().getCount()) {
			clearCheck();
			return;
		}

		// Without children the check is deferred to onMeasure, which reads currentSelection.
		if (getChildCount() > 0) {
			check(findViewIdByPosition(currentSelection));
		}
	}

	/**
	 * Overridden here only to populate its RadioButton children using {@link #adapter} first line if present. We need this
	 * since updating the {@link #currentSelection} implies a {@link #requestLayout()} but since the default button is not yet
	 * created we need to do here a {@link #setSelection(int)}
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Builds children only once: the empty-child test keeps later measure passes from adding
		// duplicates.
		if (adapter != null && !adapter.isEmpty() && getChildCount() == 0) {
			int count = adapter.getCount();

			EIRadioButton previousItemView = null;
			boolean isFirstCheckableView = true;

			for (int index = 0; index < count; index++) {
				// No convertView is passed, so the adapter always creates a fresh view per
				// position.
				View view = adapter.getView(index, null, this);

				if (view != null) {
					if (view instanceof EIRadioButton) {
						EIRadioButton itemRadioButton = (EIRadioButton) view;

						// The first EIRadioButton is marked first, each later one last, demoting
						// the previous last to middle; with three buttons this gives first,
						// middle, last. Views of other types are skipped here.
						if (previousItemView == null) {
							itemRadioButton.setPositionFirst();
						} else {

							if (previousItemView.isPositionLast()) {
								previousItemView.setPositionMiddle();
							}

							itemRadioButton.setPositionLast();
						}

						previousItemView = itemRadioButton;
					}

					// The gap goes before every view except the first, added to the existing
					// margin; horizontal adds to the left margin, vertical to the top.
					if (!isFirstCheckableView && radioButtonGap > 0) {
						RadioGroup.LayoutParams layoutParams = (android.widget.RadioGroup.LayoutParams) view.getLayoutParams();

						if (layoutParams != null) {
							if (getOrientation() == LinearLayout.HORIZONTAL) {
								layoutParams.leftMargin += radioButtonGap;
							} else if (getOrientation() == LinearLayout.VERTICAL) {
								layoutParams.topMargin += radioButtonGap;
							}
						}
					}

					// Each view gets a fresh generated id, which replaces any id the adapter set;
					// lookups map ids back to positions by child order.
					view.setId(ViewUtils.generateViewId());

					addView(view);

					isFirstCheckableView = false;
				}
			}

			// Applies the stored selection; with the default -1 the id is -1, so nothing is
			// checked.
			check(findViewIdByPosition(currentSelection));
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * @return the radio button position associated with the given view ID. -1 if there is no match any more.
	 */
	private int findItemPositionByViewId(int viewId) {
		// Positions count only RadioButton children, so they match adapter positions only if the
		// adapter returns RadioButtons for every item.
		int childCount = getChildCount();

		int position = -1;

		int radioButtonIndex = -1;

		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);

			if (view instanceof RadioButton) {
				radioButtonIndex++;

				if (view.getId() == viewId) {
					position = radioButtonIndex;
				}
			}
		}

		return position;
	}

	/**
	 * @return the adapter item associated with the given view ID. null if there is no match any more.
	 */
	private Object findItemByViewId(int viewId) {
		int position = findItemPositionByViewId(viewId);

		// Uses the current adapter; if it was replaced after the children were built, the position
		// indexes the new adapter.
		if (position > -1) {
			return getAdapter().getItem(position);
		}

		return null;
	}

	/**
	 * @return the view ID associated with the given view position. -1 if there is no match any more.
	 */
	private int findViewIdByPosition(int position) {
		int childCount = getChildCount();

		int viewId = -1;

		int radioButtonIndex = -1;

		// The scan keeps going after a match and the last match wins; ids are unique, so there is
		// only ever one.
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);

			if (view instanceof RadioButton) {
				radioButtonIndex++;

				if (radioButtonIndex == position) {
					viewId = view.getId();
				}
			}
		}

		return viewId;
	}

	/**
	 * Ignored: use {@link #addOnItemSelectedListener(OnItemSelectedListener)} instead.
	 */
	@Override
	public final void setOnCheckedChangeListener(OnCheckedChangeListener listener) {

	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		if (!inError) {
			return super.onCreateDrawableState(extraSpace);
		}
		return mergeDrawableStates(super.onCreateDrawableState(extraSpace + 1), EIStyleState.ERROR_STATE_SET);
	}

	@Override
	public void setInError(boolean inError) {
		if (this.inError != inError) {
			this.inError = inError;
			refreshDrawableState();
		}
		// The buttons show the error themselves, whatever the group's background.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof EIStateErrorInterface) {
				((EIStateErrorInterface) getChildAt(i)).setInError(inError);
			}
		}
	}

	@Override
	public boolean isInError() {
		return inError;
	}
}
