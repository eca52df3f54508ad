/*
 * Reads SKU rows by spu, code or specification, and bulk-resets stock for every SKU whose spu
 * comes from one source.
 */
package tech.evrivia.standard.dao;

import java.util.List;

import org.springframework.data.jpa.domain.Specification;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.SkuItem;
import tech.evrivia.standard.model.SpuItem;

@Repository
public interface SkuItemRepo extends JpaRepository<SkuItem, String> {

    List<SkuItem> findBySpu(SpuItem spuItem);

    /**
     * Native update that zeroes both stock fields and blanks shop_names and shop_names_filter.
     * SKUs whose color contains 代购 are skipped.
     */
    @Modifying
    @Query(value = "update sku_t t set t.stock =0, t.stock2 = 0 , t.shop_names = '', t.shop_names_filter = '' where t.color not like '%代购%' and  t.SPU_ID in (select ID from spu_t s where s.SOURCE = ?1)", nativeQuery = true)
    int clearStockAll(String source);

    /**
     * Zeroes only stock, with the same source and color filter as above.
     */
    @Modifying
    @Query(value = "update sku_t t set t.stock =0 where t.color not like '%代购%' and  t.SPU_ID in (select ID from spu_t s where s.SOURCE = ?1)", nativeQuery = true)
    int clearStock1(String source);

    /**
     * Zeroes stock2 and blanks both shop-name columns, but leaves stock unchanged.
     */
    @Modifying
    @Query(value = "update sku_t t set t.stock2 = 0, t.shop_names = '', t.shop_names_filter = '' where t.color not like '%代购%' and t.SPU_ID in (select ID from spu_t s where s.SOURCE = ?1)", nativeQuery = true)
    int clearStock2(String source);

    /**
     * Returns every SKU matching the specification, without paging.
     */
    List<SkuItem> findAll(Specification<SkuItem> Specification);

    List<SkuItem> findByCode(String code);
}
