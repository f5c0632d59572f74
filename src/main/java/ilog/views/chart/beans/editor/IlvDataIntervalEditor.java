package ilog.views.chart.beans.editor;

import ilog.views.chart.IlvDataInterval;

import java.beans.PropertyEditorSupport;

/**
 * A property editor for <code>IlvDataInterval</code> values, written as the text
 * <code>min,max</code>.
 */
public class IlvDataIntervalEditor extends PropertyEditorSupport {

    /**
     * Sets the value to the interval of the given text: two numbers separated by a comma,
     * each trimmed and parsed as a double.
     * @throws IllegalArgumentException if the text is not two numbers separated by a comma.
     */
    public void setAsText(String text) throws IllegalArgumentException {
        String[] parts = text.split(",", -1);
        if (parts.length != 2) {
            throw new IllegalArgumentException("Not an interval min,max: " + text);
        }
        setValue(new IlvDataInterval(Double.parseDouble(parts[0].trim()),
                                     Double.parseDouble(parts[1].trim())));
    }

    /**
     * Returns the value as <code>min,max</code>, a whole number being written without a
     * decimal part; null when the value is null.
     */
    public String getAsText() {
        IlvDataInterval interval = (IlvDataInterval)getValue();
        if (interval == null) {
            return null;
        }
        return format(interval.min) + "," + format(interval.max);
    }

    private static String format(double value) {
        if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            return Long.toString((long)value);
        }
        return Double.toString(value);
    }
}
