/*
 * Runs an optional database procedure after a counter group table is loaded, using a template
 * method. call reads the procedure name from the table and returns after an info log when none is
 * set. Otherwise it asks the subclass for the call SQL, lets the subclass bind parameters,
 * executes, then lets the subclass read results. On an SQLException it logs, gives processResult
 * one more try, rolls back the connection and throws JLoaderException. The statement is closed in
 * every path.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.jloader.common.JLoaderException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public abstract class PostLoadProcedureDAO
{
    private final static Logger logger = Logger.getLogger(PostLoadProcedureDAO.class);

    /**
     * Do post load procedure call
     */
    public void call(Connection connection, String archiveName, CounterGroupTable counterGroupTable) throws JLoaderException
    {

        String procedure = counterGroupTable.getPostLoadProc();
        // A null or empty procedure name means the table needs no post-load step; this is logged,
        // not treated as an error.
        if (procedure != null && procedure.length() != 0)
        {

            String sql = generateSQL(procedure);
            CallableStatement callableStatement = null;
            try
            {
                // The order matters: fillStatement binds against the SQL from generateSQL, and
                // processResult reads OUT values only after execute.
                callableStatement = connection.prepareCall(sql);
                fillStatement(callableStatement, archiveName, counterGroupTable);
                callableStatement.execute();
                processResult(callableStatement);
            } catch (SQLException e)
            {
                logger.error(new StringBuffer().append("Error while executing procedure ").append(sql).toString());
                logger.error(new StringBuffer().append("Error message is ").append(e.getMessage()).toString());
                // Any SQLException from this second processResult call is swallowed so the
                // original failure stays the one reported.
                try
                {
                    processResult(callableStatement);
                } catch (SQLException ignoreException)
                {
                }
                // Rolling back undoes the uncommitted work on this connection; a rollback failure
                // is ignored so the JLoaderException below is still thrown.
                try
                {
                    connection.rollback();
                } catch (Exception ignoreException)
                {
                }

                // The SQL and the driver message were already logged above, so callers see only
                // that the call failed.
                throw new JLoaderException(" ");
            } finally
            {
                WmSqlUtil.close(callableStatement);
            }
        } else
        {
            logger.info(new StringBuffer().append("No post load procedure for table ").append(counterGroupTable.getTableName()).toString());
        }
    }

    /**
     * Generates the SQL to call the procedure
     */
    abstract protected String generateSQL(String procedure);

    /**
     * Fill in the parameters and (if applicable) OUT parameters
     */
    abstract protected void fillStatement(CallableStatement callableStatement, String archiveName,
            CounterGroupTable counterGroupTable) throws SQLException;

    /**
     *Process the result of calling the post load procedure.
     */

    abstract protected void processResult(CallableStatement callableStatement) throws SQLException;
}
