package ilog.views.chart.servlet;

import ilog.views.chart.IlvChart;

import java.util.EventObject;

import javax.servlet.http.HttpServletRequest;

/**
 * The event given to an {@link IlvChartServerAction}.
 */
public class IlvChartServerActionEvent extends EventObject {

    private HttpServletRequest request;
    private IlvChart chart;
    private String actionName;
    private String[] params;

    /**
     * Creates an event.
     * @param source The source of the event.
     * @param request The request that names the action.
     * @param chart The chart the action is performed on.
     * @param actionName The name of the action.
     * @param params The parameters of the action.
     */
    public IlvChartServerActionEvent(Object source, HttpServletRequest request, IlvChart chart,
                                     String actionName, String[] params) {
        super(source);
        this.request = request;
        this.chart = chart;
        this.actionName = actionName;
        this.params = params;
    }

    /**
     * Returns the request that names the action.
     */
    public HttpServletRequest getServletRequest() {
        return request;
    }

    /**
     * Returns the chart the action is performed on.
     */
    public IlvChart getChart() {
        return chart;
    }

    /**
     * Returns the name of the action.
     */
    public String getActionName() {
        return actionName;
    }

    /**
     * Returns the parameters of the action.
     */
    public String[] getParams() {
        return params;
    }
}
