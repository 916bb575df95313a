package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import java.sql.CallableStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Calls the post-load procedure with the table's WML reference as its only argument and reads
 * nothing back. processResult does nothing, so it tolerates the null statement the base class may
 * pass after an error.
 */
public class WmlPostLoadProcedureDAO extends PostLoadProcedureDAO
{
    private final static Logger logger = Logger.getLogger(WmlPostLoadProcedureDAO.class);

    /**
     * Generates the SQL to call the procedure
     */
    @Override
    protected String generateSQL(String procedure)
    {
        // JDBC escape syntax with one IN parameter; for example, procedure "P" gives "{ call P(?)
        // }".
        return new StringBuffer().append("{ call ").append(procedure).append("(?) }").toString();
    }

    /**
     * Fill in the parameters and (if applicable) OUT parameters
     */
    @Override
    protected void fillStatement(CallableStatement callableStatement, String wmlFlowName,
            CounterGroupTable counterGroupTable) throws SQLException
    {
        // The wmlFlowName argument is not used; the parameter comes from the table's WML
        // reference.
        String wmlTableName = counterGroupTable.getWmlTableRef();

        if(logger.isDebugEnabled()){
            logger.debug(new StringBuffer().append(" Fill post load procedure with table ref ").append(wmlTableName)
                .toString());
        }

        callableStatement.setString(1, wmlTableName);
    }

    /**
     *Process the result of calling the post load procedure.
     */
    @Override
    protected void processResult(CallableStatement callableStatement) throws SQLException
    {
    }

}
