package ilog.views.chart.data;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import javax.swing.table.DefaultTableModel;

/**
 * A table data source whose rows come from a JDBC query. The connection parameters are one
 * string, <code>url, user, password, query</code>; the query runs when data sets are asked for
 * after the parameters or the mappings changed.
 */
public class IlvJDBCDataSource extends IlvSwingTableDataSource {

    private String connectionParams;
    private boolean stale = true;

    /**
     * Creates a data source with no connection parameters and no mappings.
     */
    public IlvJDBCDataSource() {}

    /**
     * Returns the connection parameters, as they were set.
     */
    public synchronized String getConnectionParams() {
        return connectionParams;
    }

    /**
     * Sets the connection parameters: <code>url, user, password, query</code>. The string is split
     * at its first three commas and each part is trimmed; the query is the rest and may hold
     * commas.
     */
    public synchronized void setConnectionParams(String params) {
        this.connectionParams = params;
        stale = true;
    }

    /**
     * Sets the column mappings.
     */
    public synchronized void setMapping(Mapping[] mapping) {
        super.setMapping(mapping);
        stale = true;
    }

    /**
     * Returns the data sets of the query's rows, running the query first when the parameters or
     * the mappings changed since it last ran.
     * @exception IllegalStateException if the query failed; its cause is the SQLException.
     */
    public synchronized IlvDataSet[] getDataSets() {
        if (stale) {
            try {
                setModel(query());
            } catch (SQLException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
            stale = false;
        }
        return super.getDataSets();
    }

    /*
     * Runs the query and returns its rows in a table model whose column names are the result
     * set's column labels.
     */
    private DefaultTableModel query() throws SQLException {
        int first = connectionParams.indexOf(',');
        int second = connectionParams.indexOf(',', first + 1);
        int third = connectionParams.indexOf(',', second + 1);
        String url = connectionParams.substring(0, first).trim();
        String user = connectionParams.substring(first + 1, second).trim();
        String password = connectionParams.substring(second + 1, third).trim();
        String sql = connectionParams.substring(third + 1).trim();

        Connection connection = DriverManager.getConnection(url, user, password);
        try {
            Statement statement = connection.createStatement();
            ResultSet resultSet = statement.executeQuery(sql);
            ResultSetMetaData metaData = resultSet.getMetaData();
            int columnCount = metaData.getColumnCount();
            Object[] names = new Object[columnCount];
            for (int i = 0; i < columnCount; i++) {
                names[i] = metaData.getColumnLabel(i + 1);
            }
            DefaultTableModel model = new DefaultTableModel(names, 0);
            while (resultSet.next()) {
                Object[] row = new Object[columnCount];
                for (int i = 0; i < columnCount; i++) {
                    row[i] = resultSet.getObject(i + 1);
                }
                model.addRow(row);
            }
            return model;
        } finally {
            connection.close();
        }
    }
}
