package com.jalnorex.jloader.processor.vendor.lucent.umts;

import com.jalnorex.common.util.sql.WmSqlQuery;
import com.jalnorex.common.util.sql.WmSqlResultProcessor;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.util.sql.DBConnectionFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Objects;

import org.apache.log4j.Logger;

/**
 * This object retains the map UtranCell ---> OneBTS
 */
public class RncCnTopology {

	private static Logger _logger = Logger.getLogger(RncCnTopology.class);

	private Topology topology;
	private String topologyRnc;
	private final String topologyTable = "LU_UTRAN_WMSCM_MAP";
	
	/*
	 * Public interface - one can in fact read and query another RNC if necessary
	 */
	public String utrancellToBTS(String neun, String utrancell) {
		// The map is loaded on first use and kept while the calls ask for the same neun; another
		// neun loads that RNC's map. A null result, such as no connection or a failed query, is
		// retried on the next call.
		if (topology == null || !Objects.equals(neun, topologyRnc)) {
			topology = readMap(neun);
			topologyRnc = neun;
		}
		
		// The lookup key must be upper case to match the query's upper() columns.
		return ((topology != null && topology.successfullyLoaded)? (String) topology.utrancellToBTS.get(utrancell) : null);
	}
	
	private final String topologyQuery = 
		"select upper(onebts_id), upper(utrancell_id) " +
		"from " + topologyTable + " " + 
		"where rnc_id = @rnc_name ";

	
	private class Topology {
		HashMap utrancellToBTS;
		boolean triedToLoad = false;
		boolean successfullyLoaded = false;
	}
	
	
	private Topology readMap(String neun) {
		Topology topology = null;
		try {
			Connection dbConnection = DBConnectionFactory.getInstance().getSharedConnection();
			if (dbConnection != null) {
				WmSqlQuery query = new WmSqlQuery(topologyQuery);
				query.bind("rnc_name", neun);
				try {
					topology = (Topology) query.execute(dbConnection, new WmSqlResultProcessor() {
						public Object processResult(ResultSet rs) throws SQLException {
							// build the map in a new Topology
							Topology topo = new Topology();
							topo.triedToLoad = true;
							HashMap utrancellToBTS = new HashMap();

							while (rs.next()) {
								String onebtsId = rs.getString(1);
								String utrancellId = rs.getString(2);
	
								// If a UtranCell id repeats, the last row wins. successfullyLoaded
								// becomes true only if at least one row was read.
								utrancellToBTS.put(utrancellId, onebtsId);
								topo.successfullyLoaded = true;
							} // loop over rs
							
							topo.utrancellToBTS = utrancellToBTS;
							return topo;
						}
					});
				}
				finally {
					// The shared connection is released even if the query throws.
					if (dbConnection != null) {
						DBConnectionFactory.getInstance().releaseShared(dbConnection);
					}
				}
			}
		} catch (JLoaderException e) {
			_logger
					.warn("JloaderException occurred while trying to load topology for RNC "
							+ neun);
			_logger.warn(e.getMessage());

		}

		// An empty result still returns a Topology object. It is kept and not reloaded, so every
		// later lookup returns null.
		if (topology == null || ! topology.successfullyLoaded) {
			_logger.warn("While loading topology for RNC " + neun
					+ ", no UtranCells were found. "
					+ "No data for UtranCell will be loaded from this file.");
		}

		return topology;
	}
}
