/*
 * Reads purchase discount rows by platform or by discount type.
 */
package tech.evrivia.standard.dao;

import java.util.List;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.PurchaseDiscount;

@Repository
public interface PurchaseDiscountRepo extends JpaRepository<PurchaseDiscount, String> {

    /**
     * Results are cached per platform in "strategys"; findByType is not cached.
     */
    @Cacheable(cacheNames = "strategys")
    List<PurchaseDiscount> findByPlatform(String platform);

    List<PurchaseDiscount> findByType(PurchaseDiscount.Type type);

}
