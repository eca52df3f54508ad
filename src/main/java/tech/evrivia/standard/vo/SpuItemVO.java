/*
 * Builds a view object from an SpuItem by copying its properties with BeanCopier, then fills the
 * platform relations collection so that seven default entries, each with sale status none, are
 * merged in. The fields declared here are not set by the factory and keep their defaults unless
 * set later.
 */
package tech.evrivia.standard.vo;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.cglib.beans.BeanCopier;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import tech.evrivia.standard.model.SkuItem;
import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.standard.model.SpuPlatformRelation;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class SpuItemVO extends SpuItem {
    private String stockType;
    private Integer searchSkuStockFrom;
    private Integer searchSkuStockTo;
    private SkuItem.CheckStatus skuPreCheckStatus;
    private SpuItem.CheckStatus preCheckStatus;
    private String downPlatform;
    private Date invalidDateStart;
    private Date invalidDateEnd;
    private SpuPlatformRelation.SaleStatus saleStatus;
    private String spuSyncStatus;
    private Collection<SpuPlatformRelation> platformRelations;
    private Boolean orgFirstImageUrl;
    private String orgServerFistImageUrl;
    private String skuCode;

    public static final SpuItemVO of(SpuItem spu, Set<SpuPlatformRelation> platformRelations){
        // With the converter flag false, only properties whose names and types match are copied;
        // the fields declared in this class stay null.
        BeanCopier beanCopier = BeanCopier.create(SpuItem.class, SpuItemVO.class, false);
        SpuItemVO vo = new SpuItemVO();
        beanCopier.copy(spu, vo, null);
        // Every default uses the spu's id. Arrays.asList gives a fixed-size list, so the empty
        // branch below stores a collection that cannot grow.
        List<SpuPlatformRelation> defaultSpuPlatformRelations = Arrays.asList(
                new SpuPlatformRelation(spu.getId(), "OFashion", SpuPlatformRelation.SaleStatus.none),
                new SpuPlatformRelation(spu.getId(), "\u5bfa\u5e93", SpuPlatformRelation.SaleStatus.none),
                new SpuPlatformRelation(spu.getId(), "\u5bfa\u5e93POP", SpuPlatformRelation.SaleStatus.none),
                new SpuPlatformRelation(spu.getId(), "\u5bfa\u5e93POP2", SpuPlatformRelation.SaleStatus.none),
                new SpuPlatformRelation(spu.getId(), "\u6d0b\u7801\u5934", SpuPlatformRelation.SaleStatus.none),
                new SpuPlatformRelation(spu.getId(), "\u8d8a\u6d0b", SpuPlatformRelation.SaleStatus.none),
                new SpuPlatformRelation(spu.getId(), "\u4eac\u4e1c", SpuPlatformRelation.SaleStatus.none)
        );

        // Both null and empty input take this branch.
        if (CollectionUtils.isEmpty(platformRelations)){
            vo.setPlatformRelations(defaultSpuPlatformRelations);
        } else {
            // Whether a default counts as a duplicate of an existing relation is decided by
            // SpuPlatformRelation's equals and hashCode.
            Set<SpuPlatformRelation> items = new HashSet<>();
            items.addAll(platformRelations);
            items.addAll(defaultSpuPlatformRelations);
            // The caller's set is extended in place and becomes the VO's collection, so the caller
            // also sees the added defaults.
            platformRelations.addAll(items);
            vo.setPlatformRelations(platformRelations);
        }
        return vo;
    }
}
