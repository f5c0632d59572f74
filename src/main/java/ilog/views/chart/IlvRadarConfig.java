/*
 * Identifies radar charts, which use the same polar projector as pie and polar charts.
 */
package ilog.views.chart;

/**
 * The configuration of radar charts.
 */
class IlvRadarConfig extends IlvChartConfig {

    public int getType() {
        return IlvChart.RADAR;
    }

    protected IlvChartProjector createProjector() {
        return new IlvPolarProjector();
    }
}
