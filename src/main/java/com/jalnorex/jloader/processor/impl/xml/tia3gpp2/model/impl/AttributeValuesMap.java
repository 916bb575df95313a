/*
 * Stores named attribute values in a hash map and resolves names up a chain of parents supplied by
 * subclasses through getParent. Plain lookups climb until some level has a non-null value, while
 * scoped lookups read only the level whose getScopeName matches. Dates are stored as text using
 * one shared pattern, and toDate parses that text back. printAttributes sends each stored value to
 * a printer overload that matches its runtime type.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupAttributePrinter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AttributeValuesMap implements AttributeValues
	{
		/**
		 * Keyed by attribute name. The add methods put only strings here, but callers of
		 * getLocalAttributeMap or addAllAttributes can insert other value types, which
		 * printAttributes handles.
		 */
		private Map _attributeMap = new HashMap();

		/**
		 * Shared by all instances. It has seconds precision and no zone in the pattern, so format
		 * and parse use the default time zone.
		 */
		private final static SimpleDateFormat _dateFormat
			= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		public void addAttribute(final String name, final String value)
			{
				_attributeMap.put(name, value);
			}

		/**
		*   Store the date under the given name in its formatted string form.
		*/
		public void addAttribute(final String name, final Date date)
			{
				_attributeMap.put(name, AttributeValuesMap.toString(date));
			}

		public String getAttribute(String name)
			{
				// A missing key and a stored null both give null here, so either one falls through
				// to the parent. That lookup recurses until a level has a value or there is no
				// parent.
				String retval = (String)_attributeMap.get(name);
				if (retval == null)
					{
						AttributeValues p = getParent();
						if (p != null)
							{
								retval = p.getAttribute(name);
							}
					}
				return retval;
			}
		
		/**
		 * Unlike getAttribute, this never consults the parent.
		 */
		public String getLocalAttribute(String name) {
			return (String)_attributeMap.get(name);
		}
		
		public Map getLocalAttributeMap() {
			// Returns the live map rather than a copy, so changes made by the caller change this
			// object.
			return _attributeMap;
		}

		/**
		 * Only a matching scope reads the local map. Any other scope goes to the parent's scoped
		 * lookup and never reads this map.
		 */
		public String getAttribute(String scopeName, String name)
			{
				String retval = null;
				if (scopeName.equals(getScopeName()))
					{
						retval = (String)_attributeMap.get(name);
					}
				else
					{
						AttributeValues p = getParent();
						if (p != null)
							{
								retval = p.getAttribute(scopeName, name);
							}
					}
				return retval;
			}

		public void addAllAttributes(AttributeValues values)
			{
				// Self-copy is skipped. Only the other object's own entries are copied, not its
				// parents' entries, and same-named local entries are overwritten.
				if (values != this)
					{
						_attributeMap.putAll(values.getLocalAttributeMap());
					}
			}

		public static Date toDate(String value)
			throws JLoaderException
			{
				Date retval = null;
				try
				{
					// DateFormat.parse reads from the start of the string and does not require the
					// whole string to be consumed.
					retval = _dateFormat.parse(value);
				}
				catch (ParseException pe)
				{
					// The ParseException is kept as the cause, and its message is prefixed with
					// the method name.
					throw new JLoaderException("toDate: " + pe.getMessage(), pe);
				}
				return retval;
			}

		public static String toString(Date date)
			{
				return _dateFormat.format(date);
			}

		public void printAttributes(ICounterGroupAttributePrinter attributePrinter)
			{
				// Iterates in HashMap order, not insertion order.
				Iterator iter = _attributeMap.entrySet().iterator();
				while (iter.hasNext())
					{
						Map.Entry entry = (Map.Entry)iter.next();
						String name = (String)entry.getKey();
						Object value = entry.getValue();
						if (value == null)
							{
								// The cast selects the String overload for a null value.
								attributePrinter.print(name, (String)null);
							}
						else if (value instanceof String)
							{
								attributePrinter.print(name, (String)value);
							}
						else if (value instanceof Integer)
							{
								attributePrinter.print(name, ((Integer)value).intValue());
							}
						else if (value instanceof Double)
							{
								attributePrinter.print(name, ((Double)value).doubleValue());
							}
						else if (value instanceof Date)
							{
								attributePrinter.print(name, (Date)value);
							}
					}
			}

	}
