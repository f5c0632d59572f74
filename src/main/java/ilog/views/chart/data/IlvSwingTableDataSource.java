package ilog.views.chart.data;

import javax.swing.table.TableModel;

/**
 * A data source that takes its data sets from the columns of a Swing table model. Each
 * {@link Mapping} names an x column, a labels column and y columns; each y column gives one data
 * set named after it. Columns are found by name, ignoring case.
 */
public class IlvSwingTableDataSource implements IlvDataSource {

    private TableModel model;
    private Mapping[] mapping;

    /**
     * Creates a data source on the given table model.
     * @param model The table model.
     * @param mappings The column mappings.
     */
    public IlvSwingTableDataSource(TableModel model, Mapping[] mappings) {
        this.model = model;
        this.mapping = mappings;
    }

    /**
     * Creates a data source with no table model and no mappings, for subclasses that set the
     * model later.
     */
    protected IlvSwingTableDataSource() {}

    /**
     * Sets the table model the data sets are taken from.
     */
    protected void setModel(TableModel model) {
        this.model = model;
    }

    /**
     * Returns the column mappings.
     */
    public Mapping[] getMapping() {
        return mapping;
    }

    /**
     * Sets the column mappings.
     */
    public void setMapping(Mapping[] mapping) {
        this.mapping = mapping;
    }

    /**
     * Returns one data set for each y column of each mapping, in order. There are none when no
     * mappings are set.
     */
    public IlvDataSet[] getDataSets() {
        if (mapping == null) {
            return new IlvDataSet[0];
        }
        int rowCount = model.getRowCount();
        int count = 0;
        for (int i = 0; i < mapping.length; i++) {
            count += mapping[i].getYColumns().length;
        }
        IlvDataSet[] dataSets = new IlvDataSet[count];
        int k = 0;
        for (int i = 0; i < mapping.length; i++) {
            double[] xValues = null;
            if (mapping[i].getXColumn() != null) {
                xValues = getValues(findColumn(mapping[i].getXColumn()), rowCount);
            }
            String[] labels = null;
            if (mapping[i].getLabelsColumn() != null) {
                int column = findColumn(mapping[i].getLabelsColumn());
                labels = new String[rowCount];
                for (int row = 0; row < rowCount; row++) {
                    Object cell = model.getValueAt(row, column);
                    labels[row] = cell == null ? null : String.valueOf(cell);
                }
            }
            String[] yColumns = mapping[i].getYColumns();
            for (int j = 0; j < yColumns.length; j++) {
                double[] yValues = getValues(findColumn(yColumns[j]), rowCount);
                dataSets[k++] = new IlvDefaultDataSet(yColumns[j], xValues, yValues, labels);
            }
        }
        return dataSets;
    }

    /*
     * Returns the index of the column of the given name, ignoring case.
     */
    private int findColumn(String name) {
        for (int i = 0; i < model.getColumnCount(); i++) {
            if (name.equalsIgnoreCase(model.getColumnName(i))) {
                return i;
            }
        }
        throw new IllegalArgumentException("No column named " + name);
    }

    /*
     * Returns the values of a column: numbers as they are, other cells parsed from their string.
     */
    private double[] getValues(int column, int rowCount) {
        double[] values = new double[rowCount];
        for (int row = 0; row < rowCount; row++) {
            Object cell = model.getValueAt(row, column);
            if (cell instanceof Number) {
                values[row] = ((Number)cell).doubleValue();
            } else {
                values[row] = Double.parseDouble(String.valueOf(cell));
            }
        }
        return values;
    }

    /**
     * A mapping of table columns to data sets: an x column, a labels column and y columns.
     */
    public static class Mapping {

        private String xColumn;
        private String labelsColumn;
        private String[] yColumns;

        /**
         * Creates a mapping.
         * @param xColumn The name of the x column, or <code>null</code> to use the row indexes.
         * @param labelsColumn The name of the labels column, or <code>null</code> for no labels.
         * @param yColumns The names of the y columns, one data set each.
         */
        public Mapping(String xColumn, String labelsColumn, String[] yColumns) {
            this.xColumn = xColumn;
            this.labelsColumn = labelsColumn;
            this.yColumns = yColumns;
        }

        /**
         * Returns the name of the x column, or <code>null</code>.
         */
        public String getXColumn() {
            return xColumn;
        }

        /**
         * Returns the name of the labels column, or <code>null</code>.
         */
        public String getLabelsColumn() {
            return labelsColumn;
        }

        /**
         * Returns the names of the y columns.
         */
        public String[] getYColumns() {
            return yColumns;
        }
    }
}
