/*
 * Runs ImageApiApplication.main with U, which uploads a local folder as one image type, and with
 * D, which downloads or processes the SPUs of a source in a given mode. The runs go against the
 * web service, its database, an HTTP server of 200 x 100 images and a test SFTP server. Before
 * each test, system properties give the application the service root and the test database's JDBC
 * URL and credentials. The PNG mode writes into the local folder, while the other modes write to
 * the SFTP tree that remote() rebuilds. name() gives the file names those modes are expected to
 * use.
 */
package tech.evrivia.automation.image;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.jdbc.core.JdbcTemplate;

import com.sun.net.httpserver.HttpServer;

import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.support.TestImages;
import tech.evrivia.support.TestSftpServer;
import tech.evrivia.support.WebServiceTestBase;
import tech.evrivia.util.MCImageUtils;

@ExtendWith(OutputCaptureExtension.class)
class ImageApiApplicationTest extends WebServiceTestBase {
    private static HttpServer images;

    @TempDir
    Path folder;

    @Autowired
    JdbcTemplate jdbc;

    @Value("${spring.datasource.url}")
    String jdbcUrl;

    @BeforeAll
    static void serveImages() throws Exception {
        images = TestImages.serve(200, 100);
    }

    @AfterAll
    static void stopImages() {
        images.stop(0);
    }

    @BeforeEach
    void pointAtThisMachine() {
        System.setProperty("image.api.root", serverRoot());
        // The application opens its own JDBC connection, so it is handed the same database URL as
        // this Spring context.
        System.setProperty("image.jdbc.url", jdbcUrl);
        System.setProperty("image.jdbc.user", "image");
        System.setProperty("image.jdbc.password", "image");
    }

    @Test
    void uploadSendsEveryFileAsThatTypeOfTheSpuNamedByIt() throws Exception {
        SpuItem spu = saveSpu(unique("SRC"), unique("Up "), unique("MP"), url("/a.jpg"));
        TestImages.write(TestImages.image(50, 50), folder.resolve(spu.getId() + ".png").toFile());

        // The arguments are operation U, the folder, and the image type. Each file's base name is
        // an SPU id, and type C stores the file as BRAND-----MPN.png under that SPU's firstImage
        // folder and sets its PNG flag.
        ImageApiApplication.main(new String[] {"U", folder.toString(), "C"});

        File stored = new File(MCImageUtils.getSpuServerImagePathByFolder(IMAGE_ROOT.toString(), spu, "firstImage"), MCImageUtils.getFileName(spu, "png"));
        assertThat(stored).exists();
        assertThat(spuRepo.findById(spu.getId()).get().getPngImage()).isTrue();
    }

    @Test
    void pngDownloadSavesFirstImagesOfSpusWithoutPng() throws Exception {
        String source = unique("SRC");
        SpuItem spu = saveSpu(source, unique("Dn "), unique("MP"), url("/b.jpg"));

        // PNG mode saves the original first image unscaled: the width stays the served 200 pixels.
        ImageApiApplication.main(new String[] {"D", folder.toString(), source, "PNG"});

        assertThat(ImageIO.read(folder.resolve(spu.getId() + ".jpg").toFile()).getWidth()).isEqualTo(200);
    }

