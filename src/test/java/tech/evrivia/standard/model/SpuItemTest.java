// Tests of how SpuItem merges the office and store pre-check statuses.
package tech.evrivia.standard.model;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

import tech.evrivia.standard.model.SpuItem.CheckStatus;

class SpuItemTest {

    /**
     * The final setPreCheckStatus(checked, "none") is expected to yield the merge of office and
     * store, not the checked passed in; with both null the result is rejected.
     */
    private static CheckStatus merged(CheckStatus office, CheckStatus store) {
        SpuItem spu = new SpuItem();
        spu.setOfficePreCheckStatus(office);
        spu.setStorePreCheckStatus(store);
        spu.setPreCheckStatus(CheckStatus.checked, "none");
        return spu.getPreCheckStatus();
    }

    @Test
    void preCheckStatusTakesTheHighestOfOfficeAndStore() {
        assertThat(merged(CheckStatus.rejected, CheckStatus.checked)).isEqualTo(CheckStatus.checked);
        assertThat(merged(CheckStatus.unchecked, CheckStatus.invalid)).isEqualTo(CheckStatus.unchecked);
        assertThat(merged(CheckStatus.invalid, null)).isEqualTo(CheckStatus.invalid);
        // Each pair keeps the higher-ranked status: checked beats rejected, unchecked beats
        // invalid, invalid beats null and rejected beats foreverInvalid.
        assertThat(merged(CheckStatus.foreverInvalid, CheckStatus.rejected)).isEqualTo(CheckStatus.rejected);
        assertThat(merged(null, null)).isEqualTo(CheckStatus.rejected);
    }
}
