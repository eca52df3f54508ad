/*
 * Exposes price-strategy lookups for a batch of SPU ids, passing the id list straight to the
 * repository in one query.
 */
package tech.evrivia.standard.service;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

import tech.evrivia.standard.dao.SpuPriceStrategyRepo;
import tech.evrivia.standard.model.SpuPriceStrategy;

@Service
public class SpuPriceStrategyService {

	@Resource
	private SpuPriceStrategyRepo spuPriceStrategyRepo;
	
	public List<SpuPriceStrategy> findBySpuIdIn(List<String> spuIdList){
		return this.spuPriceStrategyRepo.findBySpuIdIn(spuIdList);
	}
}
