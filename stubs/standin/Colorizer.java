// Stand-in for the server's colorizer: tints a black-and-white photo along a luminance ramp.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Each pixel keeps its luminance and takes the hue of its tone: shadows cool blue, middle tones
 * warm skin, highlights pale yellow, blended linearly in between. The answer is a JPEG.
 */
public final class Colorizer {
    private static final float[][] RAMP = {
            {0.00f, 0.20f, 0.24f, 0.34f},
            {0.45f, 0.78f, 0.58f, 0.45f},
            {1.00f, 1.00f, 0.97f, 0.86f},
    };

    public static byte[] colorize(byte[] photo) throws IOException {
        BufferedImage in = ImageIO.read(new ByteArrayInputStream(photo));
        if (in == null) {
            throw new IOException("unreadable image");
        }
        BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < in.getHeight(); y++) {
            for (int x = 0; x < in.getWidth(); x++) {
                int rgb = in.getRGB(x, y);
                float l = (0.299f * ((rgb >> 16) & 255) + 0.587f * ((rgb >> 8) & 255) + 0.114f * (rgb & 255)) / 255f;
                int i = l < RAMP[1][0] ? 0 : 1;
                float t = (l - RAMP[i][0]) / (RAMP[i + 1][0] - RAMP[i][0]);
                float r = RAMP[i][1] + t * (RAMP[i + 1][1] - RAMP[i][1]);
                float g = RAMP[i][2] + t * (RAMP[i + 1][2] - RAMP[i][2]);
                float b = RAMP[i][3] + t * (RAMP[i + 1][3] - RAMP[i][3]);
                // Scale the tint so the pixel keeps its luminance.
                float tintL = 0.299f * r + 0.587f * g + 0.114f * b;
                float k = tintL > 0 ? l / tintL : 0;
                out.setRGB(x, y, (clamp(r * k) << 16) | (clamp(g * k) << 8) | clamp(b * k));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        return bytes.toByteArray();
    }

    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v * 255)));
    }
}
