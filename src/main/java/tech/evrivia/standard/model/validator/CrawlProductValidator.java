/*
 * Checks a crawled SPU product with Bean Validation for the given groups, then compares its new
 * original price with the one stored for the same mpn and brand. The messages are joined with
 * semicolons, capped at 1000 characters and set on the item, and the method returns true only when
 * there are none.
 */
package tech.evrivia.standard.model.validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Resource;
import javax.validation.ConstraintViolation;
import javax.validation.Validator;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

import tech.evrivia.standard.dao.SpuEntryConditionRepo;
import tech.evrivia.standard.dao.SpuItemRepo;
import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.standard.model.crawl.CrawlProduct;

/**
 * SPU级别的校验器
 */
@Component
public class CrawlProductValidator {
	@Resource SpuEntryConditionRepo repo;
	@Resource SpuItemRepo spuItemRepo;

	@Resource
	Validator validator;

	public boolean validate(CrawlProduct item, Class<?>... groups) {
		List<String> validateErrors = new ArrayList<String>();

		// 1、基本校验
		Set<ConstraintViolation<CrawlProduct>> violationSet = validator.validate(item, groups);
		violationSet.stream().forEach(v -> {
			validateErrors.add(v.getMessage());
		});
		
		// 2、逻辑校验
		if (item.getOrigPrice() != null) {
			// new price
			String newOrigPrice = item.getOrigPrice();

			// old price
			Optional<SpuItem> spuOpt = spuItemRepo.findByMpnAndBrandName(item.getMpn(), item.getBrandName());
			if (spuOpt.isPresent()) {
				SpuItem spu = spuOpt.get();
				try {
					// A non-numeric new price, or a NullPointerException while reading the stored
					// one, lands in the catch below as not comparable. Otherwise the 20% rule
					// applies: 100 to 121 fails, and 100 to 115 passes.
					float oldPrice = spu.getOrigPrice();
					float newPrice = Float.parseFloat(newOrigPrice);
					if (newPrice < oldPrice || ((newPrice - oldPrice) / oldPrice * 100) > 20)
						validateErrors.add("SPU原价不能低于现存价格并且涨价不能大于20%");
				} catch (NumberFormatException | NullPointerException e) {
					validateErrors.add("SPU原价无法与现存价格比较");
				}
			}
		}
		
		if (!validateErrors.isEmpty()) {
			String errorMsg = StringUtils.join(validateErrors, ";");
			if (errorMsg.length() > 1000)
				errorMsg = errorMsg.substring(0, 1000);
			item.setValidationErrors(errorMsg);
		}
		return validateErrors.isEmpty();
	}

	/**
	 * Empty marker interfaces, meant to be passed as the groups argument to choose which
	 * constraints run.
	 */
	public interface ForUpdate {
	}

	public interface ForEntry {
	}
}
