package com.jalnorex.jloader.processor.vendor.lucent.umts;

import com.jalnorex.jloader.common.JLoaderConfigException;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.keymap.IElementManager;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupDictionary;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.BaseDNRewriter;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.DistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql.CounterGroupMapping;
import com.jalnorex.jloader.processor.vendor.ericsson.umts.TableTruncater;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

/**
 * Rewrites DNs per counter group by reflectively calling the rewrite_* method named in the group's
 * mapping. Results and known failures are cached, and errors are counted.
 */
public class RncCnDNRewriterFunctions extends BaseDNRewriter {

	public RncCnDNRewriterFunctions() {
	}

	/**
	 * in principle rewrite DN, but indeed it is possible to do other things
	 */
	public IDistinguishedName rewrite(ICounterGroup cg, IDistinguishedName dn) {
		IDistinguishedName ret = null;

		// _neun and _tstamp are per-call state shared with the rewrite_* methods. They must be set
		// before any rewrite method runs, so one instance cannot serve several groups at once.
		_neun = cg.getAttribute("neun");

		try {
			// An unparsable TSTAMP or a normalization failure marks the DN bad and returns null.
			_tstamp = CounterGroup.toDate(cg.getAttribute("TSTAMP"));
			normalizeDN(cg, dn);

		} catch (JLoaderException e) {

			_logger.error("Failed to normalize DN: '" + dn.getFDN() + ": "
					+ e.getMessage());
			_errorCount++;
			putInBadRewrite(cg, dn);
			return null;
		}

		// Normalization runs before the cache lookup, so cache entries refer to the normalized DN.
		ret = getCachedRewrite(cg, dn);

		if (ret == null) {
			// A DN already known to be bad is counted again but not retried.
			if (isBadRewrite(cg, dn))
				_errorCount++;
			else {
				String methodName = "";
				try {

					methodName = getMethodName(cg);
					// With no rewrite function, Global_RNC gets an RNC-only DN and any other group
					// keeps the input DN. The input DN is then modified in place by
					// prependSystemId and is not cached.
					if (methodName == null || methodName.length() == 0) {
						if (cg.getCounterGroupName().equals(CG_GLOBAL_RNC)) {
							System.out.println("rewrite called for Global_RNC");
							ret = rewrite_GlobalRNC(dn);
						} else
							ret = dn;

						prependSystemId(cg, ret);
						return ret;
					}

					Method m = getCachedMethod(methodName);

					// Each rewrite_* method invoked here takes exactly one IDistinguishedName
					// argument.
					Object o = m.invoke(this, new Object[] { dn });
					// A null result counts as an error. For example, rewrite_UtranCell returns
					// null when no OneBTS is known for the cell.
					if (o == null || !(o instanceof IDistinguishedName)) {
						_logger.error("Failed to rewrite DN: '" + dn.getFDN()
								+ "' - no known reason");
						_errorCount++;
						putInBadRewrite(cg, dn);

					} else {
						ret = (IDistinguishedName) o;
						// System is prepended before caching, so cached rewrites already carry it.
						prependSystemId(cg, ret);
						putInRewriteCache(cg, dn, ret);
					}

				} catch (JLoaderException e) {
					/**
					 * If a JLoaderException has been thrown, then we know that
					 * the rewrite raw DN method itself has thrown an exception
					 * that likely has - as its cause - the exception that
					 * should be reported. The reflection code will throw an
					 * InvocationTargetException in this case, and we need to be
					 * able to detect this and report a good error message
					 */
					Throwable origE = e.getCause();
					if (origE != null) {
						_logger.error("Failed to rewrite DN: " + methodName
								+ " '" + dn.getFDN() + "': reason= "
								+ origE.toString());
					} else {
						_logger.error("Failed to rewrite DN: " + methodName
								+ " '" + dn.getFDN() + "': reason= "
								+ e.toString());
					}
					_errorCount++;
					putInBadRewrite(cg, dn);

				} catch (InvocationTargetException e) {
					/**
					 * The invoked rewrite method has thrown an exception;
					 * report its cause.
					 */
					Throwable origE = e.getCause();
					_logger
							.error("Exception during DN rewrite: " + methodName
									+ " for " + dn.getFDN() + ", reason= "
									+ origE.toString());
					_errorCount++;

					putInBadRewrite(cg, dn);

				} catch (Exception e) {
					_logger
							.error("Exception during DN rewrite: " + methodName
									+ " for " + dn.getFDN() + ", reason= "
									+ e.toString());
					_errorCount++;

					putInBadRewrite(cg, dn);
				}
			}
		}
		return ret;
	}

