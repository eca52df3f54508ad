/*
 * Keeps one localized SPU row per MPN, brand, source and language: inserts it from an SPU item on
 * first sight, afterwards refreshes only its name, and offers lookups for one language or all
 * languages of the same SPU.
 */
package tech.evrivia.standard.service;

import java.util.List;
import java.util.Optional;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

import tech.evrivia.standard.dao.SpuLocalModelRepo;
import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.standard.model.SpuLocalModel;

@Service
public class SpuLocalModelService {

	@Resource
	private SpuLocalModelRepo spuLocalModelRepo;
	
	public void insertOrUpdateSpuLocalModel(SpuItem spuItem,String lanaguage){
		// The language comes from the argument, so one SPU can own one localized row per language.
		Optional<SpuLocalModel> o = this.spuLocalModelRepo.findByMpnAndBrandNameAndSourceAndLanguage(spuItem.getMpn(), spuItem.getBrandName(), spuItem.getSource(), lanaguage);
		SpuLocalModel spuLocalModel;
		if(o.isPresent()){
			spuLocalModel = o.get();
			// Only the name changes on an existing row; its other fields form the lookup key and
			// already match.
			spuLocalModel.setName(spuItem.getName());
		}else{
			spuLocalModel = new SpuLocalModel();
			spuLocalModel.setSource(spuItem.getSource());
			spuLocalModel.setBrandName(spuItem.getBrandName());
			spuLocalModel.setLanguage(lanaguage);
			spuLocalModel.setMpn(spuItem.getMpn());
			spuLocalModel.setName(spuItem.getName());
		}
		// Inserts a new row or updates the found one.
		this.spuLocalModelRepo.save(spuLocalModel);
	}
	public Optional<SpuLocalModel> findByMpnAndBrandNameAndSourceAndLanguage(SpuItem spuItem,String lanaguage){
		return this.spuLocalModelRepo.findByMpnAndBrandNameAndSourceAndLanguage(spuItem.getMpn(), spuItem.getBrandName(), spuItem.getSource(), lanaguage);
	}
	
	public List<SpuLocalModel> getSpuLocalModelList(SpuItem spuItem){
		// Omits language from the match, so this returns every localized row of the SPU across all
		// languages.
		return this.spuLocalModelRepo.findByMpnAndBrandNameAndSource(spuItem.getMpn(), spuItem.getBrandName(), spuItem.getSource());
	}
}
