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
        final Throwable[] thrown = new Throwable[1];
        try {
            EventQueue.invokeAndWait(new Runnable() {
                    public void run() {
                        try {
                            runnable.run();
                        } catch (Throwable t) {
                            thrown[0] = t;
                        }
                    }
                });
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new ServletException("Interrupted while waiting for the event thread", ex);
        } catch (InvocationTargetException ex) {
            // Not thrown: the task's exceptions are caught above.
            thrown[0] = ex.getCause();
        }
        Throwable t = thrown[0];
        if (t == null) {
            return;
        }
        if (t instanceof ServletException) {
            throw (ServletException)t;
        }
        if (t instanceof IOException) {
            throw (IOException)t;
        }
        if (t instanceof RuntimeException) {
            throw (RuntimeException)t;
        }
        if (t instanceof Error) {
            throw (Error)t;
        }
        throw new ServletException(t);
    }
}
