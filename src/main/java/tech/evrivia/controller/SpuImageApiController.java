/*
 * Serves two POST endpoints under "api" for SPU images. The upload endpoint looks up the SPU and
 * picks an image component from the type code through the factory. It hands that component the
 * uploaded file, saves the SPU, then records the image status against the type's folder. The query
 * endpoint builds a filter from the request, runs it as one sorted page and reports which SPUs
 * carry an image array. Statistics requests ("S") get counts without the list.
 */
package tech.evrivia.controller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

import tech.evrivia.constant.ImageConstant;
import tech.evrivia.image.vo.ImageVo;
import tech.evrivia.service.SpuImageStatusService;
import tech.evrivia.service.image.ImageComponent;
import tech.evrivia.service.image.ImageFactory;
import tech.evrivia.service.image.ImageTypeEnum;
import tech.evrivia.standard.dao.SpuItemRepo;
import tech.evrivia.standard.model.SpuImageStatusRelation;
import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.standard.util.SpuUtils;
import tech.evrivia.standard.vo.SpuImageInfoVo;
import tech.evrivia.standard.vo.SpuItemVO;

@RestController
@RequestMapping("api")
public class SpuImageApiController {
	
	@Resource
	private SpuItemRepo spuRepo;
	
	@Resource
	private SpuImageStatusService spuImageStatusService;
	
	@Resource
	private ImageFactory imageFactory;
	
	@PostMapping("/spus/uploadSpuImage/{spuId}/{imageTypeCode}")
	public void uploadSpuImage(@PathVariable("spuId") String spuId,
							   @PathVariable("imageTypeCode") String imageTypeCode,
								HttpServletRequest request) throws IllegalStateException, IOException{
		// The cast needs a multipart request; any other request throws ClassCastException here.
		MultipartHttpServletRequest multipartRueqest = (MultipartHttpServletRequest) request;
		
		// Only the first part named "file" is used; with no such part, get(0) throws
		// IndexOutOfBoundsException.
		MultipartFile imgFile = multipartRueqest.getFiles("file").get(0);
		
		Optional<SpuItem> spuOp = spuRepo.findById(spuId);
		
		// An unknown id does nothing and still returns an empty success response.
		if(spuOp.isPresent()) {
			SpuItem spu = spuOp.get();
			ImageTypeEnum imageType = ImageTypeEnum.getImageTypeEnum(imageTypeCode);
			ImageComponent imageComponent = imageFactory.makeImageComponent(imageType);
			imageComponent.uploadFile(spu, imgFile);
			// The SPU is saved before the status update, so the folder status is only recorded
			// after save returns.
			spuRepo.save(spu);
			spuImageStatusService.updateSpuImageStatus(imageType.getFolder(), spu, true);
		}
	}
	
	/**
	 * 根据VO对象参数/spus/getSpuImageInfoByVo
	 *
	 * 查询此条件下的所有SPU对象，返回SPU的ID，图片（图片状态以及图片地址）
	 * @param imageVo
	 * @return
	 */
	@PostMapping("/spus/getSpuImageInfoByVo")
	public SpuImageInfoVo getSpuImageInfoByVo(@ModelAttribute ImageVo imageVo){
		SpuItemVO item = new SpuItemVO();
		// Turns "---" back into spaces. The decoded source is also echoed in the result.
		String source = StringUtils.replace(imageVo.getSource(), ImageConstant.SPU_SPACE_SPLIT, " ");
		item.setSource(source);
		if(StringUtils.isNotEmpty(imageVo.getSpuId())) {
			item.setId(imageVo.getSpuId());
		}

		SpuImageStatusRelation spuImageStatusRelation = null;

		// 只查询包含PNG图片状态的SPU，只返回非及PNG图片状态的SPU
		if(StringUtils.equals(imageVo.getOperationType(), ImageConstant.IMAGE_API_TYPE_CONVERT_PNG)) {
			// PNG conversion requests select only SPUs whose PNG flag is false.
			item.setPngImage(false);
		}else {
			// Every other operation type selects SPUs without an original server image, through
			// the status relation.
			spuImageStatusRelation = new SpuImageStatusRelation();
			spuImageStatusRelation.setHasOrgServerImage(false);
			item.setSpuImageStatusRelation(spuImageStatusRelation);
		}

		// The page index is zero-based, and sorting by id keeps the pages in a stable order
		// between calls.
		PageRequest pr = PageRequest.of(imageVo.getPage(), imageVo.getPageSize(), Sort.by("id"));
		Specification<SpuItem> specification = SpuUtils.buildQuerySpec(item);
		
		Page<SpuItem> spuPage = spuRepo.findAll(specification, pr);
		
		SpuImageInfoVo spuImageInfoResult = new SpuImageInfoVo();

		// 授权下载以及完成数据统计不在检索预授权之前的SPU
		if(spuPage.getTotalElements() == 0) {
			// -1 tells the caller that nothing matched at all.
			spuImageInfoResult.setSpuTotlCount(-1);
		}else {
			List<SpuItem> spuList = spuPage.getContent();
			// This is the size of the current page, not the total. With 250 matches and a page
			// size of 100, page index 2 gives 50.
			spuImageInfoResult.setSpuTotlCount(spuList.size());
			// A page index past the end gives empty content even though the total is above zero,
			// so it is also reported as -1.
			if(spuList.size() == 0) {
				spuImageInfoResult.setSpuTotlCount(-1);
			}

			List<Map<String,String>> spuResultList = new ArrayList<>();

			// Only SPUs whose pre-check status is checked or unchecked pass, and those with a
			// blank image array are then dropped. So spuCount can be smaller than spuTotlCount.
			spuList.stream().filter(
					spuItem -> spuItem.getPreCheckStatus() == SpuItem.CheckStatus.checked || spuItem.getPreCheckStatus() == SpuItem.CheckStatus.unchecked)
					.forEach(spuItem -> {
						if(StringUtils.isNotBlank(spuItem.getSpuImageArr())){
							Map<String,String> spuMap = new HashMap<>();
							spuMap.put("spuId",spuItem.getId());
							spuMap.put("spuImages",spuItem.getSpuImageArr());
							spuMap.put(ImageConstant.IMAGE_ORG_FIRST_IMAGE,spuItem.getOrgFirstImage());
							spuResultList.add(spuMap);
						}
					});
			spuImageInfoResult.setSource(source);

			// Statistics mode leaves the list unset but still reports spuCount below.
			if(!StringUtils.equals(ImageConstant.IMAGE_API_TYPE_STATISTIC, imageVo.getOperationType())){
				spuImageInfoResult.setSpuList(spuResultList);
			}
			spuImageInfoResult.setSpuCount(spuResultList.size());
		}

		return spuImageInfoResult;
	}
}
