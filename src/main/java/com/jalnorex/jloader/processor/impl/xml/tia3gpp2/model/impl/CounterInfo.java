/*
 * Holds one counter's description, either a name with an index or a name with accumulator,
 * reset-test and bit-size settings, and passes every non-null name through one shared map so that
 * equal names share a single String instance.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CounterInfo implements  ICounterInfo {
    
    /**
     * Shared by all instances and never cleared, so it keeps one entry per distinct name ever set.
     */
    private static Map _nameMap = Collections.synchronizedMap(new HashMap());

    private int _index;
    private String _name;
    private boolean _accumulator;
    private boolean _resetTest;
    private int _bitSize;
    
    public CounterInfo(String counterName, int counterIndex) {
        setName(counterName);
        setIndex(counterIndex);
    }
    
    /**
     * The index is left at its default of 0 here.
     */
    public CounterInfo(String counterName, boolean accumulator, boolean resetTest, int bitSize) {
        setName(counterName);
        _accumulator = accumulator;
        _resetTest = resetTest;
        _bitSize = bitSize;
    }
    
    public int getIndex() {
        return _index;
    }
    
    public void setIndex(int index) {
        _index = index;
    }
    
    public String getName() {
        return _name;
    }
    
    public void setName(String name) {
        if (name == null){
            _name = name;
        }
        else {
            // Returns the first String stored under an equal name, so later equal names reuse that
            // instance.
            _name = (String) _nameMap.get(name);
            if (_name == null) {
                _nameMap.put(name, name);
                _name = name;
            }
        }
    }
    
    public boolean getAccumulator() {
        return _accumulator;
    }

    public boolean getResetTest() {
        return _resetTest;
    }

    public int getBitSize() {
        return _bitSize;
    }
    
    /**
     * Expects a non-null name; an empty name gives false, while ":a" or "%b" gives true.
     */
    public boolean isSpecialField() {
        return (_name.length() > 0 && (_name.charAt(0) == ':' || _name.charAt(0) == '%'));
        
    }
}
