package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * The legend of a chart: its title, then one item per data set drawn by the chart, made of a
 * symbol in the colour of the data set and its name. A docked legend stands at the right of
 * its chart; a floating one keeps its own location over the chart area.
 */
public class IlvLegend extends JComponent {

    private static final int MARGIN = 4;

    IlvChart chart;
    private final Object lock = new Object();
    private boolean floating;
    private boolean antiAliasing = true;
    private boolean antiAliasingText = true;
    private String title;
    private Dimension symbolSize = new Dimension(12, 8);
    private int symbolTextSpacing = 4;
    private boolean paintingBackground;
    private boolean interactive = true;
    private boolean movable = true;
    private boolean followChartResize;
    private int floatingLayoutDirection = SwingConstants.VERTICAL;
    private Rectangle[] itemBounds = new Rectangle[0];

    /**
     * Creates a legend. It shows items once it is set on a chart.
     * @see IlvChart#setLegend
     */
    public IlvLegend() {
        setFont(new Font("Dialog", Font.PLAIN, 12));
        setForeground(Color.black);
    }

    /**
     * Returns the chart of this legend, or <code>null</code>.
     */
    public IlvChart getChart() {
        return chart;
    }

    /**
     * Returns the object to synchronize on while this legend is drawn: its chart's lock, or its
     * own while it has no chart.
     */
    public Object getLock() {
        return chart != null ? chart.getLock() : lock;
    }

    /**
     * Returns whether this legend floats over the chart area instead of being docked.
     */
    public boolean isFloating() {
        return floating;
    }

    /**
     * Sets whether this legend floats over the chart area instead of being docked.
     */
    public void setFloating(boolean floating) {
        this.floating = floating;
        revalidate();
    }

    /**
     * Returns whether the symbols are drawn with antialiasing.
     */
    public boolean isAntiAliasing() {
        return antiAliasing;
    }

    /**
     * Sets whether the symbols are drawn with antialiasing.
     */
    public void setAntiAliasing(boolean antiAliasing) {
        this.antiAliasing = antiAliasing;
        repaint();
    }

    /**
     * Returns whether the text is drawn with antialiasing.
     */
    public boolean isAntiAliasingText() {
        return antiAliasingText;
    }

    /**
     * Sets whether the text is drawn with antialiasing.
     */
    public void setAntiAliasingText(boolean antiAliasingText) {
        this.antiAliasingText = antiAliasingText;
        repaint();
    }

    /**
     * Returns the title drawn above the items, or <code>null</code>.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title drawn above the items.
     */
    public void setTitle(String title) {
        this.title = title;
        revalidate();
        repaint();
    }

    /**
     * Returns the size of the item symbols.
     */
    public Dimension getSymbolSize() {
        return new Dimension(symbolSize);
    }

    /**
     * Sets the size of the item symbols.
     */
    public void setSymbolSize(Dimension symbolSize) {
        this.symbolSize = new Dimension(symbolSize);
        revalidate();
        repaint();
    }

    /**
     * Returns the space between the symbol and the text of an item.
     */
    public int getSymbolTextSpacing() {
        return symbolTextSpacing;
    }

    /**
     * Sets the space between the symbol and the text of an item.
     */
    public void setSymbolTextSpacing(int symbolTextSpacing) {
        this.symbolTextSpacing = symbolTextSpacing;
        revalidate();
        repaint();
    }

    /**
     * Returns whether this legend fills its bounds with its background colour.
     */
    public boolean isPaintingBackground() {
        return paintingBackground;
    }

    /**
     * Sets whether this legend fills its bounds with its background colour.
     */
    public void setPaintingBackground(boolean paintingBackground) {
        this.paintingBackground = paintingBackground;
        repaint();
    }

    /**
     * Returns whether the items of this legend react to the user.
     */
    public boolean isInteractive() {
        return interactive;
    }

    /**
     * Sets whether the items of this legend react to the user.
     */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /**
     * Returns whether the user may move this legend.
     */
    public boolean isMovable() {
        return movable;
    }

    /**
     * Sets whether the user may move this legend.
     */
    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    /**
     * Returns whether a floating legend keeps its place relative to the size of its chart when
     * the chart is resized.
     */
    public boolean isFollowChartResize() {
        return followChartResize;
    }

    /**
     * Sets whether a floating legend keeps its place relative to the size of its chart when the
     * chart is resized.
     */
    public void setFollowChartResize(boolean followChartResize) {
        this.followChartResize = followChartResize;
    }

