package com.jalnorex.jloader.processor.vendor.ericsson.umts;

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

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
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
 * Implements DN rewriter functions for Ranos W-CDMA NEs and system.  Counter group names are mapped
 * to the rewriter method names through the counter group dictionary, and the methods are called
 * by reflection.
 */
public class RanosDNRewriterFunctions extends BaseDNRewriter
{
	private static Logger _logger = Logger.getLogger(RanosDNRewriterFunctions.class);

	private static final String CG_GLOBAL_NODEB = "jloader.core.Global_NodeB";
	private static final String CG_GLOBAL_RNC = "jloader.core.Global_RNC";
	private static final String CG_GLOBAL_GPEH = "jloader.core.Global_GPEH";

	// maps the CG name to the method name that should be used to rewrite its DN.
	private Map _methodNameMap = new HashMap();

	// the counter group dictionary that is used for mapping CG name to method name.
	private ICounterGroupDictionary _counterGroupDictionary;

	// the ranos config contains information on how to parse the ranos dn's.
	// in particular, the patterns are defined here.
	private RanosConfig _ranosConfig = new RanosConfig();

	// defines how Cell names map to NodeB names.
	private final String RANOS_CELL_NAME_TO_NODEB_NAME_REGEX = "RANOS_CELL_NAME_TO_NODEB_NAME_REGEX";

	// defines how Cell names map to sector names (by removing the last character)
	// (note, each sector refers to a specific NodeB).
	private final String RANOS_CELL_NAME_TO_SECTOR_NAME_REGEX = "RANOS_CELL_NAME_TO_SECTOR_NAME_REGEX";

	// defines how Cell names map to sector numbers
	private final String RANOS_CELL_NAME_TO_SECTOR_NUMBER_REGEX = "RANOS_CELL_NAME_TO_SECTOR_NUMBER_REGEX";

	// if any of the DN elements match these values, they are removed.
	private Set _dnDeleteSet = new HashSet();

	// the system id is the name of the source NE.
	private String _systemId;

	// this flag indicates only the first time the sectormap is needed to be saved.
	private boolean _saveSectorMap = true;

	// the sector map used to resolve UtranCell and NodeB names.
	private RanosSectorMappingEntry sectorMap = new RanosSectorMappingEntry();

	// keeps track of the time stamp of the current xml file.
	private Date _tstamp;

	// keeps track of the number of errors reading the xml file.
	private int _errorCount = 0;

	// errors up to this threshold are not reported by getErrorCount(); once the threshold is
	// exceeded, the full error count is returned.
	private int _suppressErrorThreshold = 0;

	// if _suppressErrorThreshold is set to -1, this flag disables any failure, no matter
	// how many errors occur.
	private final int SUPPRESS_ALL_ERRORS = -1;

	/**
	 * Sets the default cell name patterns and puts all DN elements that should be removed in _dnDeleteSet.
	 */
	public RanosDNRewriterFunctions()
	{
		_ranosConfig.setProperty(RANOS_CELL_NAME_TO_NODEB_NAME_REGEX, "^(.*).\\$");
		_ranosConfig.setProperty(RANOS_CELL_NAME_TO_SECTOR_NAME_REGEX, "^(.*).\\$");
		_ranosConfig.setProperty(RANOS_CELL_NAME_TO_SECTOR_NUMBER_REGEX, "^.*(.)\\$");

		// These type names are removed from every DN that reaches the end of normalizeDN, after
		// the file-type pruning.
		_dnDeleteSet.add("ManagedElement");
		_dnDeleteSet.add("Cbu");
	}

