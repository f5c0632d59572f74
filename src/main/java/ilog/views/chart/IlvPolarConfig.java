/*
 * Identifies polar charts, projecting x values to angles and y values to radii around the centre.
 */
package ilog.views.chart;

/**
 * The configuration of polar charts.
 */
class IlvPolarConfig extends IlvChartConfig {

    public int getType() {
        return IlvChart.POLAR;
    }

    protected IlvChartProjector createProjector() {
        return new IlvPolarProjector();
    }
}
