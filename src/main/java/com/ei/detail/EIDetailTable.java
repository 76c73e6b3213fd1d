/*
 * Renders a table element whose title and cells come from subclasses through getTableHeaders and
 * getTableRows. inflateAndFillView inflates the table layout, fills the title, then passes headers
 * and rows to displayHeaders and displayRows, which add header and row views into one content
 * holder. When isIterable returns true, it keeps asking for header and row arrays and draws each
 * pair as another section, until either call returns null. An expandable table toggles the content
 * holder's visibility when the title is clicked, through onExpandStateChanged, which is also
 * called once during inflation to apply the starting state.
 */
package com.ei.detail;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.ei.R;

import java.util.ArrayList;

public abstract class EIDetailTable extends EIDetailElement {

	protected String title;
	protected View inflatedView;
	protected TextView titleTV;
	/**
	 * Only when isExpandable is true does the title react to clicks, and isExpanded then decides
	 * whether the content holder is VISIBLE or GONE.
	 */
	protected Boolean isExpandable;
	protected Boolean isExpanded;
	/**
	 * Set during inflation; onExpandStateChanged reads it, so expanding or collapsing only works
	 * after inflateAndFillView has run.
	 */
	protected ViewGroup tableContentHolderVG;
	protected View.OnClickListener onClickListener;
	
	/**
	 * With this constructor the table is not expandable and its content is always shown.
	 */
	public EIDetailTable(String title) {
		super(null, null, 0);
		this.title = title;
		isExpandable = false;
		isExpanded = true;
	}
	
