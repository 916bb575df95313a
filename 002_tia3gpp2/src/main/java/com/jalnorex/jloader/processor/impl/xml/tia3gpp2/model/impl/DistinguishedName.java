package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNamePrinter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of the 3GPP2 Distinguished Name Interface.
 */
public class DistinguishedName implements IDistinguishedName {

    /**
     * Interning tables shared by all instances, so repeated types and names share one String.
     * Entries are never removed.
     */
    private static Map _typeMap = Collections.synchronizedMap(new HashMap());
    private static Map _nameMap = Collections.synchronizedMap(new HashMap());
    
    /**
     * Creates a distinguished name where a type is also provided.
     * @param type
     * @param name
     */
    public DistinguishedName(String type, String name) {
        this(type, name, null);
    }
    
    /**
     * Creates a distinguished name where a type is also provided.
     * @param type
     * @param name
     * @param parentDN
     */
    public DistinguishedName(String type, String name, IDistinguishedName parentDN) {
        setType(type);
        setName(name);
        // rehash must run after all three fields are set, because the cached hash is built from
        // them.
        _parentDN = parentDN;
        rehash();
    }
    
    public String getType() {
        return _type;
    }
    
    public String getName() {
        return _name;
    }
    
    public IDistinguishedName getParentDN() {
        return _parentDN;
    }
    
    /**
     * Root first: for a parent A=x with child B=y this gives "A=x,B=y". A null type or name prints
     * as "null".
     */
    public String getFDN() {
        String retval = null;
        if (_parentDN == null) {
            retval = _type + "=" + _name;
        }
        else {
            retval = _parentDN.getFDN() + "," + _type + "=" + _name;
        }
        return retval;
    }
    
    public Iterator getDNIterator() {
        List list = new ArrayList();
        addToList(list);
        return list.iterator();
    }
    
    /**
     * Appends root first and this node last, so index 0 is always the root.
     */
    public void addToList(List nameList) {
        if (_parentDN != null) {
            _parentDN.addToList(nameList);
        }
        nameList.add(this);
    }
    
    public void print(IDistinguishedNamePrinter printer) {
        if (_parentDN != null) {
            _parentDN.print(printer);
        }
        printer.print(_type, _name);
    }
    
    /**
     * This is cached, so every method that changes _type, _name or _parentDN must call rehash
     * afterwards. An instance used as a hash key must not be changed while in the map.
     */
    public int hashCode() {
        return _hashCode;
    }
    
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (obj instanceof IDistinguishedName == false) return false;
        IDistinguishedName o = (IDistinguishedName) obj;
        
        if (_name == null) {
            if (o.getName() != null) return false;
        }
        else if (! _name.equals(o.getName())) {
            return false;
        }
        
        if (_type == null) {
            if (o.getType() != null) return false;
        }
        else if (! _type.equals(o.getType())) {
            return false;
        }
        
