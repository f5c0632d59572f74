/*
 * Chooses and drives the per-chart-type setup: create maps a type constant to a concrete config,
 * and attach binds that config to a chart, hands it the config's projector, optionally rebuilds
 * every axis's scale and grid, then refreshes the data range. Subclasses supply the projector and
 * may override the scale, grid and scale-configuration factories.
 */
package ilog.views.chart;

import java.io.Serializable;

/**
 * Abstract configuration for an IlvChart.
 * 
 */

abstract class IlvChartConfig implements Serializable {

    protected IlvChart _chart;

    /**
     * Any type other than POLAR, PIE or RADAR yields a Cartesian configuration.
     */
    static IlvChartConfig create(int type) {
        IlvChartConfig config;

        // An unrecognized type, say 42, falls to the default branch and gets a Cartesian
        // configuration.
        switch (type) {
            case IlvChart.POLAR:
                config = new IlvPolarConfig();
                break;
            case IlvChart.PIE:
                config = new IlvPieConfig();
                break;
            case IlvChart.RADAR:
                config = new IlvRadarConfig();
                break;
            default: // CARTESIAN
                config = new IlvCartesianConfig();
        }

        return config;
    }

    /**
     * Returns the type of the chart.
     * 
     * @see IlvChart#getType
     */
    abstract public int getType();

    protected abstract IlvChartProjector createProjector();

    /**
     * A null chart just clears _chart; with reset, axes are rebuilt before updateDataRange.
     */
    void attach(IlvChart chart, boolean reset) {
        _chart = chart;
        if (chart != null) {
            _chart.a(createProjector());
            if (reset) {
                createAxes(true, true);
            }
            _chart.updateDataRange();
        }
    }

    boolean accepts(IlvChartRenderer r) {
        return true;
    }

    void adjustInterval(IlvDataInterval di, IlvAxis axis) {}

    final void createAxes(boolean scales, boolean grids) {
        // Requires a prior attach with a non-null chart; i runs from -1 (the x axis) to yCount-1,
        // so two y axes give three passes.
        int yCount = _chart.getYAxisCount();
        // -1 = XAxis index.
        for (int i = -1; i < yCount; i++) {
            if (scales) {
                _chart.a(i, _chart.createScale(i));
            }
            if (grids) {
                _chart.a(i, _chart.createGrid(i));
            }
        }
    }

    protected IlvScale createScale(int axisIndex) {

        IlvScale scale = new IlvScale();

        // Only the x-axis scale gets this step unit.
        if (axisIndex == -1) {
            scale.setStepUnit(null, new Double(0.0));
        }

        return scale;

    }

    protected IlvGrid createGrid(int axisIndex) {
        return new IlvGrid();
    }

    protected IlvScaleConfiguration createScaleConfig(int axisIndex) {
        return new IlvRectangularScaleConfiguration();
    }

    protected final IlvScaleConfiguration createXScaleConfig() {
        return createScaleConfig(-1);
    }

    protected final IlvScaleConfiguration createYScaleConfig() {
        // Index 0 stands for every y axis.
        return createScaleConfig(0);
    }
}
