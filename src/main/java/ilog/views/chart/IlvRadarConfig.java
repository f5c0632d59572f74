package ilog.views.chart;

/**
 * The configuration of radar charts.
 */
class IlvRadarConfig extends IlvChartConfig {

    public int getType() {
        return 4;
    }

    protected IlvChartProjector createProjector() {
        return new IlvPolarProjector();
    }
}
