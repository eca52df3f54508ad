/*
 * Reads and updates spu records. Finders work by mpn, brand and source, with paged and date-range
 * variants. Bulk JPQL updates each set one field for a list of ids and return the updated row
 * count. Because these updates bypass the persistence context, entities already loaded in the same
 * session keep their old values until they are refreshed.
 */
package tech.evrivia.standard.dao;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.transaction.Transactional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.SpuItem;

@Repository
public interface SpuItemRepo extends JpaRepository<SpuItem, String>, JpaSpecificationExecutor<SpuItem> {

    /**
     * 根据MPN查找列表
     */
    List<SpuItem> findByMpn(String mpn);

    /**
     * 根据MPN和品牌查找Spu
     */
    Optional<SpuItem> findByMpnAndBrandName(String mpn, String brandName);

    /**
     * 根据品牌查找
     */
    List<SpuItem> findByBrandName(String brandName);

    /**
     * 根据商品来源查找Spu
     */
    List<SpuItem> findBySource(String source);

    /**
     * 根据商品来源计数
     */
    int countBySource(String source);

    /**
     * 根据商品来源查找Spu
     */
    Page<SpuItem> findBySource(String source, Pageable pageable);

    /**
     * 根据商品来源和更新日期查找Spu
     */
    Page<SpuItem> findBySourceAndLastUpdatedDateBetween(String source, Date startDate, Date endDate, Pageable pageable);

    /**
     * 批量修改商品的质检状态
     */
    @Modifying
    @Transactional
    @Query("update SpuItem s set s.checkStatus = ?2 where id in ?1")
    int updateCheckStatus(List<String> ids, SpuItem.CheckStatus checkStatus);

    /**
     * 修改商品的经典标识
     */
    @Modifying
    @Transactional
    @Query("update SpuItem s set s.classicFlag = ?2 where id in ?1")
    int updateClassicFlag(List<String> ids, Boolean classicFlag);

    /**
     * 修改商品的prior标识
     */
    @Modifying
    @Transactional
    @Query("update SpuItem s set s.priorFlag = ?2 where id in ?1")
    int updatePriorFlag(List<String> ids, Boolean priorFlag);

    /**
     * 修改商品的销售限制
     */
    @Modifying
    @Transactional
    @Query("update SpuItem s set s.saleLimit = ?2 where id in ?1")
    int updateSaleLimit(List<String> ids, String saleLimit);

    @Modifying
    @Query("update SpuItem set skuStock = 0 where source = ?1")
    public int clearStock(String source);

    /**
     * Sets pngImage to whatever flag is passed, true or false, for every listed id.
     */
    @Modifying
    @Transactional
    @Query("update SpuItem s set s.pngImage = ?2 where id in ?1")
    public int cleanPangeImage(List<String> ids, Boolean pngImage);

}