	public IDistinguishedName rewrite(ICounterGroup group, IDistinguishedName dn)
	{
		// extract the time stamp of the counter group and normalize the DN.
		try
		{
			// This is set on every call, including calls answered from the cache.
			_tstamp = CounterGroup.toDate(group.getAttribute("TSTAMP"));
			normalizeDN(group, dn);
		}
		catch (JLoaderException ex)
		{
			_logger.error("Failed to normalize DN: '" + dn.getFDN() + ": " + ex.getMessage());
			_errorCount++;
			putInBadRewrite(group, dn);
			return null;
		}

		// Both this lookup and putInRewriteCache use the DN as already pruned by normalizeDN,
		// which changes dn in place, so normalization has to come first for the keys to match.
		IDistinguishedName newDN = getCachedRewrite(group, dn);
		if (newDN == null)
		{
			if (isBadRewrite(group, dn))
			{
				_errorCount++;
				return null;
			}

			String methodName = "";
			try
			{
				methodName = getMethodName(group);

				// With no rewrite function configured, the three global groups are cut to their
				// top level and every other group keeps its DN. In that case the input DN object
				// itself gets the System level prepended. This result is not cached, so it is
				// rebuilt on every call.
				if ((methodName == null) || (methodName.length() == 0))
				{
					// Global_NodeB and Global_GPEH also use rewrite_GlobalRNC, which keeps only
					// the top level.
					if (group.getCounterGroupName().equals(CG_GLOBAL_NODEB))
						newDN = rewrite_GlobalRNC(dn);
					else if (group.getCounterGroupName().equals(CG_GLOBAL_RNC))
						newDN = rewrite_GlobalRNC(dn);
					else if (group.getCounterGroupName().equals(CG_GLOBAL_GPEH))
						newDN = rewrite_GlobalRNC(dn);
					else
						newDN = dn;

					prependSystemId(group, newDN);
					return newDN;
				}

				// get the cached method first for performance.
				Method m = getCachedMethod(methodName);

				// call rewrite function (use reflection)
				Object obj = m.invoke(this, new Object[] { dn });

				if ((obj == null) || (!(obj instanceof IDistinguishedName)))
				{
					_logger.error("Failed to rewrite DN: '" + dn.getFDN() + "' - no known reason");
					_errorCount++;
					putInBadRewrite(group, dn);
					// newDN is still null here, so a null or wrongly typed result gives null, and
					// the DN is marked bad so later calls skip it.
					return newDN;
				}

				newDN = (IDistinguishedName)obj;
				prependSystemId(group, newDN);
				// Only successful results from a rewrite function are cached, and they are cached
				// after the System level has been added. Failed DNs go to the bad-rewrite set
				// instead.
				putInRewriteCache(group, dn, newDN);

				return newDN;
			}
			catch (JLoaderException ex)
			{
				Throwable th = ex.getCause();
				if (th != null)
					_logger.error("Failed to rewrite DN: " + methodName + " '" + dn.getFDN() +
						"': reason= " + th.toString());
				else
					_logger.error("Failed to rewrite DN: " + methodName + " '" + dn.getFDN() + "': reason= " + ex.toString());

				// All three handlers count one error and mark the DN bad. The returned newDN is
				// null unless the failure came after it was assigned from the rewrite result, as
				// when prependSystemId or putInRewriteCache throws.
				_errorCount++;
				putInBadRewrite(group, dn);
				return newDN;
			}
			catch (InvocationTargetException ex)
			{
				// the rewrite function generated an exception.
				Throwable th = ex.getCause();
				// Exceptions thrown inside a rewrite method arrive here wrapped. Examples are
				// IndexOutOfBoundsException from getName on a DN shorter than the positions it
				// reads, and NumberFormatException from rewrite_UeRc.
				_logger.error("Exception during DN rewrite: " + methodName + " for " + dn.getFDN() +
					", reason= " + th.toString());
				_errorCount++;
				putInBadRewrite(group, dn);
				return newDN;
			}
			catch (Exception ex)
			{
				_logger.error("Exception during DN rewrite: " + methodName + " for " + dn.getFDN() +
					", reason= " + ex.toString());
				_errorCount++;
				putInBadRewrite(group, dn);
				return newDN;
			}
		}

		return newDN;
	}

	/**
	 * Returns the error count encountered during rewrites.
	 */
	public int getErrorCount()
	{
		// Example with a threshold of 5: 5 errors report 0, and 6 errors report 6. The default
		// threshold of 0 reports any error.
		int count = _errorCount;

		if ((_suppressErrorThreshold == SUPPRESS_ALL_ERRORS) ||
			(count <= _suppressErrorThreshold))
		{
			count = 0;
		}

		return count;
	}

	public void setCounterGroupDictionary(ICounterGroupDictionary dict)
	{
		_counterGroupDictionary = dict;
	}

	public void configure (ProcessorConfiguration config) throws JLoaderException
	{
		String fname = config.getProperty("ranos-config-file");
		// A missing or empty ranos-config-file aborts configuration before anything is read.
		if ((fname == null) || (fname.length() <= 0))
			throw new JLoaderConfigException("No 'ranos-config-file' property defined in processor configuration");

		// load in the configuration file.
		_ranosConfig.readFile(fname);
		// Patterns are checked after the file is read, so the values from the file are the ones
		// validated. An invalid one throws JLoaderConfigException.
		compilePatterns();

		// handle ranos error suppression
		String s = config.getProperty("ranos-suppress-error-threshold");
		if ((s != null) && (s.length() > 0))
		{
			// A non-numeric value makes Integer.parseInt throw NumberFormatException, which aborts
			// configure. Any negative value becomes SUPPRESS_ALL_ERRORS.
			_suppressErrorThreshold = Integer.parseInt(s);
			if (_suppressErrorThreshold < 0)
				_suppressErrorThreshold = SUPPRESS_ALL_ERRORS;
		}
	}