    @Test
    void squareModeFromDicSquaresFirstImagesAndUploadsThem(CapturedOutput output) throws Exception {
        String source = unique("SRC");
        // A dic_t row keyed SQUARE_IMAGE_MODE for this source selects CUT. The run passes the
        // source in lower case, so the lookup still has to match it.
        jdbc.update("INSERT INTO dic_t (id, `key`, platform, value) VALUES (?, 'SQUARE_IMAGE_MODE', ?, 'CUT')", UUID.randomUUID().toString(), source);
        SpuItem spu = saveSpu(source, unique("Ac me "), unique("AB 1"), url("/c.jpg") + "|" + url("/d.jpg"));
        // With org_first_image emptied, the square is still made, so it comes from the
        // pipe-separated image list.
        jdbc.update("UPDATE spu_t SET org_first_image = '' WHERE id = ?", spu.getId());
        // Nothing is expected to listen on port 1, so this SPU's download fails; the run logs it
        // and goes on to the other SPU.
        SpuItem broken = saveSpu(source, unique("Br "), unique("MP"), "http://127.0.0.1:1/none.jpg");

        try (TestSftpServer sftp = new TestSftpServer()) {
            // This uses mode b in lower case and an early date as the fifth argument, so both SPUs
            // of the source are picked; the argument test shows that 2999-01-01 picks none.
            ImageApiApplication.main(new String[] {"D", folder.toString(), source.toLowerCase(), "b", "2000-01-01"});

            BufferedImage square = ImageIO.read(remote(sftp, spu, "/orgJpgImage/" + name(spu) + ".jpg"));
            assertThat(square.getWidth()).isEqualTo(1500);
            assertThat(square.getHeight()).isEqualTo(1500);
            // CUT crops the centred square of the 200 x 100 image, whose red middle spans its width.
            assertThat(square.getRGB(10, 750) & 0xff00).isLessThan(0x4000);
            // Masking with 0xff00 keeps the green byte. Below 0x40 at the left of the middle row
            // means red reaches the left edge; above 0xc0 near the top means it does not. The
            // 100-pixel-high centre square is scaled 15 times to 1500.
            assertThat(square.getRGB(750, 10) & 0xff00).isGreaterThan(0xc000);
            assertThat(output).contains("spu图片下载失败: spuid: " + broken.getId());
            // The square mode writes only to the SFTP server, leaving the local folder empty.
            assertThat(folder.toFile().list()).isEmpty();
        }
    }

    @Test
    void eachModeWritesItsFileNamesIntoItsFolder() throws Exception {
        String source = unique("SRC");
        // The blank middle entry keeps its slot: files are numbered by position in the list, so
        // 000 and 002 appear and 001 does not.
        SpuItem spu = saveSpu(source, unique("Mo de "), unique("CD 2"), url("/e.jpg") + "| |" + url("/f.jpg"));
        jdbc.update("UPDATE spu_t SET org_first_image = ? WHERE id = ?", url("/g.jpg"), spu.getId());

        try (TestSftpServer sftp = new TestSftpServer()) {
            // Each mode is a separate run over the same SPU, addressed by its id as the fifth
            // argument.
            for (String mode : new String[] {"P", "BC", "Q"}) {
                ImageApiApplication.main(new String[] {"D", folder.toString(), source, mode, spu.getId()});
            }

            // Together the three runs leave the two numbered jpgs, the firstImage folder and the
            // orgServerJpgImage folder side by side in the SPU's folder.
            assertThat(remote(sftp, spu, "").list()).containsExactlyInAnyOrder("000.jpg", "002.jpg", "firstImage", "orgServerJpgImage");
            BufferedImage square = ImageIO.read(remote(sftp, spu, "/000.jpg"));
            assertThat(square.getWidth()).isEqualTo(1500);
            // Without a dic_t row the mode is EXT: the image is padded, its red middle stays inside.
            assertThat(square.getRGB(10, 750) & 0xff00).isGreaterThan(0xc000);
            assertThat(remote(sftp, spu, "/firstImage").list()).containsExactly(name(spu) + ".png");
            assertThat(remote(sftp, spu, "/orgServerJpgImage").list()).containsExactly("000.jpg", "002.jpg");
            // orgServerJpgImage keeps the originals unscaled: 002.jpg still has the served width
            // of 200.
            assertThat(ImageIO.read(remote(sftp, spu, "/orgServerJpgImage/002.jpg")).getWidth()).isEqualTo(200);
        }
    }

    @Test
    void rowWithoutImageListIsPassedOverAndTheNextRowGoes() throws Exception {
        String source = unique("SRC");
        // This SPU has a null image list; the next SPU of the source must still be processed.
        saveSpu(source, unique("No "), unique("MP"), null);
        SpuItem spu = saveSpu(source, unique("Ne xt "), unique("GH 3"), url("/j.jpg"));

        try (TestSftpServer sftp = new TestSftpServer()) {
            for (String mode : new String[] {"P", "Q"}) {
                ImageApiApplication.main(new String[] {"D", folder.toString(), source, mode, "2000-01-01"});
            }
            // One listed image gives just 000.jpg, along with its original under
            // orgServerJpgImage.
            assertThat(remote(sftp, spu, "").list()).containsExactlyInAnyOrder("000.jpg", "orgServerJpgImage");
        }
    }

