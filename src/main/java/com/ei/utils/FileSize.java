package com.ei.utils;

import com.ei.EIApplication;
import com.ei.R;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 
 * A file size class base on KB more meaningfull.
 * 
 * 
 */
@Deprecated
public class FileSize implements Serializable{

	/** Size is in KO */
	private static final int IN_KO = 0;
	/** Size is in MO */
	private static final int IN_MO = 1;
	/** Raw size */
	private String rawSize;
	/** Computed size in the selected unit */
	private double size = -1.0;
	/** Selected unit */
	private int unit = IN_KO;
	/** Decimal format */
	private static DecimalFormat decimalFormat = null;

	/**
	 * Constructor with size in KB
	 * @param size the file size
	 */
	public FileSize(String size) {
		// An unparsable value keeps size -1, which isParsed and toString treat as unparsed, and
		// toString then shows the raw text with the KB unit.
		try{
			rawSize = size;
			parseSize();
		} catch (NumberFormatException e) {
			this.size = -1.0;
			this.unit = IN_KO;
		} catch (StringIndexOutOfBoundsException e) {
			this.size = 0.0;
			this.unit = IN_KO;
		}
	}

	/**
	 * Return if the size is parsed.
	 * @return if the size is parsed
	 */
	public boolean isParsed(){
		return size != -1.0;
	}

	@Override
	public String toString() {
		EIApplication app = EIApplication.getApplication();
		if (this.size == -1.0) {
			return this.rawSize + " "+app.getString(R.string.common_unit_ko);
		}
		// The format is built once and shared by every instance. It gives two decimals with locale
		// separators, so 1536 KB shows as 1.50 MB.
		if (decimalFormat == null) {
			try {
				decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(EIApplication.getLocale());
			} catch (NullPointerException e) {
				try {
					decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance();
				} catch(NullPointerException e2) {
					return rawSize;
				}
			}
			if (this.unit == IN_KO || this.unit == IN_MO) {
				decimalFormat.applyPattern("##,###,##0.00");
			}
		}
		String valueFormated = decimalFormat.format(this.size);


		if (this.unit == IN_KO) {
			valueFormated += " "+app.getString(R.string.common_unit_ko);
		} else {
			valueFormated += " "+app.getString(R.string.common_unit_mo);
		}


		return valueFormated;
	}

	/**
	 * Parse the size and choose the correct unit.
	 */
	private void parseSize() throws NumberFormatException {
		// A comma is accepted as the decimal separator, so "1,5" parses as 1.5.
		double value = Double.parseDouble(rawSize.replace(',', '.')); // value is in KB
		
		// Values of 1024 KB and above are shown in MB, so 2048 becomes 2.0 MB while 1023.5 stays
		// in KB.
		if (value >= 1024) {
			value = value / 1024; // Convert in MB
			unit = IN_MO;
		} else {
			unit = IN_KO;
		}
		this.size = value;
	}
}
