/*
 * Resolves which configured counter group mapping applies to an incoming counter group, either by
 * its explicit name or, when no name is given, by matching its counter names against the columns
 * of known groups. Mappings are grouped per version: a version-name detector, loaded by class name
 * in configure, supplies the version key, and each version's mappings are fetched from the
 * database through a shared connection on first use, then kept in memory. configure must run
 * before any lookup, because the detector stays null until then and the lookups and
 * addVendorAttributes all call it. The ignore-case option upper-cases explicit group names before
 * lookup and is also handed to the DAO that loads mappings.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;
import com.jalnorex.jloader.processor.impl.util.sql.DBConnectionFactory;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupDictionary;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.api.IVersionNameDetector;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql.CounterGroupMapping;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql.CounterGroupMappingDAO;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql.CounterGroupVersion;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class CounterGroupDictionary implements ICounterGroupDictionary
{

    private static final Logger _logger = Logger
            .getLogger(CounterGroupDictionary.class);
    /**
     * Cache of loaded mapping sets, keyed by the detector's version name; getCounterGroupVersion
     * fills it lazily and nothing in this class removes entries.
     */
    private HashMap             _versionMap           = new HashMap();
    private IVersionNameDetector _versionNameDetector = null;
    /**
     * Set only by configureCaseHandling; stays false unless ignore-case is Y.
     */
    private boolean             _ignoreCase           = false;

    
    /**
     * Writes results back into cgroup: the version name whenever a version is found and, on the
     * column-matching path, the resolved group name. Returns null when nothing matches, and that
     * case is only logged, not thrown.
     */
    public CounterGroupMapping findCounterGroupMapping(ICounterGroup cgroup)
            throws JLoaderException
    {
        CounterGroupVersion version;
        CounterGroupMapping retval = null;
        version = getCounterGroupVersion(cgroup);
        if (version != null)
        {
            cgroup.setVersionName(version.getVersionName());
        }
        String nm = cgroup.getCounterGroupName();

        if (nm != null)
        {
            if (_ignoreCase)
            {
                // Upper-casing applies only to the explicit name; counter names on the
                // column-matching path below are looked up as given.
                nm = nm.toUpperCase();
            }
            retval = version.getMappingForCounterGroupName(nm);
        }
        else
        {
            // colMap maps a counter (column) name to the mappings whose records contain that
            // column; the inner map's size tells how many groups share the column.
            Map colMap = version.getRecordColumnMap();
            Map multipleGroups = new HashMap();

            // Counters are scanned in iterator order, and the loop stops as soon as one group is
            // settled; counters absent from colMap are skipped.
            Iterator it = cgroup.getIterator();
            while (retval == null && it.hasNext())
            {
                CounterInfo ci = (CounterInfo) it.next();
                Map counterGroupMap = (Map) colMap.get(ci.getName());
                if (retval == null && counterGroupMap != null)
                {
                    int size = counterGroupMap.size();
                    // A column owned by a single group decides the match at once, regardless of
                    // any earlier candidates.
                    if (size == 1)
                    {
                        retval = getFirstValue(counterGroupMap);
                    }
                    else
                    {
                        // The first shared column seeds the candidate set, and later ones narrow
                        // it by key intersection. Example: A in {G1,G2,G3} then B in {G2,G3,G4}
                        // leaves {G2,G3}; a further C in {G3,G5} leaves {G3} and selects it. If an
                        // intersection empties the set, the next shared column seeds it afresh.
                        if (multipleGroups.isEmpty())
                        {
                            multipleGroups.putAll(counterGroupMap);
                        }
                        else
                        {
                            // examine the list of remaining counter groups and
                            // remove the set that do NOT contain the current
                            // entry's set
                            Iterator candidateIt = multipleGroups.keySet().iterator();
                            while (candidateIt.hasNext())
                            {
                                if (!counterGroupMap.containsKey(candidateIt.next()))
                                {
                                    candidateIt.remove();
                                }
                            }
                            if (multipleGroups.size() == 1)
                            {
                                retval = getFirstValue(multipleGroups);
                            }
                        }
                    }
                }
            }
            // Only a success on this path names the group; a failure is logged at error level when
            // several candidates remain and at warn level when none do.
            if (retval != null)
            {
                cgroup.setCounterGroupName(retval.getCounterGroupName());
            }
            else if (multipleGroups.size() > 0)
            {
                // Each name is prefixed with a comma, and substring(1) drops the leading one, so
                // {G2,G3} is printed rather than {,G2,G3}.
                StringBuffer sb = new StringBuffer();
                Iterator groupIt = multipleGroups.values().iterator();
                while (groupIt.hasNext())
                {
                    CounterGroupMapping nxt = (CounterGroupMapping) groupIt
                            .next();
                    sb.append(new StringBuffer().append(",").append(
                            nxt.getCounterGroupName()).toString());
                }
                _logger
                        .error(new StringBuffer()
                                .append(
                                        "Configuration problem. Given column names match multiple record types: {")
                                .append(sb.toString().substring(1))
                                .append("}").toString());
            }
            else
            {
                _logger
                        .warn(new StringBuffer()
                                .append(
                                        "Configuration problem. No counter group found to match counter list: '")
                                .append(cgroup.getCounterNames()).append("'")
                                .toString());
            }
        }
        return retval;
    }

    /**
     * Gets the version key from the detector, then checks the cache; on a miss it loads from the
     * database and stores the result under that key.
     */
    public CounterGroupVersion getCounterGroupVersion(ICounterGroup cgroup)
            throws JLoaderException
    {
        CounterGroupVersion versionMap;
        String key = getVersionName(cgroup);
        versionMap = (CounterGroupVersion) _versionMap.get(key);
        Connection con = null;

        if (versionMap == null)
        {
            // not yet in memory cache. Fetch from the database...
            try
            {
                // The shared connection is released in finally whether or not the fetch throws;
                // con stays null if getSharedConnection itself fails, so no release is attempted
                // then.
                con = DBConnectionFactory.getInstance().getSharedConnection();
                CounterGroupMappingDAO cgmd = new CounterGroupMappingDAO(con,
                        _ignoreCase);
                versionMap = cgmd.fetchCounterGroupsForVersion(key);
                _versionMap.put(key, versionMap);
            }
            catch (JLoaderException e)
            {
                // Logged and rethrown unchanged, so callers still receive the original
                // JLoaderException.
                _logger.error("SQL DataHandler: error connecting to database ");
                throw e;
            }
            finally
            {
                if (con != null)
                {
                    DBConnectionFactory.getInstance().releaseShared(con);
                }
            }
        }
        return versionMap;
    }

    private String getVersionName(ICounterGroup cgroup) throws JLoaderException
    {
        return _versionNameDetector.getVersionName(cgroup);
    }

    /**
     * Must be called before findCounterGroupMapping, getCounterGroupVersion or
     * addVendorAttributes, which all use the detector set here.
     */
    public void configure(ProcessorConfiguration conf, String keyPrefix)
            throws JLoaderException
    {
        configureVersionNameDetector(conf);
        configureCaseHandling(conf);
    }

    private void configureVersionNameDetector(ProcessorConfiguration conf)
            throws JLoaderException
    {
        // The property is required: a missing or empty value, or a class that cannot be found,
        // accessed or instantiated, aborts configuration with a JLoaderException.
        String detectorClassName = conf.getProperty("version-detector-class");
        if (detectorClassName != null && detectorClassName.length() != 0)
        {
            try
            {
                _logger
                        .info(new StringBuffer().append(
                                "Loading version-detector-class: ").append(
                                detectorClassName).toString());
                // newInstance needs an accessible no-argument constructor; a class that does not
                // implement IVersionNameDetector fails the cast with ClassCastException rather
                // than a JLoaderException.
                _versionNameDetector = (IVersionNameDetector) Class.forName(
                        detectorClassName).newInstance();
            }
            catch (ClassNotFoundException cnfe)
            {
                throw new JLoaderException(
                        new StringBuffer().append(
                                "Cannot find version name detector class: ")
                                .append(detectorClassName).toString(), cnfe);
            }
            catch (IllegalAccessException iae)
            {
                throw new JLoaderException(
                        new StringBuffer()
                                .append(
                                        "Error loading version name detector class: ")
                                .append(detectorClassName).toString(), iae);
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
                throw new JLoaderException(
                        new StringBuffer()
                                .append(
                                        "Error instantiating version name detector class: ")
                                .append(detectorClassName).toString(), e);

            }
        }
        else
        {
            throw new JLoaderException(
                    new StringBuffer()
                            .append(
                                    "Bad configuration: no version-detector-class property for processor for ")
                            .append(this.getClass().getName()).toString());
        }

    }

    public void close()
    {
    
    }

    /**
     * HashMap order is unspecified, so the result is deterministic only for one-entry maps, which
     * is how findCounterGroupMapping uses it.
     */
    private CounterGroupMapping getFirstValue(Map map)
    {
        if (map == null || map.size() == 0)
        {
            return null;
        }
        Iterator it = map.values().iterator();
        return (CounterGroupMapping) it.next();
    }

    private void configureCaseHandling(ProcessorConfiguration conf)
    {
        String s;
        s = conf.getProperty("ignore-case");
        if (s != null && s.length() > 0)
        {
            // Any other non-empty value leaves the flag as it was, so it is never switched back to
            // false here.
            if ("Y".equalsIgnoreCase(s))
            {
                _ignoreCase = true;
            }
        }
    }

    public boolean isIgnoreCase()
    {
        return _ignoreCase;
    }

    
    /**
     * Delegates entirely to the detector set by configure.
     */
    public void addVendorAttributes(ICounterGroup counterGroup, IDataHandlerEnv env)
            throws JLoaderException
    {
        _versionNameDetector.addVendorAttributes(counterGroup, env);
    }
}