	public static Pattern compilePattern(String propName, String value) throws JLoaderException
	{
		Pattern pattern = null;

		try
		{
			pattern = Pattern.compile(value);
		}
		catch (PatternSyntaxException ex)
		{
			throw new JLoaderConfigException("Invalid regex pattern='" + value + "', reason=" + ex.getMessage());
		}

		return pattern;
	}

 	/**
	 * Compiles any patterns required by the rewriter class.  If a pattern does not compile, this method
	 * throws an exception causing the load to abort.
	 */
	public void compilePatterns() throws JLoaderException
	{
		// the patterns are only compiled to validate them.
		String value = _ranosConfig.getProperty(RANOS_CELL_NAME_TO_NODEB_NAME_REGEX);
		// An empty or missing property is skipped rather than rejected.
		if ((value != null) && (value.length() > 0))
		{
			compilePattern(RANOS_CELL_NAME_TO_NODEB_NAME_REGEX, value);
		}

		value = _ranosConfig.getProperty(RANOS_CELL_NAME_TO_SECTOR_NAME_REGEX);
		if ((value != null) && (value.length() > 0))
		{
			compilePattern(RANOS_CELL_NAME_TO_SECTOR_NAME_REGEX, value);
		}

		value = _ranosConfig.getProperty(RANOS_CELL_NAME_TO_SECTOR_NUMBER_REGEX);
		if ((value != null) && (value.length() > 0))
		{
			compilePattern(RANOS_CELL_NAME_TO_SECTOR_NUMBER_REGEX, value);
		}
	}

	public void setElementManager(IElementManager mgr)
	{
	}

	/**
	 * Adds a System=system_id value to the top of every DN.  The system_id is taken from the counter
	 * group's 'system-id' attribute.  If it is not set there, then it is taken from the system
	 * property 'jloader.processor.systemId'.
	 */
	public void prependSystemId(ICounterGroup group, IDistinguishedName dn)
	{
		if (_systemId == null)
		{
			// The system id is resolved from the first group only and reused for every later group
			// handled by this object.
			_systemId = group.getAttribute("system-id");
			if (_systemId == null)
				_systemId = System.getProperty("jloader.processor.systemId");
		}

		// The System level becomes the new top of the DN, above whatever the rewrite kept at pos
		// 0.
		dn.prepend(new DistinguishedName("System", _systemId));
	}

	public String getMethodName(ICounterGroup group)
	{
		String mname = (String)_methodNameMap.get(group.getCounterGroupName());
		// A null function name is not stored, so groups without one go back to the dictionary on
		// every call. A failed lookup is logged and leaves null, which rewrite treats as no
		// function.
		if (mname == null)
		{
			try
			{
				CounterGroupMapping cgm = _counterGroupDictionary.findCounterGroupMapping(group);
				if (cgm != null)
				{
					mname = cgm.getDNRewriteFunc();
					if (mname != null)
						_methodNameMap.put(group.getCounterGroupName(), mname);
				}
			}
			catch (JLoaderException ex)
			{
				_logger.error("Failed during counter group lookup for cg=" + group.getCounterGroupName() + ", reason=" + ex.getMessage());
			}
		}

		return mname;
	}

	/**
	 * This function allows a user to pick from a DN and return its proper structure based on the array
	 * passed in.
	 */
	public static IDistinguishedName dnPicker(IDistinguishedName dn, int []rules)
	{
		ArrayList list = new ArrayList();
		// addToList flattens the DN into one entry per level, and the rules index into that list.
		dn.addToList(list);

		return dnBuilder(list, rules);
	}

	/**
	 * Builds a distinguished name object from the provided DN list and rules.
	 */
	public static IDistinguishedName dnBuilder(List items, int []rules)
	{
			DistinguishedName dn = null;
		IDistinguishedName subdn;

		// Each rule is an index into items. The first becomes the top level and each later one is
		// nested under the one before. An index past the end makes the whole result null, and an
		// empty rules array also gives null. Example: items A, B, C with rules {0, 2, 2} give
		// A->C->C.
		for (int i=0; i < rules.length; i++)
		{
			int pos = rules[i];
			if (pos >= items.size())
				return null;

			subdn = (IDistinguishedName)items.get(pos);
			dn = new DistinguishedName(subdn.getType(), subdn.getName(), dn);
		}

		return dn;
	}

	private String getName(List list, int index)
	{
		IDistinguishedName dn = (IDistinguishedName)list.get(index);
		return dn.getName();
	}

	/** CGName: Aich */
	public IDistinguishedName rewrite_Aich(IDistinguishedName dn)
	{
		return rewrite_CellCarrier_child(dn);
	}