    /**
     * Returns how a floating legend lines up its items: <code>SwingConstants.HORIZONTAL</code>
     * or <code>SwingConstants.VERTICAL</code>.
     */
    public int getFloatingLayoutDirection() {
        return floatingLayoutDirection;
    }

    /**
     * Sets how a floating legend lines up its items: <code>SwingConstants.HORIZONTAL</code> or
     * <code>SwingConstants.VERTICAL</code>.
     */
    public void setFloatingLayoutDirection(int floatingLayoutDirection) {
        this.floatingLayoutDirection = floatingLayoutDirection;
        revalidate();
    }

    /**
     * Returns the bounds of the item of the data set of the given index, in the coordinates of
     * this legend, as of the last layout.
     */
    public Rectangle getItemBounds(int dataSetIndex) {
        return new Rectangle(itemBounds[dataSetIndex]);
    }

    /**
     * Lays out the items.
     */
    public void doLayout() {
        itemBounds = layoutItems();
    }

    private Rectangle[] layoutItems() {
        IlvDataSet[] dataSets = chart != null ? chart.getDataSets() : new IlvDataSet[0];
        FontMetrics fm = getFontMetrics(getFont());
        boolean row = floating && floatingLayoutDirection == SwingConstants.HORIZONTAL;
        int x = MARGIN;
        int y = MARGIN + (title != null ? fm.getHeight() : 0);
        int height = Math.max(symbolSize.height, fm.getHeight());
        Rectangle[] bounds = new Rectangle[dataSets.length];
        for (int i = 0; i < dataSets.length; i++) {
            int width = symbolSize.width + symbolTextSpacing + fm.stringWidth(dataSets[i].getName());
            bounds[i] = new Rectangle(x, y, width, height);
            if (row) {
                x += width + MARGIN;
            } else {
                y += height;
            }
        }
        return bounds;
    }

    /**
     * Returns the size that holds the title and the items, unless a preferred size was set.
     */
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        FontMetrics fm = getFontMetrics(getFont());
        Rectangle all = new Rectangle(0, 0, title != null ? fm.stringWidth(title) + MARGIN : 0,
                                      title != null ? fm.getHeight() + MARGIN : 0);
        Rectangle[] bounds = layoutItems();
        for (int i = 0; i < bounds.length; i++) {
            all.add(bounds[i]);
        }
        return new Dimension(all.width + MARGIN, all.height + MARGIN);
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g.create();
        if (paintingBackground && getBackground() != null) {
            g2.setColor(getBackground());
            g2.fillRect(0, 0, getWidth(), getHeight());
        }
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antiAliasing
            ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, antiAliasingText
            ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g2.setFont(getFont());
        FontMetrics fm = g2.getFontMetrics();
        if (title != null) {
            g2.setColor(getForeground());
            g2.drawString(title, MARGIN, MARGIN + fm.getAscent());
        }
        Rectangle[] bounds = layoutItems();
        IlvDataSet[] dataSets = chart != null ? chart.getDataSets() : new IlvDataSet[0];
        for (int i = 0; i < bounds.length; i++) {
            Rectangle r = bounds[i];
            g2.setColor(chart.getRenderer().getColor(i));
            g2.fillRect(r.x, r.y + (r.height - symbolSize.height) / 2, symbolSize.width, symbolSize.height);
            g2.setColor(getForeground());
            g2.drawString(dataSets[i].getName(), r.x + symbolSize.width + symbolTextSpacing,
                          r.y + (r.height - fm.getHeight()) / 2 + fm.getAscent());
        }
        g2.dispose();
    }

    /**
     * Paints this legend into the given image, laid out at the image's size.
     * @param image The image.
     * @param paintBackground Whether to fill the image with the background colour first.
     */
    public void toImage(BufferedImage image, boolean paintBackground) {
        IlvChart.paintImage(this, image, image.getWidth(), image.getHeight(),
                            paintBackground ? getBackground() : null);
    }

    /**
     * Paints this legend, laid out at the given size, into an image.
     * @param image The image, or <code>null</code> for a new one of the given size.
     * @param width The width.
     * @param height The height.
     * @param bg The colour to fill the image with first, or <code>null</code> for the background
     * colour of this legend.
     * @return The image.
     */
    public BufferedImage toImage(BufferedImage image, int width, int height, Color bg) {
        return IlvChart.paintImage(this, image, width, height, bg != null ? bg : getBackground());
    }
}
