package com.calvetor.ui;

/**
 * Supplied by the calling program, which decides how errors are shown.
 */
public interface UIErrorHandler
{
	/**
	 * Called with text for the user and the exception behind it.
	 */
	public void processError(String message, Exception e);
}
