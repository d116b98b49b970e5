/*
 * An immutable pair of an error kind and a message. The message may be null, for example when an
 * exception has none.
 */
package com.ixdalio.meteocommon.util;

/**
 * Why data could not be loaded.
 */
public class LoadingError {

	public enum ErrorType {
		NETWORK, INTERNAL, CAPTIVE_PORTAL
	}

	private final ErrorType type;
	private final String message;

	public LoadingError(ErrorType type, String message) {
		this.type = type;
		this.message = message;
	}

	public ErrorType getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "LoadingError=[" + type + " " + message + "]";
	}
}
