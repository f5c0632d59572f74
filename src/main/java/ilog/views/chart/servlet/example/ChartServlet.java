package ilog.views.chart.servlet.example;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartConfiguration;
import ilog.views.chart.IlvLegend;
import ilog.views.chart.servlet.IlvChartServletSupport;
import ilog.views.chart.servlet.IlvIMapDefinition;
import ilog.views.chart.servlet.IlvServletParameters;
import ilog.views.chart.servlet.IlvServletRequestParameters;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An example servlet that serves a chart read from a chart configuration. Its init parameters
 * are <code>configuration</code>, the path of the configuration file in the web application,
 * and <code>noEventThreadUpdate</code>.
 */
public class ChartServlet extends HttpServlet {

    private IlvChartServletSupport support;
    private IlvChart chart;
    private IlvChart overview;

    /**
     * Reads the configuration and applies it to a chart with a legend, and its data source to an
     * overview chart.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        IlvChart.setNoEventThreadUpdate(Boolean.valueOf(config.getInitParameter("noEventThreadUpdate")).booleanValue());
        IlvChartConfiguration configuration = new IlvChartConfiguration();
        chart = new IlvChart();
        chart.setLegend(new IlvLegend());
        overview = new IlvChart();
        try {
            configuration.read(config.getServletContext().getResource(config.getInitParameter("configuration")));
            configuration.apply(chart);
        } catch (Exception ex) {
            throw new ServletException(ex);
        }
        configuration.applyDataSource(overview);
        support = new IlvChartServletSupport() {
            protected IlvChart getChart(IlvServletRequestParameters parameters) {
                return chart;
            }

            protected IlvChart getOverviewChart(IlvServletRequestParameters parameters) {
                return overview;
            }

            protected IlvIMapDefinition getIMapDefinition(IlvServletRequestParameters parameters, IlvChart chart) {
                return new IlvIMapDefinition();
            }
        };
        support.setServlet(this);
        support.setConfigParameters(new IlvServletParameters(config));
    }

    /**
     * Hands the request to the servlet support; answers 400 when it is not a chart request.
     */
    protected void service(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
        if (!support.handleRequest(request, response)) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown request");
        }
    }
}
