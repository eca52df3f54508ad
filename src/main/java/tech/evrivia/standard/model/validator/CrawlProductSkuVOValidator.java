/*
 * Runs three checks on a crawled SKU value object and gathers every message into one list: Bean
 * Validation constraints, the ratio of pipe-separated sizes to stock values, and a price
 * comparison against a stored SKU found by findBySkuProps. The messages are joined with
 * semicolons, cut to 1000 characters and written onto the item, and validate returns true only
 * when there are none.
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
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.data.domain.Example;
import org.springframework.data.domain.ExampleMatcher;
import org.springframework.stereotype.Component;

import tech.evrivia.standard.dao.CrawlProductSkuRepo;
import tech.evrivia.standard.dao.SkuEntryConditionRepo;
import tech.evrivia.standard.model.crawl.CrawlProductSku;
import tech.evrivia.standard.vo.CrawlProductSkuVO;

@Component
public class CrawlProductSkuVOValidator {

	@Resource
	SkuEntryConditionRepo repo;
	
	@Resource
	Validator validator;
	
	@Resource
	CrawlProductSkuRepo crawlProductSkuRepo;
	/**
	 * 基础校验 1、针对尺码、库存等字段可能不合法的情况统一做校验
	 * 2、把消息存入到对应对象中
	 */
	public boolean validate(CrawlProductSkuVO item) {
		List<String> validateErrors = new ArrayList<String>();
		
		// 1、进行字段基本数据校验
		Set<ConstraintViolation<CrawlProductSkuVO>> violationSet = validator.validate(item);
		violationSet.stream().forEach(v -> {
			validateErrors.add(v.getMessage());
		});
		
		// 2、进行逻辑校验
		if (item.getSize() != null
				&& item.getStock() != null) {
			// Splitting on '|' drops empty pieces, so "S|M|L" counts 3. With stock "5" that passes
			// as n:1, with "5|3" it fails, and size "M" with stock "1|2" fails the 1:1 rule.
			int sizeCount = StringUtils.split(item.getSize(), '|').length;
			int stockCount = StringUtils.split(item.getStock(), '|').length;
			if (sizeCount == 1 && stockCount != 1)
				validateErrors.add("尺码和库存的个数比例不是1:1");
			if (sizeCount > 1 && sizeCount != stockCount && stockCount != 1)
				validateErrors.add("尺码和库存的个数比例不是n:1或者n:n");
		}
		// 3、原价不能低于现存价格并且涨价不能大于20%
		if (item.getResalePrice() != null) {
			// new price
			String newResalePrice = item.getResalePrice();

			// old price
			Optional<CrawlProductSku> crawlProductSkuOpt = findBySkuProps(item);
			if (crawlProductSkuOpt.isPresent()) {
				CrawlProductSku crawlProductSku = crawlProductSkuOpt.get();
				String oldResalePrice = crawlProductSku.getResalePrice();
				// Both prices must parse as floats. A non-numeric or missing value is recorded as
				// an error.
				try {
					float newPrice = Float.parseFloat(newResalePrice);
					float oldPrice = Float.parseFloat(oldResalePrice);
					// Example: with a stored price of 100, a new price of 125 is a 25% rise and
					// fails, 110 passes, and 90 fails for being lower.
					if (newPrice < oldPrice || ((newPrice - oldPrice) / oldPrice * 100) > 20)
						validateErrors.add("SKU原价不能低于现存价格并且涨价不能大于20%");
				} catch (NumberFormatException | NullPointerException e) {
					validateErrors.add("SKU现价无法与现存价格比较");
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

	private Optional<CrawlProductSku> findBySkuProps(CrawlProductSkuVO p) {
		// Default matching ignores null properties, so only the non-null values copied below
		// narrow the query, and id and translateStatus are excluded outright.
		ExampleMatcher matcher = ExampleMatcher.matching().withIgnorePaths("id", "translateStatus");

		CrawlProductSku item = new CrawlProductSku();
		item.setMpn(p.getMpn());
		item.setBrandName(p.getBrandName());
		item.setColor(p.getColor());
		item.setSize(p.getSize());
		item.setSource(p.getSource());

		Example<CrawlProductSku> example = Example.of(item, matcher);
		try {
			return crawlProductSkuRepo.findOne(example);
		} catch (IncorrectResultSizeDataAccessException e) {
			return Optional.empty();
		}
	}
}