	/**
	 * Reports 0 while the count is at or below the threshold, or when all errors are suppressed.
	 * With threshold 5, five errors report 0 and six report 6. The default of 0 reports any error.
	 */
	public int getErrorCount() {
		int count = _errorCount;

		if ((_suppressErrorThreshold == SUPPRESS_ALL_ERRORS)
				|| (_errorCount <= _suppressErrorThreshold))
			count = 0;

		return count;
	}

	public void setCounterGroupDictionary(ICounterGroupDictionary cg) {
		_counterGroupDictionary = cg;
	}

	public void configure(ProcessorConfiguration config) throws JLoaderException {

		String errc = config
				.getProperty("rnc-cn-suppress-error-threshold");

		if ((errc != null) && (errc.length() > 0)) {

			// A non-numeric value throws NumberFormatException. Any negative value becomes
			// SUPPRESS_ALL_ERRORS.
			_suppressErrorThreshold = Integer.parseInt(errc);
			if (_suppressErrorThreshold < 0)
				_suppressErrorThreshold = SUPPRESS_ALL_ERRORS;
		}

	}

	public static Pattern compilePattern(String errorString, String pattern)
			throws JLoaderException {

		Pattern compiledPattern = null;
		try {
			compiledPattern = Pattern.compile(pattern);
		} catch (PatternSyntaxException e) {
			throw new JLoaderConfigException("Invalid regex pattern='"
					+ pattern + "', reason=" + e.getMessage());
		}
		return compiledPattern;
	}

	public void setElementManager(IElementManager manager) {

	}

	public void prependSystemId(ICounterGroup cg, IDistinguishedName name) {
		// The system id is resolved once, from the first counter group that reaches here, and then
		// reused for all later groups. The JVM property is the fallback, and the id may remain
		// null.
		if (_systemId == null) {
			_systemId = cg.getAttribute("system-id");
			if (_systemId == null)
				_systemId = System.getProperty("jloader.processor.systemId");
		}
		name.prepend(new DistinguishedName("System", _systemId));
	}

	// a bit ugly, but it avoids database lookups
	public String getMethodName(ICounterGroup cg) {

		// Only non-null method names are cached, so groups without a rewrite function repeat the
		// dictionary lookup on every call.
		String methodName = (String) _methodNameMap.get(cg
				.getCounterGroupName());

		if (methodName == null) {
			try {
				// If the dictionary renames cg during lookup, as RncCnCounterGroupDictionary does,
				// the name stored below can differ from the one looked up above.
				CounterGroupMapping map = _counterGroupDictionary
						.findCounterGroupMapping(cg);
				if (map != null) {
					methodName = map.getDNRewriteFunc();
					if (methodName != null)
						_methodNameMap
								.put(cg.getCounterGroupName(), methodName);
				}
			} catch (JLoaderException ex) {
				// A failed lookup returns null, which the caller treats as a group with no rewrite
				// function.
				_logger.error("Failed during counter group lookup for cg="
						+ cg.getCounterGroupName() + ", reason="
						+ ex.getMessage());
			}
		}

		return methodName;
	}

	/**
	 * Extract a subset of DN names and values into a new DN
	 * 
	 * @param dn
	 *            original DN
	 * @param indices
	 *            array of indices of the DN components to be retained
	 */

	public static IDistinguishedName dnPicker(IDistinguishedName dn,
			int indices[]) {
		ArrayList arrayList = new ArrayList();
		dn.addToList(arrayList);
		return dnBuilder(arrayList, indices);
	}

	/**
	 * Picks components in index order and chains each onto the previous one. Any index past the
	 * end of the list makes the whole result null.
	 */
	public static IDistinguishedName dnBuilder(List dnList, int indices[]) {
		IDistinguishedName next = null;
		for (int i = 0; i < indices.length; i++) {
			if (indices[i] >= dnList.size())
				return null;
			IDistinguishedName dn = (IDistinguishedName) dnList
					.get(indices[i]);
			next = new DistinguishedName(dn.getType(), dn.getName(), next);

		}
		return next;
	}

	private String getName(List dn, int pos) {
		return ((IDistinguishedName) dn.get(pos)).getName();
	}

	public IDistinguishedName rewrite_GlobalRNC(IDistinguishedName in) {
		return rewrite_RncFunction(in);
	}

