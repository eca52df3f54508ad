/*
 * Exercises ImageConvertTraceService directly, building it on the stub's login page and the trace
 * editor URL property. The service logs in and then converts one file. The conversion is judged by
 * its effects: a PNG of the same base name in the output folder, with a transparent corner and an
 * opaque centre, and the source moved to a backup folder under the input folder. quit() runs in
 * finally so the browser session ends even when an assertion fails.
 */
package tech.evrivia.automation.image;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tech.evrivia.automation.image.convert.ImageConvertTraceService;
import tech.evrivia.support.EditorSitesStub;
import tech.evrivia.support.LogCapture;
import tech.evrivia.support.TestImages;

/**
 * ImageApplication's login and trace conversion, headless, against stubs/EditorSites.
 */
class ImageApplicationTest {
    private static final Logger log = LoggerFactory.getLogger(ImageApplicationTest.class);

    @TempDir
    Path dir;

    @Test
    void tracesFileToTransparentPngAndMovesSourceToBackup() throws Exception {
        File in = dir.resolve("in").toFile();
        File out = dir.resolve("out").toFile();
        in.mkdirs();
        out.mkdirs();
        File source = TestImages.write(TestImages.image(200, 100), new File(in, "cat.jpg"));
        try (EditorSitesStub sites = new EditorSitesStub()) {
            // This is set before the service is built; the editor page is served by the same stub
            // as the login page.
            System.setProperty("trace.editor.url", sites.root + "/trace/7edcee1f/edit");
            ImageConvertTraceService service = new ImageConvertTraceService(EditorSitesStub.CHROMEDRIVER, log,
                    in.getPath(), out.getPath(), true, "BRAND", sites.root + "/login", "user@mail.example", "PASSWORD");
            try {
                assertThat(service.login(true)).isTrue();
                service.convertImage(source.getAbsolutePath());
            } finally {
                service.quit();
            }
        }
        BufferedImage png = ImageIO.read(new File(out, "cat.png"));
        // >>> 24 yields the alpha byte: 0 at the corner and 255 at (100, 50), the centre of the
        // 200 x 100 source.
        assertThat(png.getRGB(0, 0) >>> 24).isZero();
        assertThat(png.getRGB(100, 50) >>> 24).isEqualTo(255);
        assertThat(new File(in, "backup/cat.jpg")).exists();
        assertThat(source).doesNotExist();
    }

    @Test
    void loginGoesOnWhenNoPopupAppears() throws Exception {
        try (EditorSitesStub sites = new EditorSitesStub()) {
            System.setProperty("trace.editor.url", sites.root + "/trace/7edcee1f/edit");
            ImageConvertTraceService service = new ImageConvertTraceService(EditorSitesStub.CHROMEDRIVER, log,
                    dir.toString(), dir.toString(), true, "BRAND", sites.root + "/login?popup=none", "user@mail.example", "PASSWORD");
            try {
                // The popup lookup first waits out the 160 s implicit wait.
                assertThat(service.login(true)).isTrue();
            } finally {
                service.quit();
            }
        }
    }

    @Test
    void fewerThanSixArgumentsPrintUsageOnly() throws Exception {
        // Five arguments, one fewer than required, so main only logs: seven messages, the first of
        // which is the error line.
        String[] args = { "no-driver", dir.toString(), dir.toString(), "T", "brand" };
        assertThat(LogCapture.messages(ImageApplication.class, () -> ImageApplication.main(args)))
                .hasSize(7).first().isEqualTo("the parameter error");
    }
}
