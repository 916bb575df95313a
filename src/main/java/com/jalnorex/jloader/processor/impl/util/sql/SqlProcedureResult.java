package com.jalnorex.jloader.processor.impl.util.sql;

/**
 * What a procedure run by SqlProcedureUtil returned: a result code (0 is success) and a message.
 */
public class SqlProcedureResult {

    private int _result;
    private String _message;

    public SqlProcedureResult(int result, String message) {
        _result = result;
        _message = message;
    }

    public int getResult() {
        return _result;
    }

    public String toString() {
        return "result " + _result + " message " + _message;
    }
}
