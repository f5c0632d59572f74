package ilog.views.util.swing;

import java.awt.Container;

import javax.swing.JPanel;

/**
 * Creates containers that are never shown, to hold components drawn off screen.
 */
public class IlvJHiddenPrintWindowFactory {

    private IlvJHiddenPrintWindowFactory() {
    }

    /**
     * Returns a new container that is never shown, to hold a chart or legend drawn off screen.
     * The container is made displayable, so that <code>validate()</code> lays out what it holds,
     * also in a headless environment. It has no layout manager: the components it holds keep
     * the size they are given.
     */
    public static Container createHiddenPrintWindow() {
        JPanel panel = new JPanel(null);
        panel.addNotify();
        return panel;
    }
}
