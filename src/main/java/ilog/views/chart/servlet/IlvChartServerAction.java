package ilog.views.chart.servlet;

import java.util.EventListener;

import javax.servlet.ServletException;

/**
 * An action that a servlet request names and that the server performs on the chart.
 * @see IlvChartServletSupport#addServerAction(String, IlvChartServerAction)
 */
public interface IlvChartServerAction extends EventListener {

    /**
     * Returns when the action runs: <code>1</code> when the chart is prepared for drawing,
     * <code>2</code> when the request arrives.
     */
    int getExecutionThread();

    /**
     * Performs the action.
     * @param event The event that describes the action.
     */
    void actionPerformed(IlvChartServerActionEvent event) throws ServletException;
}
