package ilog.views.chart.servlet;

import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvLegend;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.AxisChangeEvent;
import ilog.views.chart.event.AxisListener;
import ilog.views.chart.event.AxisRangeEvent;
import ilog.views.util.event.IlvEventListenerCollection;
import ilog.views.util.event.IlvEventListenerList;
import ilog.views.util.swing.IlvJHiddenPrintWindowFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.JComponent;

/**
 * This is the base class which helps you to write your own chart servlet.
 *
 * <p> You only need to implement one method: {@link #getChart(IlvServletRequestParameters)
 * getChart}, which delivers the IlvChart instance to be rendered. Here is an example of a servlet
 * that uses this class to render a simple chart:
 * <pre>
 * public class MyChartServlet extends HttpServlet {
 *   public void init(ServletConfig conf) throws ServletException {
 *     super.init(conf);
 *     support = new IlvChartServletSupport() {
 *       protected IlvChart getChart(IlvServletRequestParameters params) {
 *         return createChart(); // Renders a new IlvChart instance
 *       }
 *     };
 *     support.setServlet(this);
 *   }
 * 
 *   public void service(HttpServletRequest req, HttpServletResponse res)
 *          throws IOException, ServletException {
 *     support.handleRequest(req,res);
 *   }
 * 
 *   private IlvChartServletSupport support;
 * }
 * </pre>
 */
public abstract class IlvChartServletSupport
{

    /**
     * Parameter for requests parametrization.
     * <br> Attached servlet parameter is <code>"request"</code>. This parameter is used to indicate
     * the type of output the servlet is requested to generate.
     * @see #IMAGE_REQUEST
     * @see #IMAGEMAP_REQUEST
     * @see #CAPABILITIES_REQUEST
     */
    public static final String REQUEST_PARAM = "request";

    /**
     * Valid value for the <code>"request"</code> servlet parameter.
     * <br> When <code>"request"</code> is set to this value, the servlet should deliver an image
     * in one of the registered image formats.
     * @see #REQUEST_PARAM
     */
    public static final String IMAGE_REQUEST = "image";

    /**
     * Valid value for the <code>"request"</code> servlet parameter.
     * <br> When <code>"request"</code> is set to this value, the servlet should deliver a polygonal
     * image map.
     * @see #REQUEST_PARAM
     */
    public static final String IMAGEMAP_REQUEST = "imagemap";

    /**
     * Parameter for image request (<code>request=<i>image</i></code>).
     * <br> Attached servlet parameter is <code>"verbose"</code>. When set to true, a textual
     * description of the operations being performed on the chart is sent to the standard output of
     * the JVM. When the parameter is missing, the corresponding configuration parameter is used.
     */
    public static final String VERBOSE_PARAM = "verbose";

    /**
     * Parameter for image requests (<code>request=<i>image</i></code>).
     * <br> Attached servlet parameter is <code>"format"</code>. This parameter indicates in which
     * image format the servlet should deliver the chart image. Possible values are
     * {@link #JPEG_IMAGE_FORMAT} and {@link #PNG_IMAGE_FORMAT}. <p> The value given as argument
     * of this parameter is used to find the appropriate {@link IlvImageEncoder} registered using
     * {@link #setImageEncoder(String,IlvImageEncoder) setImageEncoder}. Hence, it is possible to
     * produce other image formats by registering new encoders.
     */
    public static final String IMAGE_FORMAT_PARAM = "format";

    /**
     * Valid value for the image format parameter.
     * <br> Use this value and no other to indicate that an image in JPEG format be generated.
     * @see #IMAGE_FORMAT_PARAM
     * @see #PNG_IMAGE_FORMAT
     */
    public static final String JPEG_IMAGE_FORMAT = "JPEG";

    /**
     * Valid value for the image format parameter.
     * <br> Use this value and no other to indicate that an image in PNG format be generated.
     * @see #IMAGE_FORMAT_PARAM
     * @see #JPEG_IMAGE_FORMAT
     */
    public static final String PNG_IMAGE_FORMAT = "PNG";

    /**
     * Parameter for image requests (<code>request=<i>image</i></code>).
     * <br> Attached servlet parameter is <code>"xMin"</code>. This optional parameter is used to
     * request a specific chart range. The server tries to change the chart view to take into
     * account this parameter. See example:
     * <pre>
     * <i>server_url</i>?xMin=100&xMax=400&yMin=0&yMax=3000
     * </pre>
     * @see #X_MAX_PARAM
     * @see #Y_MIN_PARAM
     * @see #Y_MAX_PARAM
     */
    public static final String X_MIN_PARAM = "xMin";

    /**
     * Parameter for image requests (<code>request=<i>image</i></code>).
     * <br> Attached servlet parameter is <code>"xMax"</code>. This optional parameter is used to
     * request a specific chart range. The server tries to change the chart view to take into
     * account this parameter. See example:
     * <pre>
     * <i>server_url</i>?xMin=100&xMax=400&yMin=0&yMax=3000
     * </pre>
     * @see #X_MIN_PARAM
     * @see #Y_MIN_PARAM
     * @see #Y_MAX_PARAM
     */
    public static final String X_MAX_PARAM = "xMax";

    /**
     * Parameter for image requests (<code>request=<i>image</i></code>).
     * <br> Attached servlet parameter is <code>"yMin"</code>. This optional parameter is used to
     * request a specific chart range. The server tries to change the chart view to take into
     * account this parameter. See example:
     * <pre>
     * <i>server_url</i>?xMin=100&xMax=400&yMin=0&yMax=3000
     * </pre>
     * @see #X_MIN_PARAM
     * @see #X_MAX_PARAM
     * @see #Y_MAX_PARAM
     */
    public static final String Y_MIN_PARAM = "yMin";

    /**
     * Parameter for image requests (<code>request=<i>image</i></code>).
     * <br> Attached servlet parameter is <code>"yMax"</code>. This optional parameter is used to
     * request a specific chart range. The server tries to change the chart view to take into
     * account this parameter. See example:
     * <pre>
     * <i>server_url</i>?xMin=100&xMax=400&yMin=0&yMax=3000
     * </pre>
     * @see #X_MIN_PARAM
     * @see #X_MAX_PARAM
     * @see #Y_MIN_PARAM
     */
    public static final String Y_MAX_PARAM = "yMax";

    /**
     * Parameter for image requests (<code>request=<i>image</i></code>).
     * <br> Attached servlet parameter is <code>"bgcolor"</code>. This optional parameter is used to
     * draw the unoccupied portions of the image being generated with the default IlvChart canvas
     * color or with a given background color. By default, the chart canvas color is used.
     * However, this can be overriden by supplying the RGB value of a color with this parameter.
     * The value is in hexadecimal notation and is usually preceeded with "#". See the following
     * example:
     * <pre>
     * <i>server_url</i>?bgcolor=#ff0000
     * </pre>
     */
    public static final String BG_COLOR_PARAM = "bgcolor";

    /**
     * Parameter for image requests (<code>request=<i>image</i></code>).
     * <br> Attached servlet parameter is <code>"action"</code>. This parameter is used to call
     * server actions. See the following example:
     * <pre>
     * <i>server_url</i>?action=showAlarm(arg1,arg2,arg3)
     * </pre>
     */
    public static final String ACTION_PARAM = "action";

    /**
     * Parameter for image map or capabilities requests.
     * <br> Attached servlet parameter is <code>"comp"</code>. Possible values are
     * {@link #CHART_COMPONENT}, {@link #LEGEND_COMPONENT} and {@link #AREA_COMPONENT}, and
     * {@link #OVERVIEW_COMPONENT}. Default when the parameter is not set is {@link
     * #CHART_COMPONENT}.
     */
    public static final String COMPONENT_PARAM = "comp";

    /**
     * Valid value for the component parameter.
     * <br> Use this value for image and image map requests affecting the whole chart.
     * @see #COMPONENT_PARAM
     * @see #LEGEND_COMPONENT
     * @see #AREA_COMPONENT
     */
    public static final String CHART_COMPONENT = "chart";

    /**
     * Valid value for the component parameter.
     * <br> Use this value for image and image map requests affecting the chart area (including the
     * border).
     * @see #COMPONENT_PARAM
     * @see #CHART_COMPONENT
     * @see #LEGEND_COMPONENT
     */
    public static final String AREA_COMPONENT = "area";

    /**
     * Valid value for the component parameter.
     * <br> Use this value for image and image map requests applying to the chart legend.
     * @see #COMPONENT_PARAM
     * @see #CHART_COMPONENT
     * @see #AREA_COMPONENT
     */
    public static final String LEGEND_COMPONENT = "legend";

    /**
     * Valid value for the component parameter.
     * <br> Use this value for image and image map requests applying to an overview chart. When this
     * value is set, the method {@link #getOverviewChart(IlvServletRequestParameters) getOverviewChart}
     * is then called instead of {@link #getChart(IlvServletRequestParameters) getChart}.
     * @see #COMPONENT_PARAM
     * @see #CHART_COMPONENT
     * @see #AREA_COMPONENT
     * @see #OVERVIEW_COMPONENT
     * @see #LEGEND_COMPONENT
     */
    public static final String OVERVIEW_COMPONENT = "overview";

    /**
     * Parameter for image map requests.
     * <br> Attached servlet parameter is <code>"mapname"</code>. Name of the produced HTML MAP
     * tag. See example: <code>&lt;Map name="MyMap"&gt;</code>.
     */
    public static final String IMAGEMAP_NAME = "mapname";

    /**
     * Array that contains all valid values for {@link #COMPONENT_PARAM COMPONENT_PARAM}.
     * @see #CHART_COMPONENT
     * @see #AREA_COMPONENT
     * @see #LEGEND_COMPONENT
     * @see #OVERVIEW_COMPONENT
     */
    public static final String[] VALID_COMPONENTS = {
        CHART_COMPONENT, AREA_COMPONENT, LEGEND_COMPONENT, OVERVIEW_COMPONENT
    };

    /**
     * Valid value for the <code>"request"</code> servlet parameter.
     * <br> When <code>"request"</code> is set to this value, the servlet should deliver
     * capabilities information about the generated view of the chart.
     * @see #REQUEST_PARAM
     */
    public static final String CAPABILITIES_REQUEST = "capabilities";

    /**
     * Parameter for capabilities requests.
     * <br> Attached servlet parameter is <code>"format"</code>. Possible values are
     * {@link #HTML_CAP_FORMAT} and {@link #OCTET_CAP_FORMAT}.
     */
    public static final String CAP_FORMAT_PARAM = "format";

    /**
     * Valid value for the <code>"format"</code> capabilities servlet parameter.
     * <br> When the capabilities format is set to this value, the servlet should deliver the
     * capabilities in HTML format.
     * @see #CAP_FORMAT_PARAM
     * @see #OCTET_CAP_FORMAT
     */
    public static final String HTML_CAP_FORMAT = "html";

    /**
     * Valid value for the <code>"format"</code> capabilities servlet parameter.
     * <br> When the capabilities format is set to this value, the servlet should deliver the
     * capabilities in a binary format.
     * @see #CAP_FORMAT_PARAM
     * @see #HTML_CAP_FORMAT
     */
    public static final String OCTET_CAP_FORMAT = "octet-stream";

    /**
     * Array that contains all valid values for {@link #CAP_FORMAT_PARAM CAP_FORMAT_PARAM}.
     * @see #HTML_CAP_FORMAT
     * @see #OCTET_CAP_FORMAT
     */
    public static final String[] VALID_CAP_FORMATS = {
        HTML_CAP_FORMAT, OCTET_CAP_FORMAT
    };

    /**
     * <p>Creates a new instance and registers the default image encoders.
     * <br> Subclass of {@link IlvChartServletSupport IlvChartServletSupport} have to implement the
     * abstract method {@link #getChart(IlvServletRequestParameters) getChart}.
     */
    public IlvChartServletSupport() {
        imageEncoders = new Hashtable();
        registerDefaultEncoders();
    }

    private void registerDefaultEncoders() {
        setImageEncoder(JPEG_IMAGE_FORMAT, new IlvJPEGEncoder());
        setImageEncoder(PNG_IMAGE_FORMAT, new IlvPNGEncoder());
    }

