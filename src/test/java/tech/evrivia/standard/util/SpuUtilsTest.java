// Tests of SpuUtils.buildQuerySpec's filters as MariaDB runs them.
package tech.evrivia.standard.util;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import tech.evrivia.standard.dao.SpuImageStatusRelationRepo;
import tech.evrivia.standard.model.SpuImageStatusRelation;
import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.standard.model.SpuItem.CheckStatus;
import tech.evrivia.standard.vo.SpuItemVO;
import tech.evrivia.support.WebServiceTestBase;

/**
 * Runs the built specifications on the shared database, so every test uses a unique source to see
 * only its own rows.
 */
class SpuUtilsTest extends WebServiceTestBase {

    @Autowired
    SpuImageStatusRelationRepo statusRepo;

    /**
     * The VO always carries the source, so each filter under test is combined with the source
     * filter.
     */
    private List<SpuItem> find(String source, Consumer<SpuItemVO> filter) {
        SpuItemVO vo = new SpuItemVO();
        vo.setSource(source);
        filter.accept(vo);
        return spuRepo.findAll(SpuUtils.buildQuerySpec(vo));
    }

    /**
     * The SPU is saved once by saveSpu and again after both statuses are set, so the stored row
     * holds both values.
     */
    private SpuItem spu(String source, CheckStatus office, CheckStatus store) {
        SpuItem spu = saveSpu(source, unique("BR"), unique("MP"), null);
        spu.setPreCheckStatus(office, "stock1");
        spu.setPreCheckStatus(store, "stock2");
        return spuRepo.save(spu);
    }

    @Test
    void preCheckStatusMatchesOfficeOrStore() {
        String source = unique("SRC");
        SpuItem office = spu(source, CheckStatus.checked, CheckStatus.rejected);
        SpuItem store = spu(source, CheckStatus.invalid, CheckStatus.checked);
        spu(source, CheckStatus.rejected, CheckStatus.rejected);
        // Only the SPU that is rejected in both columns drops out; a checked status in either
        // column is enough to match.
        assertThat(find(source, vo -> vo.setPreCheckStatus(CheckStatus.checked))).containsExactlyInAnyOrder(office, store);
    }

    @Test
    void imageStatusJoinCountsAMissingRowAsFalse() {
        String source = unique("SRC");
        // The "none" SPU gets no status row at all, unlike "no" and "yes" below.
        SpuItem none = spu(source, CheckStatus.checked, CheckStatus.checked);
        SpuItem no = spu(source, CheckStatus.checked, CheckStatus.checked);
        SpuItem yes = spu(source, CheckStatus.checked, CheckStatus.checked);
        for (SpuItem spu : List.of(no, yes)) {
            SpuImageStatusRelation status = new SpuImageStatusRelation();
            status.setSpu(spu);
            status.setHasOrgFirstImage(spu == yes);
            status.setHasOrgServerImage(spu == yes);
            statusRepo.save(status);
        }
        // A false orgFirst flag matches both the SPU whose row holds false and the SPU with no
        // row, while the null orgServer flag leaves that column unfiltered.
        assertThat(find(source, vo -> vo.setSpuImageStatusRelation(flags(false, null)))).containsExactlyInAnyOrder(none, no);
        assertThat(find(source, vo -> vo.setSpuImageStatusRelation(flags(null, true)))).containsExactly(yes);
        // No SPU has orgFirst true together with orgServer false, so an empty result shows that
        // the two flags are combined with AND.
        assertThat(find(source, vo -> vo.setSpuImageStatusRelation(flags(true, false)))).isEmpty();
    }

    /**
     * A null flag means that column is not filtered.
     */
    private static SpuImageStatusRelation flags(Boolean orgFirst, Boolean orgServer) {
        SpuImageStatusRelation flags = new SpuImageStatusRelation();
        flags.setHasOrgFirstImage(orgFirst);
        flags.setHasOrgServerImage(orgServer);
        return flags;
    }

    @Test
    void mpnMatchesByPrefixBrandAndNameByContains() {
        String source = unique("SRC");
        SpuItem spu = saveSpu(source, unique("BR"), unique("MP"), null);
        String mpn = spu.getMpn();
        // unique("MP") makes a ten-character mpn, so its first five characters form a proper
        // prefix.
        assertThat(find(source, vo -> vo.setMpn(mpn.substring(0, 5)))).containsExactly(spu);
        // Dropping the first two characters leaves text that is inside the mpn but not at its
        // start, so no match shows that mpn is matched only as a prefix.
        assertThat(find(source, vo -> vo.setMpn(mpn.substring(2)))).isEmpty();
        // Characters 3 to 6 of the brand are a middle slice, so a match here shows a contains
        // test.
        assertThat(find(source, vo -> vo.setBrandName(spu.getBrandName().substring(3, 7)))).containsExactly(spu);
        // saveSpu names the SPU "name " plus the mpn, so the mpn's tail lies inside the name while
        // "x" plus the mpn does not.
        assertThat(find(source, vo -> vo.setName(mpn.substring(3)))).containsExactly(spu);
        assertThat(find(source, vo -> vo.setName("x" + mpn))).isEmpty();
    }
}
