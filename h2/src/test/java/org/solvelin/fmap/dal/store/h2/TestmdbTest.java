/*
 * Builds a small Access file with Jackcess in a temporary folder once for the whole class. Its
 * People table has ten columns of different Access types, and its Pets table refers back to People
 * through Owner. The tests then drive Testmdb three ways: its main program, with output captured
 * from System.out; its test1 helper, which prints CREATE TABLE statements; and its JDBC Driver
 * through DriverManager. The expected CREATE TABLE text pins down how each Access type maps to an
 * SQL type. The row tests check that values and nulls read back through that mapping. Every
 * connection is made after the @BeforeClass method has written the file and called Driver.load().
 */
package org.solvelin.fmap.dal.store.h2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.TableBuilder;

public class TestmdbTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static File mdbfile;

    @BeforeClass
    public static void createAccessFile() throws Exception {
        mdbfile = new File(folder.getRoot(), "test.accdb");
        // try-with-resources closes the database, so the file is complete on disk before Testmdb
        // reads it.
        try (Database db = DatabaseBuilder.create(Database.FileFormat.V2010, mdbfile)) {
            Table people = new TableBuilder("People")
                    .addColumn(new ColumnBuilder("ID", DataType.LONG))
                    .addColumn(new ColumnBuilder("Name", DataType.TEXT))
                    .addColumn(new ColumnBuilder("Age", DataType.BYTE))
                    .addColumn(new ColumnBuilder("Visits", DataType.INT))
                    .addColumn(new ColumnBuilder("Height", DataType.DOUBLE))
                    .addColumn(new ColumnBuilder("Balance", DataType.MONEY))
                    .addColumn(new ColumnBuilder("Weight", DataType.NUMERIC).setPrecision(8).setScale(2))
                    .addColumn(new ColumnBuilder("Active", DataType.BOOLEAN))
                    .addColumn(new ColumnBuilder("Born", DataType.SHORT_DATE_TIME))
                    .addColumn(new ColumnBuilder("Notes", DataType.MEMO))
                    .toTable(db);
            // Values are given in column order. Ana's row fills every column. Luis has a negative
            // Balance and a null Notes, which the null test relies on.
            people.addRow(1, "Ana", 34, 12, 1.65, new BigDecimal("10.50"), new BigDecimal("60.25"), true,
                    LocalDateTime.of(1990, 5, 17, 0, 0), "first");
            people.addRow(2, "Luis", 51, 3, 1.80, new BigDecimal("-2.00"), new BigDecimal("80.00"), false,
                    LocalDateTime.of(1973, 1, 2, 0, 0), null);
            Table pets = new TableBuilder("Pets")
                    .addColumn(new ColumnBuilder("Owner", DataType.LONG))
                    .addColumn(new ColumnBuilder("Pet", DataType.TEXT))
                    .toTable(db);
            // Owner 1 has two pets and owner 2 has one, so the join below yields three rows.
            pets.addRow(1, "cat");
            pets.addRow(1, "dog");
            pets.addRow(2, "fish");
        }
        // Called once, after the file exists and before any test connects.
        Testmdb.Driver.load();
    }

    private static Connection connect() throws SQLException {
        // The URL is the jdbc:accdb: prefix followed by the absolute file path. Another test shows
        // jdbc:mdb: being accepted as well.
        return DriverManager.getConnection("jdbc:accdb:" + mdbfile.getAbsolutePath());
    }

    /**
     * Swaps System.out for an autoflushing stream over a buffer. The finally block restores it
     * even if the job throws. Jobs wrap checked exceptions in RuntimeException, because Runnable
     * can't throw them.
     */
    private static String capture(Runnable job) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            job.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    /**
     * Reads one column from every row, then closes the result set so the same Statement can run
     * the next query.
     */
    private static List<String> column(ResultSet rs, String name) throws SQLException {
        List<String> values = new ArrayList<>();
        while (rs.next()) {
            values.add(rs.getString(name));
        }
        rs.close();
        return values;
    }

    @Test
    public void programPrintsEveryTableWithItsRows() {
        String printed = capture(() -> {
            try {
                Testmdb.main(new String[] { mdbfile.getAbsolutePath() });
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        assertTrue(printed, printed.startsWith("People EXTERNAL\nPets EXTERNAL\n"));
        assertTrue(printed, printed.contains("Table: \"People\" records 2"));
        assertTrue(printed, printed.contains("Table: \"Pets\" records 3"));
        // (?s) lets .* run across lines. The expected row shows Balance printed as 10.5 rather
        // than 10.50, with Weight as 60.25.
        assertTrue(printed, printed.matches("(?s).*\\n1\\s+Ana\\s+34\\s+12\\s+1\\.65\\s+10\\.5\\s+60\\.25\\s+true.*"));
        assertTrue(printed, printed.matches("(?s).*\\n2\\s+fish\\s*\\n.*"));
    }

    @Test
    public void driverAnswersQueriesOnTheAccessFile() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            // Only Luis, aged 51, is over 40.
            assertEquals(
                    java.util.Arrays.asList("Luis"),
                    column(st.executeQuery("SELECT \"Name\" FROM \"People\" WHERE \"Age\" > 40"), "Name"));
            assertEquals(
                    java.util.Arrays.asList("fish", "dog", "cat"),
                    column(st.executeQuery("SELECT \"Pet\" FROM \"Pets\" ORDER BY \"Pet\" DESC"), "Pet"));
            ResultSet count = st.executeQuery("SELECT COUNT(*) FROM \"Pets\"");
            assertTrue(count.next());
            assertEquals(3, count.getInt(1));
            // || joins owner and pet, and sorting on the alias X fixes the order of the three
            // joined rows.
            assertEquals(
                    java.util.Arrays.asList("Ana cat", "Ana dog", "Luis fish"),
                    column(st.executeQuery("SELECT p.\"Name\" || ' ' || q.\"Pet\" AS X FROM \"People\" p "
                            + "JOIN \"Pets\" q ON p.\"ID\" = q.\"Owner\" ORDER BY X"), "X"));
        }
    }

    @Test
    public void createTableSqlMapsTheAccessTypes() {
        String printed = capture(() -> {
            try {
                Testmdb.test1(mdbfile.getAbsolutePath());
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        // The table name followed by its column count, 10.
        assertTrue(printed, printed.contains("People, 10\n"));
        // Expected mapping: LONG, BYTE and INT become INT; TEXT and SHORT_DATE_TIME become
        // VARCHAR; DOUBLE and MONEY become DOUBLE; NUMERIC stays NUMERIC; MEMO becomes CLOB. The
        // table engine class and the file path are named last.
        assertTrue(printed, printed.contains("CREATE TABLE \"People\" (\n \"ID\" INT,\n \"Name\" VARCHAR,\n \"Age\" INT,\n"
                + " \"Visits\" INT,\n \"Height\" DOUBLE,\n \"Balance\" DOUBLE,\n \"Weight\" NUMERIC,\n"
                + " \"Active\" BOOLEAN,\n \"Born\" VARCHAR,\n \"Notes\" CLOB\n) \nENGINE \""
                + Testmdb.MDBTableEngine.class.getName() + "\" \nWITH \"" + mdbfile.getAbsolutePath() + "\""));
    }

    @Test
    public void eachMappedTypeReadsItsValueAndNullsReadAsSqlNull() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT * FROM \"People\" ORDER BY \"ID\"");
            assertTrue(rs.next());
            assertEquals(1L, rs.getObject("ID"));
            assertEquals("Ana", rs.getObject("Name"));
            assertEquals(34, rs.getObject("Age"));
            assertEquals(12, rs.getObject("Visits"));
            assertEquals(1.65, rs.getDouble("Height"), 0.0);
            assertEquals(10.5, rs.getDouble("Balance"), 0.0);
            // BigDecimal.equals compares scale as well as value, so the read value is first set to
            // scale 2 to match 60.25.
            assertEquals(new BigDecimal("60.25"), rs.getBigDecimal("Weight").setScale(2));
            assertEquals(Boolean.TRUE, rs.getObject("Active"));
            // The date comes back as text in LocalDateTime's own toString form, matching its
            // VARCHAR mapping.
            assertEquals("1990-05-17T00:00", rs.getString("Born"));
            assertEquals("first", rs.getString("Notes"));
            assertTrue(rs.next());
            assertFalse(rs.getBoolean("Active"));
            assertNull(rs.getString("Notes"));
            // wasNull confirms the null memo was read as SQL NULL, not as an empty string.
            assertTrue(rs.wasNull());
            assertFalse(rs.next());
        }
    }

    @Test
    public void aTableReadsItsRowsEachTime() throws SQLException {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            for (int pass = 0; pass < 2; pass++) {
                // Two passes of the same query must each see all three rows.
                assertEquals(3, column(st.executeQuery("SELECT * FROM \"Pets\""), "Pet").size());
            }
            // A cross join of Pets with itself gives 3 × 3 = 9 rows.
            assertEquals(9, column(st.executeQuery("SELECT a.\"Pet\" FROM \"Pets\" a, \"Pets\" b"), "Pet").size());
        }
    }

    @Test
    public void twoConnectionsMayBeOpenAtOnce() throws SQLException {
        try (Connection first = connect(); Connection second = connect()) {
            assertEquals(3, column(first.createStatement().executeQuery("SELECT * FROM \"Pets\""), "Pet").size());
            assertEquals(2, column(second.createStatement().executeQuery("SELECT * FROM \"People\""), "Name").size());
        }
    }

    @Test
    public void otherUrlsAreLeftToOtherDrivers() throws SQLException {
        Testmdb.Driver driver = Testmdb.Driver.load();
        // Under the JDBC contract, connect returns null for a URL the driver does not accept, so
        // DriverManager can try other drivers.
        assertNull(driver.connect("jdbc:h2:mem:other", new Properties()));
        // Null Properties and the jdbc:mdb: prefix are expected to work too.
        try (Connection conn = driver.connect("jdbc:mdb:" + mdbfile.getAbsolutePath(), null)) {
            assertEquals(2, column(conn.createStatement().executeQuery("SELECT * FROM \"People\""), "Name").size());
        }
    }

    @Test
    public void missingFileGivesSqlException() {
        try {
            // A path to a file that does not exist must fail with SQLException when getConnection
            // is called.
            DriverManager.getConnection("jdbc:accdb:" + new File(folder.getRoot(), "none.accdb").getAbsolutePath());
            fail("Expected an SQLException");
        } catch (SQLException expected) {
            // expected
        }
    }
}
