package ilog.views.chart.data;

/**
 * A data source that holds a fixed array of data sets.
 */
public class IlvDefaultDataSource implements IlvDataSource {

    private IlvDataSet[] dataSets;

    /**
     * Creates a data source of the given data sets.
     */
    public IlvDefaultDataSource(IlvDataSet[] dataSets) {
        this.dataSets = dataSets;
    }

    public IlvDataSet[] getDataSets() {
        return dataSets;
    }
}
