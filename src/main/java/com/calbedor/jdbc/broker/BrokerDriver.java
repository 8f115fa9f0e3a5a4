/*
 * Registers a JDBC driver with DriverManager when the class loads and hands out a
 * BrokerConnection, each wrapping a new BrokerProcess, for URLs that begin with the broker prefix.
 * The URL text after the prefix is not read, and the info properties are ignored.
 */
package com.calbedor.jdbc.broker;

import com.calbedor.jdbc.broker.access.BrokerProcess;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class BrokerDriver implements Driver 
{
	private static final String AcceptPrefix = "jdbc:trs:broker:";
	private static final int MajorVersion = 2;
	private static final int MinorVersion = 0;
	
    /**
     * Runs on class load, so Class.forName on this class is enough for DriverManager to find it; a
     * registration failure is only printed.
     */
    static
    {
        try 
        {
            DriverManager.registerDriver(new BrokerDriver());
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
    }

    public int getMajorVersion()
    {
    	return MajorVersion;
    }

    public int getMinorVersion()
    {
		return MinorVersion;
    }

    public boolean jdbcCompliant()
    {
    	return false;
    }

    public boolean acceptsURL(String url) throws SQLException
    {
        if (trsAcceptsURL(url) > 0)
            return true;
        return false;
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        // A URL that acceptsURL refuses gets null, so DriverManager asks the next driver. Each
        // connection gets its own BrokerProcess, so parameters set on one connection never reach
        // another.
        if (!acceptsURL(url))
            return null;
        return new BrokerConnection(new BrokerProcess());
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
    {
        return new DriverPropertyInfo[0];
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * Returns the prefix length when the URL starts with the prefix and has at least one more
     * character, else -1; for example the bare prefix gives -1 and the prefix followed by "test"
     * gives 16.
     */
    private int trsAcceptsURL(String url)
    {
        if (url == null)
            return -1;

        if (url.length() > AcceptPrefix.length())
            if (url.startsWith(AcceptPrefix))
                return AcceptPrefix.length();
            else
                return -1;
        return -1;
    }
}
