/*
 * Sets log4j's nested diagnostic context to a single given label, clearing earlier entries, and
 * returns per-class loggers.
 */
package com.jalnorex.common.logging;

import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

/**
 * Log4j helpers.
 */
public class LogHelper {

    public static void setContext(String context) {
        NDC.clear();
        NDC.push(context);
    }

    public static Logger getLogger(Class clz) {
        return Logger.getLogger(clz);
    }
}
