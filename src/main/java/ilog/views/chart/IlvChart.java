package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;
import ilog.views.util.styling.IlvStylingException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;

import org.w3c.css.sac.InputSource;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.css.RGBColor;

import com.steadystate.css.parser.CSSOMParser;
import com.steadystate.css.parser.SACParserCSS3;

/**
 * A chart component. It shows the data sets of its data source in its chart area, over grids and
 * between scales, and may have a legend. Its type, set when it is created, decides how data
 * values are projected.
 */
public class IlvChart extends JComponent {

    /**
     * The type of cartesian charts.
     */
    public static final int CARTESIAN = 1;

    /**
     * The type of polar charts.
     */
    public static final int POLAR = 2;

    /**
     * The type of pie charts.
     */
    public static final int PIE = 3;

    /**
     * The type of radar charts.
     */
    public static final int RADAR = 4;

    private static boolean noEventThreadUpdate;

    private IlvChartConfig config;
    private IlvAxis xAxis = new IlvAxis(true);
    private IlvAxis[] yAxes = {new IlvAxis(false)};
    // Indexed by axis index + 1: the x axis first, then the y axes.
    IlvScale[] scales = new IlvScale[yAxes.length + 1];
    IlvGrid[] grids = new IlvGrid[yAxes.length + 1];
    private IlvChartProjector projector;
    private boolean projectorReversed;
    private Area area = new Area();
    private IlvLegend legend;
    private IlvChartRenderer renderer;
    private IlvChartPaintContext paintContext;
    private final Object lock = new Object();
    private Dimension lastSize;

    /**
     * Creates a cartesian chart.
     */
    public IlvChart() {
        this(CARTESIAN);
    }

    /**
     * Creates a chart of the given type. Any type other than {@link #POLAR}, {@link #PIE} and
     * {@link #RADAR} gives a cartesian chart.
     */
    public IlvChart(int type) {
        setFont(new Font("Dialog", Font.PLAIN, 12));
        setForeground(Color.black);
        setBackground(Color.white);
        area.setPreferredSize(new Dimension(400, 300));
        add(area);
        config = IlvChartConfig.create(type);
        config.attach(this, true);
    }

    /**
     * Returns the type of this chart.
     */
    public int getType() {
        return config.getType();
    }

    void a(IlvChartProjector projector) {
        this.projector = projector;
        setProjectorReversed(projectorReversed);
    }

    void a(int axisIndex, IlvScale scale) {
        if (scale != null) {
            scale.axis = axisIndex == -1 ? xAxis : yAxes[axisIndex];
            scale.configuration = axisIndex == -1 ? config.createXScaleConfig() : config.createYScaleConfig();
        }
        scales[axisIndex + 1] = scale;
    }

    void a(int axisIndex, IlvGrid grid) {
        grids[axisIndex + 1] = grid;
    }

    /**
     * Creates the scale of the axis of the given index (-1 for the x axis).
     */
    protected IlvScale createScale(int axisIndex) {
        return config.createScale(axisIndex);
    }

    /**
     * Creates the grid of the axis of the given index (-1 for the x axis).
     */
    protected IlvGrid createGrid(int axisIndex) {
        return config.createGrid(axisIndex);
    }

    /**
     * Returns the number of y axes.
     */
    public int getYAxisCount() {
        return yAxes.length;
    }

    /**
     * Returns the x axis.
     */
    public IlvAxis getXAxis() {
        return xAxis;
    }

    /**
     * Returns the y axis of the given index.
     */
    public IlvAxis getYAxis(int index) {
        return yAxes[index];
    }

    /**
     * Sets the data range of the x axis to the x values, and that of the first y axis to the y
     * values, of the data sets shown. Nothing changes while there are no data points.
     */
    void updateDataRange() {
        IlvDataSet[] dataSets = getDataSets();
        IlvDataInterval x = null;
        IlvDataInterval y = null;
        for (int k = 0; k < dataSets.length; k++) {
            for (int i = 0; i < dataSets[k].getDataCount(); i++) {
                x = include(x, dataSets[k].getXData(i));
                y = include(y, dataSets[k].getYData(i));
            }
        }
        if (x != null) {
            config.adjustInterval(x, xAxis);
            xAxis.setDataRange(x.min, x.max);
            config.adjustInterval(y, yAxes[0]);
            yAxes[0].setDataRange(y.min, y.max);
        }
    }

