/*
 * Runs one search end to end: loads the driver, opens a connection, fills the broker parameters
 * through a prepared statement, runs the query and prints the row range, total and up to PAGE_SIZE
 * rows. The program path and host can be overridden with the broker.program and broker.host system
 * properties.
 */
package com.calbedor.jdbc.broker;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TestBrokerDriver
{
    private static final int PAGE_SIZE = 100;

	public static void main(String[] args)
    {
        try
        {
            // Loading the class runs BrokerDriver's static block, which registers it with
            // DriverManager.
            Class.forName("com.calbedor.jdbc.broker.BrokerDriver");
            // Anything after the prefix is accepted; the driver does not read it.
            Connection conn = DriverManager.getConnection("jdbc:trs:broker:test");

            // The SQL text is left empty because the search expression is set through
            // SEARCH_WORD below.
            PreparedStatement stmt = conn.prepareStatement("");
            String sProgrameFile = null;
            // The executable path goes in PROGRAME_FILE, which becomes the first command-line
            // argument.
            if (System.getProperty("os.name").indexOf("Windows") >= 0)
                sProgrameFile = System.getProperty("broker.program", "E:\\WorkSpace\\TRSBroker\\Release\\tbroker.exe");
            else
                sProgrameFile = System.getProperty("broker.program", "/home/appuser/work/tbroker");
            stmt.setString(Constant.PROGRAME_FILE, sProgrameFile);
            stmt.setString(Constant.INTERACT_MODE, "false");
            stmt.setString(Constant.SERVER_HOST, System.getProperty("broker.host", "203.0.113.198"));
            stmt.setString(Constant.SERVER_PORT, "8888");
            stmt.setString(Constant.SERVER_USER, "system");
            stmt.setString(Constant.SERVER_PASS, "<password>");
            stmt.setString(Constant.SEARCH_BASE, "Demo2");
            stmt.setString(Constant.SEARCH_WORD, "北京");
            stmt.setString(Constant.SORT_METHOD, "RELEVANCE");
            stmt.setString(Constant.COLUMN_LIST, "标题,正文");
            stmt.setString(Constant.CURSOR_MODE, "false");
            // Rows 50 to 99 are requested; both numbers reach the process as the text "50" and
            // "99", the last two command-line arguments.
            stmt.setInt(Constant.START_ROW, 50);
            stmt.setInt(Constant.END_ROW, 99);
            ResultSet rs = stmt.executeQuery();
            StringBuffer sb = new StringBuffer();
            // The three negative Constant values are used as column indexes to read the returned
            // row range and the total.
            int iFirst = rs.getInt(Constant.RS_ROW_FIRST);
            int iLast = rs.getInt(Constant.RS_ROW_LAST);
            int iCount = rs.getInt(Constant.RS_ROW_COUNT);
            rs.absolute(iFirst + 1);
            sb.append(iFirst).append('-').append(iLast).append('/').append(iCount);
            System.out.println(sb.toString());
            // Stops after PAGE_SIZE rows even if next would return more.
            for (int i = 0; i < PAGE_SIZE && rs.next(); i++) 
            {
                System.out.print(i);
                System.out.print('=');
                System.out.println(rs.getRow());
                System.out.println(rs.getString("RELEVANCE"));
                System.out.println(rs.getString("标题"));
            }
            // Closed in reverse order of creation.
            rs.close();
            stmt.close();
            conn.close();
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
	}
}