	public IDistinguishedName rewrite_Aal2IfBP(IDistinguishedName in) {
		IDistinguishedName out = null;
		// parse existing DN from right to left
		ArrayList<IDistinguishedName> dnL = new ArrayList();
		in.addToList(dnL);
		// Needs at least two input components; with only one, npInIndx is -1.
		int aal2IfBPIndx = dnL.size() - 1; // position of Aal2IlBP and its name
		int npInIndx = dnL.size() - 2;
		// add the RNC we know from CG attributes
		dnL.add(new DistinguishedName("RNC", _neun));
		// The RNC is appended after the input components, so its index lies past all of them. With
		// 3 input components the picks are {3, 1, 2}.
		int rncOutIndx = dnL.size() - 1;
		int[] nidx = { rncOutIndx, npInIndx, aal2IfBPIndx };
		out = dnBuilder(dnL, nidx);
		return out;
	}

	public IDistinguishedName rewrite_UtranCell(IDistinguishedName in) {
		IDistinguishedName out = null;
		// parse existing DN from right to left
		ArrayList<IDistinguishedName> dnL = new ArrayList();
		in.addToList(dnL);
		int utranCellIndx = dnL.size() - 1; // position of UtranCellName
		// add the RNC we know from CG attributes
		dnL.add(new DistinguishedName("RNC", _neun));
		int rncOutIndx = dnL.size() - 1;
		// BTS name - identifier to the sector, and we look up for the
		// corresponding tech node
		String sectorName = getName(dnL, utranCellIndx).toUpperCase();
		String onebts = sectorMap.utrancellToBTS(_neun, sectorName);

		// With no OneBTS for the cell, null is returned and the caller records an error.
		if (onebts != null) {
			dnL.add(new DistinguishedName("OneBTS", onebts));
			int nodeIndx = dnL.size() - 1;
			int[] nidx = { rncOutIndx, nodeIndx, utranCellIndx };
			out = dnBuilder(dnL, nidx);
		}

		return out;
	}

	public IDistinguishedName rewrite_NeighbouringRnc(IDistinguishedName in) {
		return rewrite_RncChild(in);
	}

	/**
	 * Output is always just RNC=_neun, whatever the input.
	 */
	public IDistinguishedName rewrite_RncFunction(IDistinguishedName in) {
		IDistinguishedName out = null;

		// the input DN is not used, only the RNC from the CG attributes
		ArrayList<IDistinguishedName> dnL = new ArrayList();
		dnL.add(new DistinguishedName("RNC", _neun));
		int rncOutIndx = dnL.size() - 1;
		int[] nidx = { rncOutIndx };
		out = dnBuilder(dnL, nidx);
		return out;
	}

	public IDistinguishedName rewrite_TMU(IDistinguishedName in) {
		return rewrite_RncChild(in);
	}

	/**
	 * Output is the RNC plus the last input component. An empty input leaves in_last at -1.
	 */
	private IDistinguishedName rewrite_RncChild(IDistinguishedName in) {

		IDistinguishedName out = null;
		// parse existing DN from right to left
		ArrayList<IDistinguishedName> dnL = new ArrayList();
		in.addToList(dnL);
		int in_last = dnL.size() - 1; // last position

		// add the RNC we know from CG attributes
		dnL.add(new DistinguishedName("RNC", _neun));
		int rncOutIndx = dnL.size() - 1;

		int[] nidx = { rncOutIndx, in_last };
		out = dnBuilder(dnL, nidx);

		return out;
	}

	// cleanups of various keys
	private void normalizeDN(ICounterGroup counterGroup, IDistinguishedName dn)
			throws JLoaderException {

		// Removes every component whose type is in _dnDeleteSet.
		dn.deleteType(_dnDeleteSet);
	}

	// counter group name to DN rewrite method name
	private Map _methodNameMap = new HashMap();

	private ICounterGroupDictionary _counterGroupDictionary;

	private RncCnConfig _ranosConfig = new RncCnConfig();

	private Set _dnDeleteSet = new HashSet();

	private static Logger _logger = Logger
			.getLogger(RncCnDNRewriterFunctions.class);

	private static final String CG_GLOBAL_RNC = "jloader.core.Global_RNC_DA";

	private String _systemId;

	private RncCnTopology sectorMap = new RncCnTopology();

	private Date _tstamp;

	private String _neun;

	private int _errorCount = 0;

	private int _suppressErrorThreshold = 0;

	private final int SUPPRESS_ALL_ERRORS = -1;

	private final String ATTRIBUTE_TABLE = "jloader_attribute_mapping";


	private void truncateAttributeMappings() throws SQLException,
			JLoaderException {

		TableTruncater.execute(ATTRIBUTE_TABLE);

	}

	/**
	 * Empties the attribute mapping table. An SQL error is printed, not thrown.
	 */
	public void close() throws JLoaderException {
		try {
			truncateAttributeMappings();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
