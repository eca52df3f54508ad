/*
 * Spring Data JPA repository for SpuPriceStrategy keyed by String id, with a batch lookup derived
 * as spuId IN the given list.
 */
package tech.evrivia.standard.dao;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.SpuPriceStrategy;

@Repository
public interface SpuPriceStrategyRepo extends JpaRepository<SpuPriceStrategy, String> {
    List<SpuPriceStrategy> findBySpuIdIn(List<String> spuIds);
}
