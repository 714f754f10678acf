/*
 * Unchecked exception for file loading failures, carrying a message, a cause or both, so callers
 * need not declare it.
 */
package de.ixreno.winplausi.core.util;

public class FileLoaderException extends RuntimeException {

	private static final long serialVersionUID = 757023021127652144L;

	public FileLoaderException(String message) {
		super(message);
	}

	public FileLoaderException(Throwable cause) {
		super(cause);
	}

	public FileLoaderException(String message, Throwable cause) {
		super(message, cause);
	}

}