	public EIDetailTable(String title, Boolean isExpandable, Boolean isExpanded) {
		super(null, null, 0);
		this.title = title;
		this.isExpandable = isExpandable;
		this.isExpanded = isExpanded;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public View getInflatedView() {
		return inflatedView;
	}
	
	/**
	 * Subclasses that return true must make getTableHeaders and getTableRows return successive
	 * chunks on each call and null once they are exhausted, or inflation never leaves its loop.
	 */
	public boolean isIterable() {
		return false;
	}
	
	public int getTableLayoutId() {
		return R.layout.lisa_table_layout;
	}
	
	public int getHeaderRowLayoutId() {
		return R.layout.lisa_table_header_row_layout;
	}
	
	public int getHeaderItemLayoutId() {
		return R.layout.lisa_table_header_item_layout ;
	}
	
	public int getRowLayoutId() {
		return R.layout.lisa_table_row_layout;
	}
	
	public int getItemLayoutId() {
		return R.layout.lisa_table_item_layout ;
	}

	@Override
	public View inflateAndFillView(LayoutInflater layoutInflater, ViewGroup parent) {
		inflatedView = layoutInflater.inflate(getTableLayoutId(), parent, false);
		titleTV = (TextView) inflatedView.findViewById(R.id.table_title_TV);
		if(title != null) {
			titleTV.setVisibility(View.VISIBLE);
			titleTV.setText(title);
		}
		tableContentHolderVG = (ViewGroup) inflatedView.findViewById(R.id.table_content_holder_VG);
		
		String [] tableHeaders = getTableHeaders();
		ArrayList<String[]> tableRows = getTableRows();
		// Both arrays are fetched again at the end of each pass, so three sections mean four calls
		// to each getter, the last returning null.
		if(isIterable()) { //Table can be split into several tables, fetched until headers or rows are null
			while (tableHeaders != null && tableRows != null) {
				displayHeaders(layoutInflater, tableContentHolderVG, tableHeaders);
				
				displayRows(layoutInflater, tableContentHolderVG, tableRows, tableHeaders);
				
				tableHeaders = getTableHeaders();
				tableRows = getTableRows();
			}
		} else {
			//Headers
			displayHeaders(layoutInflater, tableContentHolderVG, tableHeaders);
			
			//Rows
			displayRows(layoutInflater, tableContentHolderVG, tableRows, tableHeaders);
		}
		
		if(isExpandable) {
			titleTV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isExpanded = !isExpanded;
					onExpandStateChanged(isExpanded, false);
				}
			});
		}
		
		// Called with isInitializing true so a table built as collapsed starts hidden without any
		// click.
		if(isExpandable) {
			onExpandStateChanged(isExpanded, true);
		}
		
		if(onInflateListener != null) {
			onInflateListener.onElementInflated(this, inflatedView);
		}
		
		return inflatedView;
	}

	private void displayHeaders(LayoutInflater layoutInflater, ViewGroup tableContentHolder, String[] tableHeaders) {
		if(tableHeaders != null) {
			ViewGroup headerVG = (ViewGroup) layoutInflater.inflate(getHeaderRowLayoutId(), tableContentHolder, false);

			// The header row is still inflated here only to test its type; when it is a TableRow
			// it is dropped and displayRows builds the header instead.
			if(headerVG instanceof TableRow) { //TableRow headers are displayed by displayRows
			} else {
				for(int h = 0; h < tableHeaders.length; h++) {
						String header = tableHeaders[h];
						TextView headerTV = (TextView) layoutInflater.inflate(getHeaderItemLayoutId(), headerVG, false);
						headerTV.setText(header);
						// Every header after the first one is styled as a subtitle.
						if(h != 0 && getHeaderSubtitleStyle() != null) { //set title small subtitle appearence
							headerTV.setTextAppearance(headerTV.getContext(), getHeaderSubtitleStyle());
							ViewGroup.MarginLayoutParams headerTVLP = (ViewGroup.MarginLayoutParams) headerTV.getLayoutParams();
							headerTVLP.topMargin = 0;
							headerTV.setPadding(headerTV.getPaddingLeft(), 0, headerTV.getPaddingRight(), headerTV.getPaddingBottom());
							headerTV.setLayoutParams(headerTVLP);
						} else { //set title normal subtitle appearence
							// Reached by the first header and by every header when no subtitle
							// style is set; with headers {"Total", "2 items"} and a style, "Total"
							// loses its bottom margin and padding and "2 items" its top ones, so
							// the two lines sit together.
							if(tableHeaders.length > 1 && headerTV.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) { //remove bottom margin if more than one header
								ViewGroup.MarginLayoutParams headerTVLP = (ViewGroup.MarginLayoutParams) headerTV.getLayoutParams();
								headerTVLP.bottomMargin = 0;
								headerTV.setPadding(headerTV.getPaddingLeft(), headerTV.getPaddingTop(), headerTV.getPaddingRight(), 0);
								headerTV.setLayoutParams(headerTVLP);
							}
						}
						headerVG.addView(headerTV, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
				}
				
				tableContentHolder.addView(headerVG, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
			}
		}
	}
	
	private void displayRows(LayoutInflater layoutInflater, ViewGroup tableContentHolder, ArrayList<String[]> tableRows, String[] tableHeaders) {
		// Width 0 with weight 1 splits each row evenly, so three cells each get a third; the two
		// parameter objects are shared by every cell added in this call.
		TableRow.LayoutParams rowTVLayoutParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1);
		TableRow.LayoutParams rightRowTVLayoutParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1);
		TableRow.LayoutParams headerVGLayoutParams;
		
		ViewGroup headerVG = (ViewGroup) layoutInflater.inflate(getHeaderRowLayoutId(), tableContentHolder, false);

		if(headerVG instanceof TableRow) { //TableRow headers are laid out like the rows
			TableRow headerTR = (TableRow) headerVG;	
    		// Runs only for a TableRow header layout, which needs tableHeaders to be non-null
    		// here.
    		for(int h = 0; h < tableHeaders.length; h++) {
    			String header = tableHeaders[h];
    			TextView headerTV = (TextView) layoutInflater.inflate(getHeaderItemLayoutId(), headerTR, false);
    			headerTV.setText(header);
    			if(h == 0) {
    				headerTV.setGravity(Gravity.LEFT);
    				headerVGLayoutParams = rowTVLayoutParams;
    			} else {
    				headerTV.setGravity(Gravity.RIGHT);
    				headerVGLayoutParams = rightRowTVLayoutParams;
    			}
    			headerTR.addView(headerTV, headerVGLayoutParams);
    		}
    		tableContentHolder.addView(headerTR, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
		}
		
		if(tableRows != null) {
	    	for(String[] row : tableRows) {
	    		// A null entry in the list is skipped instead of producing an empty row.
	    		if(row != null) {
	    			ViewGroup rowVG = (ViewGroup) layoutInflater.inflate(getRowLayoutId(), tableContentHolder, false);

	    			
		    		for(int c = 0; c < row.length; c++) {
		    			String rowItem = row[c];
		    			TextView rowTV = (TextView) layoutInflater.inflate(getItemLayoutId(), rowVG, false);
		    			rowTV.setText(rowItem);
		    			TableRow.LayoutParams rowTVLayoutParam;
		    			// Only the first cell is left-aligned, and the rest are right-aligned.
		    			if(c == 0) {
		    				rowTV.setGravity(Gravity.LEFT);
		    				rowTVLayoutParam = rowTVLayoutParams;
		    			} else {
		    				rowTV.setGravity(Gravity.RIGHT);
		    				rowTVLayoutParam = rightRowTVLayoutParams;
		    			}

		    			rowVG.addView(rowTV, rowTVLayoutParam);
		    		}

		    		tableContentHolder.addView(rowVG, new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
	    		}
	    	}
    	}
    }
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		onClickListener = l;
	}
	
	/**
	 * Subclasses may override it, and isInitializing tells them whether the call comes from
	 * inflation or from a title click.
	 */
	protected void onExpandStateChanged(boolean isExpanded, boolean isInitializing) {
		if(isExpanded) {
			tableContentHolderVG.setVisibility(View.VISIBLE);
		} else {
			tableContentHolderVG.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A non-null style resource is applied to every header after the first in a non-TableRow
	 * header layout.
	 */
	public Integer getHeaderSubtitleStyle() {
		return null;
	}
	
	/**
	 * In non-iterable mode each getter is called exactly once per inflation.
	 */
	public abstract String[] getTableHeaders();
	public abstract ArrayList<String[]> getTableRows();
}