    public void setServlet(HttpServlet servlet) {
        this.servlet = servlet;
    }

    public final HttpServlet getServlet() {
        return servlet;
    }

    /**
     * <p>Return the configuration parameters passed to the servlet (init parameters).
     * <p>To set these parameters, use {@link #setConfigParameters(IlvServletParameters)
     * setConfigParameters}.
     */
    public IlvServletParameters getConfigParameters() {
        return configParameters;
    }

    /**
     * <p>Set the configuration parameters passed to the servlet (init parameters).
     * @param config The configuration object of the servlet.
     */
    public void setConfigParameters(IlvServletParameters config) {
        configParameters = config;
    }

    /**
     * <p>Assess if you want to trace the request for debugging purposes.
     * <p>By default, this method returns <code>true</code> if the servlet parameter 'verbose' of the
     * request is <code>true</code>. It will also return <code>true</code> if the 'verbose' servlet
     * parameter is not found in the request and the corresponding configuration property is
     * <code>true</code> (see {@link #getConfigParameters() getConfigParameters}).
     * @param parameters The request parameters.
     */
    public boolean isVerbose(IlvServletRequestParameters parameters) {
        try {
            return parameters.getBoolean(VERBOSE_PARAM);
        } catch (Exception ex) {
            IlvServletParameters configParameters = getConfigParameters();
            if (configParameters != null) {
                return configParameters.getBoolean(VERBOSE_PARAM, false);
            } else {
                return false;
            }
        }
    }

    /**
     * Returns the overview chart when the <code>"comp"</code> parameter is set to {@link
     * #OVERVIEW_COMPONENT OVERVIEW_COMPONENT}, the chart returned by
     * {@link #getChart(IlvServletRequestParameters) getChart} otherwise.
     */
    private final IlvChart resolveChart(IlvServletRequestParameters parameters)
        throws ServletException {
        if (OVERVIEW_COMPONENT.equals(parameters.getString(COMPONENT_PARAM, CHART_COMPONENT))) {
            return resolveOverviewChart(parameters);
        }
        return getChart(parameters);
    }

    /**
     * <p>Return the IlvChart instance to be rendered.
     * <p>This method is called to acquire the IlvChart instance to be rendered on
     * each request identified by <code>"request"={@link #IMAGE_REQUEST image} or {@link
     * #IMAGEMAP_REQUEST imagemap}</code>.
     * @param parameters The request parameters.
     */
    protected abstract IlvChart getChart(IlvServletRequestParameters parameters)
        throws ServletException;

    /**
     * Return the IlvChart instance that will be used as an overview chart of the IlvChart instance
     * returned by {@link #getChart(IlvServletRequestParameters) getChart}. The overview chart is
     * used instead of the IlvChart instance returned by <code>getChart</code> when the
     * {@link #COMPONENT_PARAM COMPONENT_PARAM} request parameter is set to
     * {@link #OVERVIEW_COMPONENT OVERVIEW_COMPONENT}.
     * <p>The default implementation returns <code>null</code>. Override if you want to support
     * generating an overview image.
     */
    protected IlvChart getOverviewChart(IlvServletRequestParameters parameters)
        throws ServletException {
        return null;
    }

    /**
     * This method gets called when the <code>"comp"</code> parameter is set to {@link
     * #OVERVIEW_COMPONENT OVERVIEW_COMPONENT}. The first time, the overview chart is registered
     * to follow the axis range changes of the main chart.
     */
    private IlvChart resolveOverviewChart(IlvServletRequestParameters parameters)
        throws ServletException {
        IlvChart overviewChart = getOverviewChart(parameters);
        if (overviewChart != null) {
            if (overviewChart.getClientProperty(overviewListenerKey) == null) {
                new OverviewUpdater(overviewChart, getChart(parameters));
                overviewChart.putClientProperty(overviewListenerKey,
                                                overviewListenerValue);
            }
        }
        return overviewChart;
    }

    /**
     * This method lets you prepare the IlvChart instance returned by the {@link
     * #getOverviewChart(IlvServletRequestParameters) getOverviewChart} method before proceeding to
     * the request.
     * <p>The default implementation does nothing. It is provided as a convenience.
     * @param parameters The request parameters.
     * @param chart The IlvChart instance to be used.
     */
    protected void prepareOverviewChart(IlvServletRequestParameters parameters, IlvChart chart) {}

    /**
     * This method lets you prepare the IlvChart instance returned by the {@link
     * #getChart(IlvServletRequestParameters) getChart} method before proceeding to the
     * request.
     * <p>The default implementation does nothing. It is provided as a convenience.
     * @param parameters The request parameters.
     * @param chart The IlvChart instance to be used.
     */
    protected void prepareChart(IlvServletRequestParameters parameters, IlvChart chart)
        throws ServletException {}

    /**
     * <p>Scroll and zoom chart, then prepare it.
     * <p>Calls {@link #prepareVisibleWindow(IlvServletRequestParameters, IlvChart)
     * prepareVisibleWindow}, then {@link #prepareChart(IlvServletRequestParameters, IlvChart)
     * prepareChart}.
     * @param parameters The request parameters.
     * @param chart The IlvChart instance to be used.
     */
    final void prepareChartView(IlvServletRequestParameters parameters, IlvChart chart)
        throws ServletException {
        prepareVisibleWindow(parameters, chart);
        prepareChart(parameters, chart);
    }

    /**
     * Returns the new visible window read in the request parameters.
     * @param parameters The request parameters.
     * @param chart The IlvChart instance to be used.
     */
    protected IlvDataWindow getRequestedVisibleWindow(IlvServletRequestParameters parameters,
                                                      IlvChart chart)
        throws ServletException {
        IlvDataInterval xVisibleRange = chart.getXAxis().getVisibleRange();
        IlvDataInterval yVisibleRange = chart.getYAxis(0).getVisibleRange();
        IlvDataWindow w = new IlvDataWindow(new IlvDataInterval(xVisibleRange),
                                            new IlvDataInterval(yVisibleRange));
        IlvDataInterval xRange = w.xRange;
        IlvDataInterval yRange = w.yRange;

        try {
            xRange.min = parameters.getDouble(X_MIN_PARAM);
        } catch (NumberFormatException ex) {
            throw new ServletException(ex.getMessage());
        } catch (IlvParameterException ex) {
            // ignored
        }
        try {
            xRange.max = parameters.getDouble(X_MAX_PARAM);
        } catch (NumberFormatException ex) {
            throw new ServletException(ex.getMessage());
        } catch (IlvParameterException ex) {
            // ignored
        }
        try {
            yRange.min = parameters.getDouble(Y_MIN_PARAM);
        } catch (NumberFormatException ex) {
            throw new ServletException(ex.getMessage());
        } catch (IlvParameterException ex) {
            // ignored
        }
        try {
            yRange.max = parameters.getDouble(Y_MAX_PARAM);
        } catch (NumberFormatException ex) {
            throw new ServletException(ex.getMessage());
        } catch (IlvParameterException ex) {
            // ignored
        }

        return w;
    }

    /**
     * <p>Scroll and zoom chart.
     * <p>Called before actual rendering of the chart. Examines the servlet parameters to find out
     * if the request parameters include a <i>visible window</i>, a new visible range for both the X
     * and Y axis. If this is the case, it calls IlvChart.scroll(double,double,int) if the window is
     * only scrolled or IlvChart.zoom(IlvDataWindow,int) if it is a true zoom operation. If the
     * request parameters do not include a new visible window, this method does nothing and the
     * chart is show with its current view.
     * @param parameters The request parameters.
     * @param chart The IlvChart instance to be used.
     */
    protected void prepareVisibleWindow(IlvServletRequestParameters parameters, IlvChart chart)
        throws ServletException {
        try {
            if (LEGEND_COMPONENT.equals(parameters.getString(COMPONENT_PARAM))) {
                // Do not handle the visible window for the legend.
                return;
            }
        } catch (IlvParameterException ex) {
            // ignored
        }
        if (isVerbose(parameters)) {
            System.out.println("  current visible window= " +
                               chart.getCoordinateSystem(0).getVisibleWindow());
        }
        IlvDataWindow w = getRequestedVisibleWindow(parameters, chart);
        if (isVerbose(parameters)) {
            System.out.println("  requested visible window= " + w);
        }

        IlvDataInterval xVisibleRange = chart.getXAxis().getVisibleRange();
        IlvDataInterval yVisibleRange = chart.getYAxis(0).getVisibleRange();
        IlvDataInterval xRange = w.xRange;
        IlvDataInterval yRange = w.yRange;
        double xMaxDelta = xRange.max - xVisibleRange.max;
        double yMaxDelta = yRange.max - yVisibleRange.max;

        if (xMaxDelta != 0.0 &&
            isWithinTolerance(xMaxDelta, xRange.min, xVisibleRange.min) &&
            yMaxDelta != 0.0 &&
            isWithinTolerance(yMaxDelta, yRange.min, yVisibleRange.min))
            chart.scroll(xMaxDelta, yMaxDelta, 0);
        else if (!xRange.equals(xVisibleRange) || !yRange.equals(yVisibleRange))
            chart.zoom(new IlvDataWindow(xRange, yRange), 0);

        if (isVerbose(parameters)) {
            System.out.println("  new visible window= " +
                               chart.getCoordinateSystem(0).getVisibleWindow());
        }
    }

    private static boolean isWithinTolerance(double maxDelta, double newMin, double currMin) {
        final double epsilon = 1e-9;
        final double delta = newMin - currMin;
        return maxDelta >= delta - epsilon && maxDelta <= delta + epsilon;
    }

    /**
     * Creates the builder used to generate the area tags of the image map.
     */
    protected IlvImageMapBuilder createImageMapBuilder(IlvServletRequestParameters parameters,
                                                       IlvChart chart) {
        return new IlvImageMapBuilder(chart);
    }

    /**
     * Returns an IlvIMapDefinition object used to generate the image map.
     */
    protected IlvIMapDefinition getIMapDefinition(IlvServletRequestParameters parameters,
                                                  IlvChart chart) {
        return null;
    }

    /**
     * <p>Handles a servlet request and generates the requested content.
     * @return <code>true</code> If the servlet handled the servlet request as an image map,
     * capabilities or image server request. If the request does not indicate a valid
     * <code>REQUEST_PARAM</code>, the method ignores the request and returns <code>false</code>.
     * @param request A structure giving HTTP request information.
     * @param response The servlet response the content is written to.
     * @see #setImageEncoder(String,IlvImageEncoder)
     * @see #createImageMapBuilder(IlvServletRequestParameters,IlvChart)
     * @see #isVerbose(IlvServletRequestParameters)
     */
    public boolean handleRequest(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
        IlvServletRequestParameters servletRequestParam = new IlvServletRequestParameters(request);
        IlvChart chart = resolveChart(servletRequestParam);
        executeAction(servletRequestParam, chart, 2);
        String requestParam = servletRequestParam.getString(REQUEST_PARAM, null);

        if (IMAGE_REQUEST.equals(requestParam)) {
            writeImage(response, servletRequestParam);
            return true;
        } else if (IMAGEMAP_REQUEST.equals(requestParam)) {
            writeImageMap(response, servletRequestParam);
            return true;
        } else if (CAPABILITIES_REQUEST.equals(requestParam)) {
            writeCapabilities(response, servletRequestParam);
            return true;
        }
        return false;
    }

    private boolean isFromImageMap(IlvServletRequestParameters parameters) {
        if (isVerbose(parameters)) {
            System.out.println("From image map: " + parameters.getBoolean("fromImageMap", false));
        }
        return parameters.getBoolean("fromImageMap", false);
    }

    /**
     * Responds to a servlet <code>request=imagemap</code> request.
     */
    private void writeImageMap(HttpServletResponse response,
                               IlvServletRequestParameters servletParams) throws IOException,
                                                                                 ServletException {
        response.setContentType("text/html");
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-cache");
        if (IlvChart.getNoEventThreadUpdate()) {
            writeImageMapMT(response, servletParams);
        } else {
            writeImageMapAWT(response, servletParams);
        }
    }

