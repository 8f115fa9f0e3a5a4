/*
 * Numbers the broker parameters: 1 to 13 are the indexes passed to the statement setters and the
 * order of the process's command-line arguments, and the negative values are the getInt column
 * indexes the test program reads for first row, last row and count.
 */
package com.calbedor.jdbc.broker;

/**
 * Broker属性
 */
public interface Constant 
{
    public static final int PROGRAME_FILE   = 1;
    public static final int SERVER_HOST     = 2;
    public static final int SERVER_PORT     = 3;
    public static final int SERVER_USER     = 4;
    public static final int SERVER_PASS     = 5;
    public static final int INTERACT_MODE   = 6;
    public static final int SEARCH_BASE     = 7;
    public static final int SEARCH_WORD     = 8;
    public static final int SORT_METHOD     = 9;
    public static final int COLUMN_LIST     = 10;
    public static final int CURSOR_MODE     = 11;
    public static final int START_ROW       = 12;
    public static final int END_ROW         = 13;

    public static final int RS_ROW_COUNT    = -1;
    public static final int RS_ROW_FIRST    = -2;
    public static final int RS_ROW_LAST     = -3;
}
