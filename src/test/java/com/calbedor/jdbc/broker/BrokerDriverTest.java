/*
 * Runs the driver end to end through DriverManager against the broker program at stubs/tbroker.
 * connect loads the driver class before asking for a connection, and prepare fills each parameter
 * slot for one search of 北京. The tests check which URLs are accepted, the slot range, refusal
 * after close, and the rows and summary a query returns. They also cover broker errors, the exit
 * of an interactive broker and the output of TestBrokerDriver.
 */
package com.calbedor.jdbc.broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class BrokerDriverTest
{
    /**
     * The driver must accept this URL. The first test shows the bare prefix "jdbc:trs:broker:" is
     * refused, so something has to follow it.
     */
    private static final String URL = "jdbc:trs:broker:test";
    /**
     * Resolved against the JVM's working directory when the class loads, so the tests must run
     * from the folder that holds stubs.
     */
    private static final String BROKER = new File("stubs/tbroker").getAbsolutePath();

    private static Connection connect() throws Exception
    {
        // Loading the class first lets any registration it makes with DriverManager on loading
        // happen before getConnection looks for a driver.
        Class.forName("com.calbedor.jdbc.broker.BrokerDriver");
        return DriverManager.getConnection(URL);
    }

    /**
     * Rows 3 to 5 of 北京 in the stand-in's Demo2, by relevance.
     */
    private static PreparedStatement prepare(Connection conn, String sBase) throws SQLException
    {
        PreparedStatement stmt = conn.prepareStatement("北京");
        stmt.setString(Constant.PROGRAME_FILE, BROKER);
        stmt.setString(Constant.SERVER_HOST, "127.0.0.1");
        stmt.setString(Constant.SERVER_PORT, "8888");
        stmt.setString(Constant.SERVER_USER, "system");
        stmt.setString(Constant.SERVER_PASS, "secret");
        stmt.setString(Constant.SEARCH_BASE, sBase);
        stmt.setString(Constant.SORT_METHOD, "RELEVANCE");
        stmt.setString(Constant.COLUMN_LIST, "标题,正文");
        // START_ROW and END_ROW are zero-based hit indexes. Since hit k is row k + 1, the held
        // rows are 3, 4 and 5.
        stmt.setInt(Constant.START_ROW, 2);
        stmt.setInt(Constant.END_ROW, 4);
        return stmt;
    }

    @Test
    public void driverTakesOnlyUrlsWithItsPrefixAndSomethingAfter() throws Exception
    {
        assertTrue(connect() instanceof BrokerConnection);
        assertTrue(DriverManager.getDriver(URL) instanceof BrokerDriver);
        // For a foreign URL, the driver's own connect answers null, while DriverManager.getDriver
        // throws SQLException.
        assertNull(new BrokerDriver().connect("jdbc:other:test", null));
        for (String sUrl : new String[] { "jdbc:trs:broker:", "jdbc:other:test" })
        {
            try
            {
                DriverManager.getDriver(sUrl);
                fail(sUrl);
            }
            catch (SQLException e)
            {
            }
        }
    }

    @Test
    public void slotOutOfRangeNamesOneToThirteenAndSetNullEmptiesASlot() throws Exception
    {
        Connection conn = connect();
        PreparedStatement stmt = conn.prepareStatement("北京");
        try
        {
            stmt.setString(Constant.END_ROW + 1, "x");
            fail();
        }
        catch (IndexOutOfBoundsException e)
        {
            assertTrue(e.getMessage(), e.getMessage().endsWith(" 1-13"));
        }
        // The statement writes into the broker process held by the connection, so the cleared slot
        // is read back from there.
        stmt.setNull(Constant.SEARCH_WORD, Types.VARCHAR);
        assertNull(((BrokerConnection) conn).m_oBrokerProcess.getParameter(Constant.SEARCH_WORD));
    }

    @Test(expected = SQLException.class)
    public void closedConnectionRefusesToQuery() throws Exception
    {
        Connection conn = connect();
        PreparedStatement stmt = prepare(conn, "Demo2");
        conn.close();
        stmt.executeQuery();
    }

    @Test
    public void queryHoldsTheAskedRowsInRelevanceOrder() throws Exception
    {
        PreparedStatement stmt = prepare(connect(), "Demo2");
        ResultSet rs = stmt.executeQuery();
        assertEquals(57, rs.getInt(Constant.RS_ROW_COUNT));
        assertEquals(2, rs.getInt(Constant.RS_ROW_FIRST));
        assertEquals(4, rs.getInt(Constant.RS_ROW_LAST));
        ResultSetMetaData oMetaData = rs.getMetaData();
        assertEquals(3, oMetaData.getColumnCount());
        // Column 1 is RELEVANCE, sent ahead of the two asked columns 标题 and 正文, which is why three
        // columns are counted.
        assertEquals("RELEVANCE", oMetaData.getColumnName(1));
        assertEquals("正文", oMetaData.getColumnName(3));
        // Relevance ties keep the file's order.
        String[] asTitle = { "第3条", "第11条", "北京第14条" };
        for (int i = 0; i < asTitle.length; i++)
        {
            assertTrue(rs.next());
            // Starting from row 2, the first next reaches row 3.
            assertEquals(i + 3, rs.getRow());
            assertEquals(4, rs.getInt(1));
            assertEquals(asTitle[i], rs.getString("标题"));
            assertEquals(asTitle[i], rs.getString(2));
        }
        // After the loop the cursor is on row 5, the last held row.
        assertEquals("北京、北京、北京", rs.getString("正文"));
        // The cursor moves to row 6, which is not held.
        assertFalse(rs.next());
        try
        {
            rs.getString("作者");
            fail();
        }
        catch (SQLException e)
        {
        }
        // A second query on the same connection starts its own broker.
        assertEquals(57, stmt.executeQuery().getInt(Constant.RS_ROW_COUNT));
    }

    @Test
    public void brokerErrorReachesTheException() throws Exception
    {
        try
        {
            // The broker fails for an unknown base; its error text, which names the base, must
            // reach the SQLException message.
            prepare(connect(), "NoSuchBase").executeQuery();
            fail();
        }
        catch (SQLException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("NoSuchBase"));
        }
    }

    @Test
    public void interactiveBrokerExitsWhenTheConnectionCloses() throws Exception
    {
        Connection conn = connect();
        prepare(conn, "Demo2").setBoolean(Constant.INTERACT_MODE, true);
        ((BrokerConnection) conn).m_oBrokerProcess.startup();
        // Snapshot of every child process of this JVM, taken after startup so the broker is
        // included.
        ProcessHandle[] aoBroker = ProcessHandle.current().children().toArray(ProcessHandle[]::new);
        conn.close();
        for (ProcessHandle oBroker : aoBroker)
            oBroker.onExit().get(20, TimeUnit.SECONDS);
    }

    @Test
    public void exampleProgramPrintsTheRangeAndRowsFrom52() throws Exception
    {
        System.setProperty("broker.program", BROKER);
        System.setProperty("broker.host", "127.0.0.1");
        PrintStream oOut = System.out;
        ByteArrayOutputStream oBuffer = new ByteArrayOutputStream();
        // The UTF-8 stream matches the decoding used in the check below, so the Chinese text
        // compares exactly.
        System.setOut(new PrintStream(oBuffer, true, "UTF-8"));
        try
        {
            TestBrokerDriver.main(new String[0]);
        }
        finally
        {
            // Restored in finally so a failing main does not leave System.out redirected for later
            // tests.
            System.setOut(oOut);
        }
        assertTrue(oBuffer.toString("UTF-8"), oBuffer.toString("UTF-8").startsWith("50-56/57\n0=52\n1\n第36条\n"));
    }
}
