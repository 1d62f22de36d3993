/*
 * Exercises DatabaseWriter against a fresh in-memory H2 table in each test. Each test builds
 * writers for insert, update or delete and executes them on the shared connection, then checks the
 * SQL text the writer produced last, its update counts and the rows read back through rows().
 * Writers given true, false as extra constructor arguments are expected to write values into the
 * SQL text, while those built with three arguments use ? placeholders. createTable runs before and
 * closeConnection after every test, so each test starts with an empty PERSON table whose
 * auto-increment ids begin at 1.
 */
package com.nortetix.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.nortetix.db.DatabaseWriter.OperationType;

public class DatabaseWriterTest {
    private Connection connection;

    @Before
    public void createTable() throws SQLException {
        // A private in-memory database; MySQL mode accepts the backtick the writer quotes names with.
        connection = DriverManager.getConnection("jdbc:h2:mem:;MODE=MySQL");
        // The phone[1] and phone[2] columns receive the elements of an array or list set under the
        // single name phone, as the last test checks.
        connection.createStatement().execute("CREATE TABLE `PERSON` (`id` INT AUTO_INCREMENT PRIMARY KEY, "
                + "`name` VARCHAR(50), `DOB` DATE, `children` INT, `phone[1]` VARCHAR(20), `phone[2]` VARCHAR(20))");
    }

    @After
    public void closeConnection() throws SQLException {
        connection.close();
    }

    /**
     * Renders each row as id|name|DOB|children|phone[1]|phone[2] in id order; getObject keeps a
     * null children value as null rather than 0, and null strings print as null.
     */
    private List<String> rows() throws SQLException {
        List<String> rows = new ArrayList<>();
        ResultSet rs = connection.createStatement().executeQuery("SELECT * FROM `PERSON` ORDER BY `id`");
        while (rs.next()) {
            rows.add(rs.getInt(1) + "|" + rs.getString(2) + "|" + rs.getDate(3) + "|" + rs.getObject(4) + "|"
                    + rs.getString(5) + "|" + rs.getString(6));
        }
        return rows;
    }

    @Test
    public void insertsBatchReadsKeysThenUpdatesAndDeletes() throws SQLException {
        // The first argument is the quote put around table and column names, as the asserted SQL
        // strings show.
        DatabaseWriter insert = new DatabaseWriter("`", OperationType.Insert, "PERSON");
        insert.setString("name", "Alex", false).setDate("DOB", Date.valueOf("1990-05-06"), false).setInt("children", 2, false);
        // addBatch queues the current values as one row and clears them, so the next set calls
        // start a fresh row.
        insert.addBatch(connection);
        insert.setString("name", "Sam", false).setDate("DOB", Date.valueOf("1991-01-02"), false).setInt("children", 0, false);
        insert.addBatch(connection);
        // Nothing is set any more, so execute adds no third, empty row.
        ResultSet keys = insert.execute(connection).getGeneratedKeys();
        List<Integer> ids = new ArrayList<>();
        while (keys.next()) {
            ids.add(keys.getInt(1));
        }
        // Two batched rows in a new table get ids 1 and 2, and each batch entry reports one
        // changed row.
        assertEquals(Arrays.asList(1, 2), ids);
        assertArrayEquals(new int[] { 1, 1 }, insert.getUpdateCounts());
        insert.close();

        DatabaseWriter update = new DatabaseWriter("`", OperationType.Update, "PERSON");
        // Where conditions are joined with AND in call order and bound as placeholders after the
        // SET values.
        update.setInt("children", 3, false).where("id", 2).where("name", "Sam").execute(connection).close();
        assertEquals("UPDATE `PERSON` SET `children`=? WHERE `id`=? AND `name`=?", update.getLastSqlString());
        assertEquals(1, update.getUpdateCount());
        new DatabaseWriter("`", OperationType.Delete, "PERSON").where("id", 1).execute(connection).close();

        // Row 1 is deleted and row 2 shows children changed from 0 to 3; the phone columns were
        // never set, so they stay null.
        assertEquals(Arrays.asList("2|Sam|1991-01-02|3|null|null"), rows());
    }

