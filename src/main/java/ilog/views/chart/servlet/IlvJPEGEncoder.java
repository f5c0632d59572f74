package ilog.views.chart.servlet;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes an image to a servlet response in the JPEG format.
 */
public class IlvJPEGEncoder implements IlvImageEncoder {

    /**
     * Sets the content type of the response to <code>image/jpeg</code> and writes the image to
     * it in the JPEG format.
     * @param image The image.
     * @param response The response.
     * @param parameters The parameters of the request.
     */
    public void encode(BufferedImage image, HttpServletResponse response,
                       IlvServletRequestParameters parameters) throws IOException {
        response.setContentType("image/jpeg");
        ImageIO.write(image, "jpeg", response.getOutputStream());
    }
}