	/** CGName: AntennaBranch */
	public IDistinguishedName rewrite_AntennaBranch(IDistinguishedName dn)
	{
		// AntennaBranch format: ..->Sector=$->UtranCell=$(S).$-><branch-num: 1,2,3, ...>

		ArrayList list = new ArrayList();
		dn.addToList(list);

		// S.XULGC01->UtranCell=XULGC011B->Carrier=1->AntennaBranch=1
		String cellname = getName(list, 1);

		// S.XULGC01->UtranCell=XULGC011B->Carrier=1->AntennaBranch=1
		String branchNum = getName(list, 3);
		// Branch numbers 1 to 3 become letters A to C, and any other value is appended to the cell
		// name unchanged. Example: cell name X with branch 2 gives sector XB.
		if (branchNum.equals("1"))
			branchNum = "A";
		else if (branchNum.equals("2"))
			branchNum = "B";
		else if (branchNum.equals("3"))
			branchNum = "C";

		// compute the sector name (the name at pos 1 followed by the branch letter)
		String sectorName = cellname + branchNum;
		// The new Sector is appended at the end of the list, so index list.size() - 1 picks it.
		// The DN needs at least five levels, or dnBuilder returns null.
		list.add(new DistinguishedName("Sector", sectorName));

		// put the new sector at pos 2 and keep pos 4.
		return dnBuilder(list, new int []{0,1,list.size() - 1, 4});
	}

	public IDistinguishedName rewrite_CellCarrier(IDistinguishedName dn)
	{
		// Cell format: NodeB=$->Sector=$->UtranCell=$(S).$->Carrier=<carrier num>

		ArrayList list = new ArrayList();
		dn.addToList(list);

		// S.XULGC01->UtranCell=XULGC011B->Carrier=1->Cell=1
		String sysname = getName(list, 0);

		// S.XULGC01->UtranCell=XULGC011B->Carrier=1->Cell=1
		String nodebName = getName(list, 1);

		// S.XULGC01->UtranCell=XULGC011B->Carrier=1->Cell=1
		String sectorNum = getName(list, 3);

		// S.XULGC01->UtranCell=XULGC011B->Carrier=1->Cell=1
		String carrierNum = getName(list, 4);

		String utranCellName = sectorMap.carrierToUtrancell(sysname, nodebName, sectorNum, carrierNum);
		if (utranCellName == null)
			return null;

		// add UtranCell$
		list.add(new DistinguishedName("UtranCell", utranCellName));

		// The output is pos 0, pos 1 twice, the new UtranCell, then pos 4, and anything past pos 4
		// is dropped. An unmapped carrier gives null, which rewrite logs and counts as a failure.
		int len = list.size() - 1;

		// repeat pos 1, add the UtranCell, keep the carrier and truncate all other levels.
		return dnBuilder(list, new int[] {0,1,1,len,4});
	}

	/** CGName (Same as Cell): Carrier */
	public IDistinguishedName rewrite_Carrier(IDistinguishedName dn)
	{
		return rewrite_CellCarrier(dn);
	}

 	/** CGName: CchFrameSynch */
	public IDistinguishedName rewrite_CchFrameSynch(IDistinguishedName dn)
	{
		return move_RNC_child_to_parent(dn);
	}

	/** CGName: CnOperator */
	public IDistinguishedName rewrite_CnOperator(IDistinguishedName dn)
	{
		return rewrite_RNC_child(dn);
	}

 	/** CGName: DchFrameSynch */
	public IDistinguishedName rewrite_DchFrameSynch(IDistinguishedName dn)
	{
		return rewrite_RNC_child(dn);
	}

	/** CGName: DownlinkBaseBandPool */
	public IDistinguishedName rewrite_DownlinkBaseBandPool(IDistinguishedName dn)
	{
		dn = dn.subset(new int []{0,1,3});
		return dn;
	}

	/** CGName: EDchResources */
	public IDistinguishedName rewrite_EDchResources(IDistinguishedName dn)
	{
		return rewrite_CellCarrier_child(dn);
	}

	/** CGName: FastEthernet (RNC) */
	public IDistinguishedName rewrite_FastEthernet_RNC(IDistinguishedName dn)
	{
		// This and the other depth-checked rewriters change only a DN of exactly the expected
		// depth. Any other depth passes through unchanged.
		if (dn.depth() != 8)
			return dn;

		// chop off pos 5
		dn = dn.subset(new int []{0,1,2,3,4,6,7});
		return dn;
	}

	/** CGName: FastEthernet (NodeB) */
	public IDistinguishedName rewrite_FastEthernet_NodeB(IDistinguishedName dn)
	{
		// FastEthernet format: ..<gen-proc-unit>->GeneralBus=$->EthernetBus=$->FastEthernet=$

		if (dn.depth() != 9)
			return dn;

		// chop off pos 5
		dn = dn.subset(new int []{0,1,2,3,4,6,7,8});
		return dn;
	}

 	/** CGName: GeneralProcUnit_LoadControl (NodeB) */
	public IDistinguishedName rewrite_GeneralProcUnit_LoadControl_NodeB(IDistinguishedName dn)
	{
		return dn.subset(new int []{0,1,2,3,4,5,6});
	}

