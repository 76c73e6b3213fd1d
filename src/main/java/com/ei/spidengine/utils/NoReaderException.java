package com.ei.spidengine.utils;

/**
 * Reader was not handled properly.
 */
public class NoReaderException extends Exception {

	/**
	 * Serial ID
	 */
	private static final long serialVersionUID = 1L;

}