    private static IlvDataInterval include(IlvDataInterval interval, double value) {
        if (interval == null) {
            return new IlvDataInterval(value, value);
        }
        interval.min = Math.min(interval.min, value);
        interval.max = Math.max(interval.max, value);
        return interval;
    }

    /**
     * Sets the data source shown by this chart.
     * @exception IllegalArgumentException if the type of this chart does not accept the renderer
     * of the data source.
     */
    public void setDataSource(IlvDataSource dataSource) {
        if (renderer == null) {
            IlvChartRenderer r = new IlvChartRenderer(this);
            if (!config.accepts(r)) {
                throw new IllegalArgumentException("This chart type does not accept the renderer.");
            }
            renderer = r;
        }
        renderer.setDataSource(dataSource);
        updateDataRange();
        revalidate();
        repaint();
    }

    /**
     * Returns the renderer that draws the data source, or <code>null</code> while no data source
     * was set.
     */
    public IlvChartRenderer getRenderer() {
        return renderer;
    }

    IlvDataSet[] getDataSets() {
        return renderer == null || renderer.getDataSource() == null ? new IlvDataSet[0]
            : renderer.getDataSource().getDataSets();
    }

    /**
     * Returns an iterator over the data sets shown, in order.
     */
    public Iterator getDataSetIterator() {
        return Arrays.asList(getDataSets()).iterator();
    }

    /**
     * Applies the given style sheets, in order. Each rule whose selector is <code>chart</code>
     * applies to this chart and each rule whose selector is <code>legend</code> to its legend:
     * each declaration sets the bean property of that name. Other rules are left alone.
     * @param urls The URLs of the style sheets.
     * @exception IlvStylingException if a style sheet cannot be read, or names a property that
     * cannot be set.
     */
    public void setStyleSheets(String[] urls) throws IlvStylingException {
        for (int i = 0; i < urls.length; i++) {
            CSSRuleList rules;
            try {
                rules = new CSSOMParser(new SACParserCSS3()).parseStyleSheet(new InputSource(urls[i]), null, null)
                    .getCssRules();
            } catch (IOException ex) {
                throw new IlvStylingException("Cannot read style sheet " + urls[i] + ": " + ex.getMessage(), ex);
            }
            for (int j = 0; j < rules.getLength(); j++) {
                if (rules.item(j) instanceof CSSStyleRule) {
                    CSSStyleRule rule = (CSSStyleRule)rules.item(j);
                    String selector = rule.getSelectorText().trim();
                    Object target = "chart".equals(selector) ? this : "legend".equals(selector) ? legend : null;
                    if (target != null) {
                        applyStyle(target, rule.getStyle());
                    }
                }
            }
        }
    }

    private static void applyStyle(Object target, CSSStyleDeclaration style) throws IlvStylingException {
        PropertyDescriptor[] properties;
        try {
            properties = Introspector.getBeanInfo(target.getClass()).getPropertyDescriptors();
        } catch (Exception ex) {
            throw new IlvStylingException(ex.getMessage(), ex);
        }
        for (int i = 0; i < style.getLength(); i++) {
            String name = style.item(i);
            PropertyDescriptor property = null;
            for (int k = 0; k < properties.length; k++) {
                if (properties[k].getName().equals(name) && properties[k].getWriteMethod() != null) {
                    property = properties[k];
                }
            }
            if (property == null) {
                throw new IlvStylingException("No property \"" + name + "\" in " + target.getClass().getName());
            }
            try {
                property.getWriteMethod().invoke(target, new Object[] {
                    toValue(style.getPropertyCSSValue(name), property.getPropertyType())});
            } catch (Exception ex) {
                throw new IlvStylingException("Cannot set property \"" + name + "\": " + ex, ex);
            }
        }
    }