 	/** CGName: GeneralProcUnit_LoadControl (RNC) */
	public IDistinguishedName rewrite_GeneralProcUnit_LoadControl_RNC(IDistinguishedName dn)
	{
		return dn.subset(new int []{0,1,2,3,4,5});
	}

 	/** CGName: GigaBitEthernet (RNC) */
	public IDistinguishedName rewrite_GigaBitEthernet_RNC(IDistinguishedName dn)
	{
		if (dn.depth() != 7)
			return dn;

		// chop off pos 5
		dn = dn.subset(new int []{0,1,2,3,4,6});
		return dn;
	}

	/** CGName: GigaBitEthernet (NodeB) */
	public IDistinguishedName rewrite_GigaBitEthernet_NodeB(IDistinguishedName dn)
	{
		// GigaBitEthernet format: ..<gen-proc-unit>->GeneralBus=$->EthernetBus=$->GigaBitEthernet=$

		if (dn.depth() != 8)
			return dn;

		// chop off pos 6
		dn = dn.subset(new int []{0,1,2,3,4,5,7});
		return dn;
	}

 	/** CGName: GsmRelation */
	public IDistinguishedName rewrite_GsmRelation(IDistinguishedName dn)
	{
		return rewrite_UtranCell_child(dn);
	}

 	/** CGName: Handover */
	public IDistinguishedName rewrite_Handover(IDistinguishedName dn)
	{
		return move_RNC_child_to_parent(dn);
	}

 	/** CGName: Hsdsch */
	public IDistinguishedName rewrite_Hsdsch(IDistinguishedName dn)
	{
		return rewrite_UtranCell(dn);
	}

	/** CGName: HsDschResources */
	public IDistinguishedName rewrite_HsDschResources(IDistinguishedName dn)
	{
		return rewrite_CellCarrier_child(dn);
	}

 	/** CGName: IpEthPacketDataRouter */
	public IDistinguishedName rewrite_IpEthPacketDataRouter(IDistinguishedName dn)
	{
		return dn.subset(new int []{0, 2, 3});
	}

 	/** CGName: IpInterface (NodeB) */
	public IDistinguishedName rewrite_IpInterface_NodeB(IDistinguishedName dn)
	{
		// IpInterface format: ..<gen-proc-unit>->GeneralBus=$->EthernetBus=$->IpInterface=$

		if (dn.depth() != 9)
			return dn;

		// chop off pos 6
		dn = dn.subset(new int []{0,1,2,3,4,5,7,8});
		return dn;
	}

 	/** CGName: IpInterface (RNC) */
	public IDistinguishedName rewrite_IpInterface_RNC(IDistinguishedName dn)
	{
		if (dn.depth() != 8)
			return dn;

		// chop off pos 5 (Ethernet Type - FastEthernet or GigaBitEthernet)
		dn = dn.subset(new int []{0,1,2,3,4,6,7});
		return dn;
	}

 	/** CGName: Iub */
	public IDistinguishedName rewrite_Iub(IDistinguishedName dn)
	{
		dn = dn.subset(new int []{0,1});
		return dn;
	}

	/** CGName: IubDataStreams */
	public IDistinguishedName rewrite_IubDataStreams(IDistinguishedName dn)
	{
		dn = dn.subset(new int []{0,1,4});
		return dn;
	}

 	/** CGName: IubEdch */
	public IDistinguishedName rewrite_IubEdch(IDistinguishedName dn)
	{
		dn = dn.subset(new int []{0,2,3});
		return dn;
	}

 	/** CGName: IubLink */
	public IDistinguishedName rewrite_IubLink(IDistinguishedName dn)
	{
		return rewrite_RNC_child(dn);
	}

 	/** CGName: IuLink */
	public IDistinguishedName rewrite_IuLink(IDistinguishedName dn)
	{
		dn = dn.subset(new int []{0,2,3});
		return dn;
	}

 	/** CGName: IurCchCp */
	public IDistinguishedName rewrite_IurCchCp(IDistinguishedName dn)
	{
		return rewrite_RNC_child(dn);
	}

 	/** CGName: IurCchUp */
	public IDistinguishedName rewrite_IurCchUp(IDistinguishedName dn)
	{
		return rewrite_RNC_child(dn);
	}

 	/** CGName: IurLink */
	public IDistinguishedName rewrite_IurLink(IDistinguishedName dn)
	{
		return rewrite_RNC_child(dn);
	}

 	/** CGName: LocationArea */
	public IDistinguishedName rewrite_LocationArea(IDistinguishedName dn)
	{
		return rewrite_RNC_child(dn);
	}

