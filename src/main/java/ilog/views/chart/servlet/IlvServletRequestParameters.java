package ilog.views.chart.servlet;

import javax.servlet.http.HttpServletRequest;

/**
 * The parameters of a servlet request, read through the typed getters of
 * {@link IlvServletParameters}.
 */
public class IlvServletRequestParameters extends IlvServletParameters {

    private HttpServletRequest request;

    /**
     * Creates the parameters of a request.
     * @param request The request.
     */
    public IlvServletRequestParameters(HttpServletRequest request) {
        this.request = request;
    }

    /**
     * Returns the request.
     */
    public HttpServletRequest getServletRequest() {
        return request;
    }

    /**
     * Returns the value of a request parameter.
     * @param name The name of the parameter.
     * @return The value, or <code>null</code> if the parameter is missing.
     */
    protected String getParameter(String name) {
        return request.getParameter(name);
    }
}
