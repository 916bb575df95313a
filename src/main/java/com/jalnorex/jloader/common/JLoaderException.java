package com.jalnorex.jloader.common;

/**
 * The loader's checked exception: any failure while reading, processing or loading an entry.
 */
public class JLoaderException extends Exception {

    public JLoaderException(String message) {
        super(message);
    }

    public JLoaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