    private static Object toValue(CSSValue value, Class type) {
        CSSPrimitiveValue primitive = value instanceof CSSPrimitiveValue ? (CSSPrimitiveValue)value : null;
        if (type == Color.class && primitive != null
            && primitive.getPrimitiveType() == CSSPrimitiveValue.CSS_RGBCOLOR) {
            RGBColor rgb = primitive.getRGBColorValue();
            return new Color((int)rgb.getRed().getFloatValue(CSSPrimitiveValue.CSS_NUMBER),
                             (int)rgb.getGreen().getFloatValue(CSSPrimitiveValue.CSS_NUMBER),
                             (int)rgb.getBlue().getFloatValue(CSSPrimitiveValue.CSS_NUMBER));
        }
        String text = primitive != null && (primitive.getPrimitiveType() == CSSPrimitiveValue.CSS_STRING
                                            || primitive.getPrimitiveType() == CSSPrimitiveValue.CSS_IDENT)
            ? primitive.getStringValue() : value.getCssText();
        if (type == boolean.class) {
            return Boolean.valueOf(text);
        } else if (type == int.class) {
            return Integer.valueOf(text);
        } else if (type == double.class) {
            return Double.valueOf(text);
        } else if (type == String.class) {
            return text;
        } else if (type == Color.class) {
            return Color.decode(text);
        }
        throw new IllegalArgumentException("Unsupported property type " + type.getName());
    }

    /**
     * Returns the coordinate system of the x axis and the y axis of the given index.
     */
    public IlvCoordinateSystem getCoordinateSystem(int yAxisIndex) {
        return new IlvCoordinateSystem(xAxis, yAxes[yAxisIndex]);
    }

    /**
     * Returns the projector that maps data values to the chart area.
     */
    public IlvChartProjector getProjector() {
        return projector;
    }

    /**
     * Returns the rectangle that the projector maps the visible window into: the plot rectangle,
     * in the coordinates of the chart area.
     */
    public Rectangle getProjectorRect() {
        return area.getPlotRect();
    }

    /**
     * Returns whether the x axis is drawn vertically by the cartesian projector.
     */
    public boolean isProjectorReversed() {
        return projectorReversed;
    }

    /**
     * Sets whether the x axis is drawn vertically by the cartesian projector.
     */
    public void setProjectorReversed(boolean reversed) {
        projectorReversed = reversed;
        if (projector instanceof IlvCartesianProjector) {
            ((IlvCartesianProjector)projector).reversed = reversed;
        }
        repaint();
    }

    /**
     * Moves the visible ranges of the x axis and of the given y axis.
     * @param dx The amount to move the x range by.
     * @param dy The amount to move the y range by.
     * @param yAxisIndex The index of the y axis.
     */
    public void scroll(double dx, double dy, int yAxisIndex) {
        xAxis.setVisibleRange(xAxis.getVisibleMin() + dx, xAxis.getVisibleMax() + dx);
        IlvAxis yAxis = yAxes[yAxisIndex];
        yAxis.setVisibleRange(yAxis.getVisibleMin() + dy, yAxis.getVisibleMax() + dy);
        repaint();
    }

    /**
     * Sets the visible ranges of the x axis and of the given y axis to the ranges of a window.
     */
    public void zoom(IlvDataWindow window, int yAxisIndex) {
        xAxis.setVisibleRange(window.xRange.min, window.xRange.max);
        yAxes[yAxisIndex].setVisibleRange(window.yRange.min, window.yRange.max);
        repaint();
    }

    /**
     * Returns whether charts are updated and drawn in the thread of the caller, inside a paint
     * session, rather than on the event thread. The default is <code>false</code>.
     */
    public static boolean getNoEventThreadUpdate() {
        return noEventThreadUpdate;
    }

    /**
     * Sets whether charts are updated and drawn in the thread of the caller, inside a paint
     * session, rather than on the event thread.
     */
    public static void setNoEventThreadUpdate(boolean value) {
        noEventThreadUpdate = value;
    }

    /**
     * Returns the object to synchronize on during a paint session.
     */
    public Object getLock() {
        return lock;
    }

    /**
     * Starts a paint session: this chart is laid out for the size of the given context, in the
     * calling thread, and {@link #getPaintContext} returns the context until the session ends.
     */
    public void startSession(IlvChartPaintContext pc) {
        paintContext = pc;
        setSize(pc.size);
        doLayout();
    }

    /**
     * Ends a paint session.
     */
    public void endSession(IlvChartPaintContext pc) {
        paintContext = null;
    }

