/*
 * Keeps one localized product row per MPN, brand, source and language, creating it from a crawled
 * product the first time and afterwards refreshing only its name.
 */
package tech.evrivia.standard.service;

import java.util.Optional;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

import tech.evrivia.standard.dao.CrawlProductLocalRepo;
import tech.evrivia.standard.dao.CrawlProductSkuLocalRepo;
import tech.evrivia.standard.model.crawl.CrawlProduct;
import tech.evrivia.standard.model.crawl.CrawlProductLocal;
import tech.evrivia.standard.model.crawl.CrawlProductSku;

@Service
public class CrawlProductLocalService {

	@Resource
	private CrawlProductLocalRepo crawlProductLocalRepo;
	
	@Resource
	private CrawlProductSkuLocalRepo crawlProductSkuLocalRepo;
	
	public void insertOrUpdateCrawlProductLocal(CrawlProduct crawlProduct,String lanaguage){
		// The lookup key takes the language from the argument, not from the crawled product, so
		// one crawled product can own one row per language.
		Optional<CrawlProductLocal> o = this.crawlProductLocalRepo.findByMpnAndBrandNameAndSourceAndLanguage(crawlProduct.getMpn(), crawlProduct.getBrandName(), crawlProduct.getSource(), lanaguage);
		CrawlProductLocal crawlProductLocal;
		if(o.isPresent()){
			crawlProductLocal = o.get();
			// An existing row only gets its name refreshed, because its other four fields are the
			// lookup key and already match.
			crawlProductLocal.setName(crawlProduct.getName());
		}else{
			crawlProductLocal = new CrawlProductLocal();
			crawlProductLocal.setSource(crawlProduct.getSource());
			crawlProductLocal.setBrandName(crawlProduct.getBrandName());
			crawlProductLocal.setLanguage(lanaguage);
			crawlProductLocal.setMpn(crawlProduct.getMpn());
			crawlProductLocal.setName(crawlProduct.getName());
		}
		// Both branches end here, so a found row is updated in place and a new row is inserted.
		this.crawlProductLocalRepo.save(crawlProductLocal);
	}
	
	public void insertOrUpdateCrawlProductSkuLocal(CrawlProductSku crawlProductSku,String lanaguage){
		
	}
}
