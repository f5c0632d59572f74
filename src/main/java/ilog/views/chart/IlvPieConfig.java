/*
 * Identifies pie charts and projects their data with a new polar projector on each call.
 */
package ilog.views.chart;

/**
 * The configuration of pie charts.
 */
class IlvPieConfig extends IlvChartConfig {

    public int getType() {
        return IlvChart.PIE;
    }

    protected IlvChartProjector createProjector() {
        return new IlvPolarProjector();
    }
}
