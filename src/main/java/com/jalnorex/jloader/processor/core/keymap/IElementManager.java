package com.jalnorex.jloader.processor.core.keymap;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;

/**
 * Keeps track of network elements for the DN rewriter; loaded through element-manager-class.
 */
public interface IElementManager
{
    void configure(ProcessorConfiguration configuration) throws JLoaderException;
}