 	/** CGName: MediumAccessUnit (RNC)*/
	public IDistinguishedName rewrite_MediumAccessUnit_RNC(IDistinguishedName dn)
	{
		if (dn.depth() != 8)
			return dn;

		// chop off pos 5
		dn = dn.subset(new int []{0,1,2,3,4,6,7});
		return dn;
	}

 	/** CGName: MediumAccessUnit (NodeB)*/
	public IDistinguishedName rewrite_MediumAccessUnit_NodeB(IDistinguishedName dn)
	{
		// MediumAccessUnit format: ..<gen-proc-unit>->GeneralBus=$->EthernetBus=$->MediumAccessUnit=$

		if (dn.depth() != 9)
			return dn;

		// chop off pos 6
		dn = dn.subset(new int []{0,1,2,3,4,5,7,8});
		return dn;
	}

	/** CGName: NbapCommon */
	public IDistinguishedName rewrite_NbapCommon(IDistinguishedName dn)
	{
		dn = dn.subset(new int []{0,2,3});
		return dn;
	}

 	/** CGName: NodeSynch */
	public IDistinguishedName rewrite_NodeSynch(IDistinguishedName dn)
	{
		return rewrite_RNC_child(dn);
	}

	/** CGName: PacketDataRouter */
	public IDistinguishedName rewrite_PacketDataRouter(IDistinguishedName dn)
	{
		dn = dn.subset(new int []{0, 2, 3});
		return dn;
	}

 	/** CGName: Paging */
	public IDistinguishedName rewrite_Paging(IDistinguishedName dn)
	{
		return move_RNC_child_to_parent(dn);
	}

 	/** CGName: PositioningServiceClass */
	public IDistinguishedName rewrite_PositioningServiceClass(IDistinguishedName dn)
	{
		return dn.subset(new int []{0, 3});
	}

	/** CGName: Prach */
	public IDistinguishedName rewrite_Prach(IDistinguishedName dn)
	{
		return rewrite_CellCarrier_child(dn);
	}

 	/** CGName: Rach */
	public IDistinguishedName rewrite_Rach(IDistinguishedName dn)
	{
		return rewrite_UtranCell_child(dn);
	}

	/** CGName: RadioLinks */
	public IDistinguishedName rewrite_RadioLinks(IDistinguishedName dn)
	{
		return rewrite_CellCarrier_child(dn);
	}

 	/** CGName: Ranap */
	public IDistinguishedName rewrite_Ranap(IDistinguishedName dn)
	{
		return rewrite_RNC_child(dn);
	}

 	/** CGName: Rcs */
	public IDistinguishedName rewrite_Rcs(IDistinguishedName dn)
	{
		return move_RNC_child_to_parent(dn);
	}

 	/** CGName: Global_RNC and Global_NodeB */
	public IDistinguishedName rewrite_GlobalRNC(IDistinguishedName dn)
	{
		// truncate everything but the RNC=$.
		dn = dn.subset(new int []{0});
		return dn;
	}

 	/** CGName: RncCapacity */
	public IDistinguishedName rewrite_RncCapacity(IDistinguishedName dn)
	{
		// truncate everything but the RNC=$ and move pos 2 into 3 (make RncFunction a physical pos)
		dn = dn.subset(new int []{0,2,3});
		return dn;
	}

 	/** CGName: RncFunction */
	public IDistinguishedName rewrite_RncFunction(IDistinguishedName dn)
	{
		dn = dn.subset(new int []{0});
		return dn;
	}

	/** CGName: RncModule */
	public IDistinguishedName rewrite_RncModule(IDistinguishedName dn)
	{
		return rewrite_RNC_child(dn);
	}

 	/** CGName: RoutingArea */
	public IDistinguishedName rewrite_RoutingArea(IDistinguishedName dn)
	{
		// truncate everything but the RNC=$ and move pos 2 into 3 (make RoutingArea a physical pos)
		dn = dn.subset(new int []{0,2,3});
		return dn;
	}

 	/** CGName: Sccpch */
	public IDistinguishedName rewrite_Sccpch(IDistinguishedName dn)
	{
		return rewrite_CellCarrier_child(dn);
	}

 	/** CGName: SecurityHandling */
	public IDistinguishedName rewrite_SecurityHandling(IDistinguishedName dn)
	{
		return move_RNC_child_to_parent(dn);
	}

 	/** CGName: Synchronization (NodeB) */
	public IDistinguishedName rewrite_Synchronization_NodeB(IDistinguishedName dn)
	{
		// just chop off the SyncInput=$ level.
		dn = dn.subset(new int []{0,1,2});
		return dn;
	}

 	/** CGName: Synchronization (RNC) */
	public IDistinguishedName rewrite_Synchronization_RNC(IDistinguishedName dn)
	{
		// just chop off the SynchCtrl=$ level.
		dn = dn.subset(new int []{0,1});
		return dn;
	}

