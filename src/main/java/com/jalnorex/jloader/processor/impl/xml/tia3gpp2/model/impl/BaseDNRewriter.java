/*
 * Base class for distinguished-name rewriters, leaving configuration and the rewrite itself to
 * subclasses. It provides three memo tables: public rewrite methods on the subclass found by name
 * through reflection, rewrite results keyed by counter group and name pair, and the pairs marked
 * as failing. Each pair lookup builds a fresh CounterGroupDNValue key from the two arguments.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.keymap.IElementManager;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNameRewriter;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class BaseDNRewriter implements IDistinguishedNameRewriter
{
	/**
	 * Pairs a subclass has marked as failed rewrites, checked through isBadRewrite.
	 */
	Set _badRewrites = new HashSet();
	/**
	 * Maps a (counter group, name) key to the rewritten name.
	 */
	Map _rewriteCache = new HashMap();
	/**
	 * Method name to reflected Method, filled lazily by getCachedMethod.
	 */
	Map _rewriteFunctions = new HashMap();

	public abstract void configure(ProcessorConfiguration properties)
		throws JLoaderException;

	public abstract void setElementManager(final IElementManager elementManager);

	public abstract IDistinguishedName rewrite(final ICounterGroup counterGroup,
		final IDistinguishedName distinguishedName);

	/*****************************************************************************************/
	/**********  Utility Methods  ************************************************************/
	/*****************************************************************************************/

	public Method getCachedMethod(String methodName)
	throws JLoaderException
	{
		// A null here means the method has not been looked up yet. A failed lookup is not stored,
		// so later calls repeat the search and throw again.
		Method retval = (Method)_rewriteFunctions.get(methodName);
		if (retval == null)
		{
			try
			{
				Class[] classes = {IDistinguishedName.class};
				// getMethod finds only public methods, inherited ones included, that take exactly
				// one IDistinguishedName parameter.
				retval = this.getClass().getMethod(methodName, classes);
				_rewriteFunctions.put(methodName, retval);
			}
			catch (NoSuchMethodException nsme)
			{
				throw new JLoaderException("Method " + methodName + " does not exist for "
						+ this.getClass().getName());
			}
		}
		return retval;
	}

	public IDistinguishedName getCachedRewrite(ICounterGroup counterGroup,
											   IDistinguishedName distinguishedName)
	{
		CounterGroupDNValue key = new CounterGroupDNValue(counterGroup, distinguishedName);
		// Returns null both for a pair never cached and for a pair cached with a null result.
		return (IDistinguishedName)_rewriteCache.get(key);
	}

	protected void putInRewriteCache(ICounterGroup counterGroup,
									 IDistinguishedName distinguishedName,
									 IDistinguishedName retval)
	{
		CounterGroupDNValue key = new CounterGroupDNValue(counterGroup, distinguishedName);
		_rewriteCache.put(key, retval);
	}

	protected void putInBadRewrite(ICounterGroup counterGroup,
								   IDistinguishedName distinguishedName)
	{
		CounterGroupDNValue key = new CounterGroupDNValue(counterGroup, distinguishedName);
		// Marking a pair does not remove any entry for it from the rewrite cache.
		_badRewrites.add(key);
	}

	protected boolean isBadRewrite(ICounterGroup counterGroup,
								   IDistinguishedName distinguishedName)
	{
		CounterGroupDNValue key = new CounterGroupDNValue(counterGroup, distinguishedName);
		return _badRewrites.contains(key);
	}

}