        if (_parentDN == null) {
            if (o.getParentDN() != null) return false;
        }
        else if (! _parentDN.equals(o.getParentDN())) {
            return false;
        }
        return true;
    }
    
    /**
     * Level 0 is the root. A level of depth() or more throws IndexOutOfBoundsException.
     */
    public String getName(int level) {
        List list = new ArrayList();
        addToList(list);
        IDistinguishedName dName = (IDistinguishedName) list.get(level);
        return dName.getName();
    }
    
    public String getType (int level) {
        List list = new ArrayList();
        addToList(list);
        IDistinguishedName dName = (IDistinguishedName) list.get(level);
        return dName.getType();
    }
    
    public int depth() {
        int retval = 1;
        if (_parentDN == null) {
            retval = 1;
        }
        else {
            retval += _parentDN.depth();
        }
        return retval;
    }
    
    /**
     * Return a new instance of IDistinguishedName of pickList items only.  The newly created object is self contained and is completely disconnected from any other existing instances.
     * @param pickList
     * @return
     */
    public IDistinguishedName subset (int[] pickList) {
        // The first pick becomes the root. For A=a,B=b,C=c, pickList {2,0} gives "C=c,A=a". An
        // empty pickList returns null.
        List list = new ArrayList();
        addToList(list);
        DistinguishedName newDn = null;
        
        for (int i=0; i<pickList.length; i++) {
            int index = pickList[i];
            if (index >= 0 && index < list.size()) {
                IDistinguishedName dName = (IDistinguishedName) list.get(index);
                newDn = new DistinguishedName(dName.getType(), dName.getName(), newDn);
            }
            else {
                throw new IllegalArgumentException("pickList item " + i + " index value " + index + " out of bounds");
            }
        } 
        return newDn;
    }
    
    /** 
     * Deletes a type from the distinguished name.
     * @param type
     */
    public void deleteType(String type) {
        // This node is never removed, only its ancestors. After unlinking, the same check repeats
        // on the new parent, so consecutive matching ancestors are all removed. rehash runs after
        // the recursion so it uses the ancestors' updated hashes.
        if (_parentDN != null) {
            if (_parentDN.getType().equals(type)) {
                _parentDN = _parentDN.getParentDN();
                deleteType(type);
            }
            else {
                _parentDN.deleteType(type);
            }
            rehash();
        }
    }
    
    /** 
     * Deletes a set of types from the distinguished name.
     * @param typeSet
     */
    public void deleteType(Set typeSet) {
        if (_parentDN != null) {
            if (typeSet.contains(_parentDN.getType())) {
                _parentDN = _parentDN.getParentDN();
                deleteType(typeSet);
            }
            else {
                _parentDN.deleteType(typeSet);
            }
            rehash();
        }
    }
    
    /**
     * Prepends a specified parent distinguished name change the naming context.
     * @param parentDN
     */
    public void prepend(IDistinguishedName parentDN) {
        // The given DN is attached above the current root as-is, not copied, and becomes shared by
        // both chains.
        if (_parentDN == null) {
            _parentDN = parentDN;
        }
        else {
            _parentDN.prepend(parentDN);
        }
        rehash();
    }
    
    /**
     *  Removes the root element of this distinguished name.
     *
     */
    public void prune() {
        // Removes the topmost ancestor. A DN with no parent cannot lose its root and throws.
        if (_parentDN == null) {
            throw new IllegalStateException("Cannot prune self!");
        }
        else if (_parentDN.getParentDN() == null) { // this node's parent is the root of the DN
            _parentDN = null;
        }
        else { // this is not the root of the DN
           _parentDN.prune();
        }
        rehash();
    }
    
    /**
     * Returns an exact duplicate of the existing DN
     */
    public IDistinguishedName cloneDN() {
        // Builds new nodes for the whole chain, so later deleteType, prepend or prune on the copy
        // leave this DN untouched.
        IDistinguishedName nextDN = null;
        
        if (_parentDN != null) {
            nextDN = _parentDN.cloneDN();
        }

        return new DistinguishedName(_type, _name, nextDN);
    }
    
    //
    // Private members
    // 
    
    private int _hashCode;
    private String _type;
    private String _name;
    private IDistinguishedName _parentDN;
    
    private void rehash() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_type == null) ? 0 : _type.hashCode());
        result = prime * result + ((_name == null) ? 0 : _name.hashCode());
        // Folds in the parent's cached hash, so parents must be rehashed before their children.
        result = prime * result + ((_parentDN == null) ? 0 : _parentDN.hashCode());
        _hashCode = result;    
    }
    
    private void setType(String type) {
        if (type == null) {
            _type = type;
        }
        else {
            _type = (String) _typeMap.get(type);
            if (_type == null) {
                _typeMap.put(type, type);
                _type = type;
            }
        }
    }
    
    private void setName(String name) {
        if (name == null){
            _name = name;
        }
        else {
            _name = (String) _nameMap.get(name);
            if (_name == null) {
                _nameMap.put(name, name);
                _name = name;
            }
        }
    }
}
