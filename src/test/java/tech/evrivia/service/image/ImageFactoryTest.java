// Tests of ImageFactory's lookup of the image expression in the dictionary and of its evaluation.
package tech.evrivia.service.image;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import tech.evrivia.exception.SpuSyncException;
import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.standard.service.DicService;
import tech.evrivia.support.WebServiceTestBase;

/**
 * Runs against the shared application context and database, so each test makes its platform and
 * source with unique() and the dictionary rows it saves reach no other test.
 */
class ImageFactoryTest extends WebServiceTestBase {

    /**
     * The expected URLs: A comes from the SPU's first image and O1, O2 from its image list, each
     * with https added to the protocol-relative form that spu() stores.
     */
    private static final String A = "https://img.example/a.jpg", O1 = "https://img.example/o1.jpg", O2 = "https://img.example/o2.jpg";

    @Autowired
    ImageFactory factory;

    @Autowired
    DicService dic;

    private static SpuItem spu(String source, String spuImageArr) {
        SpuItem spu = new SpuItem();
        spu.setSource(source);
        spu.setOrgFirstImage("//img.example/a.jpg");
        spu.setSpuImageArr(spuImageArr);
        return spu;
    }

    @Test
    void expressionIsLookedUpByPlatformThenSourceAndSplitByType() {
        String platform = unique("PF");
        String source = unique("src ");
        // The per-source key is the source uppercased with spaces turned into underscores, so a
        // source of "src 1A2B3C4D" gives "IMAGE_CONFIG_SRC_1A2B3C4D".
        String key = "IMAGE_CONFIG_" + source.toUpperCase().replace(" ", "_");
        SpuItem spu = spu(source, "//img.example/o1.jpg|//img.example/o2.jpg");

        // nothing configured: A for the main image, A then O for the details
        assertThat(factory.getSpuImages(spu, platform, ImageFactory.MIAN_IMAGE, false)).containsExactly(A);
        assertThat(factory.getSpuImages(spu, platform, ImageFactory.DETIAL_IMAGE, false)).containsExactly(A, O1, O2);

        // Saved under platform "所有" rather than the test's own; the last assertion shows a
        // platform with no rows of its own still reading it.
        dic.save("所有", key, "O");
        // a single part serves both types
        assertThat(factory.getSpuImages(spu, platform, ImageFactory.DETIAL_IMAGE, false)).containsExactly(O1, O2);
        // The test platform's own ALL row wins over the "所有" row for the source, so the main image
        // is A again.
        dic.save(platform, "IMAGE_CONFIG_ALL", "A");
        assertThat(factory.getSpuImages(spu, platform, ImageFactory.MIAN_IMAGE, false)).containsExactly(A);
        // The part before "||" serves the main image and the part after it the details, and "->"
        // joins parts in order; this platform-and-source row also wins over the platform's ALL
        // row.
        dic.save(platform, key, "O||O->A");
        assertThat(factory.getSpuImages(spu, platform, ImageFactory.MIAN_IMAGE, false)).containsExactly(O1, O2);
        assertThat(factory.getSpuImages(spu, platform, ImageFactory.DETIAL_IMAGE, false)).containsExactly(O1, O2, A);
        // the other platforms still see the source's own setting
        assertThat(factory.getSpuImages(spu, unique("PF"), ImageFactory.MIAN_IMAGE, false)).containsExactly(O1, O2);
    }

    @Test
    void anEmptyResultIsRefused() {
        String platform = unique("PF");
        // A null image list leaves O with no URLs, while A still has the first image.
        SpuItem spu = spu(unique("SRC"), null);
        dic.save(platform, "IMAGE_CONFIG_ALL", "O||A");
        // The main part is O alone, which yields nothing, and the empty result is expected to
        // throw.
        assertThatThrownBy(() -> factory.getSpuImages(spu, platform, ImageFactory.MIAN_IMAGE, false)).isInstanceOf(SpuSyncException.class);
        assertThat(factory.getSpuImages(spu, platform, ImageFactory.DETIAL_IMAGE, false)).containsExactly(A);
        // A and O hold no files
        assertThatThrownBy(() -> factory.getSpuImageFileList(spu, platform, ImageFactory.DETIAL_IMAGE, false)).isInstanceOf(SpuSyncException.class);
    }
}
