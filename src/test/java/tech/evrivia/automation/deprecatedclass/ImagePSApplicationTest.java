/*
 * Drives ImagePSApplication.main end to end against the running web service and its database. The
 * class-wide HTTP server serves the images that saved SPUs point at, and each test gets fresh
 * download and upload temp folders. Arguments are the download folder, the upload folder, a
 * source, a one-letter run type and, optionally, an SPU id. D saves first images as <spu id>.jpg
 * in the download folder; U sends the upload folder's PNGs. The image.api.root property has to be
 * in place before main runs.
 */
package tech.evrivia.automation.deprecatedclass;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import com.sun.net.httpserver.HttpServer;

import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.support.TestImages;
import tech.evrivia.support.WebServiceTestBase;

@ExtendWith(OutputCaptureExtension.class)
class ImagePSApplicationTest extends WebServiceTestBase {
    private static HttpServer images;

    @TempDir
    Path download;

    @TempDir
    Path upload;

    @BeforeAll
    static void serveImages() throws Exception {
        images = TestImages.serve(120, 80);
    }

    @AfterAll
    static void stopImages() {
        images.stop(0);
    }

    @BeforeEach
    void pointAtTheService() {
        // This is set anew before every test because system properties are JVM-wide and another
        // test class sets the same key.
        System.setProperty("image.api.root", serverRoot());
    }

    @Test
    void downloadSavesFirstImagesOfSpusWithoutPng() throws Exception {
        String source = unique("SRC");
        SpuItem spu = saveSpu(source, unique("Ps "), unique("MP"), TestImages.url(images, "/a.jpg"));

        // The source is passed in lower case, so the run has to match sources regardless of case
        // to find the saved SPU.
        ImagePSApplication.main(new String[] {download.toString(), upload.toString(), source.toLowerCase(), "D"});

        assertThat(download.toFile().list()).containsExactly(spu.getId() + ".jpg");
    }

    @Test
    void uploadSendsThePngsOfTheUploadFolderAsTypeC() throws Exception {
        SpuItem png = saveSpu(unique("SRC"), unique("Ps "), unique("MP"), "x");
        SpuItem jpg = saveSpu(unique("SRC"), unique("Ps "), unique("MP"), "x");
        // Only the .png file counts: of the two SPUs, only the one named by the PNG gets its PNG
        // flag set, and the .jpg beside it is passed over.
        TestImages.write(TestImages.image(40, 40), upload.resolve(png.getId() + ".png").toFile());
        TestImages.write(TestImages.image(40, 40), upload.resolve(jpg.getId() + ".jpg").toFile());

        ImagePSApplication.main(new String[] {download.toString(), upload.toString(), "any", "U"});

        assertThat(spuRepo.findById(png.getId()).get().getPngImage()).isTrue();
        assertThat(spuRepo.findById(jpg.getId()).get().getPngImage()).isFalse();
    }

    @Test
    void argumentsPickTheRunAndTheSpu(CapturedOutput output) throws Exception {
        String source = unique("SRC");
        SpuItem one = saveSpu(source, unique("Ps "), unique("MP"), TestImages.url(images, "/b.jpg"));
        saveSpu(source, unique("Ps "), unique("MP"), TestImages.url(images, "/c.jpg"));

        ImagePSApplication.main(new String[] {download.toString(), upload.toString(), source});
        assertThat(output).contains("the parameter error", "4. the type, example: D is download, U is upload");
        // Run types are matched by case: a lower-case d downloads nothing.
        ImagePSApplication.main(new String[] {download.toString(), upload.toString(), source, "d"});
        assertThat(download.toFile().list()).isEmpty();

        // A fifth argument, an SPU id, narrows the download to that SPU, so the c.jpg SPU of the
        // same source stays out of the folder.
        ImagePSApplication.main(new String[] {download.toString(), upload.toString(), source, "D", one.getId()});
        assertThat(download.toFile().list()).containsExactly(one.getId() + ".jpg");
    }
}
