package com.nortetix.db;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * <p>Builds and executes an INSERT, UPDATE or DELETE statement against a single table. Values are set with the
 * <code>setXXX</code> methods and {@link #where(String, Object) where}, each row is added with
 * {@link #addBatch(Connection) addBatch}, and {@link #execute(Connection) execute} runs the whole batch.</p>
 * <p>The statement is created once, from the columns of the first row, and reused for every following row, so all
 * rows must set the same columns and where clauses.</p>
 * <p>For FileMaker JDBC connections a plain {@link Statement} is used and the values are embedded in the SQL instead
 * of being bound to a prepared statement.</p>
 * <p>For INSERT and UPDATE, generated keys are requested when <code>returnGeneratedKeys</code> is set; they can be
 * read with {@link Statement#getGeneratedKeys()} from the statement returned by {@link #execute(Connection)}.</p>
 */
public class DatabaseWriter {
    /**
     * Generated SQL text is logged at CONFIG, each execution at INFO.
     */
    private static final Logger log = Logger.getLogger(DatabaseWriter.class.getName());

    /**
     * A map of unqiuely named column/values to bind
     */
    private final Map<String, StatementValue> values;

    /**
     * A map of unqiuely named collumn/values to use in WHERE clauses
     */
    private final Map<String, StatementValue> whereClauses;

    /**
     * The table name to use in the INSERT/UPDATE/DELETE statement
     */
    private final String table;

    /**
     * The update counts, one per row, from the last <code>execute(Connection)</code>
     */
    private int[] updateCounts;

    /**
     * A description of the operation being performed, if set.
     */
    private String operationDescription;

    /**
     * Whether this writer is used to write to a FileMaker database. When so, prepared statements can't be used
     */
    private final boolean isFileMakerJDBC;

    /**
     * The last SQL string generated for logging and debugging purposes.
     */
    private String lastSqlString;

    private String quoteCharacter;
    private OperationType operationType;
    private boolean returnGeneratedKeys;
    private Statement statement;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private DateFormat calendarDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private DateFormat calendarTimeFormat = new SimpleDateFormat("HH:mm:ss");
    private DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private DateFormat calendarTimestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * Gets the update count of the first row of the last executed batch.
     *
     * @return the update count of the first row of the last executed batch, or 0 if nothing was executed yet.
     */
    public int getUpdateCount() {
        // Only the first row's count; getUpdateCounts returns the whole batch.
        return updateCounts == null ? 0 : updateCounts[0];
    }

    /**
     * The type of operation or SQL statement to generate.
     */
    public enum OperationType {
        Update,
        Insert,
        Delete
    }

    /**
     * Constructs a DatabaseWriter to be used for writing to one table. The query itself is not excecuted until
     * {@link #execute(Connection) execute} is called. Values for the table are set using one of the many variations of
     * <code>setXXX</code> methods. You can build up multiple rows using these methods to {@link #addBatch(Connection)
     * add batches} of rows.
     *
     * @param quoteCharacter      The quote character used by the database to quote column names
     * @param operation           {@link OperationType The type of operation} to perform against the database.
     * @param table               The table to which the operation will be performed.
     * @param isFileMakerJDBC     <code>true</code> if the connection uses FM and prepared statments can't be used.
     * @param returnGeneratedKeys <code>true</code> if getGeneratedKeys() will be called.
     */
    public DatabaseWriter(
            final String quoteCharacter, @NotNull final OperationType operation, final String table,
            final boolean isFileMakerJDBC, final boolean returnGeneratedKeys) {
        // Without this check, quote() would wrap every name in the text null, since string
        // concatenation renders a null that way.
        if (quoteCharacter == null) {
            throw new IllegalArgumentException("quoteCharacter must not be null.");
        }
        this.operationType = operation;
        this.quoteCharacter = quoteCharacter;
        this.table = table;
        this.isFileMakerJDBC = isFileMakerJDBC;
        this.returnGeneratedKeys = returnGeneratedKeys;
        // Insertion order matters: the SQL lists columns in map order, and _applyValues binds
        // parameters in that same order. Putting a column that is already set replaces its value
        // but keeps its original position.
        this.values = new LinkedHashMap<>();
        this.whereClauses = new LinkedHashMap<>(2);
        this.operationDescription = null;
    }

    /**
     * Constructs a DatabaseWriter to be used for writting to one table. The query is not excecuted until {@link
     * #execute(Connection) execute} is called. Values for the table are set using one of the many variations of <code>
     * setXXX</code> methods.
     *
     * @param quoteCharacter The quote character used by the database to quote column names
     * @param operation      {@link OperationType The type of operation} to perform against the database.
     * @param table          The table to which the operation will be performed.
     */
    public DatabaseWriter(final String quoteCharacter, final OperationType operation, final String table) {
        // Defaults to prepared statements, with generated keys requested.
        this(quoteCharacter, operation, table, false, true);
    }

    /**
     * Set an object as one of the values in the column to the query. Strings, Timestamps, Dates and Times are passed
     * on to their typed setters; any other object is bound with <code>setObject</code>. Arrays and lists are written
     * as repeated columns named <code>columnName[1]</code>, <code>columnName[2]</code>, and so on.
     *
     * @param columnName      The columnName in the database.
     * @param objectToWrite   The object to set as the value, converting arrays and lists to repeated columns.
     * @param isWhereCriteria <code>true</code> if this column is part of your WHERE clause.
     * @return this DatabaseWriter
     */
    public DatabaseWriter setObject(final String columnName, final Object objectToWrite, final boolean isWhereCriteria) {
        boolean addBrackets = false;
        Object[] valuesToWrite;
        // Arrays and lists expand to one column per element, numbered from 1: a String array of
        // "a" and "b" for "phone" sets phone[1] and phone[2]. An empty array or list sets nothing.
        // A null object sets one column to null through setObject.
        if (objectToWrite instanceof Object[]) {
            valuesToWrite = (Object[]) objectToWrite;
            addBrackets = true;
        } else if (objectToWrite instanceof List) {
            valuesToWrite = ((List) objectToWrite).toArray();
            addBrackets = true;
        } else {
            valuesToWrite = new Object[] { objectToWrite };
        }
        // For a single value the column name is used unchanged; repetition only counts array or
        // list elements.
        int repetition = 0;
        String adjustedColumn = columnName;
        for (Object eachValue : valuesToWrite) {
            if (addBrackets) {
                repetition++;
                adjustedColumn = columnName + "[" + repetition + "]";
            }
            if (eachValue instanceof String) {
                setString(adjustedColumn, (String) eachValue, isWhereCriteria);
            } else if (eachValue instanceof Timestamp) {
                setTimestamp(adjustedColumn, (Timestamp) eachValue, isWhereCriteria);
            } else if (eachValue instanceof Date) {
                setDate(adjustedColumn, (Date) eachValue, isWhereCriteria);
            } else if (eachValue instanceof Time) {
                setTime(adjustedColumn, (Time) eachValue, isWhereCriteria);
            } else {
                // Everything else is bound with setObject and left for the driver to map. This
                // includes a java.util.Date that is not a Timestamp, java.sql.Date or Time, and an
                // array or list nested inside another one, which is not expanded again.
                whichMap(isWhereCriteria).put(adjustedColumn, new StatementValueSetObject(adjustedColumn, eachValue));
            }
        }
        return this;
    }

    /**
     * The formatter sets the time of its calendar, so it gets a copy; without a calendar the
     * default time zone is used.
     */
    private static Calendar copyOf(Calendar cal) {
        return cal == null ? Calendar.getInstance() : (Calendar) cal.clone();
    }

    private Map<String, StatementValue> whichMap(boolean isWhereCriteria) {
        return isWhereCriteria ? whereClauses : values;
    }

    /**
     * Gets the last SQL string generated by this writer.
     *
     * @return the last SQL string.
     */
    public String getLastSqlString() {
        return lastSqlString;
    }

    /**
     * Specifies a column/String to insert, update, or filter by.
     *
     * @param columnName      the unique name of this value.
     * @param value           the String value as the value.
     * @param isWhereCriteria <code>true</code> if this column is part of your where clause.
     * @return this DatabaseWriter
     */
    public DatabaseWriter setString(final String columnName, final String value, final boolean isWhereCriteria) {
        whichMap(isWhereCriteria).put(columnName, new StatementValue(columnName) {
            void setValueInStatement(PreparedStatement ps, int i) throws SQLException {
                ps.setString(i, value);
            }

            String getValueAsString() {
                if (value == null) {
                    // In embedded SQL a null String is written as the empty string literal '',
                    // while the prepared path binds a null.
                    return "''";
                }
                // Single quotes are doubled for the SQL literal: O'Brien becomes 'O''Brien'.
                return "'" + value.replaceAll("'", "''") + "'";
            }
        });
        return this;
    }

    /**
     * Specifies a column/Date value to insert, update, or filter by.
     *
     * @param columnName      the unique name of this value.
     * @param value           the Date value as the value.
     * @param isWhereCriteria <code>true</code> if this column is part of your where clause.
     * @return this DatabaseWriter
     */
    public DatabaseWriter setDate(final String columnName, final Date value, final boolean isWhereCriteria) {
        whichMap(isWhereCriteria).put(columnName, new StatementValue(columnName) {
            void setValueInStatement(PreparedStatement ps, int i) throws SQLException {
                ps.setDate(i, value);
            }

            String getValueAsString() {
                if (value == null) {
                    return "''";
                }
                // The formatters belong to this writer, and SimpleDateFormat is not thread-safe,
                // so one writer must not render values from several threads at once.
                return "DATE '" + dateFormat.format(value) + "'";
            }
        });
        return this;
    }

    /**
     * Specifies a column/Date value to insert, update, or filter by.
     *
     * @param columnName      the unique name of this value.
     * @param value           the Date value as the value.
     * @param cal             The calendar in which to render the data
     * @param isWhereCriteria <code>true</code> if this column is part of your where clause.
     * @return this DatabaseWriter
     */
    public DatabaseWriter setDate(
            final String columnName, final java.sql.Date value, final Calendar cal, final boolean isWhereCriteria) {
        whichMap(isWhereCriteria).put(columnName, new StatementValue(columnName) {
            void setValueInStatement(PreparedStatement ps, int i) throws SQLException {
                ps.setDate(i, value, cal);
            }

            String getValueAsString() {
                if (value == null) {
                    return "''";
                }
                // Setting the calendar changes this formatter for every later call, so it is set
                // again before each format. Keeping it separate from dateFormat leaves the
                // calendar-less setDate on the default time zone.
                calendarDateFormat.setCalendar(copyOf(cal));
                return "DATE '" + calendarDateFormat.format(value) + "'";
            }
        });
        return this;
    }

    /**
     * Specifies a column/Time value to insert, update, or filter by.
     *
     * @param columnName      the unique name of this value.
     * @param value           the Time value as the value.
     * @param isWhereCriteria <code>true</code> if this column is part of your where clause.
     * @return this DatabaseWriter
     */
    public DatabaseWriter setTime(final String columnName, final Time value, final boolean isWhereCriteria) {
        whichMap(isWhereCriteria).put(columnName, new StatementValue(columnName) {
            void setValueInStatement(PreparedStatement ps, int i) throws SQLException {
                ps.setTime(i, value);
            }

            String getValueAsString() {
                if (value == null) {
                    return "''";
                }
                return "TIME '" + timeFormat.format(value) + "'";
            }
        });
        return this;
    }

    /**
     * Specifies a column/Time value to insert, update, or filter by.
     *
     * @param columnName      the unique name of this value.
     * @param value           the Time value as the value.
     * @param cal             The calendar in which to render the data
     * @param isWhereCriteria <code>true</code> if this column is part of your where clause.
     * @return this DatabaseWriter
     */
    public DatabaseWriter setTime(
            final String columnName, final Time value, final Calendar cal, final boolean isWhereCriteria) {
        whichMap(isWhereCriteria).put(columnName, new StatementValue(columnName) {
            void setValueInStatement(PreparedStatement ps, int i) throws SQLException {
                ps.setTime(i, value, cal);
            }

            String getValueAsString() {
                if (value == null) {
                    return "''";
                }
                calendarTimeFormat.setCalendar(copyOf(cal));
                return "TIME '" + calendarTimeFormat.format(value) + "'";
            }
        });
        return this;
    }

    /**
     * Specifies a column/Timestamp value to insert, update, or filter by.
     *
     * @param columnName      the unique name of this value.
     * @param value           the Timestamp value as the value.
     * @param isWhereCriteria <code>true</code> if this column is part of your where clause.
     * @return this DatabaseWriter
     */
    public DatabaseWriter setTimestamp(
            final String columnName, final Timestamp value, final boolean isWhereCriteria) {
        whichMap(isWhereCriteria).put(columnName, new StatementValue(columnName) {
            void setValueInStatement(PreparedStatement ps, int i) throws SQLException {
                ps.setTimestamp(i, value);
            }

            String getValueAsString() {
                if (value == null) {
                    return "''";
                }
                return "TIMESTAMP '" + timestampFormat.format(value) + "'";
            }
        });
        return this;
    }

    /**
     * Sets the designated parameter to the given
     * <code>java.sql.Timestamp</code> value,
     * using the given <code>Calendar</code> object.  The driver uses
     * the <code>Calendar</code> object to construct an SQL <code>TIMESTAMP</code> value,
     * which the driver then sends to the database.  With a
     * a <code>Calendar</code> object, the driver can calculate the timestamp
     * taking into account a custom timezone.  If no
     * <code>Calendar</code> object is specified, the driver uses the default
     * timezone, which is that of the virtual machine running the application.
     *
     * @param columnName      the unique name of this value.
     * @param value           the Timestamp value as the value.
     * @param cal             The calendar in which to render the data
     * @param isWhereCriteria <code>true</code> if this column is part of your where clause.
     * @return this DatabaseWriter
     */
    public DatabaseWriter setTimestamp(
            final String columnName, final Timestamp value, final Calendar cal, final boolean isWhereCriteria) {
        whichMap(isWhereCriteria).put(columnName, new StatementValue(columnName) {
            void setValueInStatement(PreparedStatement ps, int i) throws SQLException {
                ps.setTimestamp(i, value, cal);
            }

            String getValueAsString() {
                if (value == null) {
                    return "''";
                }
                calendarTimestampFormat.setCalendar(copyOf(cal));
                return "TIMESTAMP '" + calendarTimestampFormat.format(value) + "'";
            }
        });
        return this;
    }

    /**
     * Specifies a column/double to insert, update, or filter by.
     *
     * @param columnName      the unique name of this value.
     * @param value           the double value as the value.
     * @param isWhereCriteria <code>true</code> if this column is part of your where clause.
     * @return this DatabaseWriter
     */
    public DatabaseWriter setDouble(final String columnName, final double value, final boolean isWhereCriteria) {
        whichMap(isWhereCriteria).put(columnName, new StatementValue(columnName) {
            void setValueInStatement(PreparedStatement ps, int i) throws SQLException {
                ps.setDouble(i, value);
            }

            String getValueAsString() {
                // String.valueOf may use exponent form: 12345678.0 renders as 1.2345678E7, and NaN
                // renders as NaN.
                return String.valueOf(value);
            }
        });
        return this;
    }

    /**
     * Specifies a column/float to insert, update, or filter by.
     *
     * @param columnName      the unique name of this value.
     * @param value           the float value as the value.
     * @param isWhereCriteria <code>true</code> if this column is part of your where clause.
     * @return this DatabaseWriter
     */
    public DatabaseWriter setFloat(final String columnName, final float value, final boolean isWhereCriteria) {
        whichMap(isWhereCriteria).put(columnName, new StatementValue(columnName) {
            void setValueInStatement(PreparedStatement ps, int i) throws SQLException {
                ps.setFloat(i, value);
            }

            String getValueAsString() {
                return String.valueOf(value);
            }
        });
        return this;
    }

    /**
     * Specifies a column/integer to insert, update, or filter by.
     *
     * @param columnName      the unique name of this value.
     * @param value           the int value as the value.
     * @param isWhereCriteria <code>true</code> if this column is part of your where clause.
     * @return this DatabaseWriter
     */
    public DatabaseWriter setInt(final String columnName, final int value, final boolean isWhereCriteria) {
        whichMap(isWhereCriteria).put(columnName, new StatementValue(columnName) {
            void setValueInStatement(PreparedStatement ps, int i) throws SQLException {
                ps.setInt(i, value);
            }

            String getValueAsString() {
                return String.valueOf(value);
            }
        });
        return this;
    }

    /**
     * Specifies a column/long to insert, update, or filter by.
     *
     * @param columnName      the unique name of this value.
     * @param value           the long value as the value.
     * @param isWhereCriteria <code>true</code> if this column is part of your where clause.
     * @return this DatabaseWriter
     */
    public DatabaseWriter setLong(final String columnName, final long value, final boolean isWhereCriteria) {
        whichMap(isWhereCriteria).put(columnName, new StatementValue(columnName) {
            void setValueInStatement(PreparedStatement ps, int i) throws SQLException {
                ps.setLong(i, value);
            }

            String getValueAsString() {
                return String.valueOf(value);
            }
        });
        return this;
    }

    /**
     * Sets a column to <code>NULL</code>.
     *
     * @param columnName      the unique name of this value.
     * @param isWhereCriteria <code>true</code> if this column is part of your where clause.
     */
    public void setNull(final String columnName, final boolean isWhereCriteria) {
        // Bound with setObject and a null value; in FileMaker SQL this renders as ''.
        whichMap(isWhereCriteria).put(columnName, new StatementValueSetObject(columnName, null));
    }

    /**
     * Adds the values set so far as one row to the batch of the {@link Statement statement} that is run by the
     * {@link #execute(Connection) execute} method, then clears them so the values for the next row can be set.
     * After all rows have been added, <code>execute</code> should be called.
     * @param conn The JDBC connection
     * @throws SQLException if anything fails during the mechanics of setting the batch values
     */
    public void addBatch(final Connection conn) throws SQLException {
        _applyValues(conn);
    }

    /**
     * Sets optional description of the operation, used when logging the execution. If this is <code>null</code> a
     * generic message with the connection and statement is logged.
     *
     * @param operationDescription an optional description of the operation being executed.
     */
    public void setOperationDescription(final String operationDescription) {
        this.operationDescription = operationDescription;
    }

    /**
     * Adds any values still set as a last row and executes the batch.
     *
     * @param connection the database connection on which the statement will be {@link Connection#createStatement()
     *                   created} or {@link Connection#prepareStatement(String) prepared}.
     * @return the statement before {@link Statement#close() closing} for calling
     * <code>{@link Statement#getGeneratedKeys() statement.getGeneratedKeys()}</code>
     * @throws SQLException if anything fails during the mechanics of setting the parameters
     */
    public Statement execute(final Connection connection) throws SQLException {
        _applyValues(connection);
        // Runs every row added since the statement was created and returns one update count per
        // row.
        updateCounts = statement.executeBatch();
        if (operationDescription != null) {
            log.info(operationDescription + ": " + statement.toString());
        } else {
            log.info("Execute SQL on connection " + connection.toString() + ": " + statement.toString());
        }
        // The statement stays open and is reused by later addBatch calls; close() releases it.
        return statement;
    }

    private void _applyValues(final Connection conn) throws SQLException {
        _getStatement(conn);
        // A call with nothing set adds no row, so execute after a final addBatch does not add an
        // empty one.
        if (!values.isEmpty() || !whereClauses.isEmpty()) {
            if (statement instanceof PreparedStatement) {
                int i = 1;
                PreparedStatement preparedStatement = (PreparedStatement) statement;
                for (StatementValue eachValue : values.values()) {
                    // JDBC parameters start at 1. Values are bound before where clauses because
                    // the generated SQL places the SET or VALUES placeholders before the WHERE
                    // ones.
                    eachValue.setValueInStatement(preparedStatement, i++);
                }
                for (StatementValue eachWhere : whereClauses.values()) {
                    eachWhere.setValueInStatement(preparedStatement, i++);
                }
                preparedStatement.addBatch();
            } else {
                // Values are embedded in the SQL, so each row needs its own statement text
                statement.addBatch(generateSql());
            }
            // Cleared only after the row is in the batch, since the FileMaker branch reads these
            // maps to build its SQL text. The next row starts empty.
            values.clear();
            whereClauses.clear();
        }
    }

    private Statement _getStatement(final Connection connection) throws SQLException {
        // The statement is built once, from the columns and where clauses set when the first row
        // is applied. Prepared statements then bind later rows by position against those
        // placeholders, so every row must set the same columns in the same order.
        if (statement == null) {
            // This sets lastSqlString for prepareStatement below. For FileMaker each row's SQL is
            // generated again in _applyValues. Because this runs on the first call, an Update or
            // Delete with no where clause set yet throws here.
            generateSql();
            if (isFileMakerJDBC) {
                statement = connection.createStatement();
            } else if (operationType == OperationType.Insert || operationType == OperationType.Update) {
                // Generated keys are requested only for Insert and Update, and only when the
                // constructor asked for them; Delete is always prepared without the flag.
                statement = connection.prepareStatement(lastSqlString, returnGeneratedKeys ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS);
            } else {
                statement = connection.prepareStatement(lastSqlString);
            }
        }
        return statement;
    }

    private String generateSql() {
        switch (operationType) {
            case Insert:
                generateInsertSql();
                break;
            case Update:
                generateUpdateSql();
                break;
            case Delete:
                generateDeleteSql();
                break;
        }
        return lastSqlString;
    }

    /**
     * Builds the INSERT statement into <code>lastSqlString</code>
     */
    private void generateInsertSql() {
        // INSERT has no WHERE, so any where clause set is rejected rather than ignored.
        if (!whereClauses.isEmpty()) {
            throw new IllegalArgumentException("WHERE clauses not supported for " + operationType + " operations");
        }
        StringBuilder sql = new StringBuilder(100);
        sql.append("INSERT INTO ").append(quote(table)).append(" (");
        String delim = "";
        for (StatementValue eachValue : values.values()) {
            sql.append(delim).append(quote(eachValue.columnName));
            delim = ", ";
        }
        sql.append(") VALUES (");
        delim = "";
        for (StatementValue eachValue : values.values()) {
            sql.append(delim);
            delim = ", ";
            if (isFileMakerJDBC) {
                sql.append(eachValue.getValueAsString());
            } else {
                sql.append("?");
            }
        }
        sql.append(")");
        lastSqlString = sql.toString();
        log.log(Level.CONFIG, lastSqlString);
    }

    /**
     * Builds the UPDATE statement into <code>lastSqlString</code>
     */
    private void generateUpdateSql() {
        // An UPDATE needs at least one where clause, so one is never generated for the whole
        // table.
        if (whereClauses.isEmpty()) {
            throw new IllegalStateException("You must call where before doing an update or delete");
        }
        StringBuilder sql = new StringBuilder(100);
        sql.append("UPDATE ").append(quote(table)).append(" SET ");
        String delim = "";
        for (StatementValue eachValue : values.values()) {
            sql.append(delim).append(quote(eachValue.columnName));
            if (isFileMakerJDBC) {
                sql.append("=" + eachValue.getValueAsString());
            } else {
                sql.append("=?");
            }
            delim = ", ";
        }
        appendWhereClauses(sql);
        lastSqlString = sql.toString();
        log.log(Level.CONFIG, lastSqlString);
    }

    /**
     * Returns the number updates caused for each value set for the last call to {@link #execute(Connection)}.
     *
     * @return the number updates caused for each value set for the last call to {@link #execute(Connection)}.
     */
    public int[] getUpdateCounts() {
        return updateCounts;
    }

    /**
     * Conditions are equality tests joined with AND: where("id", 42) and where("active", 1) give
     * WHERE `id`=? AND `active`=?.
     */
    private void appendWhereClauses(StringBuilder sql) {
        sql.append(" WHERE ");
        String delim = "";
        for (StatementValue eachWhere : whereClauses.values()) {
            sql.append(delim).append(quote(eachWhere.columnName));
            if (isFileMakerJDBC) {
                sql.append("=" + eachWhere.getValueAsString());
            } else {
                sql.append("=?");
            }
            delim = " AND ";
        }
    }

    protected String quote(final String s) {
        // The same character opens and closes the name: with "`", PERSON becomes `PERSON` and a
        // repeated column becomes `phone[1]`. An empty quote character leaves names unquoted.
        return quoteCharacter + s + quoteCharacter;
    }

    /**
     * Adds a condition to the WHERE clause of the statement. Not used for inserts. This is a convenience method for
     * <code>setObject(columnName, value, true)</code>.
     *
     * @param column the name of the column to match against the WHERE clause.
     * @param value  the value to match.
     * @return this DatabaseWriter instance.
     */
    public DatabaseWriter where(final String column, final Object value) {
        setObject(column, value, true);
        return this;
    }

    /**
     * Builds the DELETE statement into <code>lastSqlString</code>
     */
    private void generateDeleteSql() {
        // A DELETE must likewise be filtered, and it takes no column values.
        if (whereClauses.isEmpty()) {
            throw new IllegalStateException("You must call where before doing an update or delete");
        }
        if (!values.isEmpty()) {
            throw new IllegalArgumentException("VALUE clauses not supported for " + operationType + " operations");
        }
        StringBuilder sql = new StringBuilder("DELETE FROM " + quote(table));
        appendWhereClauses(sql);
        lastSqlString = sql.toString();
        log.log(Level.CONFIG, lastSqlString);
    }

    /**
     * A value can either be bound to a prepared statement or rendered as SQL literal text; the
     * FileMaker path uses only the literal form.
     */
    private static abstract class StatementValue {
        private final String columnName;

        public StatementValue(String columnName) {
            this.columnName = columnName;
        }

        abstract void setValueInStatement(PreparedStatement ps, int i) throws SQLException;

        abstract String getValueAsString();
    }

    private final static class StatementValueSetObject extends StatementValue {
        private final Object value;

        public StatementValueSetObject(String column, Object value) {
            super(column);
            this.value = value;
        }

        void setValueInStatement(PreparedStatement ps, int i) throws SQLException {
            ps.setObject(i, value);
        }

        /**
         * Numbers are written unquoted as their String.valueOf text, so an Integer 42 renders as 42;
         * a java.util.Date renders as a TIMESTAMP and any other object as a quoted string.
         */
        String getValueAsString() {
            if (value == null) {
                return "''";
            }
            if (value instanceof java.util.Date) {
                return "TIMESTAMP '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value) + "'";
            }
            if (!(value instanceof Number)) {
                return "'" + String.valueOf(value).replaceAll("'", "''") + "'";
            }
            return String.valueOf(value);
        }
    }

    public void close() throws SQLException {
        if (statement != null) {
            statement.close();
            // Clearing the field makes the next addBatch or execute create a new statement from
            // the columns set at that time.
            statement = null;
        }
    }

    /**
     * Example: builds UPDATE `PERSON` SET `firstName`=?, `lastName`=?, `DOB`=?,
     * `numberOfChildren`=? WHERE `id`=? AND `active`=? and binds parameters 1 to 4 from the values
     * and 5 to 6 from the where clauses.
     */
    @SuppressWarnings("unused")
	private void sampleUsage() throws Exception {
        Connection connection = null;
        new DatabaseWriter("`", OperationType.Update, "PERSON", false, true)
            .setString("firstName", "Alex", false)
            .setString("lastName", "Sample", false)
            .setDate("DOB", new Date(123), false)
            .setInt("numberOfChildren", 2, false)
            .where("id", 42)
            .where("active", 1)
            .execute(connection)
            .close();
    }
}
