// Tests of which status flag SpuImageUtils sets for each image folder.
package tech.evrivia.util;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import tech.evrivia.standard.model.SpuImageStatusRelation;

class SpuImageUtilsTest {

    /** The flags orgFirst, orgServer, png and real after setting the folder's status to true. */
    private static List<Boolean> set(String folder) {
        SpuImageStatusRelation s = new SpuImageStatusRelation();
        SpuImageUtils.setSpuImageStatus(s, folder, true);
        return Arrays.asList(s.getHasOrgFirstImage(), s.getHasOrgServerImage(), s.getHasPngImage(), s.getHasRealImage());
    }

    @Test
    void eachFolderSetsItsOwnFlag() {
        assertThat(set("orgJpgImage")).containsExactly(true, null, null, null);
        assertThat(set("orgServerJpgImage")).containsExactly(null, true, null, null);
        assertThat(set("firstImage")).containsExactly(null, null, true, null);
        assertThat(set("real")).containsExactly(null, null, null, true);
        assertThat(set("orgJpgImageOrg")).containsExactly(null, null, null, null);
    }
}
