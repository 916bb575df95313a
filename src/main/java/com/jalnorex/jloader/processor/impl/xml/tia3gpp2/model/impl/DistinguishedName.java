/*
 * Models a hierarchical distinguished name as a chain of type/name nodes, each linked to its
 * parent, with the root first in every traversal. Type and name strings are interned through two
 * static synchronized maps, so equal strings share one instance across all names. The hash is
 * cached and must be recomputed with rehash after any change to the chain; deleteType, prepend and
 * prune do this on each node they pass through. getFDN, print, addToList and the index accessors
 * walk the parent chain recursively from the root down.
 */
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

public class DistinguishedName implements IDistinguishedName
{
    /**
     * Entries are added and never removed in this class, so every distinct type or name seen stays
     * here.
     */
    private static Map _typeMap = Collections.synchronizedMap(new HashMap());
    private static Map _nameMap = Collections.synchronizedMap(new HashMap());

    private String             _type;
    private String             _name;
    private IDistinguishedName _parentDN;
    /**
     * Cached hash, valid only if rehash has run since the last change to this node's chain.
     */
    private int                _hashCode;

    public DistinguishedName(String type, String name)
    {
        setType(type);
        setName(name);
        rehash();
    }

    public DistinguishedName(String type, String name, IDistinguishedName parent)
    {
        setType(type);
        setName(name);
        _parentDN = parent;
        rehash();
    }

    public String getType()
    {
        return _type;
    }

    public String getName()
    {
        return _name;
    }

    public IDistinguishedName getParentDN()
    {
        return _parentDN;
    }

    /**
     * Example: a root A=1 with child B=2 gives A=1,B=2.
     */
    public String getFDN()
    {
        String rval;
        if (_parentDN == null)
        {
            rval = new StringBuffer().append(this._type).append("=").append(
                    this._name).toString();

        }
        else
        {
            rval = new StringBuffer().append(_parentDN.getFDN()).append(",")
                    .append(this._type).append("=").append(this._name)
                    .toString();
        }
        return rval;
    }

    
    public Iterator getDNIterator()
    {
        ArrayList list = new ArrayList();
        addToList(list);
        return list.iterator();
    }

    /**
     * Appends the root first, so index 0 is the root and the last index is this node.
     */
    public void addToList(List list)
    {
        if (_parentDN != null)
        {
            _parentDN.addToList(list);
        }
        list.add(this);
    }

    public void print(IDistinguishedNamePrinter printer)
    {
        if (_parentDN != null)
        {
            _parentDN.print(printer);
        }
        printer.print(_type, _name);
    }

    public int hashCode()
    {
        return _hashCode;
    }

    /**
     * Equal when type, name and the whole parent chain are equal; nulls are allowed.
     */
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }
        if (other == null || !(other instanceof IDistinguishedName))
        {
            return false;
        }
        IDistinguishedName o = (IDistinguishedName) other;

        return (_type == null ? o.getType() == null : _type.equals(o.getType()))
                && (_name == null ? o.getName() == null : _name.equals(o.getName()))
                && (_parentDN == null ? o.getParentDN() == null : _parentDN.equals(o.getParentDN()));
    }

    
    /**
     * i counts from the root: 0 is the root and depth()-1 is this node; an out-of-range i throws
     * IndexOutOfBoundsException from the list.
     */
    public String getName(int i)
    {
        ArrayList list = new ArrayList();
        addToList(list);
        IDistinguishedName idn = (IDistinguishedName) list.get(i);
        return idn.getName();
    }

    
    public String getType(int i)
    {
        ArrayList list = new ArrayList();
        addToList(list);
        IDistinguishedName idn = (IDistinguishedName) list.get(i);
        return idn.getType();
    }

    
    public int depth()
    {
        if (_parentDN == null)
        {
            return 1;
        }
        return 1 + _parentDN.depth();
    }

    /**
     * Each picked node becomes the parent of the next, so pickList order becomes root-to-leaf
     * order in the result. Example: chain A,B,C with pickList {0,2} gives A then C, as a new chain
     * sharing no nodes with this one; an empty pickList returns null.
     */
    public IDistinguishedName subset(int[] pickList)
    {
        ArrayList dnList = new ArrayList();
        this.addToList(dnList);
        DistinguishedName rval = null;
        for (int i = 0; i < pickList.length; i++)
        {
            int idx = pickList[i];
            if (idx < 0 || idx >= dnList.size())
            {
                throw new IllegalArgumentException(new StringBuffer().append(
                        "pickList item ").append(i).append(" index value ")
                        .append(idx).append(" out of bounds").toString());
            }
            IDistinguishedName idn = (IDistinguishedName) dnList.get(idx);
            rval = new DistinguishedName(idn.getType(), idn.getName(), rval);
        }
        return rval;

    }

    /**
     * Removes every ancestor of this type, never this node itself; after splicing out a parent,
     * the call repeats on this node so consecutive matches are removed too.
     */
    public void deleteType(String type)
    {
        if (_parentDN != null)
        {
            if (_parentDN.getType().equals(type))
            {
                this._parentDN = _parentDN.getParentDN();
                deleteType(type);
            }
            else
            {
                _parentDN.deleteType(type);
            }
            rehash();
        }
    }

    public void deleteType(Set types)
    {
        if (_parentDN != null)
        {
            if (types.contains(_parentDN.getType()))
            {
                this._parentDN = _parentDN.getParentDN();
                deleteType(types);
            }
            else
            {
                _parentDN.deleteType(types);
            }
            rehash();
        }
    }

    /**
     * Attaches dn above the current root, so dn's chain becomes the new top of this name.
     */
    public void prepend(IDistinguishedName dn)
    {
        if (_parentDN == null)
        {
            this._parentDN = dn;
        }
        else
        {
            _parentDN.prepend(dn);
        }
        rehash();
    }

    /**
     * Drops the root node; a single-node name throws because there is no ancestor above it to
     * remove.
     */
    public void prune()
    {
        if (_parentDN == null)
        {
            throw new IllegalStateException("Cannot prune self!");
        }
        if (_parentDN.getParentDN() == null)
        {
            this._parentDN = null;
        }
        else
        {
            _parentDN.prune();
        }
        rehash();
    }

    public IDistinguishedName cloneDN()
    {
        IDistinguishedName parentClone = null;
        if (this._parentDN != null)
        {
            parentClone = _parentDN.cloneDN();
        }
        return new DistinguishedName(getType(), getName(), parentClone);
    }

    private void rehash()
    {
        // A null type or name counts as zero, so partial names still hash.
        int typeHash = (_type == null) ? 0 : _type.hashCode();
        int nameHash = (_name == null) ? 0 : _name.hashCode();
        if (_parentDN == null)
        {
            _hashCode = typeHash + 37 * nameHash;
        }
        else
        {
            // With parent hash p, this equals typeHash + 37*nameHash + 1369*p, so equal chains
            // give equal hashes, as equals requires.
            _hashCode = typeHash + 37
                    * (nameHash + 37 * _parentDN.hashCode());
        }
    }

    private void setType(String type)
    {
        _type = type;
        if (type != null)
        {
            // Reuses the first string instance stored for this value; only the first caller's
            // instance is kept.
            _type = (String) _typeMap.get(type);
            if (_type == null)
            {
                _typeMap.put(type, type);
                _type = type;
            }
        }
    }

    private void setName(String name)
    {
        _name = name;
        if (name != null)
        {
            _name = (String) _nameMap.get(name);
            if (_name == null)
            {
                _nameMap.put(name, name);
                _name = name;
            }
        }
    }

}
