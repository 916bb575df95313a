package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A chain of type=name pairs, root first. Index 0 of the indexed getters is the root.
 */
public interface IDistinguishedName
{
    String getType();

    String getName();

    IDistinguishedName getParentDN();

    String getFDN();

    Iterator getDNIterator();

    void addToList(List list);

    void print(IDistinguishedNamePrinter printer);

    String getName(int index);

    String getType(int index);

    int depth();

    IDistinguishedName subset(int[] pickList);

    void deleteType(String type);

    void deleteType(Set types);

    void prepend(IDistinguishedName dn);

    void prune();

    IDistinguishedName cloneDN();
}
