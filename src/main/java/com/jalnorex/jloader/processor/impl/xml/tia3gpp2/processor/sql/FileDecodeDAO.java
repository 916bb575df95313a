package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.jloader.common.JLoaderException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Calls a user-defined procedure to notify of the completed loading of a file in a loadtype directory.
 * 
 */
public class FileDecodeDAO
{

    private String _procedureName;
    private Connection _connection;
    private String _sql;

    public FileDecodeDAO(Connection connection, String procedureName)
    {
        _connection = connection;
        _procedureName = procedureName;
        // There are ten placeholders. They are bound by position in call(), and their order must
        // match the procedure's parameters.
        _sql = "{ call " + _procedureName + "(?,?,?,?,?,?,?,?,?,?) }";
    }

    /**
     * 
     * @param entryName
     *            The entry name inside the archive --usually the XML file name.
     * @param loadType
     *            The load type
     * @param subfileName
     *            The subfile name
     * @param neName
     *            The thing that was measured
     * @param vendor
     *            The vendor
     * @param startTime
     *            The start time
     * @param insertCount
     *            The number of records parsed from the entry
     * @throws JLoaderException
     */
    public void call(boolean success, String archiveName, String entryName, String loadType, String subfileName,
        String neName, String vendor, java.util.Date startTime, int insertCount) throws JLoaderException
    {

        // The success flag selects the event type passed as parameter 2.
        String type = success ? "FILE_LOAD_S" : "FILE_LOAD_F";
        // Parameter 1 is the time of this call. startTime must not be null, because it is
        // converted to a Timestamp without a check.
        Timestamp now = new Timestamp((new java.util.Date()).getTime());
        Timestamp start = new Timestamp(startTime.getTime());

        CallableStatement statement = null;
        try
        {
            statement = _connection.prepareCall(_sql);
            // Parameters in order: now, type, archive, entry, load type, subfile, NE name, vendor,
            // start time, insert count.
            statement.setTimestamp(1, now);
            statement.setString(2, type);
            statement.setString(3, archiveName);
            statement.setString(4, entryName);
            statement.setString(5, loadType);
            statement.setString(6, subfileName);
            statement.setString(7, neName);
            statement.setString(8, vendor);
            statement.setTimestamp(9, start);
            statement.setInt(10, insertCount);
            statement.execute();

        }
        catch (SQLException e)
        {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // This message is built from the arguments for logging. The SQLException is attached
            // as the cause.
            throw new JLoaderException("Error calling file-decode procedure: " + _procedureName

            + "('" + entryName + "', " + ", '" + subfileName + "', '" + neName + "', '" + vendor + "', "
                + df.format(startTime) + "', '" + "', " + insertCount + ")", e);
        }
        finally
        {
            // The statement is closed whether or not the call succeeded. The connection stays open
            // for the caller.
            WmSqlUtil.close(statement);
        }
    }

}
