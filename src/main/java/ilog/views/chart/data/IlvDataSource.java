package ilog.views.chart.data;

/**
 * A source of data sets for a chart.
 */
public interface IlvDataSource {

    /**
     * Returns the data sets of this source.
     */
    IlvDataSet[] getDataSets();
}