 	/** CGName: T1PhysPathTerm (NodeB) */
	public IDistinguishedName rewrite_T1PhysPathTerm_NodeB(IDistinguishedName dn)
	{
		// T1PhysPathTerm format: ..<gen-proc-unit>->GeneralBus=$->T1PhysPath=$->T1PhysPathTerm=$

		if (dn.depth() != 9)
			return dn;

		// chop off pos 6
		dn = dn.subset(new int []{0,1,2,3,4,5,7,8});
		return dn;
	}

 	/** CGName: T1PhysPathTerm (RNC) */
	public IDistinguishedName rewrite_T1PhysPathTerm_RNC(IDistinguishedName dn)
	{
		if (dn.depth() != 8)
			return dn;

		// chop off pos 5 (T1PhysPath)
		dn = dn.subset(new int []{0,1,2,3,4,6,7});
		return dn;
	}

	/** CGName: UeRabType */
	public IDistinguishedName rewrite_UeRabType(IDistinguishedName dn)
	{
		return rewrite_RNC_child(dn);
	}

	/** CGName: UeRc */
	public IDistinguishedName rewrite_UeRc(IDistinguishedName dn)
	{
		String names[] = { "IDLE", "RRC_ONLY", "SPEECH", "64_KBPS_CS_DATA_FIXED_RATE",
			"PACKET_RACH_FACH", "PACKET_64_64", "PACKET_64_128", "PACKET_64_384",
			"57_KBPS_CS_DATA_VARIABLE_RATE", "SPEECH_AND_PACKET_0_KBPS", "SPEECH_AND_PACKET_64_KBPS",
			"PRECONFIGURED_RRC_ONLY", "PRECONFIGURED_SPEECH", "PS_STREAMING_16_64_PACKET_8KBPS"};

		IDistinguishedName newDN = null;
			ArrayList list = new ArrayList();
		dn.addToList(list);

		// UeRc=$->UeRabType=<id:0,1,2,3,4,5...>
		String sid = getName(list, 2);

		// dump the id and just leave "UeRc=$" for the UE RC counter group.  then move pos 2 into 2.
		if ((sid != null) && (sid.length() > 0))
		{
			// A non-numeric id throws NumberFormatException out of this method. Example: id 2
			// selects SPEECH, giving pos 0 -> UeRc=SPEECH -> pos 2.
			int id = Integer.parseInt(sid);
			// Ids outside the names array fall through to the default layout, which is pos 0
			// followed by pos 2 twice.
			if ((id >= 0) && (id < names.length))
			{
				String name = names[id];

				// add UeRc$ to decouple pointer to global object
				list.add(new DistinguishedName("UeRc", name));
				newDN = dnBuilder(list, new int[] {0, list.size() - 1, 2});
			}
		}

		// default behavior.
		if (newDN == null)
			newDN = dnBuilder(list, new int[] {0, 2, 2});

		return newDN;
	}

	/** CGName: UplinkBaseBandPool */
	public IDistinguishedName rewrite_UplinkBaseBandPool(IDistinguishedName dn)
	{
		dn = dn.subset(new int []{0,1,3});
		return dn;
	}

 	/** CGName: Ura */
	public IDistinguishedName rewrite_Ura(IDistinguishedName dn)
	{
		return rewrite_RNC_child(dn);
	}

 	/** CGName: UtranCell */
	public IDistinguishedName rewrite_UtranCell(IDistinguishedName dn)
	{
		IDistinguishedName newDN = null;

		ArrayList list = new ArrayList();
		dn.addToList(list);

		// UtranCell format: RNC=$->UtranCell=<UtranCell Name>->...
		String sysname = getName(list, 0);

		// UtranCell format: RNC=$->UtranCell=<UtranCell Name>->...
		String utranCellName = getName(list, 2);

		// use the sector map to do the mapping of UtranCell name to nodeb=$->utrancell=$ (which will be
		// the same string, but be pushed down a level.
		String nodebName = sectorMap.utrancellToNodeB(sysname, utranCellName);

		// some UtranCell names cannot be mapped by the sector map, so they do not result in
		// a proper DN; set this DN to null.
		if (nodebName == null)
			return null;

		// Because utranCellName is overwritten, the new NodeB and Sector levels both carry the
		// mapped name. The original cell name stays as pos 2 below them.
		utranCellName = nodebName;

		// add NodeB=$->Sector=$ to dn
		list.add(new DistinguishedName("NodeB", nodebName));
		int nodebLen = list.size() - 1;

		// NOTE: sector and utrancell are the same value from the sector map file.
		list.add(new DistinguishedName("Sector", utranCellName));
		int senLen = list.size() - 1;

		// The result is pos 0 -> NodeB -> Sector -> pos 2, and anything below pos 2 is dropped.
		newDN = dnBuilder(list, new int[] {0, nodebLen, senLen, 2});
		return newDN;
	}

