/*
 * Records a per-server image status flag for an SPU in a relation row looked up by SPU id,
 * creating and linking the row when none is found, and saving it in either case.
 */
package tech.evrivia.service;

import java.util.Optional;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import tech.evrivia.standard.dao.SpuImageStatusRelationRepo;
import tech.evrivia.standard.model.SpuImageStatusRelation;
import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.util.SpuImageUtils;

/**
 * Controll image status of spu.
 */
@Service
public class SpuImageStatusService 
{   
    private static final Logger log = LoggerFactory.getLogger(SpuImageStatusService.class);

    @Resource
    private SpuImageStatusRelationRepo spuImageStatusRelationRepo;
    
    public void updateSpuImageStatus(String serverType, SpuItem spu, boolean status)
    {
        
        Optional<SpuImageStatusRelation> spuImageStatusRelationOpt = 
            spuImageStatusRelationRepo.findBySpuId(spu.getId());
        SpuImageStatusRelation spuImageStatusRelation = null;
        // The status is set the same way in both branches, so repeated calls for one SPU change
        // the found row rather than building another.
        if (spuImageStatusRelationOpt.isPresent())
        {
            spuImageStatusRelation = spuImageStatusRelationOpt.get();
            SpuImageUtils.setSpuImageStatus(spuImageStatusRelation, serverType, status);            
        }
        else
        {
            spuImageStatusRelation = new SpuImageStatusRelation();
            spuImageStatusRelation.setSpu(spu);
            SpuImageUtils.setSpuImageStatus(spuImageStatusRelation, serverType, status);
        }

        // Saves in both branches, so a newly created relation is persisted as well as a changed
        // one.
        spuImageStatusRelationRepo.save(spuImageStatusRelation);
    }
}
