package com.jalnorex.jloader.common;

/**
 * A configuration value is missing or wrong.
 */
public class JLoaderConfigException extends JLoaderException {

    public JLoaderConfigException(String message) {
        super(message);
    }
}
