/*
 * Adapts PreparedStatement onto the connection's BrokerProcess. Each supported setter turns its
 * value into a string and stores it in the process parameter slot named by the index, and
 * executeQuery asks the process for a new query before building a BrokerResultSet over this
 * statement. Parameter indexes are the Constant values, not SQL placeholder positions, so
 * setString(Constant.SEARCH_BASE, ...) fills that one slot. The slots live in the BrokerProcess,
 * not here, so every statement made on one connection writes to the same slots. Only the most
 * recent result set is kept, and close and getMetaData act on it.
 */
package com.calbedor.jdbc.broker;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class BrokerPreparedStatement implements PreparedStatement 
{
    /**
     * Owner of the shared BrokerProcess; every parameter write and query goes through its
     * m_oBrokerProcess field.
     */
    BrokerConnection m_oConnection;
    /**
     * Latest result set from executeQuery, or null before the first query and after close; the
     * next executeQuery replaces it without closing it.
     */
    BrokerResultSet  m_oResultSet;

    /**
     * Stores the SQL text as the SEARCH_WORD parameter, so a later setString on
     * Constant.SEARCH_WORD replaces it; a null string leaves that slot empty and drops it from the
     * command line.
     */
    BrokerPreparedStatement(BrokerConnection conn, String sSql)
    {
        m_oConnection = conn;
        setBrokerParameter(Constant.SEARCH_WORD, sSql);
    }

    public int executeUpdate()  throws SQLException
    {
        return 0;
    }

    public void addBatch()  throws SQLException
    {
    }

    public void clearParameters()  throws SQLException
    {
        // Empties every parameter slot in the shared process, including the search word taken from
        // the SQL text, so all parameters must be set again before the next executeQuery; the
        // interactive and cursor mode flags keep their last values.
        m_oConnection.m_oBrokerProcess.clearParameters();
    }

    public boolean execute()  throws SQLException
    {
        return false;
    }

    public void setByte(int parameterIndex, byte x) throws SQLException
    {
    }

    public void setDouble(int parameterIndex, double x)  throws SQLException
    {
    }

    public void setFloat(int parameterIndex, float x)  throws SQLException
    {
    }

    public void setInt(int parameterIndex, int x)  throws SQLException
    {
        // Stored as its decimal text, for example 50 becomes "50", which is the form the process
        // receives on its command line.
        setBrokerParameter(parameterIndex, new Integer(x));
    }

    public void setNull(int parameterIndex, int sqlType)  throws SQLException
    {
        // A null value clears the slot, so the parameter is left out of the command line; for
        // INTERACT_MODE or CURSOR_MODE it also turns that mode off. The SQL type is not used.
        setBrokerParameter(parameterIndex, null);
    }

    public void setLong(int parameterIndex, long x)  throws SQLException
    {
        // The cast keeps the low 32 bits, so values outside the int range change; for example
        // 4294967297L is stored as "1".
        setBrokerParameter(parameterIndex, new Integer((int)x));
    }

    public void setShort(int parameterIndex, short x)  throws SQLException
    {
        setBrokerParameter(parameterIndex, new Integer(x));
    }

    public void setBoolean(int parameterIndex, boolean x)  throws SQLException
    {
        // Stored as "true" or "false", which for INTERACT_MODE and CURSOR_MODE switches the mode
        // flag and its command-line switch.
        setBrokerParameter(parameterIndex, new Boolean(x));
    }

    public void setBytes(int parameterIndex, byte x[])  throws SQLException
    {
    }

    public void setAsciiStream(int parameterIndex, InputStream x, int length)  throws SQLException
    {
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length)  throws SQLException
    {
    }

    public void setUnicodeStream(int parameterIndex, InputStream x, int length)  throws SQLException
    {
    }

    public void setCharacterStream(int parameterIndex, Reader reader, int length)  throws SQLException
    {
    }

    public void setObject(int parameterIndex, Object x) throws SQLException
    {
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
    {
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale)  throws SQLException
    {
    }

    public void setNull(int paramIndex, int sqlType, String typeName)  throws SQLException
    {
    }

    public void setString(int parameterIndex, String x)  throws SQLException
    {
        // Any index outside 1 to 13 throws IndexOutOfBoundsException from
        // BrokerProcess.setParameter rather than SQLException.
        setBrokerParameter(parameterIndex, x);
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
    {
    }

    public void setURL(int parameterIndex, URL x) throws SQLException
    {
    }

    public void setArray(int i, Array x)  throws SQLException
    {
    }

    public void setBlob(int i, Blob x)  throws SQLException
    {
    }

    public void setClob(int i, Clob x)  throws SQLException
    {
    }

    public void setDate(int parameterIndex, Date x)  throws SQLException
    {
    }

    public ParameterMetaData getParameterMetaData() throws SQLException 
    {
        return null;
    }

    public void setRef(int i, Ref x)  throws SQLException
    {
    }

    public ResultSet executeQuery()  throws SQLException
    {
    	// Checked first, so a closed connection fails before any process is started.
    	if (m_oConnection.isClosed())
    		throw new SQLException("Attempted to use Connection after closed() was called.");
        // Outside interactive mode this ends any earlier broker process, starts a new one from the
        // current parameters and reads its summary, throwing SQLException with the process's error
        // text if none arrives.
        m_oConnection.m_oBrokerProcess.newQuery();
// Define statements that create Result Set.
        m_oResultSet = new BrokerResultSet(this);
        // Both calls run after newQuery, so they work against the process started for this query.
        m_oResultSet.setColumnList();
        m_oResultSet.loadResultSet();
        // The same object stays in m_oResultSet, so getResultSet and getMetaData return it until
        // close or the next query.
        return m_oResultSet;
    }

    public ResultSetMetaData getMetaData()  throws SQLException
    {
        // Metadata comes from the last result set, so it is null until executeQuery has run.
        if (m_oResultSet != null)
            return m_oResultSet.getMetaData();
        return null;
    }

    public void setTime(int parameterIndex, Time x) throws SQLException
    {
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
    {
    }

    public void setDate(int parameterIndex, Date x, Calendar cal)  throws SQLException
    {
    }

    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
    {
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException
    {
    }

    public int getFetchDirection() throws SQLException
    {
        return 0;
    }

    public int getFetchSize() throws SQLException
    {
        return 0;
    }

    public int getMaxFieldSize() throws SQLException
    {
        return 0;
    }

    public int getMaxRows() throws SQLException
    {
        return 0;
    }

    public int getQueryTimeout() throws SQLException
    {
        return 0;
    }

    public int getResultSetConcurrency() throws SQLException
    {
        return 0;
    }

    public int getResultSetHoldability() throws SQLException
    {
        return 0;
    }

    public int getResultSetType() throws SQLException
    {
        return 0;
    }

    public int getUpdateCount() throws SQLException
    {
        return 0;
    }

    public void cancel() throws SQLException
    {
    }

    public void clearBatch() throws SQLException
    {
    }

    public void clearWarnings() throws SQLException
    {
    }

    public void close() throws SQLException
    {
        // Closes only the last result set and forgets it; the connection and its process are left
        // running, and isClosed still reports false.
        if (m_oResultSet != null) {
            m_oResultSet.close();
            m_oResultSet = null;
        }
    }

    public boolean getMoreResults()  throws SQLException
    {
        return false;
    }

    public int[] executeBatch() throws SQLException
    {
        return null;
    }

    public void setFetchDirection(int direction) throws SQLException
    {
    }

    public void setFetchSize(int rows) throws SQLException
    {
    }

    public void setMaxFieldSize(int max) throws SQLException
    {
    }

    public void setMaxRows(int max)  throws SQLException
    {
    }

    public void setQueryTimeout(int seconds)  throws SQLException
    {
    }

    public boolean getMoreResults(int current) throws SQLException
    {
        return false;
    }

    public void setEscapeProcessing(boolean enable) throws SQLException
    {
    }

    public int executeUpdate(String sql) throws SQLException
    {
        return 0;
    }

    public void addBatch(String sql) throws SQLException
    {
    }

    public void setCursorName(String name) throws SQLException
    {
    }

    public boolean execute(String sql)  throws SQLException
    {
        return false;
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
    {
        return 0;
    }

    public boolean execute(String sql, int autoGeneratedKeys)  throws SQLException
    {
        return false;
    }

    public int executeUpdate(String sql, int[] columnIndexes)  throws SQLException
    {
        return 0;
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException
    {
        return false;
    }

    public Connection getConnection()  throws SQLException
    {
        return m_oConnection;
    }

    public ResultSet getGeneratedKeys() throws SQLException
    {
        return null;
    }

    public ResultSet getResultSet() throws SQLException 
    {
        return m_oResultSet;
    }

    public SQLWarning getWarnings()  throws SQLException
    {
        return null;
    }

    public int executeUpdate(String sql, String columnNames[])  throws SQLException
    {
        return 0;
    }

    public boolean execute(String sql, String columnNames[])  throws SQLException
    {
        return false;
    }

    public ResultSet executeQuery(String sql)  throws SQLException
    {
        return null;
    }

    public void closeOnCompletion() throws SQLException
    {
    }

    public boolean isCloseOnCompletion() throws SQLException
    {
        return false;
    }

    public boolean isClosed() throws SQLException
    {
        return false;
    }

    public boolean isPoolable() throws SQLException
    {
        return false;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return false;
    }

    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
    {
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
    {
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
    {
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
    {
    }

    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException
    {
    }

    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException
    {
    }

    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
    {
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
    {
    }

    public void setClob(int parameterIndex, Reader reader) throws SQLException
    {
    }

    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
    }

    public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException
    {
    }

    public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
    {
    }

    public void setNClob(int parameterIndex, Reader reader) throws SQLException
    {
    }

    public void setNClob(int parameterIndex, NClob x) throws SQLException
    {
    }

    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
    }

    public void setNString(int parameterIndex, String x) throws SQLException
    {
    }

    public void setPoolable(boolean poolable) throws SQLException
    {
    }

    public void setRowId(int parameterIndex, RowId x) throws SQLException
    {
    }

    public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException
    {
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        return null;
    }

// ==========================================================================

    private void setBrokerParameter(int i, Object obj)
    {
        // Writes straight into the connection's process, so conversion to text and the index range
        // check happen in BrokerProcess.setParameter.
        m_oConnection.m_oBrokerProcess.setParameter(i, obj);
    }
}
