package tech.evrivia.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.imageio.ImageIO;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads images from URLs and makes the square and standard-size copies the image folders hold.
 */
public class ImageUtils {
    private static final Logger log = LoggerFactory.getLogger(ImageUtils.class);

    /** The square mode that pads the shorter side with white; any other mode crops. */
    public static final String SQUARE_MODE_EXT = "EXT";

    /**
     * @return the image at the URL, or null when it cannot be read
     */
    public static BufferedImage downloadImage(String url) {
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            try (InputStream in = conn.getInputStream()) {
                return ImageIO.read(in);
            }
        } catch (Exception e) {
            log.warn("image download failed: " + url, e);
            return null;
        }
    }

    /**
     * Trims the URL and gives a protocol-relative "//host/..." the https protocol.
     */
    public static String formatImageUrl(String url) {
        String formatted = StringUtils.trimToEmpty(url);
        if (formatted.startsWith("//")) {
            formatted = "https:" + formatted;
        }
        return formatted;
    }

    public static BufferedImage imageToSquare(String url, String mode, int size) throws IOException {
        BufferedImage src = downloadImage(url);
        if (src == null) {
            throw new IOException("image cannot be read: " + url);
        }
        return toSquare(src, mode, size);
    }

    public static BufferedImage imageToSquare(File file, String mode, int size) throws IOException {
        BufferedImage src = ImageIO.read(file);
        if (src == null) {
            throw new IOException("image cannot be read: " + file);
        }
        return toSquare(src, mode, size);
    }

    /**
     * EXT pads the shorter side with white to a centred square, any other mode crops the centred
     * square; the result is scaled to size x size.
     */
    private static BufferedImage toSquare(BufferedImage src, String mode, int size) {
        int w = src.getWidth();
        int h = src.getHeight();
        BufferedImage target = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = target.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, size, size);
        if (StringUtils.equalsIgnoreCase(SQUARE_MODE_EXT, StringUtils.defaultIfEmpty(mode, SQUARE_MODE_EXT))) {
            double scale = (double) size / Math.max(w, h);
            int sw = (int) Math.round(w * scale);
            int sh = (int) Math.round(h * scale);
            g.drawImage(src, (size - sw) / 2, (size - sh) / 2, sw, sh, null);
        } else {
            int side = Math.min(w, h);
            int x = (w - side) / 2;
            int y = (h - side) / 2;
            g.drawImage(src, 0, 0, size, size, x, y, x + side, y + side, null);
        }
        g.dispose();
        return target;
    }

    /**
     * Writes the source scaled to fit and centred on a transparent size x size PNG named
     * "<size>X<size>_<source name>" into distDirPath.
     *
     * @return the written file, or null when the source cannot be read or written
     */
    public static File imageToStandard(String srcPath, String distDirPath, int size) {
        File srcFile = new File(srcPath);
        File distFile = new File(distDirPath, size + "X" + size + "_" + srcFile.getName());
        try {
            BufferedImage src = ImageIO.read(srcFile);
            if (src == null) {
                log.warn("image cannot be read: " + srcPath);
                return null;
            }
            double scale = Math.min((double) size / src.getWidth(), (double) size / src.getHeight());
            int sw = (int) Math.round(src.getWidth() * scale);
            int sh = (int) Math.round(src.getHeight() * scale);
            BufferedImage target = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = target.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(src, (size - sw) / 2, (size - sh) / 2, sw, sh, null);
            g.dispose();
            ImageIO.write(target, "png", distFile);
            return distFile;
        } catch (IOException e) {
            log.error("image convert failed: " + srcPath, e);
            return null;
        }
    }
}
