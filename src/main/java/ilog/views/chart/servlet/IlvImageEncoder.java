package ilog.views.chart.servlet;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Writes an image to a servlet response in a given format.
 */
public interface IlvImageEncoder {

    /**
     * Sets the content type of the response and writes the image to it.
     * @param image The image.
     * @param response The response.
     * @param parameters The parameters of the request.
     */
    void encode(BufferedImage image, HttpServletResponse response,
                IlvServletRequestParameters parameters) throws IOException;
}
