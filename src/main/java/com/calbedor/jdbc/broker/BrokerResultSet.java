/*
 * Holds one query's result as read from the connection's broker process. The statement builds it,
 * and the calls must come in this order: setColumnList reads the row range and column labels from
 * the query summary, then loadResultSet pulls the values of every held row one element at a time
 * in summary column order. Navigation moves a single int cursor, m_iRow, numbered over the whole
 * hit list. getString turns that cursor into an index into the held rows, and getInt serves the
 * three summary numbers under reserved column indexes.
 */
package com.calbedor.jdbc.broker;

import com.calbedor.jdbc.broker.access.BrokerProcess;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import javax.sql.rowset.RowSetMetaDataImpl;

/**
 * Rows are numbered over the whole hit list, hit k being row k + 1, and only rows first + 1 to
 * last + 1 of the query summary are held.
 */
public class BrokerResultSet implements ResultSet
{
    /**
     * The statement that built this set; getStatement returns it as is.
     */
    BrokerPreparedStatement m_oStatement;
    /**
     * Taken from the statement's connection, so it is the same process object the connection
     * holds. The summary and every element are read from it, and close ends its cursor.
     */
    BrokerProcess m_oBrokerProcess;
    /**
     * Column labels in summary order, so array index i is JDBC column i + 1. The array's length is
     * also the number of elements read for each held row.
     */
    private String m_sColumnList[];
    /**
     * One String[] for each held row, where list index 0 is row first + 1. It is null until
     * loadResultSet runs and again after close.
     */
    private ArrayList<String[]> m_oRowList;
    /**
     * Total number of hits reported by the summary, which can be far larger than the held rows,
     * e.g. 57 hits with only 3 held. It is only read back through getInt(Constant.RS_ROW_COUNT).
     */
    private int m_iRowCount;
    /**
     * Zero-based index of the first held hit, taken from the summary. As a row number it is the
     * position just before the first held row.
     */
    private int m_iRowFirst;
    /**
     * Zero-based index of the last held hit, so held rows run from m_iRowFirst + 1 to m_iRowLast +
     * 1.
     */
    private int m_iRowLast;
    /**
     * One-based row number over the whole hit list. It starts at m_iRowFirst, before the first
     * held row, and next can carry it as far as m_iRowLast + 2.
     */
    private int m_iRow;

    /**
     * Reads nothing from the broker. Until setColumnList and then loadResultSet have run, the
     * column and row lists are null and the range fields are 0.
     */
    BrokerResultSet(BrokerPreparedStatement oStatement)
    {
        m_oStatement = oStatement;
        m_oBrokerProcess = oStatement.m_oConnection.m_oBrokerProcess;
    }

    /**
     * Reads the query summary: "count first last" on its first line, then a column name a line.
     * The cursor starts just before row first + 1.
     */
    void setColumnList()
    {
        // The pattern \R matches any line break, including \r\n, so the summary parses whichever
        // line ends the broker sends.
        String[] asLine = m_oBrokerProcess.getQuerySummary().split("\\R");
        // Trimming first keeps a leading space from producing an empty first token; "57 2 4" gives
        // count 57, first 2, last 4. With fewer than three numbers the indexing throws
        // ArrayIndexOutOfBoundsException, and a non-number makes parseInt throw
        // NumberFormatException; neither is wrapped in an SQLException.
        String[] asRange = asLine[0].trim().split("\\s+");
        m_iRowCount = Integer.parseInt(asRange[0]);
        m_iRowFirst = Integer.parseInt(asRange[1]);
        m_iRowLast = Integer.parseInt(asRange[2]);
        m_iRow = m_iRowFirst;
        // Every line after the range line is a label, including a RELEVANCE line if the broker
        // sends one. For "57 2 4\nRELEVANCE\n标题\n正文" this gives three columns, and a summary with
        // only the range line gives none.
        m_sColumnList = Arrays.copyOfRange(asLine, 1, asLine.length);
    }

