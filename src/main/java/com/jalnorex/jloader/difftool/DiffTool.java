/*
 * Compares two schemas through TrafficSchemaDAO and reports differing rows to one BaseDiffOutput
 * chosen by the options. run parses the arguments into the fields, and compare opens both
 * connections and walks the first schema's traffic tables. compareTable reads each partition from
 * both sides, maps the first side's columns to the second's by name, and visits the union of row
 * keys. Rows differ when one side lacks the key or a mapped column's text differs; the -m and -t
 * counters stop a partition or the rest of a table early. Both connections are closed on every
 * path out of compare.
 */
package com.jalnorex.jloader.difftool;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.difftool.html.HTMLDiffOutput;
import com.jalnorex.jloader.difftool.model.TableData;
import com.jalnorex.jloader.difftool.model.TableNameColumnNameAssoc;
import com.jalnorex.jloader.difftool.output.BaseDiffOutput;
import com.jalnorex.jloader.difftool.output.CSVDiffOutput;
import com.jalnorex.jloader.difftool.output.TextDiffOutput;
import com.jalnorex.jloader.difftool.sql.TrafficSchemaDAO;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.BaseModelFactory;

import java.io.PrintStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The difftool's start: compares the traffic tables of two schemas partition by partition, rows
 * keyed by the table's first primary-key column and TSTAMP.
 *
 * <pre>
 * DiffTool [-v] [-m max-diffs] [-t max-table-diffs] [-i include-columns] [-x TABLE,COLUMN]...
 *          [-csv base | -html base] url1 url2
 * </pre>
 *
 * Text goes to standard output; -csv and -html write files named base-TABLE_PARTITION. -m and -t
 * stop a partition or a table after that many differing rows. The exit status is 0 when the
 * comparison ran, 1 on an error, 2 for a usage error.
 */
public class DiffTool
{
	private static final String USAGE = "usage: DiffTool [-v] [-m max-diffs] [-t max-table-diffs] [-i include-columns]"
		+ " [-x TABLE,COLUMN]... [-csv base | -html base] url1 url2";

	private TrafficSchemaDAO _dao = new TrafficSchemaDAO(new BaseModelFactory());
	private BaseDiffOutput _out;
	private String _includeColumns;
	private List _excludeColumns;
	/**
	 * Zero, the default, means no limit, since both checks require a positive value.
	 */
	private int _maxDiffs;
	private int _maxTableDiffs;

	public static void main(String[] args)
	{
		System.exit(run(args, System.out));
	}

	public static int run(String[] args, PrintStream stdout)
	{
		DiffTool tool = new DiffTool();
		boolean verbose = false;
		String csv = null;
		String html = null;
		List urls = new ArrayList();
		try
		{
			// Each value option consumes the next argument with ++i; when none is left the index
			// overruns, and the catch below reports the option.
			for (int i = 0; i < args.length; i++)
			{
				if (args[i].equals("-v"))
					verbose = true;
				else if (args[i].equals("-m"))
					tool._maxDiffs = Integer.parseInt(args[++i]);
				else if (args[i].equals("-t"))
					tool._maxTableDiffs = Integer.parseInt(args[++i]);
				else if (args[i].equals("-i"))
					tool._includeColumns = args[++i];
				else if (args[i].equals("-x"))
				{
					// Exactly two parts are required: "T,C,X" is rejected, and so is "T,", because
					// split drops the trailing empty string.
					String[] tc = args[++i].split(",");
					if (tc.length != 2)
						return usage("-x takes TABLE,COLUMN: " + args[i]);
					if (tool._excludeColumns == null)
						tool._excludeColumns = new ArrayList();
					tool._excludeColumns.add(new TableNameColumnNameAssoc(tc[0], tc[1]));
				}
				else if (args[i].equals("-csv"))
					csv = args[++i];
				else if (args[i].equals("-html"))
					html = args[++i];
				else if (args[i].startsWith("-"))
					return usage("unknown option " + args[i]);
				else
					urls.add(args[i]);
			}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			return usage("option " + args[args.length - 1] + " needs a value");
		}
		catch (NumberFormatException e)
		{
			return usage("not a number: " + e.getMessage());
		}
		// Exactly two URLs are required, and -csv and -html exclude each other.
		if (urls.size() != 2 || (csv != null && html != null))
			return usage(null);

		if (csv != null)
			tool._out = new CSVDiffOutput(csv);
		else if (html != null)
			tool._out = new HTMLDiffOutput(html);
		else
			tool._out = new TextDiffOutput(stdout, verbose);

		try
		{
			tool.compare((String) urls.get(0), (String) urls.get(1));
		}
		catch (JLoaderException e)
		{
			// Flushing standard output first keeps the report ahead of the error message when both
			// go to one terminal.
			stdout.flush();
			System.err.println(e.getMessage());
			return 1;
		}
		stdout.flush();
		return 0;
	}

