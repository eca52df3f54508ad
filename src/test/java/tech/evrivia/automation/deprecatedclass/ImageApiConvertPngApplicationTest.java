/*
 * Runs ImageApiConvertPngApplication end to end, and its conversion service directly, against the
 * photo-editor stub, with the API root and editor URL passed in through System properties. The
 * stub starts once for the class, and the properties are set before any test runs. One test saves
 * two SPUs with served pictures, runs main and checks each SPU's firstImage folder for a single
 * png with a transparent corner and an opaque centre, plus the pngImage flag. The others cover a
 * failed conversion and wrong argument counts.
 */
package tech.evrivia.automation.deprecatedclass;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import com.sun.net.httpserver.HttpServer;

import tech.evrivia.automation.image.convert.ImageConvertByLunapicService;
import tech.evrivia.automation.image.tool.FirstImagePathUtils;
import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.support.EditorSitesStub;
import tech.evrivia.support.LogCapture;
import tech.evrivia.support.TestImages;
import tech.evrivia.support.WebServiceTestBase;
import tech.evrivia.util.MCImageUtils;

/**
 * ImageApiConvertPngApplication's main, headless, against the web service and the photo
 * editor of stubs/EditorSites.
 */
class ImageApiConvertPngApplicationTest extends WebServiceTestBase {
    /**
     * Shared by all tests, started in startSites and closed in stopSites.
     */
    private static EditorSitesStub sites;

    @TempDir
    Path dir;

    @BeforeAll
    static void startSites() throws IOException {
        sites = new EditorSitesStub();
        // Both are read once, when the class is loaded.
        System.setProperty("image.api.root", "http://localhost:" + PORT);
        // Points the editor at the stub's quick-upload page, the same URL the second test hands to
        // the service.
        System.setProperty("lunapic.editor.url", sites.root + "/editor/?action=quick-upload");
    }

    @AfterAll
    static void stopSites() {
        sites.close();
    }

    @Test
    void convertsFirstImagesToTransparentPngsOfTypeC() throws Exception {
        // A 300 by 200 picture, whose centre pixel (150, 100) is checked for opacity below.
        HttpServer images = TestImages.serve(300, 200);
        // The smaller picture: its width of 150, not 300, later tells it apart from the first.
        HttpServer small = TestImages.serve(150, 100);
        String source = unique("LUNA");
        SpuItem spu = saveSpu(source, "BRAND", unique("M"), TestImages.url(images, "/a.jpg"));
        SpuItem other = saveSpu(source, "BRAND", unique("M"), TestImages.url(small, "/b.jpg"));
        try {
            // The fourth argument is the source that both SPUs were saved under.
            ImageApiConvertPngApplication.main(
                    new String[] { EditorSitesStub.CHROMEDRIVER, dir.toString(), "true", source });
        } finally {
            // The picture servers stop even when main throws, so their ports do not stay bound.
            images.stop(0);
            small.stop(0);
            // main leaves its browser open: stop the chromedriver it started, with its browser.
            ProcessHandle.current().children().filter(p -> p.info().command().orElse("").contains("chromedriver"))
                    .forEach(p -> {
                        // The browser and the driver's other descendants go first, because once
                        // the driver exits they can no longer be reached through it.
                        p.descendants().forEach(ProcessHandle::destroy);
                        p.destroy();
                    });
        }
        File folder = new File(MCImageUtils.getSpuServerImagePathByFolder(IMAGE_ROOT.toString(), spu, "firstImage"));
        File[] pngs = folder.listFiles((d, name) -> name.endsWith(".png"));
        // Exactly one png per SPU folder.
        assertThat(pngs).hasSize(1);
        BufferedImage png = ImageIO.read(pngs[0]);
        // getRGB packs alpha into the top byte, and >>> 24 reads it unsigned: a fully opaque pixel
        // gives 255 rather than the -1 that >> 24 would give, and 0 means fully transparent.
        assertThat(png.getRGB(0, 0) >>> 24).isZero();
        assertThat(png.getRGB(150, 100) >>> 24).isEqualTo(255);
        // Reloaded from the repository to see the flag that main stored.
        assertThat(spuRepo.findById(spu.getId()).get().getPngImage()).isTrue();
        // The second SPU gets its own image, and no converted png stays behind for a next SPU.
        folder = new File(MCImageUtils.getSpuServerImagePathByFolder(IMAGE_ROOT.toString(), other, "firstImage"));
        assertThat(ImageIO.read(folder.listFiles((d, name) -> name.endsWith(".png"))[0]).getWidth()).isEqualTo(150);
        // list returns null when the folder does not exist, and AssertJ fails isEmpty on null, so
        // the folder must exist and hold no png.
        assertThat(new File(FirstImagePathUtils.getConvertNewFilePath(dir.toString(), source)).list((d, name) -> name.endsWith(".png"))).isEmpty();
    }

    @Test
    void conversionFailsWhenTheEditorShowsNoTransparencyLink() throws Exception {
        // The editor cannot read this file, so its page offers no transparency link. Without
        // login's 60 s implicit wait the missing link fails at once.
        File notAnImage = Files.writeString(dir.resolve("broken.jpg"), "not an image").toFile();
        // Built directly rather than through main, using the editor URL set in startSites.
        ImageConvertByLunapicService service = new ImageConvertByLunapicService(EditorSitesStub.CHROMEDRIVER,
                LoggerFactory.getLogger(getClass()), dir.toString(), dir.toString(), true, "SRC", System.getProperty("lunapic.editor.url"));
        try {
            assertThat(service.convertImage(notAnImage.getAbsolutePath())).isFalse();
        } finally {
            // quit runs even when the assertion fails, so the browser does not outlive the test.
            service.quit();
        }
    }

    @Test
    void otherThanFourArgumentsPrintUsageOnly() throws Exception {
        // One argument too few and one too many, on either side of four.
        for (String[] args : new String[][] { { "d", "root", "true" }, { "d", "root", "true", "SRC", "x" } }) {
            // LogCapture collects what main logs for this class: exactly five messages, the first
            // being the parameter error.
            assertThat(LogCapture.messages(ImageApiConvertPngApplication.class,
                    () -> ImageApiConvertPngApplication.main(args))).hasSize(5).first().isEqualTo("the parameter error");
        }
    }
}