    @Test
    public void fileMakerWritesValuesIntoSqlText() throws SQLException {
        DatabaseWriter insert = new DatabaseWriter("`", OperationType.Insert, "PERSON", true, false);
        insert.setString("name", "Sam", false).setDate("DOB", Date.valueOf("1991-01-02"), false).setInt("children", 0, false);
        insert.addBatch(connection);
        insert.setString("name", "O'Brien", false).setDate("DOB", Date.valueOf("1990-05-06"), false).setInt("children", 2, false);
        // Here a row is still set, so execute runs the queued row plus this one, giving two update
        // counts, while getLastSqlString shows only the last statement.
        insert.execute(connection);
        // Inline literals double a single quote inside a string and prefix a date with DATE.
        assertEquals("INSERT INTO `PERSON` (`name`, `DOB`, `children`) VALUES ('O''Brien', DATE '1990-05-06', 2)",
                insert.getLastSqlString());
        assertArrayEquals(new int[] { 1, 1 }, insert.getUpdateCounts());

        DatabaseWriter update = new DatabaseWriter("`", OperationType.Update, "PERSON", true, false);
        // setDouble writes 4 as 4.0 in the text, and the INT column stores 4.
        update.setDouble("children", 4, false).where("name", "O'Brien").execute(connection);
        assertEquals("UPDATE `PERSON` SET `children`=4.0 WHERE `name`='O''Brien'", update.getLastSqlString());
        DatabaseWriter delete = new DatabaseWriter("`", OperationType.Delete, "PERSON", true, false);
        delete.where("id", 1).execute(connection);
        assertEquals("DELETE FROM `PERSON` WHERE `id`=1", delete.getLastSqlString());

        // The first inserted row, id 1, was deleted, leaving the second with children set to 4.
        assertEquals(Arrays.asList("2|O'Brien|1990-05-06|4|null|null"), rows());

        // No calendar renders in the default time zone; a given calendar is left as it was.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(0);
        // Runs once with a null calendar and once with one set to time 0; both must produce the
        // same timestamp text.
        for (Calendar cal : new Calendar[] { null, calendar }) {
            delete = new DatabaseWriter("`", OperationType.Delete, "PERSON", true, false);
            // The final true puts DOB into the WHERE clause instead of the SET list, which is what
            // lets this delete run without any where call.
            delete.setTimestamp("DOB", Timestamp.valueOf("1990-05-06 12:00:00"), cal, true).execute(connection);
            assertEquals("DELETE FROM `PERSON` WHERE `DOB`=TIMESTAMP '1990-05-06 12:00:00'", delete.getLastSqlString());
        }
        assertEquals(0, calendar.getTimeInMillis());
    }

    /**
     * Expects execute to throw exactly the given class; a subclass fails assertEquals, and an
     * SQLException leaves the test instead of being caught.
     */
    private void assertRefused(DatabaseWriter writer, Class<? extends RuntimeException> expected) throws SQLException {
        try {
            writer.execute(connection);
            fail("executed " + writer.getLastSqlString());
        } catch (RuntimeException e) {
            assertEquals(expected, e.getClass());
        }
    }

    @Test
    public void refusesUnfilteredUpdateOrDeleteInsertWhereAndDeleteValues() throws SQLException {
        // An update with values but no where condition is refused with IllegalStateException.
        assertRefused(new DatabaseWriter("`", OperationType.Update, "PERSON").setInt("children", 1, false),
                IllegalStateException.class);
        DatabaseWriter delete = new DatabaseWriter("`", OperationType.Delete, "PERSON", true, false);
        // A delete that sets a column value is refused with IllegalArgumentException even though
        // it also has a where condition.
        delete.setNull("name", false);
        delete.where("id", 1);
        assertRefused(delete, IllegalArgumentException.class);
        // A delete with nothing set and no condition gets IllegalStateException, as an unfiltered
        // delete.
        assertRefused(new DatabaseWriter("`", OperationType.Delete, "PERSON"), IllegalStateException.class);
        // An insert refuses a where condition with IllegalArgumentException.
        assertRefused(new DatabaseWriter("`", OperationType.Insert, "PERSON").setInt("children", 1, false).where("id", 1),
                IllegalArgumentException.class);
    }

    @Test
    public void writesNullsAndArraysOrListsAsRepeatedColumns() throws SQLException {
        DatabaseWriter insert = new DatabaseWriter("`", OperationType.Insert, "PERSON");
        // A two-element array set under phone fills phone[1] and phone[2]; a null passed to any
        // setter is written as SQL NULL.
        insert.setString("name", null, false).setDate("DOB", null, false).setObject("children", null, false)
                .setObject("phone", new String[] { "111", "222" }, false);
        insert.addBatch(connection);
        insert.setString("name", "Sam", false).setObject("DOB", Date.valueOf("1991-01-02"), false).setObject("children", 1, false)
                .setObject("phone", Arrays.asList("333", null), false);
        insert.execute(connection).close();
        assertEquals("INSERT INTO `PERSON` (`name`, `DOB`, `children`, `phone[1]`, `phone[2]`) VALUES (?, ?, ?, ?, ?)",
                insert.getLastSqlString());
        assertEquals(Arrays.asList("1|null|null|null|111|222", "2|Sam|1991-01-02|1|333|null"), rows());

        // FileMaker SQL writes a null as the empty literal.
        DatabaseWriter update = new DatabaseWriter("`", OperationType.Update, "PERSON", true, false);
        update.setString("name", null, false).where("id", 2).execute(connection);
        assertEquals("UPDATE `PERSON` SET `name`='' WHERE `id`=2", update.getLastSqlString());
        // H2 stores the empty literal as an empty string, so the name prints as nothing instead of
        // null.
        assertEquals("2||1991-01-02|1|333|null", rows().get(1));
    }
}
