package com.ei.controls.fragments.templates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.R;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.common.EIFragmentCommonInterface;
import com.ei.detail.EIDetailElement;
import com.ei.detail.EIDetailFooterNote;
import com.ei.detail.EIDetailImageButton;
import com.ei.utils.Log;

import java.util.ArrayList;
import java.util.Vector;

/**
 * This {@link EIDetailFragmentTemplate} provides the common structure for the representation of any kind of detail view. It provides methods for adding,
 * removing elements from an instance of an {@link EIDetailElement}.
 * 
 */
public abstract class EIDetailFragmentTemplate extends EIFragment implements
		EIFragmentCommonInterface {

	/**
	 * This {@link EIDetailElement} contains all the {@link EIDetailElement}s
	 * that you would wish to add to the {@link EIDetailFragmentTemplate}.
	 */
	private final EIDetailElement eiDetail = new EIDetailElement(null, null, 0);

    /**
     * This list contains all the {@link EIDetailElement}s
     * that you would wish to add to the {@link EIDetailFragmentTemplate} as buttons.
     */
    private final Vector<EIDetailElement> eiDetailButtons = new Vector<EIDetailElement>();

    /**
     * This list contains all the {@link EIDetailImageButton}s
     * that you would wish to add to the {@link EIDetailFragmentTemplate}.
     */
    private final Vector<EIDetailImageButton> eiDetailImageButtons = new Vector<EIDetailImageButton>();

	/**
	 * This is a list of all footer notes to be added to the detail
	 * view.
	 */
	private final Vector<EIDetailFooterNote> eiDetailFooterNotes = new Vector<EIDetailFooterNote>();

	/**
	 * This {@link ViewGroup} will allow you to insert the different elements of the detail view.
	 */
	private ViewGroup detailHolder;

    /**
     * This {@link ViewGroup} will allow you to insert the different buttons elements of the detail view.
     */
    private ViewGroup buttonHolder;

	/**
	 * This {@link ViewGroup} is used to display the {@link View} provided by {@link #getEmptyView()} if there
	 * are no {@link EIDetailElement}s and no buttons.
	 */
	private ViewGroup emptyViewHolder = null;
	
	/**
	 * Returns the {@link EIDetailElement} that holds all the views of the detail.
	 * This returns an empty {@link EIDetailElement} if no one was added.
	 * 
	 * @return The {@link EIDetailElement} whose subelements are the views of the detail.
	 */
	public EIDetailElement getEiDetail() {
		return eiDetail;
	}
	
	/**
	 * Returns the layout of your detail activity.<br/>
	 * The default layout is
	 * {@link com.ei.R.layout#lisa_detail_layout}.
	 *
	 * @return the layout of a detail.
	 */
	public int getDetailLayout() {
		return R.layout.lisa_detail_layout;
	}

    /**
     * Adds an {@link EIDetailElement} in the detail view that will be displayed if {@link #getDetailLayout()} is the default layout.
     * 
     * @param eiDetailElement
     *            The {@link EIDetailElement}
     * @return The {@link EIDetailElement} that was added, or {@code null} if it was refused.
     */
	public EIDetailElement addEIDetailElement(final EIDetailElement eiDetailElement) {
		// With a sticky header only one element may exist. The check reads the model list, so it
		// holds before the view is created too.
		if (hasStickyHeader() && !eiDetail.getSubElements().isEmpty()) {
			Log.w("Trying to add multiple EIDetailElements to a Detail view with sticky header.");
			return null;
		}
		// The model list is always updated. The view is changed only once it exists; otherwise
		// onCreateMainView inflates everything in eiDetail later.
		eiDetail.addSubElement(eiDetailElement);

		if(detailHolder != null && getEIActivity() != null) {
			// View changes are posted to the UI thread, so callers may add or remove elements from
			// any thread.
			getEIActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					detailHolder.addView(eiDetailElement.inflateAndFillView(getActivity().getLayoutInflater(), detailHolder));
				}
			});
		}

		displayOrHideEmptyView();

		return eiDetailElement;
	}
	
	/**
	 * Adds an {@link EIDetailElement} in the detail view that will be displayed if {@link #getDetailLayout()} is the default layout.
	 * 
	 * @param eiDetailElement
	 *            The {@link EIDetailElement}
	 * @param index
	 *            The index where we should add the {@link EIDetailElement}
	 */
	public void addEIDetailElement(final EIDetailElement eiDetailElement, final int index) {

		if (hasStickyHeader() && !eiDetail.getSubElements().isEmpty()) {
			Log.w("Trying to add multiple EIDetailElements to a Detail view with sticky header.");
			return;
		}

		// Insertion in the list at the same index
		eiDetail.getSubElements().add(index, eiDetailElement);

		// Insert in the DetailHolder only if present
		if(detailHolder != null && getEIActivity() != null) {
			getEIActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					detailHolder.addView(eiDetailElement.inflateAndFillView(getActivity().getLayoutInflater(), detailHolder), index);
				}
			});
		}

		displayOrHideEmptyView();

	}
	
	/**
	 * Removes an {@link EIDetailElement} already added in this detail view.
	 * 
	 * @param eiDetailElement
	 *            The {@link EIDetailElement} to remove.
	 */
	public void removeEIDetailElement(final EIDetailElement eiDetailElement) {
		eiDetail.getSubElements().remove(eiDetailElement);

		if(detailHolder != null && getEIActivity() != null) {
			getEIActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Removal finds the view through the element's inflated view, so an element
					// must have been inflated for its view to be removed.
					detailHolder.removeView(eiDetailElement.getInflatedView());
				}
			});
		}

		displayOrHideEmptyView();
	}
	
	/**
	 * Replaces an {@link EIDetailElement} already added in this detail view by another {@link EIDetailElement}.
	 * 
	 * @param oldeiDetailElement
	 *            The {@link EIDetailElement} to remove.
	 * @param neweiDetailElement
	 *            The {@link EIDetailElement} to add.
	 */
	public void replaceEIDetailElement(final EIDetailElement oldeiDetailElement, final EIDetailElement neweiDetailElement) {
		// The new element takes the old one's position in both the list and the view. indexOf
		// gives -1 when the old element is absent, and add at -1 then fails.
		final int index = eiDetail.getSubElements().indexOf(oldeiDetailElement);

		eiDetail.getSubElements().remove(oldeiDetailElement);
		eiDetail.getSubElements().add(index, neweiDetailElement);

		if(detailHolder != null && getEIActivity() != null) {
			getEIActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The view index is recomputed on the UI thread because the view's children
					// can differ from the list, for example when footer notes share the holder.
					final int index = detailHolder.indexOfChild(oldeiDetailElement.getInflatedView());
					detailHolder.removeView(oldeiDetailElement.getInflatedView());
					detailHolder.addView(neweiDetailElement.inflateAndFillView(getActivity().getLayoutInflater(), detailHolder), index);
				}
			});
		}

		displayOrHideEmptyView();
	}
	
	/**
	 * Removes all {@link EIDetailElement}s added in this detail view.
	 */
	public void removeAllEIDetailElement() {
		final ArrayList<EIDetailElement> detailElementsList = eiDetail.getSubElements();
		// Iterating backwards keeps the remaining indices valid while each removal shrinks the
		// same list.
		for (int i = detailElementsList.size() - 1; i >= 0; i--) {
			removeEIDetailElement(detailElementsList.get(i));
		}
	}

    /**
     * Adds an {@link EIDetailFooterNote} note to the detail view.
     *
     * @param eiDetailFooterNote
     *            The view to add as the footer note.
     */
	public void addEIDetailFooterNote(final EIDetailFooterNote eiDetailFooterNote) {
		eiDetailFooterNotes.add(eiDetailFooterNote);

		if(detailHolder != null && getEIActivity() != null) {
			getEIActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					detailHolder.addView(eiDetailFooterNote.inflateAndFillView(getActivity().getLayoutInflater(), detailHolder));
				}
			});
		}

		displayOrHideEmptyView();
	}

	/**
	 * Removes an {@link EIDetailFooterNote} added to this detail view.
	 *
	 * @param eiDetailFooterNote
	 *            Footer to remove.
	 */
	public void removeEIDetailFooterNote(final EIDetailFooterNote eiDetailFooterNote) {
		eiDetailFooterNotes.remove(eiDetailFooterNote);

		if(detailHolder != null && getEIActivity() != null) {
			getEIActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					detailHolder.removeView(eiDetailFooterNote.getInflatedView());
				}
			});
		}

		displayOrHideEmptyView();
	}

	/**
	 * Removes all {@link EIDetailFooterNote}s added to this detail view.
	 */
	public void removeAllEIDetailFooterNote() {
		for (int i = eiDetailFooterNotes.size() - 1; i >= 0; i--) {
			removeEIDetailFooterNote(eiDetailFooterNotes.get(i));
		}
	}

    /**
     * Adds an {@link EIDetailElement} in the detail view as a text button.
     * 
     * @param eiDetailButton
     *            The {@link EIDetailElement}
     */
    public void addEIDetailButton(final EIDetailElement eiDetailButton) {
        eiDetailButtons.add(eiDetailButton);

		if(buttonHolder != null && getEIActivity() != null) {
			getEIActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					buttonHolder.addView(eiDetailButton.inflateAndFillView(getActivity().getLayoutInflater(), buttonHolder));
				}
			});
		}

		displayOrHideEmptyView();
    }
    
    /**
     * Removes an {@link EIDetailElement} button already added in this detail view.
     * 
     * @param eiDetailButton
     *            The {@link EIDetailElement} button to remove.
     */
    public void removeEIDetailButton(final EIDetailElement eiDetailButton) {
        eiDetailButtons.remove(eiDetailButton);

		if(buttonHolder != null && getEIActivity() != null) {
			getEIActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					buttonHolder.removeView(eiDetailButton.getInflatedView());
				}
			});
		}

		displayOrHideEmptyView();
    }
    
    /**
     * Removes all {@link EIDetailElement} buttons added in this detail view.
     */
    public void removeAllEIDetailButton() {
        for (int i = eiDetailButtons.size() - 1; i >= 0; i--) {
            removeEIDetailButton(eiDetailButtons.get(i));
        }
    }
    
    /**
     * Adds an {@link EIDetailImageButton} in the detail view that will be displayed as an image button.
     * 
     * @param eiDetailButton
     *            The {@link EIDetailImageButton}
     */
    public void addEIDetailImageButton(final EIDetailImageButton eiDetailButton) {
        eiDetailImageButtons.add(eiDetailButton);

		if(buttonHolder != null && getEIActivity() != null) {
			getEIActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					buttonHolder.addView(eiDetailButton.inflateAndFillView(getActivity().getLayoutInflater(), buttonHolder));
				}
			});
		}

		displayOrHideEmptyView();
    }
    
    /**
     * Removes an {@link EIDetailImageButton} button already added in this detail view.
     * 
     * @param eiDetailButton
     *            The {@link EIDetailImageButton} button to remove.
     */
    public void removeEIDetailImageButton(final EIDetailImageButton eiDetailButton) {
        eiDetailImageButtons.remove(eiDetailButton);

		if(buttonHolder != null && getEIActivity() != null) {
			getEIActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					buttonHolder.removeView(eiDetailButton.getInflatedView());
				}
			});
		}

		displayOrHideEmptyView();
    }
    
    /**
     * Removes all {@link EIDetailImageButton}'s added in this detail view.
     */
    public void removeAllEIDetailImageButton() {
        for (int i = eiDetailImageButtons.size() - 1; i >= 0; i--) {
            removeEIDetailImageButton(eiDetailImageButtons.get(i));
        }
    }

	/** {@inheritDoc} */
	@Override
	public View onCreateMainView(LayoutInflater inflater, ViewGroup container) {
		View mainView = inflater.inflate(getDetailLayout(), container, false);

		// The holders are looked up by fixed ids, so a custom getDetailLayout() must supply
		// holder_VG and button_holder_VG; empty_holder_VG is optional.
		detailHolder = (ViewGroup) mainView.findViewById(R.id.holder_VG);

		buttonHolder = (ViewGroup) mainView.findViewById(R.id.button_holder_VG);

		emptyViewHolder = (ViewGroup) mainView.findViewById(R.id.empty_holder_VG);

		View emptyView = getEmptyView();

		if(emptyViewHolder != null && emptyView != null) {
			ViewGroup.LayoutParams emptyViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			emptyViewHolder.addView(emptyView, emptyViewParams);
			displayOrHideEmptyView();
		}

		// Elements, footer notes and buttons added before the view existed are inflated here.
		for (EIDetailElement eiDetailElement : eiDetail.getSubElements()) {
			detailHolder.addView(eiDetailElement.inflateAndFillView(getActivity().getLayoutInflater(),detailHolder));
		}

		for (EIDetailFooterNote eiDetailFooterNote : eiDetailFooterNotes) {
			detailHolder.addView(eiDetailFooterNote.inflateAndFillView(getActivity().getLayoutInflater(), detailHolder));
		}
		
		for (EIDetailElement eiDetailButton : eiDetailButtons) {
			buttonHolder.addView(eiDetailButton.inflateAndFillView(getActivity().getLayoutInflater(), buttonHolder));
		}

		for (EIDetailImageButton eiDetailImageButton : eiDetailImageButtons) {
			buttonHolder.addView(eiDetailImageButton.inflateAndFillView(getActivity().getLayoutInflater(), buttonHolder));
		}

		return mainView;
	}

	/**
	 * Does this {@link EIDetailFragmentTemplate} has a sticky header.
	 * If this method returns {@code true}, then only one {@link EIDetailElement} can be added.
	 * By default, this method returns false.
	 * @return {@code true} if this is a sticky header case, {@code false} otherwise.
	 *
	 */
	public boolean hasStickyHeader() {
		return false;
	}

	protected View getEmptyView() {
		// The default empty view is a progress bar, so an empty detail appears to be loading.
		return getActivity().getLayoutInflater().inflate(R.layout.lisa_progressbar, null);
	}

	/*
		Display or hide the empty view
	 */
	private void displayOrHideEmptyView() {
		if (getEIActivity() != null) {
			getEIActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only detail elements and text buttons count; a detail holding just footer
					// notes or image buttons still shows the empty view.
					if(eiDetail.getSubElements().isEmpty() && eiDetailButtons.isEmpty()) {
						showEmptyView();
					} else {
						hideEmptyView();
					}
				}
			});
		}
	}


	private void hideEmptyView() {
		if(emptyViewHolder != null) {
			emptyViewHolder.setVisibility(View.GONE);
		}
	}

	private void showEmptyView() {
		if(emptyViewHolder != null) {
			emptyViewHolder.setVisibility(View.VISIBLE);
		}
	}

}
