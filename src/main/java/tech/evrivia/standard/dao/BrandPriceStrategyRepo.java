/*
 * Looks up brand price strategy rows by brand and type, or by source platform, brand and type.
 * Each lookup returns an Optional that is empty when nothing matches, and the interface is marked
 * deprecated.
 */
package tech.evrivia.standard.dao;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

import tech.evrivia.standard.model.BrandPriceStrategy;

@Deprecated
public interface BrandPriceStrategyRepo extends JpaRepository<BrandPriceStrategy, String> {

    /**
     * 根据品牌和类型找寻对应的数据战率信息
     */
    Optional<BrandPriceStrategy> findByBrandNameAndType(String brandName, String type);

    /**
     * 根据来源平台、品牌、类型找寻对应的数据战率信息
     */
    Optional<BrandPriceStrategy> findBySrcPlatformAndBrandNameAndType(String srcPlatform, String brandName, String type);
}
