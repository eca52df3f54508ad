// Tests of MCImageUtils' image folders, file names and URLs.
package tech.evrivia.util;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tech.evrivia.service.image.ImageTypeEnum;
import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.support.TestImages;

class MCImageUtilsTest {

    private static final String ROOT_URL = "http://h/resource/images";

    @TempDir
    File root;

    private static SpuItem spu() {
        SpuItem spu = new SpuItem();
        spu.setBrandName("acne studios");
        spu.setMpn("AC 0075");
        return spu;
    }

    @Test
    void fileNameJoinsBrandAndMpnWithSpacesReplaced() {
        // The brand is uppercased, each space in brand and mpn becomes three dashes, "-----" joins
        // the two parts, and without a format the extension is jpg.
        assertThat(MCImageUtils.getFileName(spu())).isEqualTo("ACNE---STUDIOS-----AC---0075.jpg");
        assertThat(MCImageUtils.getFileName(spu(), "png")).isEqualTo("ACNE---STUDIOS-----AC---0075.png");
    }

    @Test
    void foldersAndUrlsFollowBrandMpnPrefixAndMpn() throws IOException {
        SpuItem spu = spu();
        // The expected folder levels are the uppercased brand, then "AC", then the mpn as given,
        // spaces included.
        String base = root + File.separator + "ACNE STUDIOS" + File.separator + "AC" + File.separator + "AC 0075";
        // "real" becomes a subfolder while "server" maps to the base folder itself, and the next
        // assertion shows the call creates the folder on disk.
        assertThat(MCImageUtils.getSpuServerImagePathByFolder(root.getPath(), spu, "real")).isEqualTo(base + File.separator + "real");
        assertThat(MCImageUtils.getSpuServerImagePathByFolder(root.getPath(), spu, "server")).isEqualTo(base);
        assertThat(new File(base, "real")).isDirectory();

        // In the URL the same folder levels appear with each space encoded as %20.
        String url = ROOT_URL + "/ACNE%20STUDIOS/AC/AC%200075/";
        assertThat(MCImageUtils.getImageUrlByType(ROOT_URL, new File("x.jpg"), spu, "real")).isEqualTo(url + "real/x.jpg");
        assertThat(MCImageUtils.getImageUrlByType(ROOT_URL, new File("x.jpg"), spu, "")).isEqualTo(url + "x.jpg");
        // No PNG is in the firstImage folder yet, so the URL is null until f.png is written there.
        assertThat(MCImageUtils.getPngImageUrl(root.getPath(), ROOT_URL, spu)).isNull();
        TestImages.write(TestImages.image(10, 10), new File(base + File.separator + "firstImage", "f.png"));
        assertThat(MCImageUtils.getPngImageUrl(root.getPath(), ROOT_URL, spu)).isEqualTo(url + "firstImage/f.png");

        List<File> files = MCImageUtils.getImageFileListByType(root.getPath(), spu, ImageTypeEnum.C);
        assertThat(MCImageUtils.getImageUrlListByFileList(files, ROOT_URL, spu, ImageTypeEnum.P)).containsExactly(url + "f.png");
    }

    @Test
    void spuImageUrlsAreSplitCleanedAndDeduplicated() {
        SpuItem spu = spu();
        // The list holds a duplicate hidden behind a zero-width space, an empty entry and padding
        // spaces; the expected result keeps first-seen order, adds https and drops the duplicate.
        spu.setSpuImageArr("//h/a.jpg|\u200b//h/a.jpg||  https://h/b.jpg ");
        assertThat(MCImageUtils.formatSpuImageUrls(spu)).containsExactly("https://h/a.jpg", "https://h/b.jpg");
    }
}
