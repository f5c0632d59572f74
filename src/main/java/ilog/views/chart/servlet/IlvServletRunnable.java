package ilog.views.chart.servlet;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * A task run for a servlet, which may throw the exceptions of a servlet.
 * @see IlvServletUtil#invokeAndWait(IlvServletRunnable)
 */
public interface IlvServletRunnable {

    /**
     * Runs the task.
     */
    void run() throws ServletException, IOException;
}
