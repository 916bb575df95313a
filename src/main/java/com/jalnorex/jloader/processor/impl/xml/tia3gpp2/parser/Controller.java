package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

/**
 * Marks a parser that drives a stack of adapters.
 */
public interface Controller
{
}