    @Test
    void argumentsPickTheOperationTheModeAndTheRows(CapturedOutput output) throws Exception {
        String source = unique("SRC");
        SpuItem one = saveSpu(source, unique("Ar "), unique("MP"), url("/h.jpg"));
        SpuItem other = saveSpu(source, unique("Ar "), unique("MP"), url("/i.jpg"));
        TestImages.write(TestImages.image(50, 50), folder.resolve(one.getId() + ".png").toFile());

        // Three runs with bad arguments: a missing type prints the usage lines, lower-case u
        // prints the mismatch message, and no arguments prints the prompt. The PNG flag staying
        // false shows that none of them uploaded.
        ImageApiApplication.main(new String[] {"U", folder.toString()});
        ImageApiApplication.main(new String[] {"u", folder.toString(), "C"});
        ImageApiApplication.main(new String[] {});
        assertThat(spuRepo.findById(one.getId()).get().getPngImage()).isFalse();
        assertThat(output).contains("1. upload file path, your local path", "操作类不匹配", "请输入操作类型");

        Path downloads = folder.resolve("d");
        // The download folder d does not exist yet, so the run must create it; the SPU id
        // restricts the download to other.
        ImageApiApplication.main(new String[] {"D", downloads.toString(), source, "PNG", other.getId()});
        assertThat(downloads.toFile().list()).containsExactly(other.getId() + ".jpg");

        ImageApiApplication.main(new String[] {"D", downloads.toString(), source, "Z"});
        assertThat(output).contains("default todo");

        try (TestSftpServer sftp = new TestSftpServer()) {
            // With 2999-01-01 no SPU is picked, so not even the /mnt folder is made on the server.
            ImageApiApplication.main(new String[] {"D", downloads.toString(), source, "B", "2999-01-01"});
            assertThat(sftp.file("/mnt")).doesNotExist();
            // A fifth argument that is not a date is taken as an SPU id: only one's image goes up,
            // and other's folder is never made.
            ImageApiApplication.main(new String[] {"D", downloads.toString(), source, "B", one.getId()});
            assertThat(remote(sftp, one, "/orgJpgImage").list()).containsExactly(name(one) + ".jpg");
            assertThat(remote(sftp, other, "")).doesNotExist();
            // A sixth argument leaves args[4] unread, as no fifth does: every row of the source goes.
            ImageApiApplication.main(new String[] {"D", downloads.toString(), source, "B", "2999-01-01", "x"});
            assertThat(remote(sftp, other, "/orgJpgImage").list()).containsExactly(name(other) + ".jpg");
        }
    }

    private static String url(String path) {
        return TestImages.url(images, path);
    }

    /** BRAND-----MPN with spaces as "---", the name B and BC give their files. */
    private static String name(SpuItem spu) {
        // For example, brand "Ac me 7" and MPN "AB 17" give "AC---ME---7-----AB---17".
        return spu.getBrandName().toUpperCase().replace(" ", "---") + "-----" + spu.getMpn().replace(" ", "---");
    }

    private static File remote(TestSftpServer sftp, SpuItem spu, String below) {
        String mpn = spu.getMpn();
        // The layout is /mnt/appfile/images/BRAND/<first two MPN characters>/<MPN>. Unlike name(),
        // it upper-cases the brand but keeps its spaces. For example, "Ac me 7", "AB 17" and
        // "/000.jpg" give /mnt/appfile/images/AC ME 7/AB/AB 17/000.jpg.
        return sftp.file("/mnt/appfile/images/" + spu.getBrandName().toUpperCase() + "/" + mpn.substring(0, 2) + "/" + mpn + below).toFile();
    }
}
