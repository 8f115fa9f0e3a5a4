/*
 * Runs an external broker program as a child process and talks to it through its standard streams
 * in GBK. Parameters are collected in slots 1 to 13 by setParameter; startup turns the non-null
 * slots, in index order, into the command line and starts the program. Output is read as elements,
 * each a group of lines ended by a line holding a single backquote; when standard output ends,
 * error text is read from standard error the same way. newQuery restarts the program for each
 * query unless interactive mode is on.
 */
package com.calbedor.jdbc.broker.access;

import com.calbedor.jdbc.broker.Constant;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Broker程序存取句柄
 */
public class BrokerProcess
{
// SubProcess
    private Process m_objSubProcess;
    /**
     * Exit code taken by the last isClosed call that found the process ended; 0 until then.
     */
    private int m_iExitCode;
    private BufferedReader m_oStdoutReader;
    private BufferedReader m_oStderrReader;
    private PrintWriter m_oStdinWriter;
// VersionInfo & ErrorMessage
    private String m_sVersionInfo;
    private String m_sQuerySummary;
    private String m_sErrorMessage;
// Parameter
    private boolean m_zSetParameter[];
    /**
     * Slot 0 is never used because startup reads from PROGRAME_FILE; a null slot means that
     * argument is left out.
     */
    private String m_sAllParameter[] = new String[Constant.END_ROW + 1];
    private boolean m_zInteractMode;
    private boolean m_zCursorMode;
// Language Encoding
    private boolean m_zISO_8859_1;

    public BrokerProcess()
    {
        m_zSetParameter = new boolean[Constant.END_ROW + 1];
        // When the default encoding is ISO-8859-1, commandLine2Local re-encodes arguments before
        // they reach the command line.
        String encoding = System.getProperty("file.encoding");
        if ((encoding.indexOf("ISO-8859-1") >= 0) 
                || (encoding.indexOf("ISO8859-1") >= 0))
            m_zISO_8859_1 = true;
        else
            m_zISO_8859_1 = false;
    }

    /**
     * 启动并初始化BrokerProcess.
     * @throws IOException
     */
    public void startup()
        throws IOException
    {
        // A process that is still running is reused, so calling startup twice does not start a
        // second program.
        if (!isClosed())
            return;
// Start Up Sub Process
        ArrayList al = new ArrayList(16);
        // Arguments are positional, so a null slot shifts every later value one place left; with
        // INTERACT_MODE and CURSOR_MODE off, SEARCH_BASE follows SERVER_PASS directly.
        for (int i = Constant.PROGRAME_FILE; i < m_sAllParameter.length; i++) {
            if (m_sAllParameter[i] != null)
                al.add(commandLine2Local(m_sAllParameter[i]));
        }
        String[] ca = new String[al.size()];
        al.toArray(ca);
        // The program inherits this process's environment and working directory; once its streams
        // are wrapped, its first element is read as the version text.
        m_objSubProcess = Runtime.getRuntime().exec(ca, null, null);
        Reader reader = null;
        Writer writer = null;
        try {
            reader = new InputStreamReader(m_objSubProcess.getErrorStream(), "GBK");
            m_oStderrReader = new BufferedReader(reader);
            reader = new InputStreamReader(m_objSubProcess.getInputStream(), "GBK");
            m_oStdoutReader = new BufferedReader(reader);
            writer = new OutputStreamWriter(m_objSubProcess.getOutputStream(), "GBK");
            m_oStdinWriter = new PrintWriter(writer);
        }
        catch (UnsupportedEncodingException e) {
        }
// Load TRSBroker VersionInfo
        m_sVersionInfo = getNextElement();
    }

    public void cleanup()
    {
    	// Interactive mode sends "close" so that the process ends itself; otherwise the process is
    	// destroyed. Its three streams are closed before the reference is dropped.
    	if (m_zInteractMode)
    	{
    		if (isClosed())
    			return;
    		sendCloseProcessCommand();
    	}
    	else if (m_objSubProcess != null)
    		m_objSubProcess.destroy();
    	if (m_objSubProcess != null)
    	{
    		m_oStdinWriter.close();
    		try
    		{
    			m_oStdoutReader.close();
    			m_oStderrReader.close();
    		}
    		catch (IOException e)
    		{
    		}
    	}
        m_objSubProcess = null;
    }

