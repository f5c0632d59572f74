/*
 * Configures cartesian charts: reports the CARTESIAN type and supplies a projector onto the plot
 * rectangle.
 */
package ilog.views.chart;

/**
 * The configuration of cartesian charts.
 */
class IlvCartesianConfig extends IlvChartConfig {

    public int getType() {
        return IlvChart.CARTESIAN;
    }

    /**
     * A new projector starts unreversed until IlvChart.setProjectorReversed sets its flag.
     */
    protected IlvChartProjector createProjector() {
        return new IlvCartesianProjector();
    }
}