    private void writeImageMapAWT(HttpServletResponse response,
                                  IlvServletRequestParameters servletParams) throws
        ServletException, IOException {

        if (isVerbose(servletParams)) {
            System.out.println("Starts generating image map");
        }
        final int width;
        final int height;
        final String component;
        try {
            width = servletParams.getInteger("width");
            height = servletParams.getInteger("height");
            component = servletParams.getString(COMPONENT_PARAM, VALID_COMPONENTS, CHART_COMPONENT);
        } catch (IlvParameterException ex) {
            throw new ServletException(ex.getMessage());
        }

        final PrintWriter writer = new PrintWriter(response.getWriter(),
                                                   true /* auto flush */);
        final IlvJComponentIMapWriter imapWriter = createIMapWriter(component, servletParams);
        if (imapWriter == null) {
            throw new ServletException("Unknown or missing component");
        }

        // Execute imap writer in AWT thread
        final IlvServletRunnable runnable = new IlvServletRunnable() {
                public void run() throws ServletException, IOException {
                    imapWriter.validateComponent();
                    imapWriter.prepareComponent(servletParams);
                    imapWriter.writeIMap(writer, servletParams);
                }
            };
        IlvServletUtil.invokeAndWait(runnable);

        if (isVerbose(servletParams)) {
            System.out.println("Ends generating ImageMap");
        }
    }

    private void writeImageMapMT(HttpServletResponse response,
                                 IlvServletRequestParameters servletParams) throws
        ServletException, IOException {

        if (isVerbose(servletParams)) {
            System.out.println("Starts generating MT image map");
        }
        final int width;
        final int height;
        final String component;
        try {
            width = servletParams.getInteger("width");
            height = servletParams.getInteger("height");
            component = servletParams.getString(COMPONENT_PARAM, VALID_COMPONENTS, CHART_COMPONENT);
        } catch (IlvParameterException ex) {
            throw new ServletException(ex.getMessage());
        }

        final PrintWriter writer = new PrintWriter(response.getWriter(),
                                                   true /* auto flush */);
        final IlvIMapWriterMT imapWriter = createIMapWriterMT(component, servletParams);
        if (imapWriter == null) {
            throw new ServletException("Unknown or missing component");
        }
        if (LEGEND_COMPONENT.equals(component)) {
            IlvLegend legend = getLegend(servletParams);
            // The legend is laid out under its own lock, without a chart session
            synchronized (legend.getLock()) {
                legend.setSize(width, height);
                legend.doLayout();
                imapWriter.prepareComponent(servletParams);
                imapWriter.writeIMapMT(writer, servletParams);
            }
        } else {
            IlvChart chart = resolveChart(servletParams);
            final IlvChart.IlvChartPaintContext pc;
            if (CHART_COMPONENT.equals(component)) {
                pc = new IlvChart.IlvChartPaintContext(width, height, chart);
            } else {
                pc = new IlvChart.IlvChartPaintContext(width, height, chart.getChartArea());
            }

            synchronized (chart.getLock()) {
                chart.startSession(pc);
                try {
                    imapWriter.prepareComponent(servletParams);
                    if (!AREA_COMPONENT.equals(component)) {
                        IlvLegend legend = chart.getLegend();
                        if (legend != null && legend.getParent() == chart) {
                            Rectangle bounds = (Rectangle)pc.getBounds().get(legend);
                            if (bounds != null) {
                                legend.setBounds(bounds);
                                legend.doLayout();
                            }
                        }
                    }
                    imapWriter.writeIMapMT(writer, servletParams);
                } finally {
                    chart.endSession(pc);
                }
            }
        }

        if (isVerbose(servletParams)) {
            System.out.println("Ends generating ImageMap");
        }
    }

    /**
     * This method only generates the area tags of a map. The map itself is generated by the
     * image map writers.
     */
    protected void generateMapAreaTags(PrintWriter pw,
                                       IlvServletRequestParameters params,
                                       IlvChart chart)
        throws IOException {

        HttpServletRequest request = params.getServletRequest();
        IlvImageMapBuilder imBuilder = createImageMapBuilder(params, chart);

        IlvIMapDefinition imDef = getIMapDefinition(params, chart);
        if (imDef == null) {
            return;
        }
        String component = params.getString(COMPONENT_PARAM, CHART_COMPONENT);
        imDef.setChartOrigin(CHART_COMPONENT.equals(component));
        String[] maps = null;
        if (!LEGEND_COMPONENT.equals(component)) {
            maps = imBuilder.getRendererTags(imDef);

            if (maps == null) {
                return;
            }
            for (int i = 0; i < maps.length; i++) {
                pw.println(maps[i]);
            }
        }

        if (LEGEND_COMPONENT.equals(component) ||
            (CHART_COMPONENT.equals(component) && chart.getLegend() != null && chart.getLegend().getParent() == chart)) {
            // Dump also legend maps
            maps = imBuilder.getLegendItemTags(imDef);
            if (maps == null) {
                return;
            }
            for (int i = 0; i < maps.length; i++) {
                pw.println(maps[i]);
            }
        }
    }

    /**
     * This method manages image servlet requests.
     */
    private void writeImage(HttpServletResponse response,
                            IlvServletRequestParameters servletParams)
        throws IOException, ServletException {
        String format = servletParams.getString(IMAGE_FORMAT_PARAM, JPEG_IMAGE_FORMAT);
        IlvImageEncoder encoder = getImageEncoder(format);
        if (encoder == null)
            throw new ServletException("No image encoder registered for format \"" +
                                       format + "\"");
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-cache");

        BufferedImage bi = null;
        if (IlvChart.getNoEventThreadUpdate())
            bi = generateImageMT(servletParams);
        else
            bi = generateImage(servletParams);

        encoder.encode(bi, response, servletParams);
    }

