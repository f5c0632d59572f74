package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.data.IlvJDBCDataSource;
import ilog.views.chart.data.IlvSwingTableDataSource;
import ilog.views.chart.data.xml.IlvXMLDataReader;
import ilog.views.chart.data.xml.IlvXMLDataSource;
import ilog.views.chart.data.xml.IlvXMLDataWriter;
import ilog.views.util.collections.IlvCollections;
import ilog.views.util.styling.IlvStylingException;
import ilog.views.util.xml.XMLUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * This class represents the global configuration of an IlvChart. A configuration can be composed
 * as described in the following steps.
 * <br>
 * <ul>
 * <li>Create an instance of the IlvChartConfiguration class.
 * `IlvChartConfiguration chartConfig = new IlvChartConfiguration();'
 * </li>
 * <li>Add one or more data sources using {@link #addDataSource} or {@link #setDataSources}.
 * Only the first data source is applied to the chart.</li>
 * <li>Add one or more style sheets using {@link #addStyleSheet}, {@link #addStyleSheets}
 * or {@link #setStyleSheets}.</li>
 * <li>Apply the configuration to a chart using {@link #apply}, or separately
 * using {@link #applyDataSource} and {@link #applyStyling}.</li>
 * <li>You can save the configuration using the {@link #write} method.
 * 
 * This operation stores in an XML file the list of IlvDataSource objects associated.
 * </li>
 * <li>Similary, you can read the configuration using the {@link #read} method</li>
 * </ul>
 */
public class IlvChartConfiguration {
    /**
     * Serializers are keyed by the exact data source class and shared by every configuration;
     * lookups fall back to superclasses. IlvDefaultDataSource and IlvSwingTableDataSource share
     * one serializer instance.
     */
    private static Map serializers = new HashMap();

    // --------------------------------------------------------------------------
    // Serialization
    // --------------------------------------------------------------------------
    static {
        IlvDataSourceXMLSerializer s;

        serializers.put(IlvXMLDataSource.class, new XMLDataSourceSerializer());
        serializers.put(IlvJDBCDataSource.class, new JDBCDataSourceSerializer());
        s = new IlvDefaultDataSourceSerializer();
        serializers.put(IlvDefaultDataSource.class, s);
        serializers.put(IlvSwingTableDataSource.class, s);
    }

    /**
     * Shared zero-length result, so returning it to callers exposes nothing that can be changed.
     */
    private static String[] NO_STYLE_SHEETS = new String[] {};

    private List dataSources;
    private List styleSheets;

    /**
     * Returns an unmodifiable Iterator on the list of data sources.
     * @return an unmodifiable Iterator on the list of data sources.
     * @see #getDataSourceCount
     */
    public final synchronized Iterator getDataSourceIterator() {
        return dataSources == null ? IlvCollections.emptyIterator() : IlvCollections.unmodifiableIterator(dataSources
            .iterator());
    }

    /**
     * @return the number of data sources.
     * @see #getDataSourceIterator
     */
    public final int getDataSourceCount() {
        return dataSources == null ? 0 : dataSources.size();
    }

    /**
     * Stores the list of style sheet URLs to this configuration.
     * @param styleSheets The style sheets URLs used to configure the chart.
     */
    public final synchronized void setStyleSheets(String[] styleSheets) {
        // Data sources are left as they are.
        assign(null, styleSheets);
        // assign this.styleSheets with the styleSheets paramter.
    }

    /**
     * Returns the style sheet URLs.
     * @return the style sheet URLs.
     */
    public final synchronized String[] getStyleSheets() {
        // Each call returns a new array, so callers may modify it without touching this
        // configuration.
        return styleSheets == null ? NO_STYLE_SHEETS : (String[])styleSheets.toArray(new String[styleSheets.size()]);
    }

    /**
     * Stores a list of data sources to this configuration.
     * @param dataSources the data sources.
     * @see #addDataSource
     */
    public final synchronized void setDataSources(IlvDataSource[] dataSources) {
        assign(dataSources, null);
    }

    /**
     * A null argument leaves that list unchanged; a non-null one replaces its contents, so an
     * empty array yields an empty list rather than none. Null elements are kept as given.
     */
    private void assign(IlvDataSource[] dataSources, String[] styleSheets) {
        if (dataSources != null) {
            if (this.dataSources == null) {
                this.dataSources = new LinkedList();
            } else {
                this.dataSources.clear();
            }
            this.dataSources.addAll(Arrays.asList(dataSources));
        }

        if (styleSheets != null) {
            if (this.styleSheets != null) {
                this.styleSheets.clear();
            } else {
                this.styleSheets = new LinkedList();
            }
            this.styleSheets.addAll(Arrays.asList(styleSheets));
        }
    }

    /**
     * Adds a data source to the list of data sources of this configuration.
     * @param ds The data source.
     */
    public final synchronized void addDataSource(IlvDataSource ds) {
        // A null entry is accepted; if it ends up first, applyDataSource leaves the chart's data
        // source unchanged.
        if (dataSources == null) {
            dataSources = new LinkedList();
        }
        dataSources.add(ds);
    }

    /**
     * Adds a style sheet to the list of style sheets of this configuration.
     * @param styleSheet The style sheet URL.
     */
    public final synchronized void addStyleSheet(String styleSheet) {
        if (styleSheets == null) {
            styleSheets = new LinkedList();
        }
        styleSheets.add(styleSheet);
    }

    /**
     * Adds the styles sheets URL to the list of style sheets of this configuration.
     * @param styleSheets The style sheets URLs.
     */
    public final void addStyleSheets(String[] styleSheets) {
        // Each element goes through the synchronized addStyleSheet, so other threads can
        // interleave between elements. A null array throws NullPointerException.
        for (int i = 0; i < styleSheets.length; i++) {
            addStyleSheet(styleSheets[i]);
        }
    }

    /**
     * Applies this configuration to the chart passed as parameter.
     * @param chart the chart to configure.
     * @exception ilog.views.util.styling.IlvStylingException if an error occurred while applying the
     * style sheets.
     */
    public void apply(IlvChart chart) throws IlvStylingException {
        // The data source is set before styling, so a styling failure leaves the new data source
        // in place.
        applyDataSource(chart);
        applyStyling(chart);
    }

    /**
     * Apply the first data source of this configuration to the chart passed as parameter.
     * 
     * @param chart The chart.
     * 
     */
    public void applyDataSource(IlvChart chart) {
        // Later entries are never tried, even when the first one is null.
        if (dataSources != null && !dataSources.isEmpty()) {
            IlvDataSource ds = (IlvDataSource)dataSources.get(0);
            if (ds != null) {
                chart.setDataSource(ds);
            }
        }
    }

    /**
     * Apply this configuration's style sheets to the chart passed as parameter.
     * 
     * @param chart The chart.
     * @throws ilog.views.util.styling.IlvStylingException if an error occurred while applying the style sheets.
     */
    public void applyStyling(IlvChart chart) throws IlvStylingException {
        String[] ss = getStyleSheets();
        // With no style sheets the chart keeps whatever style sheets it already has.
        if (ss.length > 0) {
            chart.setStyleSheets(ss);
        }
    }

    /**
     * Reads a chart configuration from the specified URL and uses it to
     * complete this instance.
     * <br>
     * The URL points to an XML file with a <code>chartConfiguration</code> root element.
     * 
     * @param source the URL to read the configuration from.
     * @exception java.io.IOException when an error occurred while reading.
     * Note that this exception carries the message of the underlying Exception.
     * @see #write
     */
    public void read(URL source) throws IOException {
        // Reading merges into this instance: a file without style elements keeps the current style
        // sheets, and one without a dataSource element keeps the current data sources.
        try {
            ConfigSerializer s = new ConfigSerializer();
            s.read(source, this);
        } catch (Exception exn) {
            throw new IOException(exn.getMessage());
        }
    }

    /**
     * Writes a chart configuration to the specified URL.
     * 
     * @param dest the URL to write the configuration to.
     * @exception java.io.IOException if an error occurred while writing.
     * Note that this exception carries the message of the underlying Exception.
     * @see #read
     */
    public void write(URL dest) throws IOException {
        try {
            ConfigSerializer s = new ConfigSerializer();
            s.write(dest, this);
        } catch (Exception exn) {
            throw new IOException(exn.getMessage());
        }
    }

    /**
     * Set the <code>IlvDataSourceXMLSerializer</code> for a specific IlvDataSource class
     * type.
     * 
     * @param dataSourceClass the DataSource class.
     * @param serializer the Serializer
     */
    public static void setDataSourceSerializer(Class dataSourceClass, IlvDataSourceXMLSerializer serializer) {
        // Registration is global to all configurations and replaces any serializer already
        // registered for the same class.
        if (!IlvDataSource.class.isAssignableFrom(dataSourceClass)) {
            throw new IllegalArgumentException("Not an IlvDataSource implementation.");
        }
        serializers.put(dataSourceClass, serializer);
    }

    /**
     * Get the <code>IlvDataSourceXMLSerializer</code> for a specific IlvDataSource class
     * type, searching the superclasses when none is registered for the class itself.
     * 
     * @param dataSourceClass the DataSource class.
     * @return the serializer.
     */
    public static IlvDataSourceXMLSerializer getDataSourceSerializer(Class dataSourceClass) {
        IlvDataSourceXMLSerializer serializer = null;
        // Walks up the superclass chain, so a subclass uses its nearest registered ancestor's
        // serializer; null is returned when nothing up to Object is registered.
        while ((serializer = (IlvDataSourceXMLSerializer)serializers.get(dataSourceClass)) == null
            && dataSourceClass != Object.class) {
            dataSourceClass = dataSourceClass.getSuperclass();
        }
        return serializer;
    }

    /**
     * write appends to the dataSource element it is given; read receives that same element. The
     * URL is the configuration file's location, used to resolve or relativize paths.
     */
    static interface IlvDataSourceXMLSerializer {
        public void write(Element parent, IlvDataSource source, URL dest) throws Exception;

        public IlvDataSource read(Element data, URL source) throws Exception;
    }

    // Support class for both IlvChartConfiguration.read and .write
    private static class ConfigSerializer {
        private static final String CHART_CONFIGURATION = "chartConfiguration";
        private static final String DATA_SOURCE = "dataSource";
        private static final String STYLE = "style";
        private static final String HREF = "xlink:href";
        private static final String TYPE = "type";
        private static final String PUBLIC_ID = "-//ILOG//JVIEWS/ChartConfig 1.0";
        private static final String DTD = "chartconfig.dtd";

        private boolean validating = false;
        private Document document;
        private URL baseUrl;

        public ConfigSerializer() {}

        // --------------------------------------------------------------------------
        // Loading
        // --------------------------------------------------------------------------

        public void read(URL source, IlvChartConfiguration config) throws Exception {
            this.baseUrl = source;

            // The URL's external form serves as system ID, so relative references inside the
            // document resolve against it.
            InputSource input = new InputSource(source.toExternalForm());
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(validating);
            // Disables loading of external general and parameter entities. A parser that rejects a
            // feature is used with its defaults; if the first call fails, the second is not
            // attempted.
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException exn) {
                // The parser does not support these features.
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document newDocument = builder.parse(input);

            if (newDocument == null) {
                throw new IllegalArgumentException("document cannot be null");
            }

            this.document = newDocument;

            // The root must be a chartConfiguration element directly under the document; anything
            // else is rejected.
            Element config_elt = findChild(document, CHART_CONFIGURATION);

            if (config_elt == null) {
                throw new IOException("<" + CHART_CONFIGURATION + "/> element not found");
            }

            try {
                readConfiguration(config_elt, config, source);
            } catch (Exception exn) {
                throw new IOException(exn.getMessage());
            }
        }

        // Read the complete configuration.
        private void readConfiguration(Element config, IlvChartConfiguration chartConfig, URL location) throws Exception {

            // Either result may be null, which assign treats as keeping the current value.
            String[] styleSheets = readStyleSheets(config, location);
            IlvDataSource[] dataSources = readDataSources(config);

            chartConfig.assign(dataSources, styleSheets);
        }

        // Read the external style sheets.
        private String[] readStyleSheets(Element config, URL baseUrl) throws Exception {
            ArrayList list = new ArrayList();
            for (Node node = config.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE && STYLE.equals(node.getNodeName())) {
                    // Each href is resolved against the configuration file's URL and stored
                    // absolute: base file:/charts/a.xml with href a.css gives file:/charts/a.css.
                    String href = ((Element)node).getAttribute(HREF);
                    if (href != null && href.length() != 0) {
                        URL url = new URL(baseUrl, href);
                        list.add(url.toExternalForm());
                    }
                }
            }
            // Null rather than an empty array, so a file without style elements does not clear
            // existing style sheets.
            return list.size() == 0 ? null : (String[])list.toArray(new String[list.size()]);
        }

        // Read the data sources.
        private IlvDataSource[] readDataSources(Element config) throws Exception {

            IlvDataSource dataSourceTab[] = null;
            // Only one data source is allowed
            Element dataSource = findChild(config, DATA_SOURCE);

            // Only the first dataSource element counts. Its type attribute must name a loadable
            // class, else ClassNotFoundException. When no serializer matches, the result is a
            // one-element array holding null, which still replaces the current data sources.
            if (dataSource != null) {
                dataSourceTab = new IlvDataSource[1];
                Class dataSourceClass = Class.forName(dataSource.getAttribute(TYPE));
                IlvDataSourceXMLSerializer serializer = getDataSourceSerializer(dataSourceClass);

                if (serializer != null) {
                    dataSourceTab[0] = serializer.read(dataSource, baseUrl);
                }
            }

            return dataSourceTab;
        }

        // --------------------------------------------------------------------------
        // Saving
        // --------------------------------------------------------------------------

        // Write the configuration to a specified location
        public void write(URL location, IlvChartConfiguration config) throws IOException {
            this.baseUrl = location;

            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                // The style sheet file sits beside the configuration: file:/tmp/chart.xml gives
                // file:/tmp/chart.css. The dot is searched for in the whole URL string.
                String stylesheetName = stripExtension(location.toExternalForm()) + ".css";
                URL stylesheetURL = new URL(stylesheetName);
                // The style element points at the css file relative to the configuration file.
                writeDocument(doc, relativeURL(location, stylesheetURL), config);

                // File URLs are written through FileOutputStream on the URL path, others through
                // the connection's output stream. Both writers use the platform default encoding.
                boolean isFile = location.getProtocol().equals("file");
                try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(isFile ? new FileOutputStream(location
                    .getFile()) : location.openConnection().getOutputStream()))) {
                    XMLUtil.WriteDocument(doc, out, null, null, null);
                }

                try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(isFile ? new FileOutputStream(stylesheetURL.getFile())
                    : stylesheetURL.openConnection().getOutputStream()))) {
                    // The css file receives the style sheet URLs, one per line, not their contents.
                    writeStyleSheets(out, config);
                }
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        }

        private void writeDocument(Document document, String cssLocation, IlvChartConfiguration config) throws Exception {

            if (document == null) {
                throw new IllegalArgumentException("Document cannot be null.");
            }

            this.document = document;
            Element config_elt = document.createElement(CHART_CONFIGURATION);
            config_elt.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
            document.appendChild(config_elt);

            // A style element is always written, even with no style sheets, so reading this file
            // back yields the css file's URL as the single style sheet.
            writeStyleElement(config_elt, cssLocation, config);
            writeDataSources(config_elt, config);
        }

        // Write the data sources.
        private void writeDataSources(Element config, IlvChartConfiguration chartConfig) throws Exception {
            // Every data source is written, each tagged with its runtime class name for
            // readDataSources to load; null ones and those without a serializer are skipped.
            // Reading takes only the first.
            Iterator iterator = chartConfig.getDataSourceIterator();
            IlvDataSourceXMLSerializer serializer;
            IlvDataSource ds;

            while (iterator.hasNext()) {
                ds = (IlvDataSource)iterator.next();
                serializer = ds == null ? null : getDataSourceSerializer(ds.getClass());
                if (serializer != null) {
                    Element dataSourceElt = document.createElement(DATA_SOURCE);
                    dataSourceElt.setAttribute(TYPE, ds.getClass().getName());
                    config.appendChild(dataSourceElt);
                    serializer.write(dataSourceElt, ds, baseUrl);
                }
            }
        }

        // Write the style element to the configuration file.
        private void writeStyleElement(Element parent, String cssLocation, IlvChartConfiguration config) throws Exception {
            Element style = document.createElement(STYLE);
            style.setAttribute(HREF, cssLocation);
            parent.appendChild(style);
        }

        // Write the styles sheets to the location specified by out.
        private void writeStyleSheets(Writer out, IlvChartConfiguration config) throws IOException {
            String[] styles = config.getStyleSheets();
            // Not closed or flushed here; the caller's close of out flushes the lines.
            PrintWriter pw = new PrintWriter(out);
            for (int i = 0; i < styles.length; i++) {
                pw.println(styles[i]);
            }
        }

        // --------------------------------------------------------------------------
        // Utils
        // --------------------------------------------------------------------------

        // Find the first child of the specified node with the given name.
        static Element findChild(Node parent, String name) {
            // Looks only at direct children and returns the first match, or null.
            for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name)) {
                    return (Element)child;
                }
            }
            return null;
        }

        // Extract the extension from a URL.
        @SuppressWarnings("unused")
        private static String extension(String url) {
            int index = url.lastIndexOf('.');
            return index >= 0 ? url.substring(index) : "";
        }

        // Remove the extension of the specified URL.
        private static String stripExtension(String url) {
            // Without any dot the URL is returned unchanged.
            int index = url.lastIndexOf('.');
            return index >= 0 ? url.substring(0, index) : url;
        }

        /**
         * Strips the base's directory from url when url lies under it: base file:/a/b/c.xml with
         * url file:/a/b/d/e.css gives "d/e.css". Otherwise url's absolute external form is
         * returned unchanged.
         */
        public static String relativeURL(URL base, URL url) {

            String baseUrl = absoluteExternalForm(base);

            int lastSlash = baseUrl.lastIndexOf('/');

            // With no slash past index 0, the whole base string is used as the prefix.
            if (lastSlash > 0) {
                baseUrl = baseUrl.substring(0, lastSlash + 1);
            }

            String externUrl = absoluteExternalForm(url);
            if (externUrl.startsWith(baseUrl)) {
                externUrl = externUrl.substring(baseUrl.length());
                if (externUrl.length() > 0 && externUrl.charAt(0) == '/') {
                    externUrl = externUrl.substring(1);
                }
            }
            return externUrl;
        }

        private static String absoluteExternalForm(URL url) {
            // File URLs are resolved through File so relative paths compare equal to absolute
            // ones; on MalformedURLException the plain external form is used.
            if (url.getProtocol().equals("file")) {
                File file = new File(url.getFile()).getAbsoluteFile();

                try {
                    return file.toURL().toExternalForm();
                } catch (MalformedURLException exn) {}
            }
            return url.toExternalForm();
        }

        /*
         * Returns the external form of the URL, made absolute for file URLs.
         */
        static String externalUrl(URL source) {
            return absoluteExternalForm(source);
        }

    }

    /**
     * Writes one connection element and one mapping element per column mapping.
     */
    private static class JDBCDataSourceSerializer implements IlvDataSourceXMLSerializer {

        private static final String CONNECTION = "connection";
        private static final String PARAM = "param";
        private static final String MAPPING = "mapping";
        private static final String X_SERIES = "xSeries";
        private static final String LABELS = "labels";
        private static final String Y_SERIES = "ySeries";

        /*
         * Write a JDBCDataSource from the JDBCDataSource "ds".
         * 
         * @param context The root of the XML document.
         * 
         * @param ds The data source.
         * 
         * @param src The source URL of the current template
         */
        public void write(Element context, IlvDataSource ds, URL src) throws Exception {
            if (!(ds instanceof IlvJDBCDataSource)) {
                throw new IllegalArgumentException("Must be an instance of IlvJDBCDataSource.");
            }
            String param = ((IlvJDBCDataSource)ds).getConnectionParams();

            Element connectionElt = context.getOwnerDocument().createElement(CONNECTION);
            connectionElt.setAttribute(PARAM, param);
            context.appendChild(connectionElt);

            IlvSwingTableDataSource.Mapping[] mapping = ((IlvJDBCDataSource)ds).getMapping();
            if (mapping != null) {
                for (int i = 0; i < mapping.length; i++) {

                    Element mappingElt = context.getOwnerDocument().createElement(MAPPING);
                    String xSeries = mapping[i].getXColumn();
                    if (xSeries != null) {
                        mappingElt.setAttribute(X_SERIES, xSeries);
                    }
                    String labels = mapping[i].getLabelsColumn();
                    if (labels != null) {
                        mappingElt.setAttribute(LABELS, labels);
                    }
                    String[] ySeries = mapping[i].getYColumns();
                    StringBuffer ySeriesBuffer = new StringBuffer();

                    // Y column names are joined with commas, {"a","b"} giving "a,b"; a name that
                    // itself contains a comma does not survive reading back.
                    for (int k = 0; k < ySeries.length; k++) {
                        ySeriesBuffer.append(ySeries[k]);
                        if (k < ySeries.length - 1) {
                            ySeriesBuffer.append(',');
                        }
                    }

                    mappingElt.setAttribute(Y_SERIES, ySeriesBuffer.toString());
                    context.appendChild(mappingElt);
                }
            }
        }

        /*
         * Read a data source.
         * 
         * @param context The data source element of the XML document.
         * 
         * @param src The source URL of the current XML document.
         * 
         * @return the IlvJDBCDataSource.
         */
        public IlvDataSource read(Element context, URL src) throws Exception {
            Node child;
            IlvJDBCDataSource ds = null;
            ArrayList mappings = null;

            child = context.getFirstChild();

            while (child != null) {
                if (child.getNodeType() != Node.ELEMENT_NODE) {
                    child = child.getNextSibling();
                } else if (CONNECTION.equals(child.getNodeName())) { // The DS connection params
                    if (ds == null) {
                        ds = new IlvJDBCDataSource();
                    }

                    // Every newline and tab is removed from the parameters. Scanning backwards
                    // keeps the indexes not yet visited valid after each deletion. When several
                    // connection elements exist, the last one's parameters win.
                    StringBuffer buffer = new StringBuffer(((Element)child).getAttribute(PARAM));
                    for (int i = buffer.length(); --i >= 0;) {
                        char c = buffer.charAt(i);
                        if (c == '\n' || c == '\t') {
                            buffer.deleteCharAt(i);
                        }
                    }

                    ds.setConnectionParams(buffer.toString());
                    child = child.getNextSibling();
                } else if (MAPPING.equals(child.getNodeName())) { // the mapping
                    String xSeries = ((Element)child).getAttribute(X_SERIES);
                    // DOM returns an empty string for a missing attribute, so empty means absent.
                    if (xSeries.length() == 0) {
                        xSeries = null;
                    }

                    String labels = ((Element)child).getAttribute(LABELS);
                    if (labels.length() == 0) {
                        labels = null;
                    }

                    String ySeries = ((Element)child).getAttribute(Y_SERIES);

                    if (ySeries.length() == 0) {
                        throw new IOException("Invalid configuration: a mapping must have one or more y-series.");
                    } else if (ySeries.indexOf(',') == -1) {
                        if (mappings == null) {
                            mappings = new ArrayList();
                        }
                        mappings.add(new IlvSwingTableDataSource.Mapping(xSeries, labels, new String[] {ySeries}));
                    } else {
                        // StringTokenizer drops empty tokens: "a,,b" gives {"a","b"}, and
                        // countTokens sizes the array exactly.
                        StringTokenizer tokenizer = new StringTokenizer(ySeries, ",");
                        int count = tokenizer.countTokens();
                        String[] ySeriesValues = new String[count];
                        int j = 0;
                        while (tokenizer.hasMoreTokens()) {
                            ySeriesValues[j++] = tokenizer.nextToken();
                        }
                        if (mappings == null) {
                            mappings = new ArrayList();
                        }
                        mappings.add(new IlvSwingTableDataSource.Mapping(xSeries, labels, ySeriesValues));
                    }
                    child = child.getNextSibling();
                } else {
                    child = child.getNextSibling();
                }
            }
            // Mappings without a connection element are discarded and null is returned.
            if (mappings != null && ds != null) {
                ds.setMapping((IlvSwingTableDataSource.Mapping[])mappings.toArray(new IlvSwingTableDataSource.Mapping[mappings
                    .size()]));
            }

            return ds;
        }
    }

    private static class XMLDataSourceSerializer implements IlvDataSourceXMLSerializer {

        private static final String FILE = "file";
        private static final String LOCATION = "location";
        private IlvXMLDataReader dataReader;

        /*
         * Write a XMLDataSource from the XMLDataSource "ds".
         * 
         * @param context The root of the XML document.
         * 
         * @param ds The data source.
         * 
         * @param src The source URL of the current template
         *  
         */
        public void write(Element context, IlvDataSource ds, URL src) throws Exception {

            if (!(ds instanceof IlvXMLDataSource)) {
                throw new IllegalArgumentException("Must be an instance of IlvXMLDataSource.");
            }
            // getFilename must hold a complete URL string; otherwise new URL throws
            // MalformedURLException.
            String location = ((IlvXMLDataSource)ds).getFilename();
            URL url = new URL(location);
            String relativeLocation = ConfigSerializer.relativeURL(src, url);

            Element fileElt = context.getOwnerDocument().createElement(FILE);
            fileElt.setAttribute(LOCATION, relativeLocation);
            context.appendChild(fileElt);
        }

        /*
         * Returns the data reader, creating it on first use.
         */
        public IlvXMLDataReader getDataReader() {
            if (dataReader == null) {
                dataReader = new IlvXMLDataReader();
            }
            return dataReader;
        }

        /*
         * Read the current document as an XMLDataSource.
         * 
         * @param context The data source element of the XML document.
         * 
         * @param src The source URL of the current XML document.
         * 
         * @return the IlvXMLDataSource.
         */
        public IlvDataSource read(Element context, URL src) throws Exception {
            Node child;
            IlvXMLDataSource ds = null;
            String location;

            child = context.getFirstChild();
            while (child != null) {

                // chartData children are skipped; only the first file element is loaded, then the
                // loop stops. Without one, null is returned.
                if (child.getNodeType() != Node.ELEMENT_NODE || "chartData".equals(child.getNodeName())) {
                    child = child.getNextSibling();
                } else if (FILE.equals(child.getNodeName())) {
                    location = ((Element)child).getAttribute(LOCATION);
                    if (location != null) {
                        // The location is resolved against the configuration file and, for file
                        // URLs, made absolute.
                        URL url = new URL(src, location);
                        location = ConfigSerializer.externalUrl(url);
                    }
                    ds = new IlvXMLDataSource();
                    // The reader is created once per serializer, and the registered serializer is
                    // a single shared instance, so all reads reuse it.
                    ds.load(new InputSource(location), getDataReader());
                    break;
                } else {
                    child = child.getNextSibling();
                }
            }
            return ds;
        }
    }

    private static class IlvDefaultDataSourceSerializer implements IlvDataSourceXMLSerializer {

        /*
         * Write a DefaultDataSource from the DefaultDataSource "ds".
         * 
         * @param context The root of the XML document.
         * 
         * @param ds The data source.
         * 
         * @param src The source URL of the current template
         */
        public void write(Element context, IlvDataSource ds, URL src) throws Exception {

            // Any data source is accepted as long as it has data sets. They are written to a
            // scratch document, and its first chartData element is copied under a model element.
            IlvDataSet[] dataSets = ds.getDataSets();
            IlvXMLDataWriter writer = new IlvXMLDataWriter();

            Element modelElt = context.getOwnerDocument().createElement("model");
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            writer.write(doc, dataSets);
            for (Node child = doc.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("chartData")) {

                    // importNode is needed because DOM nodes cannot be appended to a different
                    // document.
                    modelElt.appendChild(modelElt.getOwnerDocument().importNode(child, true));
                    break;
                }
            }

            context.appendChild(modelElt);
        }

        /*
         * Read a DefaultDataSource
         * 
         * @param context The data source element of the XML document.
         * 
         * @param src The source URL of the current XML document.
         * 
         * @return the DefaultDataSource.
         */
        public IlvDataSource read(Element context, URL src) throws Exception {
            Node child;
            Node modelChild;
            IlvXMLDataReader chartDataReader = new IlvXMLDataReader();
            IlvDefaultDataSource ds = null;
            IlvDataSet[] dataSets;
            boolean added = false;
            child = context.getFirstChild();

            // Uses the first chartData element inside the first model element that has one. It is
            // copied into a document of its own because the reader takes a whole Document. Returns
            // null when none is found.
            while (child != null && !added) {

                if (child.getNodeType() == Node.ELEMENT_NODE && "model".equals(child.getNodeName())) {
                    modelChild = child.getFirstChild();
                    while (modelChild != null) {
                        if (modelChild.getNodeType() == Node.ELEMENT_NODE
                            && "chartData".equals(modelChild.getNodeName())) {
                            Document chartDataDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

                            chartDataDoc.appendChild(chartDataDoc.importNode(modelChild, true));

                            dataSets = chartDataReader.read(chartDataDoc);
                            ds = new IlvDefaultDataSource(dataSets);
                            added = true;
                            break;
                        } else {
                            modelChild = modelChild.getNextSibling();
                        }
                    }
                }
                child = child.getNextSibling();
            }
            return ds;
        }
    }

}
