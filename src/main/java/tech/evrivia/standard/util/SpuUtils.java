/*
 * Builds JPA Criteria filters for SPU searches from a search form, plus helpers that test an SPU's
 * source and derive dictionary keys from it. Each filled field of the form adds one predicate, and
 * all predicates are ANDed. SKU filters share one join to the SKU set, platform filters share one
 * join to platform relations, and image-status filters share one left join. Any filter on the SKU
 * set turns on DISTINCT, and every query is ordered newest first by creation date.
 */
package tech.evrivia.standard.util;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.SetJoin;

import org.apache.commons.lang.StringUtils;
import org.springframework.data.jpa.domain.Specification;

import tech.evrivia.standard.model.SpuImageStatusRelation;
import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.standard.vo.SpuItemVO;

public final class SpuUtils {

	/**
	 * The returned Specification keeps a reference to item and reads it each time toPredicate
	 * runs; with no filter set, cb.and over an empty array matches every row.
	 */
	public static Specification<SpuItem> buildQuerySpec(final SpuItemVO item) {
		Specification<SpuItem> spec = new Specification<SpuItem>() {
			private static final long serialVersionUID = 1L;
			
			@Override
			public Predicate toPredicate(Root<SpuItem> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
				List<Predicate> predicates = new ArrayList<Predicate>();
				if(StringUtils.isNotEmpty(item.getId())) {
					predicates.add(cb.equal(root.get("id"), item.getId()));
				}
				if(StringUtils.isNotEmpty(item.getSource())) {
					predicates.add(cb.equal(root.get("source"), item.getSource()));
				}
				if(StringUtils.isNotEmpty(item.getBrandName())){
					// Brand and name use a contains match, e.g. brand "Dior" matches "Christian
					// Dior".
					predicates.add(cb.like(root.get("brandName"), "%"+item.getBrandName()+"%"));
				}
				if(StringUtils.isNotEmpty(item.getMpn())) {
					// MPN uses a prefix match, e.g. "AB12" matches "AB123" but not "XAB12".
					predicates.add(cb.like(root.get("mpn"), item.getMpn() + "%"));
				}
				if(null != item.getParentFlg()) {
					predicates.add(cb.equal(root.get("parentFlg"), item.getParentFlg()));
				}			
				if(null != item.getGender()) {
					predicates.add(cb.equal(root.get("gender"), item.getGender()));
				}
				if(StringUtils.isNotEmpty(item.getCateLv1Name())) {
					// No wildcards are added here, so category names match exactly unless the
					// caller includes % or _.
					predicates.add(cb.like(root.get("cateLv1Name"), item.getCateLv1Name()));
				}
				if(StringUtils.isNotEmpty(item.getCateLv2Name())) {
					predicates.add(cb.like(root.get("cateLv2Name"), item.getCateLv2Name()));
				}
				if(StringUtils.isNotEmpty(item.getName())) {
					predicates.add(cb.like(root.get("name"), "%" + item.getName() + "%"));
				}
				if(null != item.getClassicFlag()) {
					predicates.add(cb.equal(root.get("classicFlag"), item.getClassicFlag()));
				}
				if(null != item.getPriorFlag()) {
					predicates.add(cb.equal(root.get("priorFlag"), item.getPriorFlag()));
				}
				if(null != item.getSaleLimit()) {
					// Compares by the saleLimit value's text, so it matches when that text appears
					// anywhere in the column.
					predicates.add(cb.like(root.get("saleLimit"), "%" + item.getSaleLimit() + "%"));
				}
				if(null != item.getCheckStatus()) {
					predicates.add(cb.equal(root.get("checkStatus"), item.getCheckStatus()));
				}
				// One pre-check status matches when either the office or the store column equals
				// it.
				if(null != item.getPreCheckStatus()) {
					List<Predicate> preCheckStatusList = new ArrayList<>();
					preCheckStatusList.add(cb.equal(root.get("officePreCheckStatus"), item.getPreCheckStatus()));
					preCheckStatusList.add(cb.equal(root.get("storePreCheckStatus"), item.getPreCheckStatus()));
					predicates.add(cb.or(preCheckStatusList.toArray(new Predicate[preCheckStatusList.size()])));
				}				
				if(null != item.getStatus()) {
					predicates.add(cb.equal(root.get("status"), item.getStatus()));
				}
				if(null != item.getSearchPriceFrom()) {
					// Price bounds are inclusive, e.g. from 100 to 200 keeps both 100 and 200.
					predicates.add(cb.ge(root.get("origPrice"), item.getSearchPriceFrom()));
				}
				if(null != item.getSearchPriceTo()) {
					predicates.add(cb.le(root.get("origPrice"), item.getSearchPriceTo()));
				}
				if(null != item.getMonitoringFlag()) {
					predicates.add(cb.equal(root.get("monitoringFlag"), item.getMonitoringFlag()));
				}
				if(null != item.getPngImage()) {
					predicates.add(cb.equal(root.get("pngImage"), item.getPngImage()));
				}
				if(StringUtils.isNotEmpty(item.getFaceImage())) {
					predicates.add(cb.equal(root.get("faceImage"), item.getFaceImage()));
				}
				if(null != item.getOrgFirstImageDownload()) {
					predicates.add(cb.equal(root.get("orgFirstImageDownload"), item.getOrgFirstImageDownload()));
				}				
				if(null != item.getInvalidDateStart()) {
					// Invalid-date bounds are exclusive, unlike the price bounds.
					predicates.add(cb.greaterThan(root.get("invalidDate"), item.getInvalidDateStart()));
				}	
				if(null != item.getInvalidDateEnd()) {
					predicates.add(cb.lessThan(root.get("invalidDate"), item.getInvalidDateEnd()));
				}
				if(null != item.getOrgFirstImageUrl()) {
					// true keeps SPUs with an original first image, false keeps those without one.
					if(item.getOrgFirstImageUrl()) {
						predicates.add(cb.isNotNull(root.get("orgFirstImage")));
					}else {
						predicates.add(cb.isNull(root.get("orgFirstImage")));
					}
				}
				// A single join created on first need, so every SKU condition applies to the same
				// SKU row rather than to any SKU each.
				SetJoin<?, ?> skuSetJoin = null;
				if(StringUtils.isNotEmpty(item.getStockType())) {
					// "all" filters on the SPU-level skuStock column with no join; any other value
					// is used as an attribute name on the joined SKU.
					if("all".equalsIgnoreCase(item.getStockType())) {
						if(null != item.getSearchSkuStockFrom()) {
							predicates.add(cb.ge(root.get("skuStock"), item.getSearchSkuStockFrom()));
						}
						if(null != item.getSearchSkuStockTo()) {
							predicates.add(cb.le(root.get("skuStock"), item.getSearchSkuStockTo()));
						}
					}else {
						if(skuSetJoin == null) {
							skuSetJoin = root.joinSet("skus");
						}
						Path expression = skuSetJoin.get(item.getStockType());
						if(null != item.getSearchSkuStockFrom()) {
							predicates.add(cb.ge(expression, item.getSearchSkuStockFrom()));
						}
						if(null != item.getSearchSkuStockTo()) {
							predicates.add(cb.le(expression, item.getSearchSkuStockTo()));
						}
						// The set join yields one row per matching SKU, so DISTINCT keeps each SPU
						// to a single result.
						query.distinct(true);
					}					
				}
				if(item.getSkuPreCheckStatus() != null){
					 if(skuSetJoin==null){
						 skuSetJoin = root.joinSet("skus");
					 }
					 List<Predicate> preCheckStatusList = new ArrayList<>();
					 preCheckStatusList.add(cb.equal(skuSetJoin.get("officePreCheckStatus"), item.getSkuPreCheckStatus()));
					 preCheckStatusList.add(cb.equal(skuSetJoin.get("storePreCheckStatus"), item.getSkuPreCheckStatus()));
					 predicates.add(cb.or(preCheckStatusList.toArray(new Predicate[preCheckStatusList.size()])));
					 query.distinct(true);
				}

				// isNotBlank skips a code made only of spaces, which the isNotEmpty checks above
				// would accept.
				if(StringUtils.isNotBlank(item.getSkuCode())){
					if(skuSetJoin==null){
						skuSetJoin = root.joinSet("skus");
					}
					Path expression = skuSetJoin.get("code");
					predicates.add(cb.equal(expression, item.getSkuCode()));
					query.distinct(true);
				}

				// Shared platform-relation join, so the platform and status conditions below all
				// bind to the same relation row.
				SetJoin spuPlatformRelationsSetJoin = null;


				// Applies only when both platform and sale status are given.
				if(StringUtils.isNotBlank(item.getDownPlatform()) && item.getSaleStatus() != null){
					if(spuPlatformRelationsSetJoin == null){
						spuPlatformRelationsSetJoin = root.joinSet("spuPlatformRelations");
					}
					predicates.add(cb.equal(spuPlatformRelationsSetJoin.get("platform"), item.getDownPlatform()));
					predicates.add(cb.equal(spuPlatformRelationsSetJoin.get("saleStatus"), item.getSaleStatus()));
				}


				if(StringUtils.isNotBlank(item.getDownPlatform()) && StringUtils.isNotEmpty(item.getSpuSyncStatus())){
					if(spuPlatformRelationsSetJoin == null){
						spuPlatformRelationsSetJoin = root.joinSet("spuPlatformRelations");
					}
					predicates.add(cb.equal(spuPlatformRelationsSetJoin.get("platform"), item.getDownPlatform()));

					// An unknown sync-status value adds no status condition, leaving only the
					// platform match.
					switch (item.getSpuSyncStatus()){
						case "spuUpdate-success":
							predicates.add(cb.equal(spuPlatformRelationsSetJoin.get("spuUpdateStatus"), true));
							break;
						case "spuUpdate-fail":
							predicates.add(cb.equal(spuPlatformRelationsSetJoin.get("spuUpdateStatus"), false));
							break;
						case "skuUpdate-success":
							predicates.add(cb.equal(spuPlatformRelationsSetJoin.get("skuUpdateStatus"), true));
							break;
						case "skuUpdate-fail":
							predicates.add(cb.equal(spuPlatformRelationsSetJoin.get("skuUpdateStatus"), false));
							break;
						default:
							break;
					}
				}


				// Left join, so SPUs with no image-status row stay in the result and show null
				// flags.
				Join<SpuItem, SpuImageStatusRelation> joinSpuImageStatusRelation = null;

				if(item.getSpuImageStatusRelation() != null) {
					SpuImageStatusRelation spuImageStatusRelation = item.getSpuImageStatusRelation();

					if(spuImageStatusRelation.getHasOrgFirstImage() != null) {
						List<Predicate> hasOrgFirstImagePredicate = new ArrayList<>();
						if(joinSpuImageStatusRelation == null) {
							joinSpuImageStatusRelation = root.join("spuImageStatusRelation", JoinType.LEFT);
						}
						hasOrgFirstImagePredicate.add(cb.equal(joinSpuImageStatusRelation.get("hasOrgFirstImage"), spuImageStatusRelation.getHasOrgFirstImage()));

						// Asking for false also accepts null, e.g. hasOrgFirstImage=false matches
						// rows with false and SPUs lacking any status row.
						if(!spuImageStatusRelation.getHasOrgFirstImage()) {
							hasOrgFirstImagePredicate.add(cb.isNull(joinSpuImageStatusRelation.get("hasOrgFirstImage")));
						}
						predicates.add(cb.or(hasOrgFirstImagePredicate.toArray(new Predicate[0])));
					}

					if(spuImageStatusRelation.getHasOrgServerImage() != null) {
						List<Predicate> hasOrgServerImagePredicate = new ArrayList<>();
						if(joinSpuImageStatusRelation == null) {
							joinSpuImageStatusRelation = root.join("spuImageStatusRelation", JoinType.LEFT);
						}
						hasOrgServerImagePredicate.add(cb.equal(joinSpuImageStatusRelation.get("hasOrgServerImage"), spuImageStatusRelation.getHasOrgServerImage()));

						if(!spuImageStatusRelation.getHasOrgServerImage()) {
							hasOrgServerImagePredicate.add(cb.isNull(joinSpuImageStatusRelation.get("hasOrgServerImage")));
						}
						predicates.add(cb.or(hasOrgServerImagePredicate.toArray(new Predicate[0])));
					}
				}

				// Ordering is set on the query as a side effect of building the predicate.
				Order createdDateOrder = cb.desc(root.get("createdDate"));
				query.orderBy(createdDateOrder);
				return cb.and(predicates.toArray(new Predicate[predicates.size()]));
			}
		};		
		return spec;
	}
	
	public static boolean isVPWareHoseAgency(SpuItem spu) {
		// Exact comparison of the source with a fixed label; a null source gives false.
		return StringUtils.equals("VP仓库代发",spu.getSource());
	}
	
	public static String bulidDicKeyAppendBrandName(String key, SpuItem spu) {
		// Spaces in the brand become underscores before uppercasing, e.g. key "rate" and brand
		// "Saint Laurent" give "rate_SAINT_LAURENT"; a null brand gives "rate_null".
		return key  + "_" + StringUtils.upperCase(StringUtils.replace(spu.getBrandName()," ","_"));
	}
	
	public static String bulidDicKeyAppendALL(String key, SpuItem spu) {
		// Gives the brand-independent key, e.g. "rate_ALL", to pair with the brand-specific key
		// above.
		return key  + "_" + "ALL";
	}
}
