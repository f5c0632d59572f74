package ilog.views.chart;

/**
 * An interval of data values, from <code>min</code> to <code>max</code>.
 */
public class IlvDataInterval {

    /**
     * The lower bound of the interval.
     */
    public double min;

    /**
     * The upper bound of the interval.
     */
    public double max;

    /**
     * Creates an interval from 0 to 0.
     */
    public IlvDataInterval() {}

    /**
     * Creates an interval with the given bounds.
     */
    public IlvDataInterval(double min, double max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Creates a copy of the given interval.
     */
    public IlvDataInterval(IlvDataInterval interval) {
        this(interval.min, interval.max);
    }

    /**
     * Returns whether the given object is an interval with the same bounds.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof IlvDataInterval)) {
            return false;
        }
        IlvDataInterval other = (IlvDataInterval)obj;
        return Double.compare(min, other.min) == 0 && Double.compare(max, other.max) == 0;
    }

    public int hashCode() {
        return Double.hashCode(min) * 31 + Double.hashCode(max);
    }

    public String toString() {
        return "[" + min + "," + max + "]";
    }
}
