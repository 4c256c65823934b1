/*
 * Exposes Access database files through JDBC by declaring their tables in an in-memory H2 database
 * whose rows are read from the file by a custom table engine. Driver accepts jdbc:mdb: and
 * jdbc:accdb: URLs and builds an MDBConnection, which opens the file with Jackcess and runs one
 * CREATE TABLE ... ENGINE statement per Access table, each built by createTableSQL. H2 hands each
 * such statement to MDBTableEngine. The resulting MDBTable reopens the file from the WITH path and
 * serves scans through Scan, MDBCursor and MDBRowAdapterToRow, converting Access values to H2
 * values column by column. Engine tables share one open Jackcess Database per file in a static
 * map, kept apart from the one the connection holds. The static main, test1 and test2 methods
 * print table lists, generated DDL and padded table contents to the console.
 */
package org.solvelin.fmap.dal.store.h2;

import com.healthmarketscience.jackcess.Column;
import com.healthmarketscience.jackcess.CursorBuilder;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.impl.RowImpl;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.h2.JdbcDriverBackwardsCompat;
import org.h2.api.TableEngine;
import org.h2.command.ddl.CreateTableData;
import org.h2.engine.ConnectionInfo;
import org.h2.engine.Session;
import org.h2.index.BaseIndex;
import org.h2.index.Cursor;
import org.h2.index.Index;
import org.h2.index.IndexType;
import org.h2.jdbc.JdbcConnection;
import org.h2.message.DbException;
import org.h2.result.Row;
import org.h2.result.SearchRow;
import org.h2.result.SortOrder;
import org.h2.store.Data;
import org.h2.table.IndexColumn;
import org.h2.table.TableBase;
import org.h2.table.TableFilter;
import org.h2.table.TableType;
import org.h2.upgrade.DbUpgrade;
import org.h2.value.Value;
import org.h2.value.ValueBoolean;
import org.h2.value.ValueDouble;
import org.h2.value.ValueInt;
import org.h2.value.ValueLong;
import org.h2.value.ValueNull;
import org.h2.value.ValueString;

public class Testmdb {

    private static final String DEFAULT_FILE = "/home/someuser/datos/geodata/db/mdb/northwind.accdb";

    /**
     * Reads the Access file named by the first argument, or DEFAULT_FILE without one.
     */
    public static void main(String[] args) throws Exception {
        // test2 goes through the JDBC driver; test1, which reads the file directly with Jackcess,
        // is not called from here.
        test2(args.length > 0 ? args[0] : DEFAULT_FILE);
    }
    
    /**
     * Reads the file with Jackcess alone, without H2. It first prints each table's name and column
     * count, then the CREATE TABLE statement the driver would run for that table.
     */
    public static void test1(String mdbfile) throws Exception {
        Database db = 
            DatabaseBuilder.open(new File(mdbfile));
        
        // List of tables
        for (String tableName : db.getTableNames()) {
            Table table = db.getTable(tableName);
            System.out.println(
                table.getName() + ", " + table.getColumnCount());
        }

        // columns of each table
        for (String tableName : db.getTableNames()) {
            Table table = db.getTable(tableName);
            System.out.println(createTableSQL(table));
        }
    }
    