    /**
     * Returns the context of the current paint session, or <code>null</code>.
     */
    public IlvChartPaintContext getPaintContext() {
        return paintContext;
    }

    /**
     * Returns the chart area.
     */
    public Area getChartArea() {
        return area;
    }

    /**
     * Returns the legend, or <code>null</code>.
     */
    public IlvLegend getLegend() {
        return legend;
    }

    /**
     * Sets the legend. It is docked at the right of the chart area unless it is floating.
     */
    public void setLegend(IlvLegend legend) {
        if (this.legend != null) {
            remove(this.legend);
            this.legend.chart = null;
        }
        this.legend = legend;
        if (legend != null) {
            legend.chart = this;
            add(legend, 0);
        }
        revalidate();
        repaint();
    }

    /**
     * Returns <code>false</code>: charts are drawn in two dimensions.
     */
    public boolean is3D() {
        return false;
    }

    /**
     * Paints this chart, laid out at the image's size, into the given image.
     * @param image The image.
     * @param paintBackground Whether to fill the image with the background colour first.
     */
    public void toImage(BufferedImage image, boolean paintBackground) {
        paintImage(this, image, image.getWidth(), image.getHeight(), paintBackground ? getBackground() : null);
    }

    /**
     * Returns a new image of the given size, filled with the given colour (the background colour
     * when <code>null</code>), with this chart painted into it.
     */
    public BufferedImage toImage(int width, int height, Color bg) {
        return paintImage(this, null, width, height, bg != null ? bg : getBackground());
    }

    /**
     * Paints a chart, chart area or legend, laid out at the given size, into an image.
     * @param image The image, or <code>null</code> for a new one of the given size.
     * @param bg The colour to fill the image with first, or <code>null</code> to fill nothing.
     */
    static BufferedImage paintImage(JComponent c, BufferedImage image, int width, int height, Color bg) {
        if (image == null) {
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        }
        Graphics2D g = image.createGraphics();
        if (bg != null) {
            g.setColor(bg);
            g.fillRect(0, 0, width, height);
        }
        c.setSize(width, height);
        c.doLayout();
        c.print(g);
        g.dispose();
        return image;
    }

    /**
     * Lays out the chart area and the legend.
     */
    public void doLayout() {
        Map bounds = computeBounds(getWidth(), getHeight());
        for (Iterator it = bounds.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            ((Component)entry.getKey()).setBounds((Rectangle)entry.getValue());
        }
        if (legend != null) {
            legend.doLayout();
        }
        lastSize = getSize();
    }

    /**
     * The chart area stands at the top left and fills the chart less its insets and less a docked
     * legend, which stands at its right at its preferred width. A floating legend keeps its
     * location, moved in proportion to the chart's size when it follows chart resizes, and its
     * preferred size.
     */
    Map computeBounds(int width, int height) {
        Map bounds = new HashMap();
        Insets insets = getInsets();
        int legendWidth = getDockedLegendWidth();
        int areaWidth = width - insets.left - insets.right - legendWidth;
        int areaHeight = height - insets.top - insets.bottom;
        bounds.put(area, new Rectangle(insets.left, insets.top, areaWidth, areaHeight));
        if (legend != null && !legend.isFloating()) {
            bounds.put(legend, new Rectangle(insets.left + areaWidth, insets.top, legendWidth, areaHeight));
        } else if (legend != null) {
            Point p = legend.getLocation();
            if (legend.isFollowChartResize() && lastSize != null && lastSize.width > 0 && lastSize.height > 0) {
                p = new Point(p.x * width / lastSize.width, p.y * height / lastSize.height);
            }
            bounds.put(legend, new Rectangle(p, legend.getPreferredSize()));
        }
        return bounds;
    }

    private int getDockedLegendWidth() {
        return legend != null && !legend.isFloating() ? legend.getPreferredSize().width : 0;
    }

    /**
     * Returns the size of this chart around a chart area of the given size.
     */
    Dimension getSizeAround(int areaWidth, int areaHeight) {
        Insets insets = getInsets();
        return new Dimension(areaWidth + insets.left + insets.right + getDockedLegendWidth(),
                             areaHeight + insets.top + insets.bottom);
    }