    /**
     * Reads one element a column for each hit sent, first to last.
     */
    void loadResultSet() throws SQLException
    {
        // A new list each call; rows left by an earlier call are not kept.
        m_oRowList = new ArrayList<String[]>();
        try
        {
            // The bound is inclusive, so last - first + 1 rows are read: first 2, last 4 gives 3
            // rows. When last is first - 1 no row is read and the list stays empty.
            for (int i = m_iRowFirst; i <= m_iRowLast; i++)
            {
                // Elements arrive row by row and column by column, so the width here must match
                // what the broker sends. Otherwise every later value lands in the wrong cell. With
                // 3 columns and 3 rows, getNextElement is called 9 times.
                String[] asValue = new String[m_sColumnList.length];
                for (int j = 0; j < asValue.length; j++)
                    asValue[j] = m_oBrokerProcess.getNextElement();
                m_oRowList.add(asValue);
            }
        }
        catch (IOException e)
        {
            // The SQLException message is the IOException's toString, i.e. its class name and
            // message. Rows added before the failure stay in m_oRowList.
            throw new SQLException(e.toString());
        }
    }

    public boolean absolute(int row) throws SQLException
    {
        // The cursor moves even when the row is not held. A negative row is kept as is and is not
        // counted from the end.
        m_iRow = row;
        // True only for a held row: with first 2 and last 4, rows 3, 4 and 5 give true, while 2
        // and 6 give false.
        return row > m_iRowFirst && row <= m_iRowLast + 1;
    }

    /**
     * Drops the held rows and hands on to the broker process's closeCursor().
     */
    public void close() throws SQLException
    {
        // Once the list is null, any later getString fails with a NullPointerException.
        m_oRowList = null;
        m_oBrokerProcess.closeCursor();
    }

    public int findColumn(String columnLabel) throws SQLException
    {
        // Matching uses String.equals, so it is exact and case-sensitive, and a duplicated label
        // resolves to its first occurrence. With labels [RELEVANCE, 标题, 正文], "标题" gives index 1
        // and so column 2.
        int i = Arrays.asList(m_sColumnList).indexOf(columnLabel);
        if (i < 0)
            throw new SQLException("Unknown column: " + columnLabel);
        return i + 1;
    }

    /**
     * Constant.RS_ROW_COUNT, RS_ROW_FIRST and RS_ROW_LAST give the numbers of the query summary.
     */
    public int getInt(int columnIndex) throws SQLException
    {
        // These cases need only setColumnList and ignore the cursor, so they work before the first
        // next or after the last row. An index equal to one of the three constants returns the
        // summary number, never that column's value.
        switch (columnIndex)
        {
        case Constant.RS_ROW_COUNT:
            return m_iRowCount;
        case Constant.RS_ROW_FIRST:
            return m_iRowFirst;
        case Constant.RS_ROW_LAST:
            return m_iRowLast;
        default:
            // Every other index parses the current row's text, e.g. a RELEVANCE value "4" gives 4.
            // Non-numeric text throws NumberFormatException rather than SQLException.
            return Integer.parseInt(getString(columnIndex));
        }
    }

    public ResultSetMetaData getMetaData() throws SQLException
    {
        // A new object on each call; only the column count and names are set, and every other
        // property keeps RowSetMetaDataImpl's defaults.
        RowSetMetaDataImpl oMetaData = new RowSetMetaDataImpl();
        oMetaData.setColumnCount(m_sColumnList.length);
        for (int i = 0; i < m_sColumnList.length; i++)
            oMetaData.setColumnName(i + 1, m_sColumnList[i]);
        return oMetaData;
    }

    public int getRow() throws SQLException
    {
        // The value is not clamped to held rows. Before the first next it is first (e.g. 2), and
        // after running off the end it is last + 2 (e.g. 6).
        return m_iRow;
    }

    public Statement getStatement() throws SQLException
    {
        return m_oStatement;
    }

    public String getString(int columnIndex) throws SQLException
    {
        // Row m_iRow maps to list index m_iRow - first - 1: with first 2, row 3 is index 0 and row
        // 5 is index 2. Off a held row the list index is out of range and throws
        // IndexOutOfBoundsException, and a column index of 0 or beyond the width throws
        // ArrayIndexOutOfBoundsException.
        return m_oRowList.get(m_iRow - m_iRowFirst - 1)[columnIndex - 1];
    }

