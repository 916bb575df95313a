package com.jalnorex.jloader.processor.core.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * ProcessorPattern is a simple wrapper to associate a <code>Pattern</code>
 * with a set of attribute names. For our use, attributes are matched as
 * groups by regular expressions. This class handles the association between
 * the attribute names and the matched values after a successful match. 
 */
public class ProcessorPattern {

    private static Logger logger = Logger.getLogger(ProcessorPattern.class);

    private Pattern pattern = null;
    private List attributeList = null;
    /**
     * Null until the first successful match; each success assigns a new map, and a failed match
     * keeps the old one.
     */
    private HashMap attributeMap = null;

    /**
     * Constructor
     */
    public ProcessorPattern() {
        attributeList = new ArrayList();
    }

    public ProcessorPattern(String pattern) {
        setPattern(pattern);
        attributeList = new ArrayList();
    }

    public void addAttribute(String attribute) {
        attributeList.add(attribute);
    }

    public void setAttributeList(List attributeList) {
        this.attributeList = attributeList;
    }

    public List getAttributeList() {
        return attributeList;
    }

    public Map getAttributeMap() {
        return attributeMap;
    }

    public void setPattern(Pattern pattern) {
        this.pattern = pattern;
    }

    public void setPattern(String pattern) {
        setPattern(Pattern.compile(pattern));
    }

    public boolean matches(String str) {
        Matcher matcher = pattern.matcher(str);

        Map matchedMap = null;
        String attrValue = null;
        String attrName = null;

        if (matcher.matches()) {
            int numGroups = matcher.groupCount();
            // A new map per match, so a map handed out earlier is not changed by later matches.
            attributeMap = new HashMap(numGroups);
            // A count mismatch only logs a warning. Extra groups are dropped and extra names get
            // no entry: three groups with two names bind groups 1 and 2.
            if (numGroups != attributeList.size()) {
                logger.warn("matches() number of groups " + numGroups + " extracted from string " + str + " does not match expected number of attributes " + attributeList.size());
            }

            // group(0) is the entire match, so attribute i of the list is bound to group i + 1
            for (int groupI = 1; groupI <= numGroups && (groupI - 1) < attributeList.size(); groupI++) {
                attrName = (String) attributeList.get(groupI - 1);
                // An optional group that took no part in the match gives null.
                attrValue = matcher.group(groupI);
                attributeMap.put(attrName, attrValue);

                if (logger.isDebugEnabled()) logger.debug("Attribute " + attrName + " := " + attrValue);
            }
        }
        return matcher.matches();
    }

    public String toString() {
        return "Pattern " + pattern.pattern() + " attribute list " + attributeList;
    }
}
