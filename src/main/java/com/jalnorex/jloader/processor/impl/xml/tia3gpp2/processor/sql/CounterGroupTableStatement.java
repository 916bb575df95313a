/*
 * Binds counter data into one table's prepared statement as batched rows, running the batch
 * whenever it reaches the table's maximum batch size. addData walks the accessor array to set
 * parameters, then either discards the row or adds it to the batch. close runs any rows still
 * pending and then closes the statement, so it must come after the last addData.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.common.util.WmSqlUtil;
import com.jalnorex.common.util.sql.PreparedStatementWrapper;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class CounterGroupTableStatement {

    private static final Logger _logger = Logger.getLogger(CounterGroupTableStatement.class);

    private CounterGroupTable _table;
    private PreparedStatement _preparedStatement;
    /**
     * Accessors set parameters in array order, and a null entry ends the list, so any entries
     * after it are never used.
     */
    private ICounterDataAccess[] _counterDataAccessors;
    /**
     * Counts rows added to the batch since it last ran.
     */
    private int _currentBatchCount = 0;
    private String _sql;
    private boolean _discardAllNullRows;

    public CounterGroupTableStatement(
            CounterGroupTable table,
            PreparedStatement preparedStatement,
            ICounterDataAccess[] dataAccessors,
            String sql,
            boolean discardAllNullRows ) {
        _table = table;
        if( _logger.isDebugEnabled() ){
            // With debug logging on, the statement is wrapped, and executeBatch logs this wrapper
            // rather than the raw statement.
            _preparedStatement = new PreparedStatementWrapper(preparedStatement);
        }else {
            _preparedStatement = preparedStatement;
        }
        _counterDataAccessors = dataAccessors;
        _sql = sql;
        _discardAllNullRows = discardAllNullRows;
    }

    public CounterGroupTable getCounterGroupTable() {
        return _table;
    }

    public PreparedStatement getStatement() {
        return _preparedStatement;
    }

    /**
     * The finally block closes and nulls the statement even when running the pending batch throws.
     */
    public void close() throws JLoaderException {
        try {
            if (_currentBatchCount > 0)
                executeBatch();
        } finally {
            WmSqlUtil.close(_preparedStatement);
            _preparedStatement = null;
        }
    }

    private void executeBatch() throws JLoaderException {
        try {
            // The count is reset before executing, so a batch that fails is not run again by
            // close.
            _currentBatchCount = 0;
            if( _logger.isDebugEnabled() ){
                _logger.debug( "executeBatch: " + _sql + " " + _preparedStatement );
            }
            _preparedStatement.executeBatch();
        } catch (SQLException e) {
            throw new JLoaderException( "Error executing batch for table: " + _table.getTableName() + ", " + e.getMessage() );
        }
    }

    public void addData(ICounterData data) throws JLoaderException {
        try {
            boolean nonKeyDataSet = false;
            for (int index = 0; index < _counterDataAccessors.length; index++) {
                ICounterDataAccess accessor = _counterDataAccessors[index];
                if (accessor == null)
                    break;
                // setValue reports whether it set a value, and only values from non-key accessors
                // mark the row as worth keeping.
                boolean dataSet = accessor.setValue(_preparedStatement, data);
                if( dataSet && !accessor.isKey() ){
                    nonKeyDataSet = true;
                }
            }

            // rows with no non-key value set are dropped when requested
            if( _discardAllNullRows && !nonKeyDataSet ){
                // Clearing the parameters stops values bound for this dropped row from carrying
                // into the next one.
                _preparedStatement.clearParameters();
                return;
            }

            _table.addRow();
            _preparedStatement.addBatch();
            _currentBatchCount++;
            // With a maximum of 100, the 100th row runs the batch and resets the count, and close
            // runs any rows left after the last full batch.
            if (_currentBatchCount >= _table.getMaxBatchCount()) {
                executeBatch();
            }
        } catch (SQLException e) {
            String msg = "SQLException (" + e.getErrorCode() + "), reason=" + e.getMessage();
            throw new JLoaderException( msg, e );
        }
    }

    public String getSQL() {
        return _sql;
    }
}