    /**
     * Runs the driver end to end. Driver.load registers it so DriverManager picks it for the
     * jdbc:accdb: URL. H2's INFORMATION_SCHEMA then lists the tables the connection created, and
     * each table is read twice: once to size columns and count rows, then again to print them.
     */
    public static void test2(String mdbfile) throws Exception {
        Driver.load();
        Connection conn = DriverManager.getConnection("jdbc:accdb:" + mdbfile);

        Statement tablesStatement = conn.createStatement();
        
        conn.getMetaData();
        
        // The engine's tables report TableType.EXTERNAL_TABLE_ENGINE, so 'EXTERNAL' has to be in
        // the filter for them to be listed; ordering by name keeps the listing stable.
        ResultSet tablesResultSet = tablesStatement.executeQuery(
            "SELECT "
                + "TABLE_CATALOG, "
                + "TABLE_SCHEMA, "
                + "TABLE_NAME, "
                + "table_type "
            + "FROM INFORMATION_SCHEMA.TABLES "
            + "where table_type in ('TABLE', 'EXTERNAL') "
            + "ORDER BY TABLE_NAME"
        );

        while (tablesResultSet.next()) {
            System.out.print(tablesResultSet.getString("TABLE_NAME"));
            System.out.print(" ");
            System.out.print(tablesResultSet.getString("table_type"));
            System.out.println();
        }
        System.out.println();
        tablesResultSet.close();
        
        Statement tableListStatement = conn.createStatement();
        // Same query as above; this pass drives the per-table dump.
        ResultSet tableListResultSet = tableListStatement.executeQuery(
            "SELECT "
                + "TABLE_CATALOG, "
                + "TABLE_SCHEMA, "
                + "TABLE_NAME, "
                + "table_type "
            + "FROM INFORMATION_SCHEMA.TABLES "
            + "where table_type in ('TABLE', 'EXTERNAL') "
            + "ORDER BY TABLE_NAME"
        );
        while( tableListResultSet.next() ) {
            String tablename = tableListResultSet.getString("TABLE_NAME");
            Statement stmt = conn.createStatement();
            
            // The name is quoted so the mixed-case names written by createTableSQL match exactly;
            // this first pass only sizes columns and counts rows.
            ResultSet countResultSet = stmt.executeQuery("SELECT * FROM \""+tablename+"\"");
            ResultSetMetaData rsMetadata = countResultSet.getMetaData();
            int columnCount = rsMetadata.getColumnCount();
            
            int[] colsizes = new int[columnCount+1];
            int recordsCount = 0;
            for(int i=1; i<=columnCount; i++) {
                // Each width starts at the header length plus one for a separating space, e.g. a
                // column named Name starts at 5.
                colsizes[i] = rsMetadata.getColumnName(i).length()+1;
            }
            while( countResultSet.next() ) {
                for (int i = 1; i <= columnCount; i++) {
                    // Objects.toString prints SQL NULL as null, so a null cell counts as 4
                    // characters plus the space; a value Alice widens the Name column from 5 to 6.
                    int length = Objects.toString(countResultSet.getObject(i)).length()+1;
                    if( length > colsizes[i] ) {
                        colsizes[i] = length;
                    }
                }
                recordsCount++;
            }
            countResultSet.close();
            
            System.out.println("Table: \"" + tablename + "\" records " + recordsCount);

            // Second query on the same Statement, printed with the widths found above; the
            // engine's find gives a fresh cursor, so all rows come back again.
            ResultSet rs = stmt.executeQuery("SELECT * FROM \""+tablename+"\"");
            rsMetadata = rs.getMetaData();
            for(int i=1; i<=columnCount; i++) {
                System.out.print(StringUtils.rightPad(rsMetadata.getColumnName(i),colsizes[i]));
            }
            System.out.println();
            for(int i=1; i<=columnCount; i++) {
                // Dashes fill the width minus one, then a space, so the rule lines up under the
                // padded headers.
                System.out.print(StringUtils.repeat("-",colsizes[i]-1)+" ");
            }
            System.out.println();
            
            while( rs.next() ) {
                for(int i=1; i<=columnCount; i++) {
                    System.out.print(StringUtils.rightPad(Objects.toString(rs.getObject(i)),colsizes[i]));
                }
                System.out.println();
            }
            rs.close();
            stmt.close();

            System.out.println();
        }
        tableListResultSet.close();
        tableListStatement.close();
        tablesStatement.close();
        conn.close();
        
    }

    
    /**
     * Filled lazily by getH2Typename; keys are Jackcess DataType names in upper case, values are
     * H2 column types.
     */
    private static Map<String,String> mdbtypes2h2 = null;
    
