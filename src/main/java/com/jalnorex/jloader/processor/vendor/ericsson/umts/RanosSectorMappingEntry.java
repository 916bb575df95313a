/*
 * Maps a UtranCell to its NodeB, and a NodeB/sector/carrier triple to its UtranCell, using the
 * rows of erc_utrancm_topology for one RNC. Either public lookup loads the topology on first use
 * through readMap, which runs one query on a shared connection, and caches it in topology. Later
 * calls reuse that cache whatever rnc they pass. When readMap returns null the next lookup queries
 * again, but a topology with no rows stays cached and both lookups keep returning null.
 */
package com.jalnorex.jloader.processor.vendor.ericsson.umts;

import com.jalnorex.common.util.sql.WmSqlQuery;
import com.jalnorex.common.util.sql.WmSqlResultProcessor;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.util.sql.DBConnectionFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class RanosSectorMappingEntry {

    private static Logger _logger              = Logger.getLogger(RanosSectorMappingEntry.class);
    private Topology topology;

    private final String topologyTable = "erc_utrancm_topology";
    /**
     * readMap reads results by position, taking column 1 as NodeB, 2 as UtranCell, 4 as sector and
     * 5 as carrier, so reordering this select list changes what goes into each map.
     */
    private final String topologyQuery = "select " +
	"nodeb, utrancell, localcell, sector, carrier from " + topologyTable +
	" where rnc = @rnc_name ";


    /**
     * Result of one topology query: utrancellToNodeB maps UtranCell to NodeB, and
     * carrierToUtrancell maps a SectorCarrier key to UtranCell.
     */
    private class Topology {
	HashMap utrancellToNodeB;
	HashMap carrierToUtrancell;

	// triedToLoad is set once the query has run;
	// successfullyLoaded is set once at least one row has been read.
	boolean triedToLoad = false;
	boolean successfullyLoaded = false;
    }

    /**
     * Composite HashMap key for carrierToUtrancell, equal when nodeb, sector and carrier are all
     * equal, with null matching only null.
     */
    private class SectorCarrier {

        String nodeb;
	String sector;
	String carrier;

        private int _hashCode = 0;

        public boolean equals(Object obj) {
	    if (this == obj) {
		return true;
	    }
	    if (obj == null) {
		return false;
	    }
	    if (getClass() != obj.getClass()) {
		return false;
	    }
	    SectorCarrier other = (SectorCarrier) obj;

	    if (this._hashCode != other._hashCode) {

	        return false;
	    }

	    if (carrier == null) {
		if (other.carrier != null) {
		    return false;
		}
	    } else if (!carrier.equals(other.carrier)) {
		return false;
	    }
	    if (nodeb == null) {
		if (other.nodeb != null) {
		    return false;
		}
	    } else if (!nodeb.equals(other.nodeb)) {
		return false;
	    }
	    if (sector == null) {
		if (other.sector != null) {
		    return false;
		}
	    } else if (!sector.equals(other.sector)) {
		return false;
	    }
	    return true;
        }

        /**
         * Mixes the same fields that equals compares, so a fresh key built in carrierToUtrancell
         * lands in the same bucket as a stored key with the same values.
         */
        public int hashCode() {
	    final int prime = 31;
	    int result = 1;
	    result = prime * result + _hashCode;
	    result = prime * result + ((carrier == null) ? 0 : carrier.hashCode());
	    result = prime * result + ((nodeb == null) ? 0 : nodeb.hashCode());
	    result = prime * result + ((sector == null) ? 0 : sector.hashCode());
	    return result;
        }
    }

    public RanosSectorMappingEntry()
    {
	topology = null;
    }

    private Topology readMap(final String RNC)
    {
	Topology map = null;

	Connection connection = null;

	try {
	    // The shared connection is handed back in the inner finally, whether the query succeeds or
	    // throws.
	    connection = DBConnectionFactory.getInstance().getSharedConnection();

	    if (connection != null) {
		WmSqlQuery query = new WmSqlQuery(topologyQuery);

		query.bind("rnc_name", RNC);

		try {
		    map = (Topology) query.execute(
						connection,
						new WmSqlResultProcessor() {

						    public Object processResult(ResultSet resultSet) throws SQLException {

							HashMap utrancellToNodeB = new HashMap();
							HashMap carrierToUtrancell = new HashMap();

							Topology topology = new Topology();

							// Set before iterating, so a query with no rows still returns a
							// Topology, with successfullyLoaded left false.
							topology.triedToLoad = true;

							while (resultSet.next()) {
							    String nodeB = resultSet.getString(1);
							    String utrancell = resultSet.getString(2);
							    String sector = resultSet.getString(4);
							    String carrier = resultSet.getString(5);

							    // If two rows share a UtranCell, or a NodeB/sector/carrier triple,
							    // the later row overwrites the earlier value.
							    utrancellToNodeB.put(utrancell, nodeB);

							    SectorCarrier sectorCarrier = new SectorCarrier();
							    sectorCarrier.nodeb = nodeB;
							    sectorCarrier.sector = sector;
							    sectorCarrier.carrier = carrier;
							    carrierToUtrancell.put(sectorCarrier, utrancell);

							    topology.successfullyLoaded = true;
							}

							topology.utrancellToNodeB = utrancellToNodeB;
							topology.carrierToUtrancell = carrierToUtrancell;

							return topology;
						    }
						});
		} finally {
		    if (connection != null) {
			DBConnectionFactory.getInstance().releaseShared(connection);
		    }
		}
	    }
	} catch (JLoaderException ex) {
	    _logger.warn("JloaderException occurred while trying to load topology for RNC " + RNC);
	    _logger.warn(ex.getMessage());
	}


	// Also reached when a JLoaderException was caught or no connection was available, in which
	// case map is still null.
	if (map == null || !map.successfullyLoaded) {
	    // warn that we couldn't find anything.
	    _logger.warn("While loading topology for RNC " + RNC + ", no UtranCells were found. "
		    + "No data for UtranCell or any of its children will be loaded from this file.");
	}

	return map;
    }

    /**
     * Map a UtranCell to its NodeB.
     * @param rnc The RNC whose topology is used
     * @param utrancell An utrancell from the RNC map
     * @return The name of the corresponding NodeB
     */
    public String utrancellToNodeB(String rnc, String utrancell)
    {
	// readMap may return null, leaving topology null so that the next call, from either lookup,
	// queries again.
	if (topology == null) {
	    topology = readMap(rnc);
	}

	if (topology != null && topology.successfullyLoaded) {
	    return (String) topology.utrancellToNodeB.get(utrancell);
	} else {
	    return null;
	}
    }

    public String carrierToUtrancell(String rnc, String nodeb, String sector, String carrier)
    {
        // Check the cache before returning data
	if (topology == null) {
	    topology = readMap(rnc);
	}

	if (topology != null && topology.successfullyLoaded) {
	    // A new key holding the caller's values finds the stored entry through SectorCarrier's
	    // equals and hashCode.
	    SectorCarrier sectorCarrier = new SectorCarrier();
	    sectorCarrier.nodeb = nodeb;
	    sectorCarrier.sector = sector;
	    sectorCarrier.carrier = carrier;

	    return (String) topology.carrierToUtrancell.get(sectorCarrier);
	} else {
	    return null;
	}
    }
}
