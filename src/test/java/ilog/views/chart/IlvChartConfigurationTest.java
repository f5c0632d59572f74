/*
 * Exercises IlvChartConfiguration. Applying it must put data sets and style sheet values on a
 * chart. Writing must produce XML plus a chart.css beside it, and reading that XML must give the
 * same data back. An XML data source's file must be resolved against the folder of the
 * configuration being read. JDBC connection parameters and column mappings must survive the round
 * trip against an in-memory H2 database. Wrong roots, incomplete mappings and bad serializer
 * registrations must raise errors. All files live under the JUnit temporary directory, which is
 * new for each test.
 */
package ilog.views.chart;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;
import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.data.IlvJDBCDataSource;
import ilog.views.chart.data.IlvSwingTableDataSource.Mapping;
import ilog.views.chart.data.xml.IlvXMLDataReader;
import ilog.views.chart.data.xml.IlvXMLDataSource;
import ilog.views.util.styling.IlvStylingException;

import java.awt.Color;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class IlvChartConfigurationTest {

    @TempDir
    Path dir;

    /**
     * Creates parent folders first, so names such as "a/data.xml" work. Returns the file's URL in
     * external form, which is how style sheets and input sources are given to the chart classes.
     */
    private String file(String name, String text) throws IOException {
        Path p = dir.resolve(name);
        Files.createDirectories(p.getParent());
        return Files.writeString(p, text).toUri().toURL().toExternalForm();
    }

    /**
     * Compares data sets by name, count and each point's x, y and label rather than by identity,
     * because sets read back from XML or JDBC are new objects.
     */
    private static void assertSets(IlvDataSet[] expected, IlvDataSet[] actual) {
        assertEquals(expected.length, actual.length);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i].getName(), actual[i].getName());
            assertEquals(expected[i].getDataCount(), actual[i].getDataCount());
            for (int j = 0; j < expected[i].getDataCount(); j++) {
                assertEquals(expected[i].getXData(j), actual[i].getXData(j));
                assertEquals(expected[i].getYData(j), actual[i].getYData(j));
                assertEquals(expected[i].getDataLabel(j), actual[i].getDataLabel(j));
            }
        }
    }

    @Test
    void appliesWritesAndReadsConfiguration() throws Exception {
        IlvDataSet[] sets = {
            new IlvDefaultDataSet("Sales", new double[] {1, 2}, new double[] {10, 20}, new String[] {"Jan", "Feb"}),
            new IlvDefaultDataSet("Costs", null, new double[] {5, 7.5}, null)};
        // The file helper returns URL strings, so sheets holds the two sheet URLs that are later
        // expected, line by line, in chart.css.
        String[] sheets = {file("a.css", "chart { background: #ffcc00; }"), file("b.css", "legend { title: Sales; }")};
        IlvChartConfiguration config = new IlvChartConfiguration();
        config.addDataSource(new IlvDefaultDataSource(sets));
        config.addStyleSheets(sheets);
        IlvChart chart = new IlvChart();
        chart.setLegend(new IlvLegend());
        config.apply(chart);
        List<Object> shown = new ArrayList<>();
        chart.getDataSetIterator().forEachRemaining(shown::add);
        // The chart must iterate the very set objects of the data source, in their order.
        assertEquals(List.of(sets[0], sets[1]), shown);
        assertEquals(new Color(0xffcc00), chart.getBackground());
        assertEquals("Sales", chart.getLegend().getTitle());

        // Writing to this URL also writes chart.css in the same folder; the asserts below read
        // both files.
        URL url = new URL("file:" + dir + "/chart.xml");
        config.write(url);
        IlvChartConfiguration back = new IlvChartConfiguration();
        back.read(url);
        IlvDataSource ds = (IlvDataSource)back.getDataSourceIterator().next();
        assertEquals(IlvDefaultDataSource.class, ds.getClass());
        assertSets(sets, ds.getDataSets());
        // The read-back configuration lists one style sheet: chart.css resolved against the
        // configuration URL.
        assertArrayEquals(new String[] {new URL(url, "chart.css").toExternalForm()}, back.getStyleSheets());

        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(dir.resolve("chart.xml").toFile()).getDocumentElement();
        assertEquals("chartConfiguration", root.getNodeName());
        // The XML stores the style sheet as a relative xlink:href, and each data source with its
        // class name in a type attribute.
        assertEquals("chart.css", ((Element)root.getElementsByTagName("style").item(0)).getAttribute("xlink:href"));
        assertEquals(IlvDefaultDataSource.class.getName(),
                     ((Element)root.getElementsByTagName("dataSource").item(0)).getAttribute("type"));
        assertEquals(List.of(sheets), Files.readAllLines(dir.resolve("chart.css")));
    }

    /**
     * A configuration without style sheets must leave the blue background untouched. A sheet
     * naming an unknown property must make apply throw IlvStylingException.
     */
    @Test
    void stylingBranches() throws Exception {
        IlvChart chart = new IlvChart();
        chart.setBackground(Color.blue);
        IlvChartConfiguration config = new IlvChartConfiguration();
        config.apply(chart);
        assertEquals(Color.blue, chart.getBackground());
        config.addStyleSheet(file("bad.css", "chart { noSuchProperty: 3; }"));
        assertThrows(IlvStylingException.class, () -> config.apply(chart));
    }

    /**
     * Writes the configuration in folder a, pointing at a/data.xml with y 10, then copies only
     * chart.xml to b next to a b/data.xml with y 20. Reading b/chart.xml must load y 20, so the
     * data file name is resolved against the folder of the configuration that is read.
     */
    @Test
    void xmlDataSourceIsResolvedAgainstConfigurationFolder() throws Exception {
        String data = "<chartData><series name=\"S\"><point x=\"1\" y=\"%s\" label=\"Jan\"/></series></chartData>";
        IlvXMLDataSource ds = new IlvXMLDataSource();
        ds.load(new InputSource(file("a/data.xml", String.format(data, "10"))), new IlvXMLDataReader());
        IlvChartConfiguration config = new IlvChartConfiguration();
        config.addDataSource(ds);
        config.write(new URL("file:" + dir + "/a/chart.xml"));
        Files.createDirectories(dir.resolve("b"));
        Files.copy(dir.resolve("a/chart.xml"), dir.resolve("b/chart.xml"));
        // getFilename is expected to equal this exact URL string of the copy in b.
        String moved = file("b/data.xml", String.format(data, "20"));

        IlvChartConfiguration back = new IlvChartConfiguration();
        back.read(new URL("file:" + dir + "/b/chart.xml"));
        IlvXMLDataSource read = (IlvXMLDataSource)back.getDataSourceIterator().next();
        assertEquals(moved, read.getFilename());
        IlvDataSet s = new IlvDefaultDataSet("S", new double[] {1}, new double[] {20}, new String[] {"Jan"});
        assertSets(new IlvDataSet[] {s}, read.getDataSets());
    }

    @Test
    void jdbcDataSourceRoundTrip() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the H2 in-memory database alive after the setup connection
        // closes, so the data source can connect again later.
        String url = "jdbc:h2:mem:cfg;DB_CLOSE_DELAY=-1";
        try (Connection c = DriverManager.getConnection(url, "sa", "")) {
            c.createStatement().execute("CREATE TABLE SALES(X INT, LBL VARCHAR(9), A DOUBLE, B DOUBLE);"
                                        + "INSERT INTO SALES VALUES (1, 'Jan', 10, 5), (2, 'Feb', 20, 7)");
        }
        IlvJDBCDataSource ds = new IlvJDBCDataSource();
        // Connection parameters form one string: URL, user, empty password and query, separated by
        // ", ".
        String params = url + ", sa, , SELECT * FROM SALES ORDER BY X";
        ds.setConnectionParams(params);
        // One mapping gives an x column, a labels column and two y columns; the expected result is
        // one data set per y column.
        ds.setMapping(new Mapping[] {new Mapping("x", "lbl", new String[] {"a", "b"})});

        IlvChartConfiguration config = new IlvChartConfiguration();
        config.addDataSource(ds);
        URL conf = new URL("file:" + dir + "/conf.xml");
        config.write(conf);
        IlvChartConfiguration back = new IlvChartConfiguration();
        back.read(conf);
        IlvJDBCDataSource read = (IlvJDBCDataSource)back.getDataSourceIterator().next();
        assertEquals(params, read.getConnectionParams());
        assertEquals(1, read.getMapping().length);
        Mapping m = read.getMapping()[0];
        assertEquals("x", m.getXColumn());
        assertEquals("lbl", m.getLabelsColumn());
        assertArrayEquals(new String[] {"a", "b"}, m.getYColumns());
        double[] x = {1, 2};
        String[] labels = {"Jan", "Feb"};
        // Both sets share x 1, 2 and labels Jan, Feb, and each is named after its y column. Column
        // B holds 5 and 7, as inserted.
        assertSets(new IlvDataSet[] {new IlvDefaultDataSet("a", x, new double[] {10, 20}, labels),
                                     new IlvDefaultDataSet("b", x, new double[] {5, 7}, labels)},
                   read.getDataSets());
    }

    @Test
    void readAndSerializerErrors() throws Exception {
        IlvChartConfiguration config = new IlvChartConfiguration();
        // A document whose root is not chartConfiguration must fail with IOException, and so must
        // a JDBC mapping without y series.
        assertThrows(IOException.class, () -> config.read(new URL(file("other.xml", "<other/>"))));
        String noY = "<chartConfiguration><dataSource type=\"" + IlvJDBCDataSource.class.getName() + "\">"
            + "<connection param=\"jdbc:h2:mem:x, sa, , SELECT 1\"/><mapping xSeries=\"x\"/>"
            + "</dataSource></chartConfiguration>";
        assertThrows(IOException.class, () -> config.read(new URL(file("noy.xml", noY))));

        IlvChartConfiguration.IlvDataSourceXMLSerializer s =
            IlvChartConfiguration.getDataSourceSerializer(IlvDefaultDataSource.class);
        assertNotNull(s);
        // Registering a serializer for a class that is not a data source must throw, and leave no
        // entry for that class.
        assertThrows(IllegalArgumentException.class,
                     () -> IlvChartConfiguration.setDataSourceSerializer(String.class, s));
        assertNull(IlvChartConfiguration.getDataSourceSerializer(String.class));
        class Sub extends IlvDefaultDataSource {
            Sub() {
                super(new IlvDataSet[0]);
            }
        }
        // A subclass without its own registration must get the serializer registered for its
        // superclass.
        assertSame(s, IlvChartConfiguration.getDataSourceSerializer(Sub.class));
    }
}
