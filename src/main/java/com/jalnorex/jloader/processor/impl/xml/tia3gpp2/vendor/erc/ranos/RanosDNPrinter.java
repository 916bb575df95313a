/*
 * Joins the values of a distinguished name's parts with hyphens and ignores the keys, so
 * print("a","x") then print("b","y") gives "x-y".
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.vendor.erc.ranos;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNamePrinter;

public class RanosDNPrinter implements IDistinguishedNamePrinter {
	boolean _first = true;
	StringBuffer _buffer = new StringBuffer();

	public void print(String key, String value) {
		if (_first) {
			_first = false;
		} else {
			_buffer.append("-");
		}
		_buffer.append(value);
	}

	public String toString() {
		return _buffer.toString();
	}

	/**
	 * Nothing printed means the buffer is already empty.
	 */
	public void reset() {
		if (!_first) {
			_buffer = new StringBuffer();
			_first = true;
		}
	}
}
