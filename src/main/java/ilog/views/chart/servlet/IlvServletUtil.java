package ilog.views.chart.servlet;

import java.awt.EventQueue;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.ServletException;

/**
 * Utilities for servlets.
 */
public class IlvServletUtil {

    private IlvServletUtil() {
    }

    /**
     * Runs a task on the AWT event thread and waits until it is done. The task runs directly when
     * this method is called on the event thread. What the task throws is thrown again here.
     * @param runnable The task.
     * @throws ServletException If the task throws it, or if the current thread is interrupted
     * while waiting.
     * @throws IOException If the task throws it.
     */
    public static void invokeAndWait(final IlvServletRunnable runnable)
        throws ServletException, IOException {
        if (EventQueue.isDispatchThread()) {
            runnable.run();
            return;
        }
        final Exception[] thrown = new Exception[1];
        try {
            EventQueue.invokeAndWait(new Runnable() {
                    public void run() {
                        try {
                            runnable.run();
                        } catch (ServletException ex) {
                            thrown[0] = ex;
                        } catch (IOException ex) {
                            thrown[0] = ex;
                        }
                    }
                });
        } catch (InterruptedException ex) {
            throw new ServletException("Interrupted while waiting for the event thread", ex);
        } catch (InvocationTargetException ex) {
            // The task threw a RuntimeException or an Error.
            if (ex.getCause() instanceof Error) {
                throw (Error)ex.getCause();
            }
            throw (RuntimeException)ex.getCause();
        }
        if (thrown[0] instanceof IOException) {
            throw (IOException)thrown[0];
        }
        if (thrown[0] != null) {
            throw (ServletException)thrown[0];
        }
    }
}
