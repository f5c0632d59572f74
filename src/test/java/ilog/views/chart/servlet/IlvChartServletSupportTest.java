/*
 * Runs the example ChartServlet and a local ActionServlet in an embedded Jetty on a free port, and
 * checks image, image map and capabilities requests made over HTTP. Each test runs once with
 * noEventThreadUpdate false and once with it true; the flag reaches the example servlet as an init
 * parameter. After each test the server stops, and the shared static IlvChart flag is reset so the
 * next run starts from false. ActionServlet stores its chart in this object's chart field, so a
 * test can check that a failed request left no paint context behind.
 */
package ilog.views.chart.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartConfiguration;
import ilog.views.chart.servlet.example.ChartServlet;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Requests to the example chart servlet, and to a servlet with server actions, in an embedded
 * Jetty; each test runs with event thread drawing and with drawing in the request's thread.
 */
class IlvChartServletSupportTest {

    private Server server;
    private String base;
    /**
     * Raw list filled by the server action callbacks; each add synchronizes on it, and tests clear
     * it before each request.
     */
    private final List actions = new ArrayList();
    private IlvChart chart;

    private void start(boolean noEventThreadUpdate) throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port Jetty actually
        // bound.
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        // Resources, among them /WEB-INF/chart.xml, are read from src/main/webapp relative to the
        // working directory.
        context.setResourceBase("src/main/webapp");
        ServletHolder holder = context.addServlet(ChartServlet.class, "/chart");
        holder.setInitParameter("configuration", "/WEB-INF/chart.xml");
        holder.setInitParameter("noEventThreadUpdate", String.valueOf(noEventThreadUpdate));
        // A non-negative init order makes Jetty initialize the servlet when the server starts
        // rather than on the first request.
        holder.setInitOrder(0);
        context.addServlet(new ServletHolder(new ActionServlet()), "/actions");
        server.setHandler(context);
        server.start();
        base = "http://localhost:" + server.getURI().getPort();
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
        IlvChart.setNoEventThreadUpdate(false);
    }

    private static HttpURLConnection get(String url) throws IOException {
        return (HttpURLConnection)new URL(url).openConnection();
    }

    private static byte[] body(HttpURLConnection c) throws IOException {
        // HttpURLConnection throws from getInputStream for error codes, so bodies of 400 and above
        // are read from the error stream.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return in.readAllBytes();
    }

    private String text(String query) throws IOException {
        return new String(body(get(base + query)));
    }

    private BufferedImage image(String query, String contentType) throws IOException {
        HttpURLConnection c = get(base + query);
        assertEquals(contentType, c.getContentType());
        return ImageIO.read(new ByteArrayInputStream(body(c)));
    }

    private static int count(String text, String part) {
        // The limit -1 keeps trailing empty pieces, so pieces minus one counts every occurrence,
        // including one at the very end. part is a regular expression; the callers' patterns
        // contain no special characters.
        return text.split(part, -1).length - 1;
    }

    /** Capabilities in the request's thread need the image size. */
    private static String size(boolean mt) {
        return mt ? "&imageWidth=400&imageHeight=300" : "";
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void imageOfEachComponentAtTheSizeAsked(boolean mt) throws Exception {
        start(mt);
        String[] components = {"chart", "area", "legend", "overview"};
        for (int i = 0; i < components.length; i++) {
            // Each component (whole chart, plot area, legend, overview) must come back as a PNG of
            // exactly the width and height asked.
            BufferedImage png = image("/chart?request=image&format=PNG&width=300&height=200&comp=" + components[i],
                                      "image/png");
            assertEquals(300, png.getWidth(), components[i]);
            assertEquals(200, png.getHeight(), components[i]);
        }
        // Without a format parameter the answer is a JPEG.
        assertEquals(120, image("/chart?request=image&width=120&height=90", "image/jpeg").getWidth());
        // %23ff0000 is the URL-encoded "#ff0000". As bgcolor it must override the corner color,
        // which otherwise is the configured 0xf4f4f4.
        BufferedImage red = image("/chart?request=image&format=PNG&width=400&height=300&bgcolor=%23ff0000", "image/png");
        assertEquals(0xffff0000, red.getRGB(1, 1));
        BufferedImage own = image("/chart?request=image&format=PNG&width=400&height=300", "image/png");
        assertEquals(0xfff4f4f4, own.getRGB(1, 1));
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void zoomAndScrollShowInTheCapabilities(boolean mt) throws Exception {
        start(mt);
        // Range parameters on an image request must set the visible ranges and keep them for later
        // capabilities requests. The x data range stays 1..4.
        image("/chart?request=image&format=PNG&width=400&height=300&xMin=1.5&xMax=3.5&yMin=100&yMax=140", "image/png");
        String caps = text("/chart?request=capabilities&format=html" + size(mt));
        assertTrue(caps.contains("var xVisibleMin=1.5;\nvar xVisibleMax=3.5;"), caps);
        assertTrue(caps.contains("var yVisibleMin=100.0;\nvar yVisibleMax=140.0;"), caps);
        assertTrue(caps.contains("var xDataMin=1.0;\nvar xDataMax=4.0;"), caps);
        image("/chart?request=image&format=PNG&width=400&height=300&xMin=2&xMax=4&yMin=90&yMax=130", "image/png");
        caps = text("/chart?request=capabilities&format=html" + size(mt));
        assertTrue(caps.contains("var xVisibleMin=2.0;\nvar xVisibleMax=4.0;"), caps);
        assertTrue(caps.contains("var yVisibleMin=90.0;\nvar yVisibleMax=130.0;"), caps);
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void imageMapOfEachComponent(boolean mt) throws Exception {
        start(mt);
        String map = text("/chart?request=imagemap&width=400&height=300");
        // For the whole chart, the map must hold eight circle areas and two rectangle areas. The
        // img tag must repeat the size with fromImageMap=true, with ampersands escaped as &amp;.
        assertEquals(8, count(map, "<area shape=\"circle\""), map);
        assertEquals(2, count(map, "<area shape=\"rect\""), map);
        assertTrue(map.contains("title=\"North: Q1\""), map);
        assertTrue(map.contains("<img usemap=\"#imagemap\" width=\"400\" height=\"300\" "
                                + "src=\"/chart?request=image&amp;width=400&amp;height=300&amp;fromImageMap=true\""), map);
        map = text("/chart?request=imagemap&comp=area&width=300&height=200");
        assertEquals(8, count(map, "<area "), map);
        // The onload value is URL-decoded to "show(a > b)". It must then be HTML-escaped into the
        // body tag, giving "a &gt; b".
        map = text("/chart?request=imagemap&comp=legend&width=120&height=100&onload=show(a%20%3E%20b)");
        assertEquals(2, count(map, "<area shape=\"rect\""), map);
        assertTrue(map.startsWith("<body onload=\"show(a &gt; b)\">") && map.contains("</body>"), map);
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void capabilitiesOfChartAndOverview(boolean mt) throws Exception {
        start(mt);
        // Both images are drawn first, so that capabilities for the chart and for the overview
        // have a painted state to report.
        image("/chart?request=image&format=PNG&width=400&height=300", "image/png");
        image("/chart?request=image&format=PNG&width=400&height=300&comp=overview", "image/png");
        String caps = text("/chart?request=capabilities&format=html&onload=show(a%20%3E%20b)" + size(mt));
        assertTrue(caps.contains("<body onLoad=\"show(a &gt; b)\"></body>"), caps);
        assertTrue(caps.contains("var isCartesian=true;\nvar dataSets=new Array();\n"
                                 + "dataSets[0]=\"North\";\ndataSets[1]=\"South\";"), caps);
        caps = text("/chart?request=capabilities&format=html&comp=overview" + size(mt));
        // The overview reports the visible area as left, top, width and height.
        assertTrue(caps.contains("var visLeft=50.0\nvar visTop=15.0\nvar visWidth=330.0\nvar visHeight=255.0"), caps);

        // The binary form starts with eight doubles, compared as x 1..4 twice and y 90..150 twice,
        // then a boolean. The test skips 18 bytes it does not check, then reads the two data set
        // names as modified UTF-8 strings.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(
            body(get(base + "/chart?request=capabilities&format=octet-stream" + size(mt)))));
        double[] ranges = new double[8];
        for (int i = 0; i < ranges.length; i++) {
            ranges[i] = in.readDouble();
        }
        assertEquals("[1.0, 4.0, 1.0, 4.0, 90.0, 150.0, 90.0, 150.0]", java.util.Arrays.toString(ranges));
        assertTrue(in.readBoolean());
        in.skipBytes(16 + 2);
        assertEquals("North", in.readUTF());
        assertEquals("South", in.readUTF());
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void serverActionsRunOncePerRequestInTheirThread(boolean mt) throws Exception {
        start(mt);
        // The capabilities request also carries the image size when drawing runs in the request's
        // thread.
        String[] requests = {"request=image&format=PNG", "request=imagemap", "request=capabilities&format=html" + size(mt)};
        for (int i = 0; i < requests.length; i++) {
            actions.clear();
            body(get(base + "/actions?" + requests[i] + "&width=400&height=300&action=mark(a,b)"));
            // Both actions registered under "mark" must run once per request, with the parsed
            // parameters [a, b]. The action with thread value 2 is recorded before the one with 1,
            // for every request kind and in both modes.
            assertEquals("[2:mark[a, b], 1:mark[a, b]]", actions.toString(), requests[i]);
        }
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void mistakesAnswerWithTheirErrors(boolean mt) throws Exception {
        start(mt);
        // A missing width or format must answer 500 with the HTML-escaped message. An unknown
        // image format must name the format, and an unknown request kind must answer 400.
        HttpURLConnection c = get(base + "/chart?request=image&format=PNG&height=300");
        assertEquals(500, c.getResponseCode());
        assertTrue(new String(body(c)).contains("Missing parameter &quot;width&quot;"));
        c = get(base + "/chart?request=capabilities" + size(mt));
        assertEquals(500, c.getResponseCode());
        assertTrue(new String(body(c)).contains("Missing parameter &quot;format&quot;"));
        c = get(base + "/chart?request=image&format=GIF&width=400&height=300");
        assertTrue(new String(body(c)).contains("No image encoder registered for format &quot;GIF&quot;"));
        assertEquals(400, get(base + "/chart?request=foo").getResponseCode());
        // A failed request ends its paint session.
        String[] requests = {"request=image&format=PNG", "request=imagemap", "request=capabilities&format=html" + size(mt)};
        for (int i = 0; i < requests.length; i++) {
            // "abc" cannot be parsed as a number, giving the standard NumberFormatException text.
            // The chart's paint context must be null afterwards for each request kind.
            c = get(base + "/actions?" + requests[i] + "&width=400&height=300&xMin=abc");
            assertEquals(500, c.getResponseCode(), requests[i]);
            assertTrue(new String(body(c)).contains("For input string: &quot;abc&quot;"), requests[i]);
            assertNull(chart.getPaintContext(), requests[i]);
        }
    }

    /** A servlet on its own chart that records the server actions it runs. */
    class ActionServlet extends HttpServlet {
        private IlvChartServletSupport support;

        /**
         * Reads the same chart.xml from the file system, but applies only its data source to a new
         * chart. The anonymous support returns that one chart for every request.
         */
        public void init() {
            chart = new IlvChart();
            IlvChartConfiguration configuration = new IlvChartConfiguration();
            try {
                configuration.read(new File("src/main/webapp/WEB-INF/chart.xml").toURI().toURL());
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
            configuration.applyDataSource(chart);
            support = new IlvChartServletSupport() {
                protected IlvChart getChart(IlvServletRequestParameters parameters) {
                    return chart;
                }
            };
            // Both actions are registered under the same name, so "mark" must run each of them.
            support.addServerAction("mark", new Action(1));
            support.addServerAction("mark", new Action(2));
        }

        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            try {
                // The override declares only IOException, so a ServletException from handleRequest
                // is wrapped to pass through.
                support.handleRequest(request, response);
            } catch (javax.servlet.ServletException ex) {
                throw new IOException(ex);
            }
        }
    }

    class Action implements IlvChartServerAction {
        private final int thread;

        Action(int thread) {
            this.thread = thread;
        }

        /**
         * The same number serves as the action's execution thread and as the prefix of its record
         * in actions.
         */
        public int getExecutionThread() {
            return thread;
        }

        public void actionPerformed(IlvChartServerActionEvent event) {
            // Actions registered with different execution threads may add here from different
            // threads, so each add holds the list's lock.
            synchronized (actions) {
                actions.add(thread + ":" + event.getActionName() + java.util.Arrays.toString(event.getParams()));
            }
        }
    }
}
