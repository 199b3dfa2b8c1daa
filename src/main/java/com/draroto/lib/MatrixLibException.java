package com.draroto.lib;

import java.util.ArrayList;

/**
 * MatrixLibException is an extension of Exception that keeps a list of
 * detail lines (message and stack trace)
 * 
 */
public class MatrixLibException extends Exception {

	public final ArrayList<String> detailsList = new ArrayList<String>();

	/**
	 * Constructor
	 * 
	 * @param text
	 *            text explaining the exception origin
	 */
	public MatrixLibException(String text) {
		super(text);
		detailsList.add(text);
	}

	/**
	 * Constructor from another exception: puts in detailsList message and stack
	 * trace
	 * 
	 * @param exception
	 */
	public MatrixLibException(Exception exception) {
		// detailsList gets the cause's message first, then one line per stack frame. A null
		// message is stored as a null entry.
		this(exception.getMessage());
		for (StackTraceElement s : exception.getStackTrace()) {
			addDetail(s.toString());
		}
	}

	/**
	 * Constructor with additional text
	 * 
	 * @param exception
	 * @param text
	 */
	public MatrixLibException(Exception exception, String text) {
		// The extra text comes after the stack frames, so it is the last entry.
		this(exception);
		addDetail(text);
	}

	/**
	 * Add a new line to the detail of the exception
	 * 
	 * @param text
	 */
	public final void addDetail(String text) {
		this.detailsList.add(text);
	}
}
