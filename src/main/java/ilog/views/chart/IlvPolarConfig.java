package ilog.views.chart;

/**
 * The configuration of polar charts.
 */
class IlvPolarConfig extends IlvChartConfig {

    public int getType() {
        return 2;
    }

    protected IlvChartProjector createProjector() {
        return new IlvPolarProjector();
    }
}