	private static int usage(String message)
	{
		if (message != null)
			System.err.println(message);
		System.err.println(USAGE);
		return 2;
	}

	private void compare(String url1, String url2) throws JLoaderException
	{
		Connection c1 = _dao.connect(url1);
		// c2 starts as null so the finally block still closes c1 if the second connect fails;
		// closeConnection ignores null.
		Connection c2 = null;
		try
		{
			c2 = _dao.connect(url2);
			List tables = _dao.getTrafficTables(c1);
			Map parts1 = _dao.getTablePartitions(c1);
			Map parts2 = _dao.getTablePartitions(c2);
			// Only tables of the first schema are compared, and a table with no partitions there
			// is skipped.
			for (Iterator it = tables.iterator(); it.hasNext();)
			{
				String table = (String) it.next();
				List partitions = (List) parts1.get(table);
				if (partitions != null)
					compareTable(c1, c2, table, partitions, (List) parts2.get(table));
			}
			_out.complete();
		}
		finally
		{
			WmSqlUtil.closeConnection(c1);
			WmSqlUtil.closeConnection(c2);
		}
	}

	private void compareTable(Connection c1, Connection c2, String table, List partitions, List partitions2) throws JLoaderException
	{
		String idColumn = _dao.getIdColumn(c1, table);
		int tableDiffs = 0;
		boolean tableMore = false;
		_out.startTable(table);
		for (Iterator it = partitions.iterator(); it.hasNext() && !tableMore;)
		{
			String partition = (String) it.next();
			boolean more = false;
			_out.startPartition(partition);
			// A partition absent from the second schema gets null groups and no row comparison.
			if (partitions2 == null || !partitions2.contains(partition))
			{
				_out.write((ICounterGroup) null, (ICounterGroup) null);
			}
			else
			{
				TableData td1 = _dao.getPartitionData(c1, table, _includeColumns, _excludeColumns, idColumn, partition);
				TableData td2 = _dao.getPartitionData(c2, table, _includeColumns, _excludeColumns, idColumn, partition);
				ICounterGroup group1 = td1.getCounterGroup();
				ICounterGroup group2 = td2.getCounterGroup();
				// Example: first-schema columns A,B,C and second-schema columns C,A give the
				// catalog [1, -1, 0].
				int[] catalog = new int[group1.getCounterListSize()];
				for (int i = 0; i < catalog.length; i++)
					catalog[i] = group2.getCounterIndex(group1.getCounterName(i));
				// The groups go out before the catalog, which is the order the output expects.
				_out.write(group1, group2);
				_out.setCatalog(catalog);

				// The insertion-ordered set keeps first-schema keys in read order, then the keys
				// found only in the second schema, with each equal key visited once.
				Set keys = new LinkedHashSet();
				for (Iterator d = td1.getCounterDataIterator(); d.hasNext();)
					keys.add(((ICounterData) d.next()).getKey());
				for (Iterator d = td2.getCounterDataIterator(); d.hasNext();)
					keys.add(((ICounterData) d.next()).getKey());
				int diffs = 0;
				for (Iterator k = keys.iterator(); k.hasNext();)
				{
					ICounterDataKey key = (ICounterDataKey) k.next();
					ICounterData data1 = td1.getCounterData(key);
					ICounterData data2 = td2.getCounterData(key);
					// A key missing from either side always counts as a difference.
					if (data1 != null && data2 != null && same(data1, data2, catalog))
						continue;
					_out.write(data1, data2);
					diffs++;
					tableDiffs++;
					// The table limit is checked first, so when both limits are reached on one row
					// only the table message is written and the outer loop stops. Example: with -t
					// 3 and two differences in the first partition, the second partition stops at
					// its first difference.
					if (_maxTableDiffs > 0 && tableDiffs >= _maxTableDiffs)
					{
						_out.moreTableDiffs(_maxTableDiffs);
						more = tableMore = true;
						break;
					}
					if (_maxDiffs > 0 && diffs >= _maxDiffs)
					{
						_out.moreDiffs(_maxDiffs);
						more = true;
						break;
					}
				}
			}
			_out.endPartition(more);
		}
		_out.endTable(tableMore);
	}

	/** Rows are the same when each first-schema column shows the same text in the second schema. */
	private static boolean same(ICounterData data1, ICounterData data2, int[] catalog)
	{
		// Only the first schema's columns are compared, so extra second-schema columns never make
		// rows differ. Null and empty text compare equal, and a column the second schema lacks
		// matches only an empty first value.
		for (int i = 0; i < catalog.length; i++)
		{
			Object v1 = data1.getValue(i);
			Object v2 = (catalog[i] >= 0) ? data2.getValue(catalog[i]) : null;
			if (!String.valueOf(v1 == null ? "" : v1).equals(String.valueOf(v2 == null ? "" : v2)))
				return false;
		}
		return true;
	}
}