    public boolean isClosed()
    {
    	if (m_objSubProcess == null) 
    		return true;
        try {
            // exitValue throws while the process is still running, which is how a live process is
            // detected.
            m_iExitCode = m_objSubProcess.exitValue();
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    public void newQuery()
        throws SQLException
    {
        // In interactive mode this does nothing here; otherwise the previous query's process is
        // ended and a new one started, and the summary is the element after the version text.
        if (!m_zInteractMode) {
            try {
                cleanup();
                startup();
                m_sQuerySummary = getNextElement();
                if (m_sQuerySummary == null)
                	throw new SQLException(getErrorMessage());
            }
            catch (IOException e) {
            	throw new SQLException(e.toString());
            }
        }
    }
    public void moveCursor()
        throws SQLException
    {
        if (!m_zInteractMode) {
            try {
            	// Unlike newQuery there is no cleanup first, so a running process is kept and its
            	// next element is read as the new summary; only an ended process is restarted.
            	startup();
                m_sQuerySummary = getNextElement();
                if (m_sQuerySummary == null)
                	throw new SQLException(getErrorMessage());
            }
            catch (IOException e) {
            	throw new SQLException(e.toString());
            }
        }
    }
    
    public void closeCursor() 
    {
    	
    }

    public int getExitCode()
    {
        return m_iExitCode;
    }

    public String getErrorMessage()
    {
        return m_sErrorMessage;
    }

    private void readErrorMessage()
    {
        isClosed();
        CharArrayWriter buffer = new CharArrayWriter(4096);
        try {
            PrintWriter writer = new PrintWriter(buffer); 
            String sLine;
            // Reads up to the first backquote line or the end of the stream; a read failure keeps
            // whatever text was already collected.
            while ((sLine = m_oStderrReader.readLine()) != null) {
                if (sLine.equals("`"))
                    break;
                writer.println(sLine);
            }
            writer.close();
        }
        catch (Exception e) {
        }
        m_sErrorMessage = buffer.toString();
    }

    public String getVersionInfo()
    {
        return m_sVersionInfo;
    }

    public String getQuerySummary()
    {
        return m_sQuerySummary;
    }

    public String getNextElement()
        throws IOException
    {
        // Lines are joined with the platform line separator and the marker line is dropped; for
        // example lines "a", "b", "`" give "a", a separator, then "b".
        CharArrayWriter buffer = new CharArrayWriter(4096);
        PrintWriter writer = new PrintWriter(buffer); 
// 读取一行
        for (int iLine = 0; ; iLine++) {
            String sLine = m_oStdoutReader.readLine();
            // Output ended before a marker: the error text is read from standard error and null is
            // returned.
            if (sLine == null) {
                readErrorMessage();
                return null;
            }
// 遇到结束标记则返回
            if (sLine.equals("`")) {
                writer.close();
                return buffer.toString();
            }
// 附加Delimiter \n 
            if (iLine > 0)
                writer.println();
// 写入数据
            writer.print(sLine);
        }
    }

    public boolean getInteractMode()
    {
        return m_zInteractMode;
    }

    public void setInteractMode(boolean interactMode)
    {
        m_zInteractMode = interactMode;
    }

    public String getParameter(int i)
    {
        return m_sAllParameter[i];
    }

    public void setParameter(int i, Object obj)
    {
        // Indexes outside 1 to 13, including 0, reach the default branch and throw before any slot
        // or flag is touched.
        switch (i) {
        default:
            StringBuffer sb = new StringBuffer(64);
            sb.append("Index: ");
            sb.append(i);
            sb.append(" out of range: ");
            sb.append(Constant.PROGRAME_FILE);
            sb.append('-');
            sb.append(Constant.END_ROW);
            throw new IndexOutOfBoundsException(sb.toString());
        case Constant.PROGRAME_FILE:
        case Constant.SERVER_HOST:
        case Constant.SERVER_PORT:
        case Constant.SERVER_USER:
        case Constant.SERVER_PASS:
        case Constant.SEARCH_BASE:
        case Constant.SEARCH_WORD:
        case Constant.SORT_METHOD:
        case Constant.COLUMN_LIST:
        case Constant.START_ROW:
        case Constant.END_ROW:
            // Any value is stored as its toString text; null clears the slot.
            m_sAllParameter[i] = Objects.toString(obj, null);
            break;
        case Constant.INTERACT_MODE:
            // Only text equal to "true", ignoring case, turns the mode on, and then the slot holds
            // the "-i" switch; anything else, null included, leaves it out.
            m_zInteractMode = Boolean.valueOf(Objects.toString(obj, null)).booleanValue();
            if (m_zInteractMode)
                m_sAllParameter[i] = "-i";
            else
                m_sAllParameter[i] = null;
            break;
        case Constant.CURSOR_MODE:
            m_zCursorMode = Boolean.valueOf(Objects.toString(obj, null)).booleanValue();
            if (m_zCursorMode)
                m_sAllParameter[i] = "-1";
            else 
                m_sAllParameter[i] = null;
            break;
        }
        m_zSetParameter[i] = true;
    }

    public void clearParameters()
    {
        // Only the slots are cleared; the set markers and the interactive and cursor flags keep
        // their values.
        for (int i = m_sAllParameter.length - 1; i >= 0; i--) {
            m_sAllParameter[i] = null;
        }
    }

    private String commandLine2Local(String s)
    {
        if (m_zISO_8859_1) {
            try {
                // Reads the GBK bytes back one byte per char, for example a two-byte GBK character
                // becomes two chars, so encoding the argument as ISO-8859-1 yields the same GBK
                // bytes again.
                return new String(s.getBytes("GBK"), "ISO8859-1");
            } 
            catch (UnsupportedEncodingException e) {
            }
        }
        return s;
    }

    private void sendCloseProcessCommand()
    {
    	if (!m_zInteractMode)
    		return;
        // Asks an interactive program to end itself; the flush pushes the buffered text to the
        // process at once.
        m_oStdinWriter.println("close");
        m_oStdinWriter.flush();
    }
}
