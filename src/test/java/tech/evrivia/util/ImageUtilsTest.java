/*
 * Checks ImageUtils on images built in memory and written to a per-test temp folder, or served by
 * the localhost HTTP server from TestImages. It covers turning an image into a square by padding
 * (EXT) or by cropping (CUT), reading the source from a URL, writing a named transparent square
 * file, giving null when a download finds nothing listening, and adding https to protocol-relative
 * URLs. Every test that starts a server stops it in finally, so a failing assertion leaves no
 * server running.
 */
package tech.evrivia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import tech.evrivia.support.TestImages;

class ImageUtilsTest {

    @TempDir
    File tmp;

    @Test
    void extPadsAndOtherModesCropToTheSquare() throws IOException {
        // 200 x 100: a blue band on the left quarter, the rest black
        BufferedImage wide = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        // The band covers x 0 to 49, the left quarter of the 200-pixel width.
        for (int x = 0; x < 50; x++) {
            for (int y = 0; y < 100; y++) {
                wide.setRGB(x, y, Color.BLUE.getRGB());
            }
        }
        // The .png name makes TestImages write a lossless PNG, so exact colour comparisons hold.
        File src = TestImages.write(wide, new File(tmp, "wide.png"));

        // If the 200 x 100 source is scaled to 100 x 50 and centred, rows 0 to 24 are white
        // padding and the band covers x 0 to 24, which is where both sample points fall.
        BufferedImage padded = ImageUtils.imageToSquare(src, "EXT", 100);
        assertEquals(100, padded.getWidth());
        assertEquals(100, padded.getHeight());
        assertEquals(Color.WHITE.getRGB(), padded.getRGB(50, 5), "EXT pads top with white");
        assertEquals(Color.BLUE.getRGB(), padded.getRGB(5, 50), "the left band stays in a padded square");

        // A centred 100 x 100 crop of the 200 x 100 source covers x 50 to 149, so the band at x 0
        // to 49 is dropped and the top rows are still black.
        BufferedImage cropped = ImageUtils.imageToSquare(src, "CUT", 100);
        assertEquals(100, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
        assertEquals(Color.BLACK.getRGB(), cropped.getRGB(5, 50), "the centred crop drops the left band");
        assertEquals(Color.BLACK.getRGB(), cropped.getRGB(50, 2), "a crop has no padding");
    }

    @Test
    void squareFromUrlReadsTheServedImage() throws IOException {
        HttpServer server = TestImages.serve(60, 30);
        try {
            // A null mode is passed here; the 60 x 30 JPEG is expected to come back as a 40-pixel
            // RGB square.
            BufferedImage square = ImageUtils.imageToSquare(TestImages.url(server, "/a.jpg"), null, 40);
            assertEquals(40, square.getWidth());
            assertEquals(BufferedImage.TYPE_INT_RGB, square.getType());
        } finally {
            server.stop(0);
        }
    }

    @Test
    void imageToStandardWritesANamedTransparentSquare() throws IOException {
        // A new ARGB image is fully transparent, so only column 10 is opaque red.
        BufferedImage tall = new BufferedImage(50, 100, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 100; y++) {
            tall.setRGB(10, y, Color.RED.getRGB());
        }
        File src = TestImages.write(tall, new File(tmp, "a.png"));
        File distDir = new File(tmp, "dist");
        distDir.mkdirs();

        File result = ImageUtils.imageToStandard(src.getAbsolutePath(), distDir.getAbsolutePath(), 80);

        // The output goes into the dist folder, named with the size as "80X80_" in front of the
        // source file name.
        assertEquals(new File(distDir, "80X80_a.png"), result);
        BufferedImage written = ImageIO.read(result);
        assertEquals(80, written.getWidth());
        assertEquals(80, written.getHeight());
        // The alpha byte is the top 8 bits. If the 50 x 100 source is scaled to 40 x 80 and
        // centred, x 0 to 19 is side margin, and x 40 maps back to a transparent source column
        // rather than the red one.
        assertEquals(0, written.getRGB(2, 40) >>> 24, "the side margin stays transparent");
        assertEquals(0, written.getRGB(40, 40) >>> 24, "transparent pixels of the source stay transparent");
    }

    @Test
    void downloadImageGivesNullWhenNothingAnswers() throws IOException {
        // The port is free and the socket is closed again, so nothing listens there and the
        // connection is refused.
        int freePort;
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        assertNull(ImageUtils.downloadImage("http://127.0.0.1:" + freePort + "/a.jpg"));
        HttpServer server = TestImages.serve(10, 10);
        try {
            assertNotNull(ImageUtils.downloadImage(TestImages.url(server, "/a.jpg")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void formatImageUrlAddsHttpsToProtocolRelativeUrls() {
        assertEquals("https://img.example/a.jpg", ImageUtils.formatImageUrl(" //img.example/a.jpg "));
        assertEquals("http://img.example/a.jpg", ImageUtils.formatImageUrl("http://img.example/a.jpg"));
        assertEquals("", ImageUtils.formatImageUrl("  "));
    }
}