    /**
     * Generates a buffered image.
     * @param servletParams The servlet parameters
     */
    protected BufferedImage generateImage(IlvServletRequestParameters servletParams)
        throws ServletException {

        final String component;
        final int width;
        final int height;
        try {
            component = servletParams.getString(COMPONENT_PARAM, VALID_COMPONENTS, CHART_COMPONENT);
            width = servletParams.getInteger("width");
            height = servletParams.getInteger("height");
        } catch (IlvParameterException ex) {
            throw new ServletException(ex.getMessage());
        }

        if (isVerbose(servletParams)) {
            System.out.println("Starts generating image");
            System.out.println("  component=" + component);
            System.out.println("  width=" + width);
            System.out.println("  height=" + height);
        }

        // Create in memory buffered image
        final BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

        // Fill the image with the requested background color
        String bgcolorParam = servletParams.getString(BG_COLOR_PARAM, null);

        if (bgcolorParam != null) {
            Color bgcolor = null;
            try {
                bgcolor = parseColor(bgcolorParam);
            } catch (NumberFormatException nfe) {
                throw new ServletException(nfe.getMessage());
            }
            if (bgcolor != null) {
                Graphics g = bi.getGraphics();
                if (g != null) {
                    g.setColor(bgcolor);
                    g.fillRect(0, 0, width, height);
                    g.dispose();
                }
            }
        }

        // Create painter instance
        final IlvAWTPainter awtPainter = createPainter(component, servletParams);
        if (awtPainter == null) {
            // This exception should never be thrown.
            throw new ServletException();
        }

        // Execute painter instance in AWT thread
        IlvServletRunnable runnable =
            new IlvServletRunnable() {
                public void run() throws ServletException {
                    awtPainter.validateComponent();
                    if (!isFromImageMap(servletParams)) {
                        awtPainter.prepareComponent(servletParams);
                    }
                    awtPainter.dump(bi, bgcolorParam == null);
                }
            };
        try {
            IlvServletUtil.invokeAndWait(runnable);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (isVerbose(servletParams)) {
            System.out.println("Ends generating Image");
        }
        return bi;
    }

    /**
     * Generates a buffered image.
     * @param servletParams The servlet parameters
     */
    protected BufferedImage generateImageMT(IlvServletRequestParameters servletParams)
        throws ServletException {
        try {
            final String component;
            final int width;
            final int height;
            try {
                component = servletParams.getString(COMPONENT_PARAM, VALID_COMPONENTS, CHART_COMPONENT);
                width = servletParams.getInteger("width");
                height = servletParams.getInteger("height");
            } catch (IlvParameterException ex) {
                throw new ServletException(ex.getMessage());
            }

            if (isVerbose(servletParams)) {
                System.out.println("Starts generating image");
                System.out.println("  component=" + component);
                System.out.println("  width=" + width);
                System.out.println("  height=" + height);
            }

            /// Create painter instance
            final IlvMTPainter mtPainter = createMTPainter(component, servletParams);
            if (mtPainter == null) {
                // This exception should never be thrown.
                throw new ServletException();
            }

            /// Paint with MT graphics context
            final IlvChart c = resolveChart(servletParams);

            String bgcolorParam = servletParams.getString(BG_COLOR_PARAM, null);
            Color bgColor = null;
            if (bgcolorParam != null) {
                try {
                    bgColor = parseColor(bgcolorParam);
                } catch (NumberFormatException nfe) {
                    throw new ServletException(nfe.getMessage());
                }
            }
            BufferedImage bi = null;
            if (LEGEND_COMPONENT.equals(component)) {
                Container root = (Container)mtPainter.getRoot();
                root.setSize(width, height);
                root.doLayout();
                bi = mtPainter.toImage(width, height, bgColor);
                if (isVerbose(servletParams))
                    System.out.println("Ends generating Image");
            } else {
                final IlvChart.IlvChartImagePaintContext pc;
                if (CHART_COMPONENT.equals(component) || OVERVIEW_COMPONENT.equals(component)) {
                    pc = new IlvChart.IlvChartImagePaintContext(width, height, c);
                } else {
                    pc = new IlvChart.IlvChartImagePaintContext(width, height, c.getChartArea());
                }

                synchronized (c.getLock()) {
                    c.startSession(pc);
                    try {
                        if (!isFromImageMap(servletParams)) {
                            mtPainter.prepareComponent(servletParams);
                        }

                        bi = mtPainter.toImage(width, height, bgColor);
                        if (isVerbose(servletParams))
                            System.out.println("Ends generating Image");
                    } finally {
                        c.endSession(pc);
                    }
                }
            }

            return bi;
        } catch (Throwable ex) {
            ex.printStackTrace();
            throw new ServletException(ex.getMessage(), ex);
        }
    }

    /**
     * Parse a color usin RGB hexadecimal coding: <code>#12AD45</code>.
     */
    private static Color parseColor(String bgcolorString)
        throws NumberFormatException {
        Color bgColor = null;

        if (bgcolorString != null) {
            bgcolorString = bgcolorString.trim();
            int color = Integer.decode(bgcolorString).intValue();
            bgColor = new Color(color);
        }
        if (bgColor != null)
            return bgColor;
        throw new NumberFormatException("bad color " + bgcolorString);
    }

    /**
     * Responds to a servlet <code>request=capabilities</code> request.
     */
    private void writeCapabilities(HttpServletResponse response,
                                   IlvServletRequestParameters servletParams) throws IOException,
                                                                                     ServletException {
        if (IlvChart.getNoEventThreadUpdate())
            writeCapabilitiesMT(response, servletParams);
        else
            writeCapabilitiesAWT(response, servletParams);
    }

    private void writeCapabilitiesAWT(HttpServletResponse response,
                                      IlvServletRequestParameters servletParams)
        throws IOException, ServletException {
        final String format;
        final String component;
        try {
            format = servletParams.getString(CAP_FORMAT_PARAM, VALID_CAP_FORMATS, null);
            component = servletParams.getString(COMPONENT_PARAM, CHART_COMPONENT);
        } catch (IlvParameterException ex) {
            throw new ServletException(ex.getMessage());
        }

        final PrintWriter writer;
        final DataOutputStream dataStream;
        if (isVerbose(servletParams)) {
            System.out.println("*********** Starts generating capabilities");
        }
        final IlvAWTComponentCapWriter awtCapWriter = createAWTCapWriter(component, servletParams);
        if (awtCapWriter == null) {
            throw new ServletException();
        }

        if (HTML_CAP_FORMAT.equals(format)) {
            response.setContentType("text/html");
            response.setHeader("pragma", "no-cache");
            response.setHeader("Cache-Control", "no-cache");

            // Delegate actual output to handler
            writer = response.getWriter();
            writer.println("<html>");
            writer.println("<head>");
            writer.println("<script language=\"JavaScript\">");

            // Dump capabilities in AWT thread
            IlvServletRunnable runnable =
                new IlvServletRunnable() {
                    public void run() throws IOException, ServletException {
                        awtCapWriter.validateComponent();
                        awtCapWriter.prepareComponent(servletParams);
                        awtCapWriter.writeHTMLCapabilities(writer, servletParams);
                    }
                };
            IlvServletUtil.invokeAndWait(runnable);
            try {
                writer.println("</script>");
                writer.println("</head>");
                String onLoad = servletParams.getString("onload", null);
                if (onLoad == null || onLoad.length() == 0)
                    writer.println("<body></body>");
                else
                    writer.println("<body onLoad=\"" + escapeHtml(onLoad) + "\"></body>");
                writer.println("</html>");
            } finally {
                writer.close();
            }
        } else if (OCTET_CAP_FORMAT.equals(format)) {
            dataStream = new DataOutputStream(response.getOutputStream());
            response.setContentType("application/octet-stream");
            response.setHeader("pragma", "no-cache");
            response.setHeader("Cache-Control", "no-cache");

            // Dump capabilities in AWT thread
            IlvServletRunnable runnable =
                new IlvServletRunnable() {
                    public void run() throws IOException, ServletException {
                        awtCapWriter.validateComponent();
                        awtCapWriter.prepareComponent(servletParams);
                        awtCapWriter.writeOctetCapabilities(dataStream, servletParams);
                    }
                };
            IlvServletUtil.invokeAndWait(runnable);
            dataStream.close();
        } else {
            // The format is missing: an invalid one is refused when it is read.
            throw new ServletException("Missing parameter \"" + CAP_FORMAT_PARAM + "\"");
        }

        if (isVerbose(servletParams)) {
            System.out.println("Ends generating capabilities");
        }
    }

    private void writeCapabilitiesMT(HttpServletResponse response,
                                     IlvServletRequestParameters servletParams)
        throws IOException, ServletException {
        final String format;
        final String component;
        try {
            format = servletParams.getString(CAP_FORMAT_PARAM, VALID_CAP_FORMATS, null);
            component = servletParams.getString(COMPONENT_PARAM, CHART_COMPONENT);
        } catch (IlvParameterException ex) {
            throw new ServletException(ex.getMessage());
        }

        if (isVerbose(servletParams)) {
            System.out.println("*********** Starts generating capabilities");
        }
        final IlvJComponentCapWriter capWriter = createMTCapWriter(component, servletParams);
        if (capWriter == null) {
            throw new ServletException();
        }

        // Compute size
        final int width;
        final int height;
        try {
            width  = servletParams.getInteger("imageWidth");
            height = servletParams.getInteger("imageHeight");
        } catch (Exception ex) {
            throw new ServletException(ex);
        }

        final IlvChart c = resolveChart(servletParams);
        final IlvChart.IlvChartPaintContext pc;
        if (CHART_COMPONENT.equals(component) || OVERVIEW_COMPONENT.equals(component)) {
            pc = new IlvChart.IlvChartPaintContext(width, height, c);
        } else {
            pc = new IlvChart.IlvChartPaintContext(width, height, c.getChartArea());
        }

        synchronized (c.getLock()) {
            c.startSession(pc);
            try {
                if (HTML_CAP_FORMAT.equals(format)) {
                    final PrintWriter writer;
                    response.setContentType("text/html");
                    response.setHeader("pragma", "no-cache");
                    response.setHeader("Cache-Control", "no-cache");

                    // Delegate actual output to handler
                    writer = response.getWriter();
                    writer.println("<html>");
                    writer.println("<head>");
                    writer.println("<script language=\"JavaScript\">");

                    // Dump capabilities in this thread
                    capWriter.prepareComponent(servletParams);
                    capWriter.writeHTMLCapabilities(writer, servletParams);

                    try {
                        writer.println("</script>");
                        writer.println("</head>");
                        String onLoad = servletParams.getString("onload", null);
                        if (onLoad == null || onLoad.length() == 0)
                            writer.println("<body></body>");
                        else
                            writer.println("<body onLoad=\"" + escapeHtml(onLoad) + "\"></body>");
                        writer.println("</html>");
                    } finally {
                        writer.close();
                    }
                } else if (OCTET_CAP_FORMAT.equals(format)) {
                    final DataOutputStream dataStream;
                    dataStream = new DataOutputStream(response.getOutputStream());
                    response.setContentType("application/octet-stream");
                    response.setHeader("pragma", "no-cache");
                    response.setHeader("Cache-Control", "no-cache");

                    // Dump capabilities in this thread
                    capWriter.prepareComponent(servletParams);
                    capWriter.writeOctetCapabilities(dataStream, servletParams);
                } else {
                    // The format is missing: an invalid one is refused when it is read.
                    throw new ServletException("Missing parameter \"" + CAP_FORMAT_PARAM + "\"");
                }

                if (isVerbose(servletParams)) {
                    System.out.println("Ends generating capabilities");
                }
            } finally {
                c.endSession(pc);
            }
        }
    }

    /**
     * This method is called when the chart capabilities have been written in HTML format.
     * The default implementation does nothing.
     */
    protected void additionalTextCapabilities(IlvChart chart,
                                              IlvServletRequestParameters servletParams,
                                              PrintWriter writer)
        throws IOException, ServletException {
    }

    /**
     * This method is called when the chart capabilities have been written in octet format.
     * The default implementation does nothing.
     */
    protected void additionalBinaryCapabilities(IlvChart chart,
                                                IlvServletRequestParameters servletParams,
                                                DataOutputStream stream)
        throws IOException, ServletException {
    }

    /**
     * This method is called when the overview capabilities have been written in HTML format.
     * The default implementation does nothing.
     */
    protected void additionalOverviewTextCapabilities(IlvChart chart,
                                                      IlvServletRequestParameters servletParams,
                                                      PrintWriter writer)
        throws IOException, ServletException {
    }

    /**
     * This method is called when the overview capabilities have been written in octet format.
     * The default implementation does nothing.
     */
    protected void additionalOverviewBinaryCapabilities(IlvChart chart,
                                                        IlvServletRequestParameters servletParams,
                                                        DataOutputStream stream)
        throws IOException, ServletException {
    }

    /**
     * <p>Register an image encoder for a specific format.
     * <p>Think of the image format as the file extension, for instance "JPEG" or "PNG".
     * An image encoder object receives an image object as input and outputs it in a customized
     * binary format (JPEG or PNG in the default implementation of {@link IlvJPEGEncoder
     * IlvJPEGEncoder} and {@link IlvPNGEncoder IlvPNGEncoder}.)
     * <p>As soon as this method successfully registers an encoder, it can be
     * invoked by setting the servlet parameter {@link #IMAGE_FORMAT_PARAM} of a chart
     * image request to the desired image format. For example, by default, the
     * <code>JPEG</code> image encoder is registered to the
     * <code>"JPEG"</code> image format label and the
     * <code>PNG</code> encoder to the <code>"PNG"</code> format. To call the
     * <code>PNG</code> encoder, a request URL must look like the following:
     * <pre>
     * ...chart_servlet?request=image&amp;format=PNG&amp;...other_params...
     * </pre>
     * <p> To remove a registered encoder, just call
     * <code>setImageEncoder()</code> with your <code>format</code> string and
     * a <code>null</code> encoder object.
     * @param format Label of the image encoder.
     * @param encoder The image encoder.
     */
    public void setImageEncoder(String format, IlvImageEncoder encoder) {
        if (encoder != null)
            imageEncoders.put(format, encoder);
        else
            imageEncoders.remove(format);
    }

    public IlvImageEncoder getImageEncoder(String format) {
        return (IlvImageEncoder)imageEncoders.get(format);
    }

    /**
     * <p>Add an action that will be executed when the corresponding action value is set by the
     * client to the servlet (using the <code>"action"</code> request parameter).
     *
     * <p>When the servlet detects that some actions have to be executed upon rendering a chart, it
     * invokes the {@link ilog.views.chart.servlet.IlvChartServerAction#actionPerformed(ilog.views.chart.servlet.IlvChartServerActionEvent)
     * actionPerformed} method of the
     * {@link ilog.views.chart.servlet.IlvChartServerAction IlvChartServerAction} instance attached
     * to that action value.
     * @param actionName The name of the action.
     * @param action The action instance.
     */
    public final void addServerAction(String actionName, IlvChartServerAction action) {
        synchronized (serverActions) {
            IlvEventListenerCollection listeners =
                (IlvEventListenerCollection)serverActions.get(actionName);
            if (listeners == null) {
                listeners = new IlvEventListenerList();
                serverActions.put(actionName, listeners);
            }
            listeners.addListener(action);
        }
    }

    /**
     * Removes an action.
     * @see #addServerAction
     */
    public final synchronized void removeServerAction(String actionValue,
                                                      IlvChartServerAction action) {
        synchronized (serverActions) {
            IlvEventListenerCollection listeners =
                (IlvEventListenerCollection)serverActions.get(actionValue);
            if (listeners != null)
                listeners.removeListener(action);
        }
    }

    /**
     * <p>Execute the action given in the parameters if there is one.
     *
     * <p>The format of the action is:
     * <code>actionName(param1,paramN)</code>. Only the registered actions whose execution thread
     * equals <code>executionThread</code> are performed.
     */
    protected void executeAction(IlvServletRequestParameters servletParams, IlvChart chart,
                                 int executionThread)
        throws ServletException {
        String[] actions;
        try {
            actions = servletParams.getStringArray(ACTION_PARAM, ",()");
        } catch (IlvParameterException ex) {
            // No actions
            return;
        }

        String actionName = actions[0];
        String[] actionParams = new String[actions.length - 1];
        System.arraycopy(actions, 1, actionParams, 0, actions.length - 1);

        if (isVerbose(servletParams)) {
            System.out.print("  action=" + actionName + "(");
            for (int j = 0; j < actionParams.length; j++) {
                if (j != 0)
                    System.out.print(",");
                System.out.print(actionParams[j]);
            }
            System.out.println(")");
        }

        IlvEventListenerCollection actionListeners = null;
        synchronized (serverActions) {
            actionListeners = (IlvEventListenerCollection)serverActions.get(actionName);
        }
        if (actionListeners == null) {
            // No listeners for this action, do nothing
            return;
        }
        Iterator listeners = actionListeners.getListeners();
        if (listeners.hasNext()) {
            IlvChartServerActionEvent se =
                new IlvChartServerActionEvent(this,
                                              servletParams.getServletRequest(),
                                              chart, actionName, actionParams);
            while (listeners.hasNext()) {
                IlvChartServerAction action = (IlvChartServerAction)listeners.next();
                if (action.getExecutionThread() == executionThread)
                    action.actionPerformed(se);
            }
        }
    }

    // -----------------------------
    //   Metrics Conversion Methods
    // -----------------------------

    /**
     * Converts a relative rectangle in reference to the component to the absolute chart area.
     *
     * You can specify a reference relative to the top of the component to be rendered (chart or
     * legend), or relative to the chart area. In both cases, the metrics that are used in the
     * capabilities are relative to the chart area. This method lets you convert a rectangle,
     * whatever its origin is, to a rectangle relative to the chart area.
     *
     * This rectangular area is not equal to the <i>visible roll</i> of the chart.
     *
     * <PRE>
     *      Origin
     *    +------------------------------------------------------------+
     *  * | <----               Chart Area                  ----> * |
     *  * | +----------------------------------------------------+ * |
     *  * | | <----               Plot Area           ----> *    | * |
     *  * | | +--------------------------------------------+ *   | * |
     *  * | | | +--------------------------------------+ * |   | * |
     *  * | | | |         Serie Area                 | * |   | * |
     *  * | | | +--------------------------------------+   |   | * |
     *  * | | |                                            |   | * |
     *  * | | +--------------------------------------------+   | * |
     *  * | +----------------------------------------------------+ * |
     *  * |                                                      * | * |
     *  *******************************************************************
     * </PRE>
     *
     * If the relative corresponding object is a <i>legend</i>, the
     * rectangle will have its origin on the upper-left corner of the
     * legend area.
     *
     * @param referenceRect The rectangle to reference and convert (it can correspond to the chart
     * or to the legend).
     * @param servletParams The servlet parameters.
     * @param chart The IlvChart instance.
     * @return A rectangle relative to the chart area.
     */
    public static Rectangle toChartArea(Rectangle referenceRect,
                                        IlvServletRequestParameters servletParams, IlvChart chart)
        throws IlvParameterException {
        String component = servletParams.getString(COMPONENT_PARAM, VALID_COMPONENTS,
                                                   CHART_COMPONENT);
        if (component.equals(CHART_COMPONENT) || component.equals(OVERVIEW_COMPONENT)) {
            int offsetX, offsetY;
            offsetX = offsetY = 0;
            IlvChart.IlvChartPaintContext pc = chart.getPaintContext();
            Insets insets = chart.getInsets();
            if (insets != null) {
                offsetX = insets.left;
                offsetY = insets.top;
            }

            if (pc == null) {
                referenceRect = new Rectangle(referenceRect.x - chart.getChartArea().getX() + offsetX,
                                              referenceRect.y - chart.getChartArea().getY() + offsetY,
                                              referenceRect.width, referenceRect.height);
            } else
                referenceRect = new Rectangle(referenceRect.x + offsetX,
                                              referenceRect.y + offsetY,
                                              referenceRect.width, referenceRect.height);
        }
        return referenceRect;
    }

    /**
     * Converts a relative point in reference to the component to the absolute chart area.
     *
     * You can specify a reference relative to the top of the component to be rendered (chart or
     * legend), or relative to the chart area. In both cases, the metrics that are used in the
     * capabilities are relative to the chart area. This method lets you convert a point,
     * whatever its origin is, to a point relative to the chart area.
     *
     * This rectangular area is not equal to the <i>visible roll</i> of the chart.
     *
     * <PRE>
     *      Origin
     *    +------------------------------------------------------------+
     *  * | <----               Chart Area                  ----> * |
     *  * | +----------------------------------------------------+ * |
     *  * | | <----               Plot Area           ----> *    | * |
     *  * | | +--------------------------------------------+ *   | * |
     *  * | | | +--------------------------------------+ * |   | * |
     *  * | | | |         Serie Area                 | * |   | * |
     *  * | | | +--------------------------------------+   |   | * |
     *  * | | |                                            |   | * |
     *  * | | +--------------------------------------------+   | * |
     *  * | +----------------------------------------------------+ * |
     *  * |                                                      * | * |
     *  *******************************************************************
     * </PRE>
     *
     * If the relative corresponding object is a <i>legend</i>, the
     * point will have its origin on the upper-left corner of the
     * legend area.
     *
     * @param refPoint The point to reference and convert (it can correspond to the chart or to the
     * legend).
     * @param servletParams The servlet parameters.
     * @param chart The IlvChart instance.
     * @return Returns a point relative to the chart area.
     */
    public static Point toChartArea(Point refPoint, IlvServletRequestParameters servletParams,
                                    IlvChart chart)
        throws IlvParameterException {
        String component = servletParams.getString(COMPONENT_PARAM, VALID_COMPONENTS,
                                                   CHART_COMPONENT);
        if (!component.equals(CHART_COMPONENT) && !component.equals(OVERVIEW_COMPONENT)) {
            return refPoint;
        }
        Insets insets = chart.getInsets();
        if (chart.getPaintContext() == null) {
            if (insets != null)
                return new Point(refPoint.x - chart.getChartArea().getX() + insets.left,
                                 refPoint.y - chart.getChartArea().getY() + insets.top);
            else
                return new Point(refPoint.x - chart.getChartArea().getX(),
                                 refPoint.y - chart.getChartArea().getY());
        } else {
            Rectangle chartRect = chart.getPaintContext().getDrawRect();
            if (insets != null)
                return new Point(refPoint.x - chartRect.x + insets.left,
                                 refPoint.y - chartRect.y + insets.top);
            else
                return new Point(refPoint.x - chartRect.x,
                                 refPoint.y - chartRect.y);
        }
    }

    /**
     * <p>Converts a relative rectangle in reference to the absolute chart area to a relative
     * rectangle to the component.
     *
     * <p> This is useful for capabilities when you need to display a floating window near the
     * click origin. This method converts the rectangle relative to the chart area to a rectangle
     * which corresponds to the same thing but relative to the rendered component.
     *
     * <p>This rectangular area is not equal to the <i>visible roll</i> of the chart.
     *
     * <PRE>
     *      Origin
     *    +------------------------------------------------------------+
     *  * | <----               Chart Area                  ----> * |
     *  * | +----------------------------------------------------+ * |
     *  * | | <----               Plot Area           ----> *    | * |
     *  * | | +--------------------------------------------+ *   | * |
     *  * | | | +--------------------------------------+ * |   | * |
     *  * | | | |          Serie Area                |+|   | * |
     *  * | | | +--------------------------------------+   |   | * |
     *  * | | |                                            |   | * |
     *  * | | +--------------------------------------------+   | * |
     *  * | +----------------------------------------------------+ * |
     *  * |                                                      * | * |
     *  *******************************************************************
     * </PRE>
     *
     * @param referenceRect The rectangle relative to the chart area.
     * @param servletParams The servlet parameters.
     * @param chart The IlvChart instance.
     */
    public static Rectangle toRefComp(Rectangle referenceRect,
                                      IlvServletRequestParameters servletParams, IlvChart chart)
        throws IlvParameterException {
        String component = servletParams.getString(COMPONENT_PARAM, VALID_COMPONENTS,
                                                   CHART_COMPONENT);
        if (component.equals(CHART_COMPONENT) || component.equals(OVERVIEW_COMPONENT)) {
            if (chart.getPaintContext() == null) {
                Insets insets = chart.getInsets();
                if (insets != null) {
                    return new Rectangle(chart.getChartArea().getX() +
                                         referenceRect.x - insets.left,
                                         chart.getChartArea().getY() +
                                         referenceRect.y - insets.top,
                                         referenceRect.width, referenceRect.height);
                } else {
                    return new Rectangle(chart.getChartArea().getX() +
                                         referenceRect.x,
                                         chart.getChartArea().getY() +
                                         referenceRect.y,
                                         referenceRect.width, referenceRect.height);
                }
            } else {
                Rectangle chartRect = chart.getPaintContext().getDrawRect();
                Insets insets = chart.getInsets();
                if (insets != null) {
                    return new Rectangle(chartRect.x + referenceRect.x - insets.left,
                                         chartRect.y + referenceRect.y - insets.top,
                                         referenceRect.width, referenceRect.height);
                } else {
                    return new Rectangle(chartRect.x + referenceRect.x,
                                         chartRect.y + referenceRect.y,
                                         referenceRect.width, referenceRect.height);
                }
            }
        }
        return referenceRect;
    }


    /**
     * Converts a relative point in reference to the absolute chart area to a relative point to the
     * component.
     *
     * <p> This is useful for capabilities when you need to display a floating window near the
     * click origin. This method converts the point relative to the chart area to a point which
     * corresponds to the same thing but relative to the rendered component.
     *
     * <p>This rectangular area is not equal to the <i>visible roll</i> of the chart.
     *
     * <PRE>
     *      Origin
     *    +------------------------------------------------------------+
     *  * | <----               Chart Area                  ----> * |
     *  * | +----------------------------------------------------+ * |
     *  * | | <----               Plot Area           ----> *    | * |
     *  * | | +--------------------------------------------+ *   | * |
     *  * | | | +--------------------------------------+ * |   | * |
     *  * | | | |          Serie Area                |+|   | * |
     *  * | | | +--------------------------------------+   |   | * |
     *  * | | |                                            |   | * |
     *  * | | +--------------------------------------------+   | * |
     *  * | +----------------------------------------------------+ * |
     *  * |                                                      * | * |
     *  *******************************************************************
     * </PRE>
     *
     * @param refPt The point relative to the chart area.
     * @param servletParams The servlet parameters.
     * @param chart The IlvChart instance.
     */
    public static Point toRefComp(Point refPt, IlvServletRequestParameters servletParams,
                                  IlvChart chart)
        throws IlvParameterException {
        String component = servletParams.getString(COMPONENT_PARAM, VALID_COMPONENTS,
                                                   CHART_COMPONENT);
        if (!component.equals(CHART_COMPONENT) && !component.equals(OVERVIEW_COMPONENT)) {
            return refPt;
        }
        if (chart.getPaintContext() == null) {
            Insets insets = chart.getInsets();
            if (insets != null)
                return new Point(chart.getChartArea().getX() + refPt.x - insets.left,
                                 chart.getChartArea().getY() + refPt.y - insets.top);
            else
                return new Point(chart.getChartArea().getX() + refPt.x,
                                 chart.getChartArea().getY() + refPt.y);
        } else {
            Rectangle chartRect = chart.getPaintContext().getDrawRect();
            Insets insets = chart.getInsets();
            if (insets != null)
                return new Point(chartRect.x + refPt.x - insets.left,
                                 chartRect.y + refPt.y - insets.top);
            else
                return new Point(chartRect.x + refPt.x,
                                 chartRect.y + refPt.y);
        }
    }


    // ----------------------
    //   Utility Methods
    // ----------------------

    /*
     * Encodes the spaces of the given string for use in a URL.
     */
    private static String encodeSpaces(String str) {
        final int len = str.length();
        StringBuffer buffer = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
            char ch = str.charAt(i);
            switch (ch) {
            case ' ':
                buffer.append("%20");
                break;
            default:
                buffer.append(ch);
                break;
            }
        }
        return buffer.toString();
    }

