package ilog.views.chart;

import java.awt.Rectangle;

/**
 * The scale of an axis: it computes the values of its major and minor ticks, and its
 * configuration draws it.
 */
public class IlvScale {

    IlvAxis axis;
    IlvScaleConfiguration configuration;
    private Double stepUnit;
    private Double subStepUnit;

    /**
     * Sets the distance between major ticks and between minor ticks.
     * @param stepUnit The step between major ticks, or <code>null</code> to choose it
     * automatically: 1, 2 or 5 times a power of ten, making five to ten steps over the visible
     * range.
     * @param subStepUnit The step between minor ticks, <code>null</code> for a fifth of the
     * step, or 0 for no minor ticks.
     */
    public void setStepUnit(Double stepUnit, Double subStepUnit) {
        this.stepUnit = stepUnit;
        this.subStepUnit = subStepUnit;
    }

    /**
     * Returns the axis of this scale.
     */
    public IlvAxis getAxis() {
        return axis;
    }

    /**
     * Returns the values of the major ticks within the visible range.
     */
    public double[] getStepValues() {
        return values(getStep());
    }

    /**
     * Returns the values of the minor ticks within the visible range.
     */
    public double[] getSubStepValues() {
        return values(subStepUnit == null ? getStep() / 5 : subStepUnit.doubleValue());
    }

    private double getStep() {
        if (stepUnit != null) {
            return stepUnit.doubleValue();
        }
        double raw = (axis.getVisibleMax() - axis.getVisibleMin()) / 10;
        double power = Math.pow(10, Math.floor(Math.log10(raw)));
        double mantissa = raw / power;
        return (mantissa <= 1 ? 1 : mantissa <= 2 ? 2 : mantissa <= 5 ? 5 : 10) * power;
    }

    private double[] values(double step) {
        double min = axis.getVisibleMin();
        double max = axis.getVisibleMax();
        if (!(step > 0) || !(max > min)) {
            return new double[0];
        }
        double first = Math.ceil(min / step - 1e-9);
        int count = (int)(Math.floor(max / step + 1e-9) - first) + 1;
        double[] values = new double[Math.max(count, 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (first + i) * step;
        }
        return values;
    }

    /**
     * Returns the display coordinate of a value along the edge of the given rectangle: from left
     * to right for the x axis, from bottom to top for a y axis.
     */
    public int toDisplay(double value, Rectangle rect) {
        double ratio = IlvChartProjector.ratio(value, axis);
        return axis.isXAxis() ? (int)Math.round(rect.x + ratio * rect.width)
            : (int)Math.round(rect.y + rect.height - ratio * rect.height);
    }
}
