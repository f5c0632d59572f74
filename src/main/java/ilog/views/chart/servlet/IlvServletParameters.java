package ilog.views.chart.servlet;

import java.util.StringTokenizer;

import javax.servlet.ServletConfig;

/**
 * The parameters of a servlet's configuration (its init parameters), read through typed getters.
 * A subclass reads other parameters by overriding {@link #getParameter(String) getParameter}.
 */
public class IlvServletParameters {

    private ServletConfig config;

    /**
     * Creates the parameters of a servlet's configuration.
     * @param config The configuration of the servlet.
     */
    public IlvServletParameters(ServletConfig config) {
        this.config = config;
    }

    /**
     * Creates parameters with no configuration, for a subclass that overrides
     * {@link #getParameter(String) getParameter}.
     */
    protected IlvServletParameters() {
    }

    /**
     * Returns the value of a parameter: the init parameter of the configuration.
     * @param name The name of the parameter.
     * @return The value, or <code>null</code> if the parameter is missing.
     */
    protected String getParameter(String name) {
        return config.getInitParameter(name);
    }

    /**
     * Returns the value of a parameter.
     * @param name The name of the parameter.
     * @throws IlvParameterException If the parameter is missing.
     */
    public String getString(String name) throws IlvParameterException {
        String value = getParameter(name);
        if (value == null) {
            throw new IlvParameterException("Missing parameter \"" + name + "\"");
        }
        return value;
    }

    /**
     * Returns the value of a parameter.
     * @param name The name of the parameter.
     * @param defaultValue The value returned if the parameter is missing.
     */
    public String getString(String name, String defaultValue) {
        String value = getParameter(name);
        return value == null ? defaultValue : value;
    }

    /**
     * Returns the value of a parameter, which must be one of the valid values.
     * @param name The name of the parameter.
     * @param validValues The valid values.
     * @param defaultValue The value returned if the parameter is missing.
     * @throws IlvParameterException If the parameter is present and not among the valid values.
     */
    public String getString(String name, String[] validValues, String defaultValue)
        throws IlvParameterException {
        String value = getParameter(name);
        if (value == null) {
            return defaultValue;
        }
        for (int i = 0; i < validValues.length; i++) {
            if (value.equals(validValues[i])) {
                return value;
            }
        }
        throw new IlvParameterException("Invalid value \"" + value + "\" for parameter \"" +
                                        name + "\"");
    }

    /**
     * Returns the value of a parameter split into tokens.
     * @param name The name of the parameter.
     * @param delimiters The characters that separate the tokens, as for
     * <code>java.util.StringTokenizer</code>.
     * @throws IlvParameterException If the parameter is missing.
     */
    public String[] getStringArray(String name, String delimiters) throws IlvParameterException {
        StringTokenizer tokenizer = new StringTokenizer(getString(name), delimiters);
        String[] tokens = new String[tokenizer.countTokens()];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = tokenizer.nextToken();
        }
        return tokens;
    }

    /**
     * Returns the value of a boolean parameter: <code>true</code> or <code>false</code>, case
     * ignored.
     * @param name The name of the parameter.
     * @throws IlvParameterException If the parameter is missing or is neither <code>true</code>
     * nor <code>false</code>.
     */
    public boolean getBoolean(String name) throws IlvParameterException {
        String value = getString(name);
        if (value.equalsIgnoreCase("true")) {
            return true;
        }
        if (value.equalsIgnoreCase("false")) {
            return false;
        }
        throw new IlvParameterException("Invalid boolean value \"" + value +
                                        "\" for parameter \"" + name + "\"");
    }

    /**
     * Returns the value of a boolean parameter: <code>true</code> or <code>false</code>, case
     * ignored.
     * @param name The name of the parameter.
     * @param defaultValue The value returned if the parameter is missing or is neither
     * <code>true</code> nor <code>false</code>.
     */
    public boolean getBoolean(String name, boolean defaultValue) {
        try {
            return getBoolean(name);
        } catch (IlvParameterException ex) {
            return defaultValue;
        }
    }

    /**
     * Returns the value of an integer parameter.
     * @param name The name of the parameter.
     * @throws IlvParameterException If the parameter is missing.
     * @throws NumberFormatException If the value is not an integer.
     */
    public int getInteger(String name) throws IlvParameterException {
        return Integer.parseInt(getString(name));
    }

    /**
     * Returns the value of a floating point parameter.
     * @param name The name of the parameter.
     * @throws IlvParameterException If the parameter is missing.
     * @throws NumberFormatException If the value is not a number.
     */
    public double getDouble(String name) throws IlvParameterException {
        return Double.parseDouble(getString(name));
    }
}