    /*
     * Escapes the HTML special characters of the given string for use in an attribute value.
     */
    static String escapeHtml(String str) {
        if (str == null)
            return null;
        final int len = str.length();
        StringBuffer buffer = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
            char ch = str.charAt(i);
            switch (ch) {
            case '&':
                buffer.append("&amp;");
                break;
            case '<':
                buffer.append("&lt;");
                break;
            case '>':
                buffer.append("&gt;");
                break;
            case '"':
                buffer.append("&quot;");
                break;
            case '\'':
                buffer.append("&#39;");
                break;
            default:
                buffer.append(ch);
                break;
            }
        }
        return buffer.toString();
    }

    /*
     * Escapes the double quotes of the given string for use in a javascript string.
     */
    private static String escapeQuotes(String str) {
        final int len = str.length();
        StringBuffer buffer = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
            char ch = str.charAt(i);
            switch (ch) {
            case '"':
                buffer.append("\\\"");
                break;
            default:
                buffer.append(ch);
                break;
            }
        }
        return buffer.toString();
    }


    /*
     * Call this method to retrieve the IlvLegend of this chart. The chart is still controlling the
     * legend.
     */
    protected IlvLegend getLegend(IlvServletRequestParameters servletParams)
    throws ServletException {
        return getChart(servletParams).getLegend();
    }


    private IlvAWTPainter createPainter(String component,
                                        IlvServletRequestParameters servletParams)
    throws ServletException {
        IlvChart chart = resolveChart(servletParams);
        IlvAWTPainter awtPainter = null;
        if (CHART_COMPONENT.equals(component) || OVERVIEW_COMPONENT.equals(component)) {
            awtPainter = new IlvChartPainter(chart);
        } else if (AREA_COMPONENT.equals(component)) {
            awtPainter = new IlvChartAreaPainter(chart.getChartArea());
        } else if (LEGEND_COMPONENT.equals(component)) {
            awtPainter = new IlvLegendPainter(getLegend(servletParams));
        }
        return awtPainter;
    }

    /**
     * Creates an appropriate IlvJComponentIMapWriter instance. This only applies to {@link
     * #CHART_COMPONENT chart}, {@link #AREA_COMPONENT area} and {@link #LEGEND_COMPONENT legend}
     * components.
     */
    private IlvJComponentIMapWriter createIMapWriter(String component,
                                                     IlvServletRequestParameters servletParams)
    throws ServletException {

        IlvChart chart = resolveChart(servletParams);
        IlvJComponentIMapWriter writer = null;
        if (CHART_COMPONENT.equals(component)) {
            writer = new IlvChartIMapWriter(chart);
        } else if (AREA_COMPONENT.equals(component)) {
            writer = new IlvChartAreaIMapWriter(chart.getChartArea());
        } else if (LEGEND_COMPONENT.equals(component)) {
            writer = new IlvLegendIMapWriter(getLegend(servletParams));
        }
        return writer;
    }

    private IlvIMapWriterMT createIMapWriterMT(String component,
                                               IlvServletRequestParameters servletParams)
    throws ServletException {
        IlvChart chart = resolveChart(servletParams);
        IlvIMapWriterMT imapWriterMT = null;
        if (CHART_COMPONENT.equals(component)) {
            imapWriterMT = new IlvChartIMapWriterMT(chart);
        } else if (AREA_COMPONENT.equals(component)) {
            imapWriterMT = new IlvChartAreaIMapWriterMT(chart.getChartArea());
        } else if (LEGEND_COMPONENT.equals(component)) {
            imapWriterMT = new IlvLegendIMapWriterMT(getLegend(servletParams));
        }
        return imapWriterMT;
    }

    /**
     * Creates an appropriate IlvAWTComponentCapWriter instance. Not created for <code>
     * LEGEND_COMPONENT</code> since writing capabilities for the legend is not supported.
     */
    private IlvAWTComponentCapWriter createAWTCapWriter(String component,
                                                        IlvServletRequestParameters servletParams)
    throws ServletException {

        IlvAWTComponentCapWriter writer = null;
        if (CHART_COMPONENT.equals(component)) {
            writer = new IlvAWTChartCapWriter(getChart(servletParams));
        } else if (OVERVIEW_COMPONENT.equals(component)) {
            IlvChart chart = resolveOverviewChart(servletParams);
            if (chart == null) {
                throw new ServletException("Overview capabilities requested while there"
                                           + " is no overview chart.");
            }
            writer = new IlvAWTOverviewCapWriter(chart);
        }

        return writer;
    }

    private IlvMTPainter createMTPainter(String component, IlvServletRequestParameters servletParams)
    throws ServletException {
        IlvChart chart = resolveChart(servletParams);
        IlvMTPainter mtPainter = null;
        if (CHART_COMPONENT.equals(component) || OVERVIEW_COMPONENT.equals(component)) {
            mtPainter = new IlvChartMTPainter(chart);
        } else if (AREA_COMPONENT.equals(component)) {
            mtPainter = new IlvChartAreaMTPainter(chart.getChartArea());
        } else if (LEGEND_COMPONENT.equals(component)) {
            mtPainter = new IlvLegendMTPainter(getLegend(servletParams));
        }
        return mtPainter;
    }

    private IlvJComponentCapWriter createMTCapWriter(String component,
            IlvServletRequestParameters servletParams) throws ServletException {
        IlvJComponentCapWriter writer = null;
        if (CHART_COMPONENT.equals(component) || AREA_COMPONENT.equals(component)) {
            writer = new IlvMTChartCapWriter(getChart(servletParams));
        } else if (OVERVIEW_COMPONENT.equals(component)) {
            IlvChart chart = resolveOverviewChart(servletParams);
            if (chart == null) {
                throw new ServletException("Overview capabilities requested while there"
                        + " is no overview chart.");
            }
            writer = new IlvMTOverviewCapWriter(chart);
        }
        return writer;
    }

    class IlvAWTOverviewCapWriter extends IlvAWTComponentCapWriter {

        public IlvAWTOverviewCapWriter(IlvChart chart) {
            super(chart, new OverviewCapWriter());
        }

        public void prepareComponent(IlvServletRequestParameters servletParams)
        throws ServletException {
            prepareOverviewChart(servletParams, (IlvChart)component);
        }
    }

    class IlvMTOverviewCapWriter extends IlvJComponentCapWriter {

        public IlvMTOverviewCapWriter(IlvChart chart) {
            super(chart, new OverviewCapWriter());
        }

        public void prepareComponent(IlvServletRequestParameters servletParams)
        throws ServletException {
            prepareOverviewChart(servletParams, (IlvChart)component);
        }
    }

    class IlvMTChartCapWriter extends IlvJComponentCapWriter {

        public IlvMTChartCapWriter(IlvChart chart) {
            super(chart, new ChartCapWriter());
        }

        public void prepareComponent(IlvServletRequestParameters servletParams)
        throws ServletException {
            prepareChartView(servletParams, (IlvChart)component);
            executeAction(servletParams, (IlvChart)component, 1);
        }
    }

    class IlvAWTChartCapWriter extends IlvAWTComponentCapWriter {

        public IlvAWTChartCapWriter(IlvChart chart) {
            super(chart, new ChartCapWriter());
        }

        public void prepareComponent(IlvServletRequestParameters servletParams)
        throws ServletException {
            prepareChartView(servletParams, (IlvChart)component);
            executeAction(servletParams, (IlvChart)component, 1);
        }
    }

    /*
     * <code>IlvChartServletSupport.IlvJComponentCapWriter</code> provides capabilities management
     * for JComponents (IlvChart, IlvChart.Area or IlvLegend)
     */
    abstract class IlvJComponentCapWriter extends IlvJComponentHandler {
        CapWriter capWriter;

        public IlvJComponentCapWriter(JComponent component, CapWriter capWriter) {
            super(component);
            this.capWriter = capWriter;
        }

        /*
         * Writes capabilities in HTML format for this represented JComponent.
         *
         * @param writer The writer used to dump capabilities.
         */
        protected void writeHTMLCapabilities(PrintWriter writer,
                                             IlvServletRequestParameters servletParams)
            throws IOException, ServletException {
            capWriter.writeHTMLCapabilities(component, writer, servletParams);
        }

        /*
         * Writes capabilities in octet format.
         *
         * @param dataStream The stream used to dump capabilities.
         */
        protected void writeOctetCapabilities(DataOutputStream dataStream,
                                              IlvServletRequestParameters servletParams)
            throws IOException, ServletException {
            capWriter.writeOctetCapabilities(component, dataStream, servletParams);
        }
    }

    /*
     * Interface used by JComponentCapWriter derived classes. Lets you
     * write capabilities.
     */
    private interface CapWriter {
        void writeHTMLCapabilities(JComponent component,
                                   PrintWriter writer,
                                   IlvServletRequestParameters servletParams)
            throws IOException, ServletException;

        void writeOctetCapabilities(JComponent component,
                                    DataOutputStream dataStream,
                                    IlvServletRequestParameters servletParams)
            throws IOException, ServletException;
    }

    /*
     * <code>IlvChartServletSupport.IlvIMapWriterMT</code> provides image map writing management for
     * JComponents (IlvChart, IlvChart.Area or IlvLegend) outside the event thread
     */
    abstract class IlvIMapWriterMT extends IlvJComponentIMapWriter {
        public IlvIMapWriterMT(JComponent comp) {
            super(comp);
        }

        /**
         * Writes image map for the component represented by this
         * <code>IlvIMapWriterMT</code> instance to a writer.
         *
         * Unlike IlvJComponentIMapWriter.writeIMap(PrintWriter, IlvServletRequestParameters),
         * this method does not lay out the component.
         *
         * @param writer The <code>Writer</code> used to dump ImageMap.
         */
        public void writeIMapMT(PrintWriter writer, IlvServletRequestParameters servletParams)
            throws ServletException {

            int width = 0;
            int height = 0;
            String imageSource = null;

            String name = IlvChartServletSupport.escapeHtml(
                servletParams.getString(IMAGEMAP_NAME, "imagemap"));
            try {
                width = servletParams.getInteger("width");
                height = servletParams.getInteger("height");
                imageSource = IlvChartServletSupport.escapeHtml(
                    servletParams.getServletRequest().getParameter(IMAGE_REQUEST));
            } catch (IlvParameterException ex) {
            }

            boolean hasBodyTag;
            try {
                hasBodyTag = writeBodyTag(writer, servletParams);
                writer.println("<map name=\"" + name + "\" id=\"" + name + "\">");
                generateMapAreaTags(writer, servletParams, getChart());
                writer.println("</map>");
            } catch (IOException ex) {
                throw new ServletException(ex.getMessage());
            }

            if (imageSource == null || imageSource.length() == 0) {
                // Display image
                // ...request=image&width=xxx&height=yyy&...
                HttpServletRequest request = servletParams.getServletRequest();
                StringBuffer buffer = new StringBuffer(request.getRequestURI());
                buffer.append("?request=image");
                for (Enumeration e = request.getParameterNames(); e.hasMoreElements(); ) {
                    String param = (String)e.nextElement();
                    if (param.equals(REQUEST_PARAM) ||
                        !isNotEventParam(param))
                        continue;
                    String[] values = request.getParameterValues(param);
                    for (int i = 0; i < values.length; i++) {
                        buffer.append("&");
                        buffer.append(param);
                        buffer.append("=");
                        buffer.append(IlvChartServletSupport.encodeSpaces(values[i]));
                    }
                }
                buffer.append("&fromImageMap=true");

                StringBuffer imgTag = new StringBuffer("<img usemap=\"#");
                imgTag.append(name);
                imgTag.append("\" width=\"");
                imgTag.append(width);
                imgTag.append("\" height=\"");
                imgTag.append(height);
                imgTag.append("\" src=\"");
                imgTag.append(IlvChartServletSupport.escapeHtml(buffer.toString()));
                imgTag.append("\" border=0>");
                writer.println(imgTag.toString());
            } else {
                StringBuffer imgTag = new StringBuffer("<img usemap=\"#");
                imgTag.append(name);
                imgTag.append("\" width=\"");
                imgTag.append(width);
                imgTag.append("\" height=\"");
                imgTag.append(height);
                imgTag.append("\" src=\"");
                imgTag.append(imageSource);
                imgTag.append("\" border=0>");
                writer.println(imgTag.toString());
            }

            if (hasBodyTag) {
                writer.println("</body>");
            }
        }
    }


    /*
     * <code>IlvChartServletSupport.IlvJComponentIMapWriter</code> provides image map writing
     * management for JComponents (IlvChart, IlvChart.Area or IlvLegend).
     */
    abstract class IlvJComponentIMapWriter extends IlvAWTJComponentHandler {
        public IlvJComponentIMapWriter(JComponent comp) {
            super(comp);
        }

        protected abstract IlvChart getChart();

        /**
         * Writes image map for the component represented by this
         * <code>IlvJComponentIMapWriter</code> instance.
         *
         * @param writer The <code>PrintWriter</code> used to dump ImageMap.
         */
        public void writeIMap(PrintWriter writer, IlvServletRequestParameters servletParams)
            throws ServletException {

            int width = 0;
            int height = 0;
            String imageSource = null;

            String name = IlvChartServletSupport.escapeHtml(
                servletParams.getString(IMAGEMAP_NAME, "imagemap"));
            try {
                width = servletParams.getInteger("width");
                height = servletParams.getInteger("height");
                imageSource = IlvChartServletSupport.escapeHtml(
                    servletParams.getServletRequest().getParameter(IMAGE_REQUEST));
            } catch (IlvParameterException ex) {
            }

            Container parent = getParent();
            LayoutManager lm = parent.getLayout();

            boolean hasBodyTag;
            try {
                parent.setLayout(null);
                resizeComponent(width, height);
                parent.validate();

                hasBodyTag = writeBodyTag(writer, servletParams);
                writer.println("<map name=\"" + name + "\" id=\"" + name + "\">");
                generateMapAreaTags(writer, servletParams, getChart());
                writer.println("</map>");
            } catch (IOException ex) {
                throw new ServletException(ex.getMessage());
            } finally {
                parent.setLayout(lm);
            }

            if (imageSource == null || imageSource.length() == 0) {
                // Display image
                // ...request=image&width=xxx&height=yyy&fromImageMap=true&...
                HttpServletRequest request = servletParams.getServletRequest();
                StringBuffer buffer = new StringBuffer(request.getRequestURI());
                buffer.append("?request=image");
                for (Enumeration e = request.getParameterNames(); e.hasMoreElements(); ) {
                    String param = (String)e.nextElement();
                    if (param.equals(REQUEST_PARAM) ||
                        !isNotEventParam(param))
                        continue;
                    String[] values = request.getParameterValues(param);
                    for (int i = 0; i < values.length; i++) {
                        buffer.append("&");
                        buffer.append(param);
                        buffer.append("=");
                        buffer.append(IlvChartServletSupport.encodeSpaces(values[i]));
                    }
                }
                buffer.append("&fromImageMap=true");

                StringBuffer imgTag = new StringBuffer("<img usemap=\"#");
                imgTag.append(name);
                imgTag.append("\" width=\"");
                imgTag.append(width);
                imgTag.append("\" height=\"");
                imgTag.append(height);
                imgTag.append("\" src=\"");
                imgTag.append(IlvChartServletSupport.escapeHtml(buffer.toString()));
                imgTag.append("\" border=0>");
                writer.println(imgTag.toString());
            } else {
                StringBuffer imgTag = new StringBuffer("<img usemap=\"#");
                imgTag.append(name);
                imgTag.append("\" width=\"");
                imgTag.append(width);
                imgTag.append("\" height=\"");
                imgTag.append(height);
                imgTag.append("\" src=\"");
                imgTag.append(imageSource);
                imgTag.append("\" border=0>");
                writer.println(imgTag.toString());
            }

            if (hasBodyTag) {
                writer.println("</body>");
            }
        }

        boolean isNotEventParam(String p) {
            return (!p.equals("onload") &&
                    !p.equals("onclick") &&
                    !p.equals("onmouseover"));
        }

        boolean writeBodyTag(PrintWriter w, IlvServletRequestParameters servletParams) {
            String onLoad = null;
            String onClick = null;
            String onMouseOver = null;
            try {
                onLoad = servletParams.getString("onload");
                onClick = servletParams.getString("onclick");
                onMouseOver = servletParams.getString("onmouseover");
            } catch (IlvParameterException ex) {
            }

            if (onLoad != null || onMouseOver != null || onClick != null) {
                // user has specified some HTML handlers
                // generate body tag
                StringBuffer buffer = new StringBuffer("<body");
                if (onLoad != null) {
                    buffer.append(" onload=\"");
                    buffer.append(escapeHtml(onLoad) + "\"");
                }
                if (onClick != null) {
                    buffer.append(" onclick=\"");
                    buffer.append(escapeHtml(onClick) + "\"");
                }
                if (onMouseOver != null) {
                    buffer.append(" onmouseover=\"");
                    buffer.append(escapeHtml(onMouseOver) + "\"");
                }
                buffer.append(">");
                w.println(buffer.toString());
                return true;
            }

            return false;
        }

    }


    /*
     * <code>IlvChartServletSupport.IlvAWTJComponentHandler</code> provides painting management for
     * JComponents (IlvChart, IlvChart.Area or IlvLegend)
     */
    abstract static class IlvAWTJComponentHandler extends IlvJComponentHandler {

        public IlvAWTJComponentHandler(JComponent comp) {
            super(comp);
        }

        protected void resizeComponent(int width, int height) {
            component.setSize(width, height);
        }

        public final void validateComponent() {
            Component root = getRoot();

            synchronized (root) {
                if (root.getParent() == null)
                    IlvJHiddenPrintWindowFactory.createHiddenPrintWindow().add(root);
            }
        }
    }


    /*
     * Generic component handler.
     */
    abstract static class IlvJComponentHandler {

        protected JComponent component;

        public IlvJComponentHandler(JComponent comp) {
            component = comp;
        }

        /*
         * <code>prepareComponent()</code> is a callback method called when
         * handling the servlet parameters for a given JComponent (IlvChart,
         * IlvChart.Area or IlvLegend). Better use
         * {@link IlvChartServletSupport#prepareChart} instead.
         *
         * @param servletParams The HTTP servlet parameters associated with the request.
         * <strong>Warning:</strong> Do <strong>not</strong> modify
         * the servlet parameters object inside this method.
         */
        public void prepareComponent(IlvServletRequestParameters servletParams)
            throws ServletException {
            // Do nothing.
        }

        protected final Container getParent() {
            return getRoot().getParent();
        }

        /*
         * Return the root ancestor of this IlvJComponentHandler.
         */
        protected Component getRoot() {
            return component;
        }
    }

    /*
     * <code>IlvChartServletSupport.IlvChartPainter</code> renders charts
     * into images, using the given servlet parameters.
     */
    class IlvChartPainter extends IlvAWTPainter {
        public IlvChartPainter(IlvChart chart) {
            super(chart);
        }

        public void prepareComponent(IlvServletRequestParameters servletParams)
            throws ServletException {
            prepareChartView(servletParams, (IlvChart)component);
            executeAction(servletParams, (IlvChart)component, 1);
        }

        protected void toImage(BufferedImage image, boolean paintBackground) {
            ((IlvChart)component).toImage(image, paintBackground);
        }
    }


    /*
     * <code>IlvChartServletSupport.IlvChartAreaPainter</code>
     */
    final class IlvChartAreaPainter extends IlvAWTPainter {
        public IlvChartAreaPainter(IlvChart.Area comp) {
            super(comp);
        }

        public void prepareComponent(IlvServletRequestParameters servletParams)
            throws ServletException {
            IlvChart chart = ((IlvChart.Area)component).getChart();
            prepareChartView(servletParams, chart);
            executeAction(servletParams, chart, 1);
        }

        /**
         * Gets this component's toplevel container, which is the chart.
         */
        protected Component getRoot() {
            return component.getParent();
        }

        protected void resizeComponent(int width, int height) {
            super.resizeComponent(width, height);
            final IlvChart chart = ((IlvChart.Area)component).getChart();
            chart.setPreferredSize(null);
            chart.setSize(chart.getPreferredSize());
        }

        /**
         * Paints the chart area into the given image.
         */
        protected void toImage(BufferedImage image, boolean paintBackground) {
            ((IlvChart.Area)component).toImage(image, paintBackground);
        }
    }


    /*
     * <code>IlvChartServletSupport.IlvLegendPainter</code>
     */
    static final class IlvLegendPainter extends IlvAWTPainter {
        public IlvLegendPainter(IlvLegend comp) {
            super(comp);
        }

        /**
         * Gets this component's toplevel container.
         */
        protected Component getRoot() {
            IlvChart chart = ((IlvLegend)component).getChart();
            // resize the legend with the chart if attached,
            // else resize only the legend
            return (component.getParent() == chart) ? chart : component;
        }

        protected void resizeComponent(int width, int height) {
            super.resizeComponent(width, height);
            IlvChart chart = ((IlvLegend)component).getChart();
            if (component.getParent() == chart && !((IlvLegend)component).isFloating()) {
                // resize the attached legend with its chart
                chart.setPreferredSize(null);
                chart.setSize(chart.getPreferredSize());
            }
        }

        /*
         * Paints the legend into the given image.
         */
        protected void toImage(BufferedImage image, boolean paintBackground) {
            ((IlvLegend)component).toImage(image, paintBackground);
        }
    }


    abstract static class IlvAWTPainter extends IlvAWTJComponentHandler {
        public IlvAWTPainter(JComponent comp) {
            super(comp);
        }

        public void dump(BufferedImage image, boolean paintBackground) {
            Container parent = getParent();
            LayoutManager lm = parent.getLayout();

            try {
                // Force container to remove all components layout related
                // resources
                parent.setLayout(null);
                resizeComponent(image.getWidth(), image.getHeight());
                parent.validate();
                toImage(image, paintBackground);
            } finally {
                // Put back the layout
                parent.setLayout(lm);
            }
        }

        /*
         * Delegation method.
         */
        protected abstract void toImage(BufferedImage image, boolean paintBackground);
    }


    /*
     * <code>IlvChartServletSupport.IlvLegendIMapWriterMT</code>
     */
    final class IlvLegendIMapWriterMT extends IlvIMapWriterMT {
        public IlvLegendIMapWriterMT(IlvLegend comp) {
            super(comp);
        }

        protected IlvChart getChart() {
            return ((IlvLegend)component).getChart();
        }

        /**
         * Gets this component's toplevel container.
         */
        protected Component getRoot() {
            IlvChart chart = ((IlvLegend)component).getChart();
            // resize the legend with the chart if attached,
            // else resize only the legend
            return (component.getParent() == chart) ? chart : component;
        }

        protected void resizeComponent(int width, int height) {
            super.resizeComponent(width, height);
            IlvChart chart = ((IlvLegend)component).getChart();
            if (component.getParent() == chart && !((IlvLegend)component).isFloating()) {
                // resize the attached legend with its chart
                chart.setPreferredSize(null);
                chart.setSize(chart.getPreferredSize());
            }
        }
    }


    /*
     * <code>IlvChartServletSupport.IlvLegendIMapWriter</code>
     */
    final class IlvLegendIMapWriter extends IlvJComponentIMapWriter {
        public IlvLegendIMapWriter(IlvLegend comp) {
            super(comp);
        }

        protected IlvChart getChart() {
            return ((IlvLegend)component).getChart();
        }

        /**
         * Gets this component's toplevel container.
         */
        protected Component getRoot() {
            IlvChart chart = ((IlvLegend)component).getChart();
            // resize the legend with the chart if attached,
            // else resize only the legend
            return (component.getParent() == chart) ? chart : component;
        }

        protected void resizeComponent(int width, int height) {
            super.resizeComponent(width, height);
            IlvChart chart = ((IlvLegend)component).getChart();
            if (component.getParent() == chart && !((IlvLegend)component).isFloating()) {
                // resize the attached legend with its chart
                chart.setPreferredSize(null);
                chart.setSize(chart.getPreferredSize());
            }
        }
    }



    /*
     * <code>IlvChartServletSupport.IlvChartIMapWriterMT</code> writes
     * charts Image Maps using the given servlet parameters.
     */
    class IlvChartIMapWriterMT extends IlvIMapWriterMT {
        public IlvChartIMapWriterMT(IlvChart chart) {
            super(chart);
        }

        public void prepareComponent(IlvServletRequestParameters servletParams)
            throws ServletException {
            prepareChartView(servletParams, (IlvChart)component);
            executeAction(servletParams, (IlvChart)component, 1);
        }

        protected IlvChart getChart() {
            return (IlvChart)component;
        }
    }

    /*
     * <code>IlvChartServletSupport.IlvChartIMapWriter</code> writes
     * charts Image Maps using the given servlet parameters.
     */
    class IlvChartIMapWriter extends IlvJComponentIMapWriter {
        public IlvChartIMapWriter(IlvChart chart) {
            super(chart);
        }

        public void prepareComponent(IlvServletRequestParameters servletParams)
            throws ServletException {
            prepareChartView(servletParams, (IlvChart)component);
            executeAction(servletParams, (IlvChart)component, 1);
        }

        protected IlvChart getChart() {
            return (IlvChart)component;
        }
    }


    /*
     * <code>IlvChartServletSupport.IlvChartAreaIMapWriterMT</code>
     */
    class IlvChartAreaIMapWriterMT extends IlvIMapWriterMT {
        public IlvChartAreaIMapWriterMT(IlvChart.Area comp) {
            super(comp);
        }

        public void prepareComponent(IlvServletRequestParameters servletParams)
            throws ServletException {
            IlvChart chart = ((IlvChart.Area)component).getChart();
            prepareChartView(servletParams, chart);
            executeAction(servletParams, chart, 1);
        }

        protected IlvChart getChart() {
            return ((IlvChart.Area)component).getChart();
        }

        /**
         * Gets this component's toplevel container, which is the chart.
         */
        protected Component getRoot() {
            return component.getParent();
        }

        protected void resizeComponent(int width, int height) {
            super.resizeComponent(width, height);
            IlvChart chart = ((IlvChart.Area)component).getChart();
            chart.setPreferredSize(null);
            chart.setSize(chart.getPreferredSize());
        }
    }


    /*
     * <code>IlvChartServletSupport.IlvChartAreaIMapWriter</code>
     */
    class IlvChartAreaIMapWriter extends IlvJComponentIMapWriter {
        public IlvChartAreaIMapWriter(IlvChart.Area comp) {
            super(comp);
        }

        public void prepareComponent(IlvServletRequestParameters servletParams)
            throws ServletException {
            IlvChart chart = ((IlvChart.Area)component).getChart();
            prepareChartView(servletParams, chart);
            executeAction(servletParams, chart, 1);
        }

        protected IlvChart getChart() {
            return ((IlvChart.Area)component).getChart();
        }

        /**
         * Gets this component's toplevel container, which is the chart.
         */
        protected Component getRoot() {
            return component.getParent();
        }

        protected void resizeComponent(int width, int height) {
            super.resizeComponent(width, height);
            IlvChart chart = ((IlvChart.Area)component).getChart();
            chart.setPreferredSize(null);
            chart.setSize(chart.getPreferredSize());
        }
    }

    static final class IlvLegendMTPainter extends IlvMTPainter {
        public IlvLegendMTPainter(IlvLegend comp) {
            super(comp);
        }

        public BufferedImage toImage(int w, int h, Color bgColor) {
            return ((IlvLegend)component).toImage(null, w, h, bgColor);
        }
    }

    abstract static class IlvMTPainter extends IlvJComponentHandler {
        public IlvMTPainter(JComponent comp) {
            super(comp);
        }

        public abstract BufferedImage toImage(int w, int h, Color bgColor);
    }


    final class IlvChartAreaMTPainter extends IlvMTPainter {

        public IlvChartAreaMTPainter(IlvChart.Area comp) {
            super(comp);
        }

        public void prepareComponent(IlvServletRequestParameters servletParams)
            throws ServletException {
            IlvChart chart = ((IlvChart.Area)component).getChart();
            prepareChartView(servletParams, chart);
            executeAction(servletParams, chart, 1);
        }

        /**
         * Returns an image of the chart area with the given dimensions.
         */
        public BufferedImage toImage(int w, int h, Color bgColor) {
            return ((IlvChart.Area)component).toImage(w, h, bgColor);
        }
    }

    class IlvChartMTPainter extends IlvMTPainter {
        public IlvChartMTPainter(IlvChart chart) {
            super(chart);
        }

        public void prepareComponent(IlvServletRequestParameters servletParams)
            throws ServletException {
            prepareChartView(servletParams, (IlvChart)component);
            executeAction(servletParams, (IlvChart)component, 1);
        }

        public BufferedImage toImage(int width, int height, Color bgColor) {
            return ((IlvChart)component).toImage(width, height, bgColor);
        }
    }

    class OverviewCapWriter implements CapWriter {
        public void writeHTMLCapabilities(JComponent comp,
                                          PrintWriter writer,
                                          IlvServletRequestParameters servletParams)
            throws IOException, ServletException {

            IlvChart overviewChart = (IlvChart)comp;
            IlvChart chart = getChart(servletParams);
            IlvDataWindow w = chart.getCoordinateSystem(0).getVisibleWindow();
            Rectangle rect = overviewChart.getProjector().toRectangle(w,
                                                                      overviewChart.getProjectorRect(),
                                                                      overviewChart.getCoordinateSystem(0));
            try {
                rect = IlvChartServletSupport.toRefComp(rect, servletParams, overviewChart);
            } catch (IlvParameterException ex) {
                throw new ServletException(ex.getMessage());
            }
            writer.println("var visLeft=" + rect.getX());
            writer.println("var visTop=" + rect.getY());
            writer.println("var visWidth=" + rect.getWidth());
            writer.println("var visHeight=" + rect.getHeight());
            Rectangle r = overviewChart.getChartArea().getPlotRect();
            try {
                r = IlvChartServletSupport.toRefComp(r, servletParams, overviewChart);
            } catch (IlvParameterException ex) {
                throw new ServletException(ex.getMessage());
            }
            writer.println("var xPlotRect=" + r.x + ";");
            writer.println("var yPlotRect=" + r.y + ";");
            writer.println("var widthPlotRect=" + r.width + ";");
            writer.println("var heightPlotRect=" + r.height + ";");
            writer.println("var is3D=" + overviewChart.is3D() + ";");
            writer.println("var isCartesian=" + (overviewChart.getType() == IlvChart.CARTESIAN) + ";");
            additionalOverviewTextCapabilities(overviewChart, servletParams, writer);
        }

        public void writeOctetCapabilities(JComponent comp,
                                           DataOutputStream dataStream,
                                           IlvServletRequestParameters servletParams)
            throws IOException, ServletException {

            IlvChart overviewChart = (IlvChart)comp;
            IlvChart chart = getChart(servletParams);
            IlvDataWindow w = chart.getCoordinateSystem(0).getVisibleWindow();
            Rectangle rect = overviewChart.getProjector().toRectangle(w,
                                                                      overviewChart.getProjectorRect(),
                                                                      overviewChart.getCoordinateSystem(0));
            dataStream.writeInt(rect.x);
            dataStream.writeInt(rect.y);
            dataStream.writeInt(rect.width);
            dataStream.writeInt(rect.height);

            Rectangle r = overviewChart.getChartArea().getPlotRect();
            try {
                r = IlvChartServletSupport.toRefComp(r, servletParams, overviewChart);
            } catch (IlvParameterException ex) {
                throw new ServletException(ex.getMessage());
            }

            dataStream.writeInt(r.x);
            dataStream.writeInt(r.y);
            dataStream.writeInt(r.width);
            dataStream.writeInt(r.height);
            dataStream.writeBoolean(overviewChart.is3D());
            dataStream.writeBoolean(overviewChart.getType() == IlvChart.CARTESIAN);
            additionalOverviewBinaryCapabilities(overviewChart, servletParams, dataStream);
        }
    }

    class ChartCapWriter implements CapWriter {
        protected Rectangle computePlotRect(IlvChart chart,
                                            IlvServletRequestParameters servletParams)
        throws ServletException {
            Rectangle r = chart.getChartArea().getPlotRect();
            if (chart.getPaintContext() == null) {
                try {
                    r = IlvChartServletSupport.toRefComp(r, servletParams, chart);
                } catch (IlvParameterException ex) {
                    throw new ServletException(ex.getMessage());
                }
            }
            return r;
        }

        public void writeHTMLCapabilities(JComponent comp,
                                          PrintWriter writer,
                                          IlvServletRequestParameters servletParams)
            throws IOException, ServletException {

            IlvChart chart = (IlvChart)comp;
            IlvAxis axis = chart.getXAxis();
            writer.println("var xVisibleMin=" + axis.getVisibleMin() + ";");
            writer.println("var xVisibleMax=" + axis.getVisibleMax() + ";");
            writer.println("var xDataMin=" + axis.getDataMin() + ";");
            writer.println("var xDataMax=" + axis.getDataMax() + ";");
            axis = chart.getYAxis(0);
            writer.println("var yVisibleMin=" + axis.getVisibleMin() + ";");
            writer.println("var yVisibleMax=" + axis.getVisibleMax() + ";");
            writer.println("var yDataMin=" + axis.getDataMin() + ";");
            writer.println("var yDataMax=" + axis.getDataMax() + ";");
            writer.println("var xHorizontal=" + (!chart.isProjectorReversed()) + ";");
            Rectangle r = computePlotRect(chart, servletParams);
            writer.println("var xPlotRect=" + r.x + ";");
            writer.println("var yPlotRect=" + r.y + ";");
            writer.println("var widthPlotRect=" + r.width + ";");
            writer.println("var heightPlotRect=" + r.height + ";");
            writer.println("var is3D=" + chart.is3D() + ";");
            writer.println("var isCartesian=" + (chart.getType() == IlvChart.CARTESIAN) + ";");
            writer.println("var dataSets=new Array();");
            Set all = new HashSet();
            Iterator it = chart.getDataSetIterator();
            int i = 0;
            while (it.hasNext()) {
                IlvDataSet ds = (IlvDataSet)it.next();
                if (all.add(ds))
                    writer.println("dataSets[" + i++ + "]=\"" + ds.getName() + "\";");
            }
            writer.flush();
            additionalTextCapabilities(chart, servletParams, writer);
        }

        public void writeOctetCapabilities(JComponent comp,
                                           DataOutputStream dataStream,
                                           IlvServletRequestParameters servletParams)
            throws IOException, ServletException {

            IlvChart chart = (IlvChart)comp;
            IlvAxis axis = chart.getXAxis();
            dataStream.writeDouble(axis.getVisibleMin());
            dataStream.writeDouble(axis.getVisibleMax());
            dataStream.writeDouble(axis.getDataMin());
            dataStream.writeDouble(axis.getDataMax());
            axis = chart.getYAxis(0);
            dataStream.writeDouble(axis.getVisibleMin());
            dataStream.writeDouble(axis.getVisibleMax());
            dataStream.writeDouble(axis.getDataMin());
            dataStream.writeDouble(axis.getDataMax());
            dataStream.writeBoolean(!chart.isProjectorReversed());

            Rectangle r = computePlotRect(chart, servletParams);
            dataStream.writeInt(r.x);
            dataStream.writeInt(r.y);
            dataStream.writeInt(r.width);
            dataStream.writeInt(r.height);
            dataStream.writeBoolean(chart.is3D());
            dataStream.writeBoolean(chart.getType() == IlvChart.CARTESIAN);

            Set all = new HashSet();
            Iterator it = chart.getDataSetIterator();
            while (it.hasNext()) {
                IlvDataSet ds = (IlvDataSet)it.next();
                if (all.add(ds))
                    dataStream.writeUTF(ds.getName());
            }
            dataStream.flush();
            additionalBinaryCapabilities(chart, servletParams, dataStream);
        }
    }

    /*
     * <code>IlvChartServletSupport.IlvAWTComponentCapWriter</code>
     */
    abstract class IlvAWTComponentCapWriter extends IlvJComponentCapWriter {
        public IlvAWTComponentCapWriter(JComponent comp,
                                        CapWriter capWriter) {
            super(comp, capWriter);
        }

        protected void writeHTMLCapabilities(PrintWriter writer,
                                             IlvServletRequestParameters servletParams)
            throws IOException, ServletException {

            // Ensure validation in AWT thread.
            component.validate();

            super.writeHTMLCapabilities(writer, servletParams);
        }

        protected void writeOctetCapabilities(DataOutputStream dataStream,
                                              IlvServletRequestParameters servletParams)
            throws IOException, ServletException {

            // Ensure validation again in AWT thread.
            component.validate();
            super.writeOctetCapabilities(dataStream, servletParams);
        }

        public final void validateComponent() {
            Component root = getRoot();

            synchronized (root) {
                // Add the root to a hidden window only if it has no parent yet
                if (root.getParent() == null)
                    IlvJHiddenPrintWindowFactory.createHiddenPrintWindow().add(root);
            }
        }

    }

    private static class OverviewUpdater implements AxisListener {
        private IlvChart overviewChart;
        private IlvChart mainChart;

        public OverviewUpdater(IlvChart overviewChart, IlvChart mainChart) {
            this.overviewChart = overviewChart;
            this.mainChart = mainChart;
            mainChart.getXAxis().addAxisListener(this);
            mainChart.getYAxis(0).addAxisListener(this);
        }

        public void axisRangeChanged(AxisRangeEvent event) {
            if (event.isChangedEvent() && !event.isVisibleRangeEvent()) {
                IlvAxis a;
                a = (event.getAxis().isXAxis()
                     ? overviewChart.getXAxis()
                     : overviewChart.getYAxis(0));
                a.setVisibleRange(event.getNewMin(),
                                  event.getNewMax());
            }
        }

        public void axisChanged(AxisChangeEvent event) {}
    }

    private static String overviewListenerKey = "__Ilv_Overview_Listener_set";
    private static Object overviewListenerValue = new Object();

    private Hashtable imageEncoders;
    private IlvServletParameters configParameters;
    private HashMap serverActions = new HashMap();
    private HttpServlet servlet;
}