    /**
     * Returns the size around the current size of the chart area (its preferred size while it has
     * none) and a docked legend, unless a preferred size was set.
     */
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        Dimension d = area.getWidth() > 0 && area.getHeight() > 0 ? area.getSize() : area.getPreferredSize();
        return getSizeAround(d.width, d.height);
    }

    /**
     * The area of a chart where the data sets are drawn, over the grids and between the scales.
     */
    public class Area extends JComponent {

        private static final int LEFT_MARGIN = 50;
        private static final int RIGHT_MARGIN = 20;
        private static final int TOP_MARGIN = 15;
        private static final int BOTTOM_MARGIN = 30;

        Area() {}

        /**
         * Returns the chart of this area.
         */
        public IlvChart getChart() {
            return IlvChart.this;
        }

        /**
         * Returns the bounds of this area less the margins of the scales, in the coordinates of
         * this area.
         */
        public Rectangle getPlotRect() {
            return new Rectangle(LEFT_MARGIN, TOP_MARGIN, getWidth() - LEFT_MARGIN - RIGHT_MARGIN,
                                 getHeight() - TOP_MARGIN - BOTTOM_MARGIN);
        }

        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D)g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Rectangle rect = getPlotRect();
            for (int i = 0; i < scales.length; i++) {
                if (grids[i] != null && scales[i] != null) {
                    grids[i].draw(g2, scales[i], rect);
                }
            }
            if (renderer != null) {
                Graphics2D clipped = (Graphics2D)g2.create();
                clipped.clip(rect);
                renderer.draw(clipped);
                clipped.dispose();
            }
            g2.setColor(getForeground());
            for (int i = 0; i < scales.length; i++) {
                if (scales[i] != null && scales[i].configuration != null) {
                    scales[i].configuration.draw(g2, scales[i], rect);
                }
            }
            g2.dispose();
        }

        /**
         * Paints this area, laid out at the image's size, into the given image.
         * @param image The image.
         * @param paintBackground Whether to fill the image with the chart's background colour first.
         */
        public void toImage(BufferedImage image, boolean paintBackground) {
            paintImage(this, image, image.getWidth(), image.getHeight(), paintBackground ? getBackground() : null);
        }

        /**
         * Returns a new image of the given size, filled with the given colour (the background
         * colour when <code>null</code>), with this area painted into it.
         */
        public BufferedImage toImage(int width, int height, Color bg) {
            return paintImage(this, null, width, height, bg != null ? bg : getBackground());
        }
    }

    /**
     * The layout of a chart for a given size, used during a paint session.
     */
    public static class IlvChartPaintContext {

        private Dimension size;
        private Map bounds;
        private Rectangle drawRect;

        /**
         * Creates the context for a chart, or for a chart area, of the given size.
         * @param width The width of the chart, or of its area when an area is given.
         * @param height The height of the chart, or of its area when an area is given.
         * @param chartOrArea The chart or its area. For an area, the chart is sized around it.
         */
        public IlvChartPaintContext(int width, int height, JComponent chartOrArea) {
            IlvChart chart;
            if (chartOrArea instanceof Area) {
                chart = ((Area)chartOrArea).getChart();
                size = chart.getSizeAround(width, height);
            } else {
                chart = (IlvChart)chartOrArea;
                size = new Dimension(width, height);
            }
            bounds = chart.computeBounds(size.width, size.height);
            drawRect = (Rectangle)bounds.get(chart.area);
        }

        /**
         * Returns a map from each child of the chart (its area and a legend) to its bounds in the
         * chart.
         */
        public Map getBounds() {
            return bounds;
        }

        /**
         * Returns the bounds of the chart area in the chart.
         */
        public Rectangle getDrawRect() {
            return drawRect;
        }
    }

    /**
     * The context of a paint session that draws an image.
     */
    public static class IlvChartImagePaintContext extends IlvChartPaintContext {

        /**
         * Creates the context for a chart, or for a chart area, of the given size.
         * @see IlvChartPaintContext#IlvChartPaintContext(int, int, JComponent)
         */
        public IlvChartImagePaintContext(int width, int height, JComponent chartOrArea) {
            super(width, height, chartOrArea);
        }
    }
}
