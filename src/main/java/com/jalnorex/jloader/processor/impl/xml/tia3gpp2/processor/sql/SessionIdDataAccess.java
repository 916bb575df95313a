/*
 * Binds the database session identifier to its column on every row. The identifier comes from one
 * call to DBMS_SESSION.UNIQUE_SESSION_ID, made in the constructor. That call needs an open
 * connection when the accessor is built. setValue ignores the counter data.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SessionIdDataAccess extends AttributeDataAccess
{
  /**
   * Filled once by getSessionId during construction and reused unchanged for every row bound
   * afterwards.
   */
  String _sessionId;

  public SessionIdDataAccess(Connection connection, int columnIndex, int columnType, String attrName) throws JLoaderException
  {
    super(columnIndex, columnType, attrName);

    this.getSessionId(connection);
  }

  public boolean setValue(PreparedStatement statement, ICounterData counterData) throws JLoaderException
  {
    return super.setColumnValue(statement, _sessionId);
  }

  private void getSessionId(Connection connection) throws JLoaderException
  {
    // JDBC call escape where parameter 1 is the function's return value, registered below as a
    // VARCHAR OUT parameter.
    String sql = "{ ? = call DBMS_SESSION.UNIQUE_SESSION_ID }";

    CallableStatement cs = null;
    try
    {
      cs = connection.prepareCall(sql);

      cs.registerOutParameter(1, java.sql.Types.VARCHAR);
      cs.execute();

      _sessionId = cs.getString(1);

    } catch (SQLException e)
    {
      // The SQLException is wrapped with the SQL text, so a failure here makes the constructor
      // throw and no accessor is created.
      throw new JLoaderException(
                              new StringBuffer().append("Error calling ").append(sql).append(": ").append(e.getMessage()).toString(), e);
    } finally
    {
      WmSqlUtil.close(cs);
    }
  }
}