    /**
     * Adding a type here needs a matching case in MDBRowAdapterToRow.getValue, whose switch has no
     * conversion for types it doesn't list.
     */
    private static String getH2Typename(Column column) {
        if( mdbtypes2h2 == null ) {
            mdbtypes2h2 = new HashMap<>();
            mdbtypes2h2.put("TEXT", "VARCHAR");    // Text
            mdbtypes2h2.put("BYTE", "INT");        // Byte
            mdbtypes2h2.put("INT", "INT");         // Short
            mdbtypes2h2.put("LONG", "INT");        // Long
            mdbtypes2h2.put("DOUBLE", "DOUBLE");   // double
            mdbtypes2h2.put("SHORT_DATE_TIME", "VARCHAR"); // Date
            mdbtypes2h2.put("MONEY", "DOUBLE");
            mdbtypes2h2.put("BOOLEAN", "BOOLEAN"); // Boolean
            mdbtypes2h2.put("GUID", "VARCHAR");
            mdbtypes2h2.put("MEMO", "CLOB");
            mdbtypes2h2.put("COMPLEX_TYPE", "BLOB"); // Attachment
            mdbtypes2h2.put("NUMERIC", "NUMERIC");
        }
        // e.g. a Short column has DataType INT and maps to INT, and a Money column maps to DOUBLE;
        // a type X missing from the map comes back as ???X??? in the SQL.
        String type = column.getType().toString().toUpperCase();
        return mdbtypes2h2.getOrDefault(type, "???"+type+"???");
    }