	/** CGName: UtranRelation */
	public IDistinguishedName rewrite_UtranRelation(IDistinguishedName dn)
	{
		return rewrite_UtranCell_child(dn);
	}

	// ------------------------------ END OF CONVERSION METHODS ---------------------------------------
	private IDistinguishedName rewrite_CellCarrier_child(IDistinguishedName dn)
	{
		// CellCarrier format: ..Sector=$->UtranCell=$(S).$->Carrier=<carrier num>-><CellCarrier chld>

		ArrayList list = new ArrayList();
		dn.addToList(list);

		// S.XULGC01->UtranCell=XULGC011B->Carrier=1->CellCarrier (child)
		String sysname = getName(list, 0);

		// S.XULGC01->UtranCell=XULGC011B->Carrier=1->CellCarrier (child)
		String nodebName = getName(list, 1);

		// S.XULGC01->UtranCell=XULGC011B->Carrier=1->CellCarrier (child)
		String sectorNum = getName(list, 3);

		// S.XULGC01->UtranCell=XULGC011B->Carrier=1->CellCarrier (child)
		String carrierNum = getName(list, 4);

		String utranCellName = sectorMap.carrierToUtrancell(sysname, nodebName, sectorNum, carrierNum);
		if (utranCellName == null)
			return null;

		// add UtranCell$
		list.add(new DistinguishedName("UtranCell", utranCellName));

		// Same layout as rewrite_CellCarrier, except that pos 5, the child level, is kept at the
		// end.
		int len = list.size() - 1;

		// repeat pos 1, add the UtranCell, keep the carrier and its child and truncate all other levels.
		return dnBuilder(list, new int[] {0,1,1,len,4,5});
	}

	private IDistinguishedName rewrite_RNC_child(IDistinguishedName dn)
	{
		// keep only pos 0 and pos 2.
		dn = dn.subset(new int []{0,2});
		return dn;
	}

	private IDistinguishedName move_RNC_child_to_parent(IDistinguishedName dn)
	{
		// truncate everything after pos 0.
		dn = dn.subset(new int []{0});
		return dn;
	}

	private IDistinguishedName rewrite_UtranCell_child(IDistinguishedName dn)
	{
		IDistinguishedName newDN = null;

		ArrayList list = new ArrayList();
		dn.addToList(list);

		// UtranCell format: RNC=$->UtranCell=<UtranCell Name>->...
		String sysname = getName(list, 0);

		// UtranCell format: RNC=$->UtranCell=<UtranCell Name>->...
		String utranCellName = getName(list, 2);

		// use the sector map to do the mapping of UtranCell name to nodeb=$->utrancell=$ (which will be
		// the same string, but be pushed down a level.
		String nodebName = sectorMap.utrancellToNodeB(sysname, utranCellName);
		if (nodebName == null)
			return null;

		utranCellName = nodebName;

		// add NodeB=$->Sector=$ to dn
		list.add(new DistinguishedName("NodeB", nodebName));
		int nodebLen = list.size() - 1;

		// NOTE: sector and utrancell are the same value from the sector map file.
		list.add(new DistinguishedName("Sector", utranCellName));
		int senLen = list.size() - 1;

		// Same as rewrite_UtranCell, but pos 3, the child, is kept after the cell.
		newDN = dnBuilder(list, new int[] {0, nodebLen, senLen, 2, 3});
		return newDN;
	}

	/**
	 * Changes basic formats of certain systems in order to normalize the distinguished names.  This
	 * should occur prior to calling the rewriters.
	 */
	private void normalizeDN(ICounterGroup group, IDistinguishedName dn) throws JLoaderException
	{
		String ftype = group.getAttribute("file-type");
		// A missing or empty file-type returns here, so neither the pruning nor the delete set
		// below is applied to that DN.
		if ((ftype == null) || (ftype.length() <= 0))
			return;

		if (ftype.equals("RNC"))
		{
			// RNC file type DN: System=$->SubNetwork=$->ManagedElement=$->Cbu=$->RNC=$
			// with all others being on physical dn pos 0.  here we prune the top two levels.
			dn.prune();
			dn.prune();
		}
		else if (ftype.equals("NodeB"))
		{
			// NodeB file type: SubNetwork=$->ManagedElement=$->NodeB=$
			// with all others being on physical dn pos 0.  here we prune the top level.
			dn.prune();
		}
		else if (ftype.equals("GPEH"))
		{
			// DN format: System->SubNetwork->ManagedElement->S.xxx...
			dn.prune();
			dn.deleteType("SubNetwork");

			if (_saveSectorMap)
			{
				_saveSectorMap = false;
			}
		}

		// always go through the delete list to remove unwanted elements.
		dn.deleteType(_dnDeleteSet);
	}

	public void close()
	{
	}
}