    public String getString(String columnLabel) throws SQLException
    {
        // The label is resolved first, so an unknown label throws SQLException before any row is
        // touched.
        return getString(findColumn(columnLabel));
    }

    /**
     * Past the last held row the cursor stays just after it.
     */
    public boolean next() throws SQLException
    {
        // The cap at last + 2 stops the cursor from growing on repeated calls. With first 2 and
        // last 4, calls from 2 give true at 3, 4 and 5. The next call moves to 6 and returns
        // false, and any call after that gives min(7, 6) = 6 and false again.
        return absolute(Math.min(m_iRow + 1, m_iRowLast + 2));
    }

    public void afterLast() throws SQLException
    {
    }

    public void beforeFirst() throws SQLException
    {
    }

    public void cancelRowUpdates() throws SQLException
    {
    }

    public void clearWarnings() throws SQLException
    {
    }

    public void deleteRow() throws SQLException
    {
    }

    public boolean first() throws SQLException
    {
        return false;
    }

    public Array getArray(String columnLabel) throws SQLException
    {
        return null;
    }

    public Array getArray(int columnIndex) throws SQLException
    {
        return null;
    }

    public InputStream getAsciiStream(String columnLabel) throws SQLException
    {
        return null;
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException
    {
        return null;
    }

    public BigDecimal getBigDecimal(String columnLabel) throws SQLException
    {
        return null;
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException
    {
        return null;
    }

    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException
    {
        return null;
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
    {
        return null;
    }

    public InputStream getBinaryStream(String columnLabel) throws SQLException
    {
        return null;
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException
    {
        return null;
    }

    public Blob getBlob(String columnLabel) throws SQLException
    {
        return null;
    }

    public Blob getBlob(int columnIndex) throws SQLException
    {
        return null;
    }

    public boolean getBoolean(String columnLabel) throws SQLException
    {
        return false;
    }

    public boolean getBoolean(int columnIndex) throws SQLException
    {
        return false;
    }

    public byte getByte(String columnLabel) throws SQLException
    {
        return 0;
    }

    public byte getByte(int columnIndex) throws SQLException
    {
        return 0;
    }

    public byte[] getBytes(String columnLabel) throws SQLException
    {
        return null;
    }

    public byte[] getBytes(int columnIndex) throws SQLException
    {
        return null;
    }

    public Reader getCharacterStream(String columnLabel) throws SQLException
    {
        return null;
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException
    {
        return null;
    }

    public Clob getClob(String columnLabel) throws SQLException
    {
        return null;
    }

    public Clob getClob(int columnIndex) throws SQLException
    {
        return null;
    }

    public int getConcurrency() throws SQLException
    {
        return 0;
    }

    public String getCursorName() throws SQLException
    {
        return null;
    }

    public Date getDate(String columnLabel) throws SQLException
    {
        return null;
    }

    public Date getDate(int columnIndex) throws SQLException
    {
        return null;
    }

    public Date getDate(String columnLabel, Calendar cal) throws SQLException
    {
        return null;
    }

    public Date getDate(int columnIndex, Calendar cal) throws SQLException
    {
        return null;
    }

    public double getDouble(String columnLabel) throws SQLException
    {
        return 0;
    }

    public double getDouble(int columnIndex) throws SQLException
    {
        return 0;
    }

    public int getFetchDirection() throws SQLException
    {
        return 0;
    }

    public int getFetchSize() throws SQLException
    {
        return 0;
    }

    public float getFloat(String columnLabel) throws SQLException
    {
        return 0;
    }

    public float getFloat(int columnIndex) throws SQLException
    {
        return 0;
    }

    public int getHoldability() throws SQLException
    {
        return 0;
    }

    public int getInt(String columnLabel) throws SQLException
    {
        return 0;
    }

    public long getLong(String columnLabel) throws SQLException
    {
        return 0;
    }

    public long getLong(int columnIndex) throws SQLException
    {
        return 0;
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException
    {
        return null;
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException
    {
        return null;
    }

    public NClob getNClob(String columnLabel) throws SQLException
    {
        return null;
    }

    public NClob getNClob(int columnIndex) throws SQLException
    {
        return null;
    }

    public String getNString(String columnLabel) throws SQLException
    {
        return null;
    }

    public String getNString(int columnIndex) throws SQLException
    {
        return null;
    }

    public Object getObject(String columnLabel) throws SQLException
    {
        return null;
    }

    public Object getObject(int columnIndex) throws SQLException
    {
        return null;
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException
    {
        return null;
    }

    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException
    {
        return null;
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
    {
        return null;
    }

    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException
    {
        return null;
    }

    public Ref getRef(String columnLabel) throws SQLException
    {
        return null;
    }

    public Ref getRef(int columnIndex) throws SQLException
    {
        return null;
    }

    public RowId getRowId(String columnLabel) throws SQLException
    {
        return null;
    }

    public RowId getRowId(int columnIndex) throws SQLException
    {
        return null;
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException
    {
        return null;
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException
    {
        return null;
    }

    public short getShort(String columnLabel) throws SQLException
    {
        return 0;
    }

    public short getShort(int columnIndex) throws SQLException
    {
        return 0;
    }

    public Time getTime(String columnLabel) throws SQLException
    {
        return null;
    }

    public Time getTime(int columnIndex) throws SQLException
    {
        return null;
    }

    public Time getTime(String columnLabel, Calendar cal) throws SQLException
    {
        return null;
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException
    {
        return null;
    }

    public Timestamp getTimestamp(String columnLabel) throws SQLException
    {
        return null;
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException
    {
        return null;
    }

    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException
    {
        return null;
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException
    {
        return null;
    }

    public int getType() throws SQLException
    {
        return 0;
    }

    public URL getURL(String columnLabel) throws SQLException
    {
        return null;
    }

    public URL getURL(int columnIndex) throws SQLException
    {
        return null;
    }

    public InputStream getUnicodeStream(String columnLabel) throws SQLException
    {
        return null;
    }

    public InputStream getUnicodeStream(int columnIndex) throws SQLException
    {
        return null;
    }

    public SQLWarning getWarnings() throws SQLException
    {
        return null;
    }

    public void insertRow() throws SQLException
    {
    }

    public boolean isAfterLast() throws SQLException
    {
        return false;
    }

    public boolean isBeforeFirst() throws SQLException
    {
        return false;
    }

    public boolean isClosed() throws SQLException
    {
        return false;
    }

    public boolean isFirst() throws SQLException
    {
        return false;
    }

    public boolean isLast() throws SQLException
    {
        return false;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return false;
    }

    public boolean last() throws SQLException
    {
        return false;
    }

    public void moveToCurrentRow() throws SQLException
    {
    }

    public void moveToInsertRow() throws SQLException
    {
    }

    public boolean previous() throws SQLException
    {
        return false;
    }

    public void refreshRow() throws SQLException
    {
    }

    public boolean relative(int rows) throws SQLException
    {
        return false;
    }

    public boolean rowDeleted() throws SQLException
    {
        return false;
    }

    public boolean rowInserted() throws SQLException
    {
        return false;
    }

    public boolean rowUpdated() throws SQLException
    {
        return false;
    }

    public void setFetchDirection(int direction) throws SQLException
    {
    }

    public void setFetchSize(int rows) throws SQLException
    {
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        return null;
    }

    public void updateArray(String columnLabel, Array x) throws SQLException
    {
    }

    public void updateArray(int columnIndex, Array x) throws SQLException
    {
    }

    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException
    {
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException
    {
    }

    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException
    {
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException
    {
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException
    {
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException
    {
    }

    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException
    {
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException
    {
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException
    {
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException
    {
    }

    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException
    {
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException
    {
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException
    {
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException
    {
    }

    public void updateBlob(String columnLabel, InputStream x) throws SQLException
    {
    }

    public void updateBlob(String columnLabel, Blob x) throws SQLException
    {
    }

    public void updateBlob(int columnIndex, InputStream x) throws SQLException
    {
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException
    {
    }

    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException
    {
    }

    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException
    {
    }

    public void updateBoolean(String columnLabel, boolean x) throws SQLException
    {
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException
    {
    }

    public void updateByte(String columnLabel, byte x) throws SQLException
    {
    }

    public void updateByte(int columnIndex, byte x) throws SQLException
    {
    }

    public void updateBytes(String columnLabel, byte[] x) throws SQLException
    {
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException
    {
    }

    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException
    {
    }

    public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException
    {
    }

    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException
    {
    }

    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
    {
    }

    public void updateCharacterStream(int columnIndex, Reader reader, int length) throws SQLException
    {
    }

    public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException
    {
    }

    public void updateClob(String columnLabel, Reader reader) throws SQLException
    {
    }

    public void updateClob(String columnLabel, Clob x) throws SQLException
    {
    }

    public void updateClob(int columnIndex, Reader reader) throws SQLException
    {
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException
    {
    }

    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException
    {
    }

    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException
    {
    }

    public void updateDate(String columnLabel, Date x) throws SQLException
    {
    }

    public void updateDate(int columnIndex, Date x) throws SQLException
    {
    }

    public void updateDouble(String columnLabel, double x) throws SQLException
    {
    }

    public void updateDouble(int columnIndex, double x) throws SQLException
    {
    }

    public void updateFloat(String columnLabel, float x) throws SQLException
    {
    }

    public void updateFloat(int columnIndex, float x) throws SQLException
    {
    }

    public void updateInt(String columnLabel, int x) throws SQLException
    {
    }

    public void updateInt(int columnIndex, int x) throws SQLException
    {
    }

    public void updateLong(String columnLabel, long x) throws SQLException
    {
    }

    public void updateLong(int columnIndex, long x) throws SQLException
    {
    }

    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException
    {
    }

    public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException
    {
    }

    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
    {
    }

    public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException
    {
    }

    public void updateNClob(String columnLabel, Reader reader) throws SQLException
    {
    }

    public void updateNClob(String columnLabel, NClob x) throws SQLException
    {
    }

    public void updateNClob(int columnIndex, Reader reader) throws SQLException
    {
    }

    public void updateNClob(int columnIndex, NClob x) throws SQLException
    {
    }

    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException
    {
    }

    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException
    {
    }

    public void updateNString(String columnLabel, String x) throws SQLException
    {
    }

    public void updateNString(int columnIndex, String x) throws SQLException
    {
    }

    public void updateNull(String columnLabel) throws SQLException
    {
    }

    public void updateNull(int columnIndex) throws SQLException
    {
    }

    public void updateObject(String columnLabel, Object x) throws SQLException
    {
    }

    public void updateObject(int columnIndex, Object x) throws SQLException
    {
    }

    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException
    {
    }

    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException
    {
    }

    public void updateRef(String columnLabel, Ref x) throws SQLException
    {
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException
    {
    }

    public void updateRow() throws SQLException
    {
    }

    public void updateRowId(String columnLabel, RowId x) throws SQLException
    {
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException
    {
    }

    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException
    {
    }

    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException
    {
    }

    public void updateShort(String columnLabel, short x) throws SQLException
    {
    }

    public void updateShort(int columnIndex, short x) throws SQLException
    {
    }

    public void updateString(String columnLabel, String x) throws SQLException
    {
    }

    public void updateString(int columnIndex, String x) throws SQLException
    {
    }

    public void updateTime(String columnLabel, Time x) throws SQLException
    {
    }

    public void updateTime(int columnIndex, Time x) throws SQLException
    {
    }

    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException
    {
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException
    {
    }

    public boolean wasNull() throws SQLException
    {
        return false;
    }
}