    /**
     * Builds DDL such as CREATE TABLE "Orders" ( "ID" INT, "Name" VARCHAR ) ENGINE "<engine
     * class>" WITH "<absolute file path>", with each column on its own line; the quotes keep names
     * in their Access case.
     */
    public static String createTableSQL(Table table) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE \"");
        builder.append(table.getName());
        builder.append("\" (");
        builder.append("\n");
        boolean first = true;
        // Column order here fixes H2's column indexes, which getValue maps back through
        // getColumns().get(index), so both must follow the same getColumns order.
        for (Column column : table.getColumns()) {
            if( first ) {
                first = false;
            } else {
                builder.append(",");
                builder.append("\n");
            }
            builder.append(" \"");
            builder.append(column.getName());
            builder.append("\" ");
            
            builder.append(getH2Typename(column));
        }
        builder.append("\n");
        builder.append(") ");
        builder.append("\n");
        builder.append("ENGINE \"");
        // getName gives the binary name, with $ before the nested class name, which is the form H2
        // needs to load the engine class by name.
        builder.append(MDBTableEngine.class.getName());
        builder.append("\" ");
        builder.append("\n");
        builder.append("WITH \"");
        // MDBTable reads this path back as tableEngineParams.get(0); making it absolute means a
        // relative path in the URL still leads the engine to the same file.
        builder.append(table.getDatabase().getFile().getAbsolutePath());
        builder.append("\"");
        return builder.toString();
    }

    /**
     * JDBC entry point that registers itself once with DriverManager when the class loads and
     * turns jdbc:mdb: and jdbc:accdb: URLs into MDBConnection objects.
     */
    public static class Driver implements java.sql.Driver,JdbcDriverBackwardsCompat {


        private static final Driver INSTANCE = new Driver();
        private static volatile boolean registered;

        static {
            // Loading the class, as the Driver.load call in test2 does, is enough to register the
            // single INSTANCE.
            load();
        }

        @Override
        public Connection connect(String url, Properties info) throws SQLException {
            try {
                if (info == null) {
                    info = new Properties();
                }
                // Returning null instead of throwing lets DriverManager try other registered
                // drivers for URLs this one doesn't handle.
                if (!acceptsURL(url)) {
                    return null;
                }
                // H2's upgrade hook runs first; a non-null connection from it is returned,
                // otherwise the Access connection is built below.
                Connection c = DbUpgrade.connectOrUpgrade(url, info);
                if (c != null) {
                    return c;
                }
                
                // Splitting on colons takes the third piece as the file, e.g.
                // jdbc:accdb:/data/shop.accdb gives /data/shop.accdb.
                String[] parts = url.split(":");
                // The Access data is not copied into this in-memory H2 database. Only table
                // definitions are created in it, and rows are read from the file through
                // MDBTableEngine. The database is unnamed, so each connection has its own and
                // connections open at once don't clash over the same tables.
                String h2url = "jdbc:h2:mem:;EARLY_FILTER=TRUE";
                return new MDBConnection(new File(parts[2]), h2url,info);

            } catch (Exception e) {
                // Checked and unchecked failures alike, including the RuntimeException from
                // MDBConnection.addTables, leave as SQLException.
                throw DbException.toSQLException(e);
            }
        }

        @Override
        public boolean acceptsURL(String url) {
            if (url != null) {
                // Prefixes are compared ignoring case, so JDBC:MDB: is accepted too; a null URL
                // gives false.
                if (StringUtils.startsWithIgnoreCase(url, "jdbc:mdb:")) {
                    return true;
                } else if (StringUtils.startsWithIgnoreCase(url, "jdbc:accdb:")) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getMajorVersion() {
            return 1;
        }

        @Override
        public int getMinorVersion() {
            return 4;
        }

        @Override
        public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
            return new DriverPropertyInfo[0];
        }

        @Override
        public boolean jdbcCompliant() {
            return true;
        }

        /**
         * [Not supported]
         */
        @Override
        public Logger getParentLogger() {
            return null;
        }


        /**
         * INTERNAL
         */
        public static synchronized Driver load() {
            // Synchronized with unload so the flag and the DriverManager entry change together;
            // the H2 driver class is loaded first, and any failure is traced rather than thrown,
            // so INSTANCE is still returned.
            try {
                Class.forName("org.h2.Driver");
                if (!registered) {
                    // The flag makes repeated load calls register INSTANCE only once.
                    registered = true;
                    DriverManager.registerDriver(INSTANCE);
                }
            } catch (Exception e) {
                DbException.traceThrowable(e);
            }
            return INSTANCE;
        }

        /**
         * INTERNAL
         */
        public static synchronized void unload() {
            try {
                // Deregisters only while registered and clears the flag, so a later load registers
                // again.
                if (registered) {
                    registered = false;
                    DriverManager.deregisterDriver(INSTANCE);
                }
            } catch (SQLException e) {
                DbException.traceThrowable(e);
            }
        }
        
    }

    /**
     * H2 connection to the in-memory database given as url, filled with one engine table per
     * Access table while it is constructed.
     */
    public static class MDBConnection extends JdbcConnection {

        private final File mdbfile;

        public MDBConnection(File mdbfile, String url, Properties info) throws SQLException {
            // The H2 session has to exist before addTables, which runs statements on this
            // connection.
            super(new ConnectionInfo(url, info), true);
            this.mdbfile = mdbfile;
            this.addTables();
        }

        private void addTables() {
            
            try {
                // This Database is used to read table names and definitions; the engine tables
                // open their own through MDBTable.getMdbTable, keyed by file in a static map.
                this.mdbDatabase = DatabaseBuilder.open(this.mdbfile);
                for (String tableName : this.mdbDatabase.getTableNames()) {
                    String sql = createTableSQL( this.mdbDatabase.getTable(tableName) );
                    // Each CREATE TABLE ... ENGINE statement makes H2 call
                    // MDBTableEngine.createTable, passing the file path as the engine parameter.
                    this.createStatement().execute(sql);
                }
            } catch (Exception ex) {
                // Wrapped unchecked so that the constructor fails and no half-populated connection
                // is returned. Both sides are closed first, or the Access file would stay open and
                // the in-memory database, with the tables made so far, would outlive the failed
                // connection.
                try {
                    close();
                } catch (SQLException closeEx) {
                    ex.addSuppressed(closeEx);
                }
                throw new RuntimeException("Can't add external tables", ex);
            }
        }
        
        /**
         * Set by addTables and closed with the connection; it is separate from the databases the
         * engine caches.
         */
        private Database mdbDatabase;
        
        @Override
        public synchronized void close() throws SQLException {
            // The H2 side is closed first, then the Access file; an IOException from the file is
            // rethrown as SQLException.
            super.close();
            try {
                // Null once closed, or when opening the file failed.
                if (this.mdbDatabase != null) {
                    this.mdbDatabase.close();
                }
            } catch (IOException ex) {
                throw new SQLException("Can't close mdb database", ex);
            }
            // Cleared so a repeated close skips the file.
            this.mdbDatabase = null;
        }

    }
    
    /**
     * Table engine named in every generated CREATE TABLE; H2 calls createTable for each, and the
     * MDBTable it returns serves reads from the Access file.
     */
    public static class MDBTableEngine implements TableEngine {

        /**
         * Read-only H2 table backed by the Access table of the same name in the file given by the
         * first engine parameter; all reads go through getMdbTable and the scan index.
         */
        private static class MDBTable extends TableBase {

            
            /**
             * The table's scan index: a full scan whose cursors walk the Access table in its
             * default cursor order.
             */
            private class Scan extends BaseIndex {
                
                Scan(org.h2.table.Table table) {
                    // Covers every column and uses the table's own id, with the table name
                    // suffixed by _SCAN, e.g. Orders_SCAN.
                    initBaseIndex(
                        table, 
                        table.getId(),
                        table.getName()+"_SCAN", 
                        IndexColumn.wrap(table.getColumns()),
                        IndexType.createScan(false)
                    );
                }

                @Override
                public long getRowCountApproximation() {
                    // Counts come from the Access table, so the approximation and the exact count
                    // are the same number.
                    return MDBTable.this.getMdbTable().getRowCount();
                }

                @Override
                public long getRowCount(Session session) {
                    return MDBTable.this.getMdbTable().getRowCount();
                }

                @Override
                public void checkRename() {
                }

                @Override
                public void truncate(Session session) {
                }

                @Override
                public void remove(Session session) {
                }

                @Override
                public void remove(Session session, Row r) {
                }

                @Override
                public boolean needRebuild() {
                    return false;
                }

                public double getCost(Session session, int[] masks) {
                    // Every access costs 1.0, here and in the longer overload, so each of these
                    // tables looks equally cheap to H2's planner.
                    return 1.0;
                }

                @Override
                public Cursor findFirstOrLast(Session session, boolean first) {
                    // Uses the Access table's default cursor and moves it before the first or
                    // after the last row, so next or previous then steps onto the first or last
                    // row.
                    com.healthmarketscience.jackcess.Cursor cursor = MDBTable.this.getMdbTable().getDefaultCursor();
                    if( first ) {
                        cursor.beforeFirst();
                    } else {
                        cursor.afterLast();
                    }
                    return new MDBCursor(cursor);
                }
                
                @Override
                public Cursor find(Session session, SearchRow first, SearchRow last) {
                    // The first and last bounds are ignored; the cursor covers the whole table.
                    Table mdbtable = MDBTable.this.getMdbTable();
                    // Each scan gets its own cursor, before the first row, so a table read twice
                    // or joined with itself gives all its rows each time.
                    try {
                        return new MDBCursor(CursorBuilder.createCursor(mdbtable));
                    } catch (IOException ex) {
                        throw new RuntimeException("Can't create cursor", ex);
                    }
                }

                @Override
                public void close(Session session) {
                }

                @Override
                public boolean canGetFirstOrLast() {
                    // Lets H2 call findFirstOrLast on this index.
                    return true;
                }

                @Override
                public void add(Session session, Row r) {
                }

                @Override
                public double getCost(Session session, int[] masks, TableFilter[] filters, int filter, SortOrder sortOrder, HashSet<org.h2.table.Column> allColumnsSet) {
                    return 1.0;
                }

                @Override
                public long getDiskSpaceUsed() {
                    return -1;
                }

            }
            
            /**
             * Presents one Access row, a map from column name to value, as an H2 Row. Values are
             * converted on each getValue call, and key, version, deleted flag and session id are
             * only held here, not taken from the file.
             */
            private class MDBRowAdapterToRow implements Row, Cloneable {
                
                /**
                 * Zero until H2 sets it through setKey or setKeyAndVersion.
                 */
                private long key;
                private int version;
                private boolean deleted;
                private int sessionId;
                private com.healthmarketscience.jackcess.Row row;
                
                public MDBRowAdapterToRow(com.healthmarketscience.jackcess.Row row) {
                    this.row = row;
                }

                public Row getCopy() {
                    // Clones the adapter's fields, then gives the clone a new RowImpl built from
                    // this row.
                    try {
                        MDBRowAdapterToRow copy = (MDBRowAdapterToRow) this.clone();
                        copy.row = new RowImpl(this.row);
                        return copy;
                    } catch (CloneNotSupportedException ex) {
                        throw new RuntimeException("Can't copy row", ex);
                    }
                }

                public void setVersion(int version) {
                    this.version = version;
                }

                public int getByteCount(Data dummy) {
                    return -1;
                }

                public boolean isEmpty() {
                    return false;
                }

                public void setDeleted(boolean deleted) {
                    this.deleted = deleted;
                }

                public void setSessionId(int sessionId) {
                    this.sessionId = sessionId;
                }

                public int getSessionId() {
                    return this.sessionId;
                }

                public void commit() {
                }

                public boolean isDeleted() {
                    return this.deleted;
                }

                public Value[] getValueList() {
                    // The length is the Access table's column count, the same count as the H2
                    // table declared from it; each slot is filled by getValue.
                    Value[] values = new Value[MDBTable.this.getMdbTable().getColumnCount()];
                    for(int i=0; i<values.length; i++) {
                        values[i] = this.getValue(i);
                    }
                    return values;
                }

                public int getColumnCount() {
                    // Counts entries in the Access row map, not the table's columns.
                    return this.row.size();
                }

                public Value getValue(int index) {
                    // Index i picks the i-th Access column, which matches the H2 column declared
                    // i-th by createTableSQL; the value is then fetched by that column's name.
                    Column column = MDBTable.this.getMdbTable().getColumns().get(index);
                    Object data = row.get(column.getName());
                    // Null values become SQL NULL before any type conversion.
                    if(data == null) {
                        return ValueNull.INSTANCE;
                    }
                    Value result = null;
                    // Each case converts the Jackcess value to an H2 Value, e.g. a Byte 7 becomes
                    // ValueInt 7 and a Money 12.50 becomes ValueDouble 12.5.
                    switch (column.getType()){
                        case TEXT:
                            result = ValueString.get(row.getString(column.getName()));
                            break;
                        case BYTE:
                            result = ValueInt.get(row.getByte(column.getName()).intValue());
                            break;    // Byte
                        case INT:
                            result = ValueInt.get(row.getShort(column.getName()).intValue());
                            break;        // Short
                        case LONG:
                            result = ValueLong.get(row.getInt(column.getName()).longValue());
                            break;        // Long
                        case DOUBLE:
                            result = ValueDouble.get(row.getDouble(column.getName()).doubleValue());
                            break;   // double
                        case SHORT_DATE_TIME:
                            // Dates go out as their toString text, in line with the VARCHAR
                            // declared for them.
                            result = ValueString.get(row.get(column.getName()).toString());
                            break; // Date
                        case MONEY:
                            result = ValueDouble.get(row.getBigDecimal(column.getName()).doubleValue());
                            break;
                        case NUMERIC:
                            result = ValueDouble.get(row.getBigDecimal(column.getName()).doubleValue());
                            break;
                        case BOOLEAN:
                            result = ValueBoolean.get(row.getBoolean(column.getName()));
                            break; // Boolean
                        case GUID:
                            // GUIDs likewise go out as text, matching their VARCHAR declaration.
                            result = ValueString.get(row.get(column.getName()).toString());
                            break;
                        case MEMO:
                            result = ValueString.get(row.getString(column.getName()));
                            break;
                        case COMPLEX_TYPE:
                            // Attachments always read as SQL NULL, whatever the file holds.
                            result = ValueNull.INSTANCE;
                            break; // Attachment
                        default:
                            // Types with no case give a Java null here, not SQL NULL.
                            result = null;
                            break;
                    }
                    return result;
                }

                /**
                 * Writes into the row are dropped; the data stays as it was read from the file.
                 */
                public void setValue(int index, Value v) {
                }

                public void setKeyAndVersion(SearchRow row) {
                    // Takes H2's key and version from the given row.
                    this.setKey(row.getKey());
                    this.setVersion(row.getVersion());
                }

                @Override
                public int getVersion() {
                    return this.version;
                }

                public void setKey(long key) {
                    this.key = key;
                }

                @Override
                public long getKey() {
                    return this.key;
                }

                public int getMemory() {
                    return -1;
                }
            }
            
            /**
             * H2 Cursor over a Jackcess cursor: next and previous move it and report whether a row
             * was there, and get wraps the row at the current position.
             */
            private class MDBCursor implements Cursor {
    
                private final com.healthmarketscience.jackcess.Cursor cursor;
            
                private MDBCursor(com.healthmarketscience.jackcess.Cursor cursor) {
                    this.cursor = cursor;
                }            
                
                public Row get() {
                    try {
                        // Every call makes a new adapter, so two calls at the same position return
                        // distinct objects.
                        return new MDBRowAdapterToRow(this.cursor.getCurrentRow());
                        
                    } catch (IOException ex) {
                        throw new RuntimeException("Can't get current row", ex);
                    }
                }

                public SearchRow getSearchRow() {
                    return this.get();
                }

                public boolean next() {
                    try {
                        // A null row from Jackcess means the end has been passed, which H2 reads
                        // as false.
                        return this.cursor.getNextRow() != null;
                    } catch (IOException ex) {
                        throw new RuntimeException("Can't move to next row", ex);
                    }
                }

                public boolean previous() {
                    try {
                        return this.cursor.getPreviousRow() != null;
                    } catch (IOException ex) {
                        throw new RuntimeException("Can't move to previous row", ex);
                    }
                }
            }



        /**
         * Shared by all MDBTable instances across connections: one open Database per File, opened
         * on first use. File keys compare by path text, so two spellings of one file open it
         * twice.
         */
        private static final Map<File, Database> mdbDatabases = new HashMap<>();
        
        private final File mdbfile;
        
        private MDBTable(CreateTableData data) {
            super(data);
            // The first engine parameter is the absolute path written by createTableSQL's WITH
            // clause.
            this.mdbfile = new File(data.tableEngineParams.get(0));
        }

        public Table getMdbTable() {
            // Looks up or opens the Database for this file, then finds the Access table by this H2
            // table's name, whose case the quoting kept; it runs for every row count and every
            // value read.
            Database mdbdatabase = mdbDatabases.get(this.mdbfile);
            if( mdbdatabase == null ) {
                try {
                    mdbdatabase = DatabaseBuilder.open(mdbfile);
                } catch (IOException ex) {
                    throw new RuntimeException("Can't open database file '"+this.mdbfile+"'.", ex);
                }
                mdbDatabases.put(this.mdbfile, mdbdatabase);
            }
            try {
                return mdbdatabase.getTable(this.getName());
            } catch (IOException ex) {
                throw new RuntimeException("Can't open table '"+this.getName()+"' database file '"+this.mdbfile+"'.", ex);
            }
        }
        
        
        @Override
        public Index addIndex(Session session, String indexName, int indexId, IndexColumn[] cols, IndexType indexType, boolean create, String indexComment) {
            return null;
        }

        @Override
        public void addRow(Session session, Row r) {
        }

        @Override
        public boolean canDrop() {
            return true;
        }

        @Override
        public boolean canGetRowCount() {
            return true;
        }

        @Override
        public void checkSupportAlter() {
        }

        @Override
        public void close(Session session) {
        }

        @Override
        public ArrayList<Index> getIndexes() {
            return null;
        }

        @Override
        public long getMaxDataModificationId() {
            return 0;
        }

        @Override
        public long getRowCount(Session session) {
            // The exact count also comes from the Access table, through getRowCountApproximation.
            return getRowCountApproximation();
        }
        
        @Override
        public long getRowCountApproximation() {
            return getMdbTable().getRowCount();
        }

        @Override
        public Index getScanIndex(Session session) {
            // A new Scan is built on every call.
            return new Scan(this);
        }

        @Override
        public TableType getTableType() {
            // Listed as EXTERNAL in INFORMATION_SCHEMA.TABLES, which the filter in test2's query
            // depends on.
            return TableType.EXTERNAL_TABLE_ENGINE;
        }

        @Override
        public Index getUniqueIndex() {
            return null;
        }

        @Override
        public boolean isDeterministic() {
            return false;
        }

        @Override
        public boolean isLockedExclusively() {
            return false;
        }

        @Override
        public boolean lock(Session session, boolean exclusive, boolean forceLockEvenInMvcc) {
            return false;
        }

        @Override
        public void removeRow(Session session, Row r) {
        }

        @Override
        public void truncate(Session session) {
        }

        @Override
        public void unlock(Session s) {
        }

        @Override
        public void checkRename() {
        }

        @Override
        public long getDiskSpaceUsed() {
            return -1;
        }

      }

        @Override
        public org.h2.table.Table createTable(CreateTableData data) {
            // Called by H2 for each CREATE TABLE naming this engine; data carries the columns and
            // the WITH path.
            return new MDBTable(data);
        }

    }
    
}
