/*
 * Does the same cached lookup as the SKU entry check, but against SPU entry conditions. Blank
 * values pass, and a field@@value key decides the rest.
 */
package tech.evrivia.standard.model.validator;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang.StringUtils;

import tech.evrivia.standard.dao.SpuEntryConditionRepo;

public class SpuEntryCheckImpl implements ConstraintValidator<SpuEntryCheck, String> {
	private final String ENTRY_NOT_EXIST = "NOT_EXIST";
	
	SpuEntryCheck anno;
	SpuEntryConditionRepo repo;
	LoadingCache<String, String> caches;

	public SpuEntryCheckImpl(SpuEntryConditionRepo repo) {
		this.repo = repo;
	}

	@Override
	public void initialize(SpuEntryCheck constraintAnnotation) {
		this.anno = constraintAnnotation;
		// The two-minute write expiry and 3000-key cap bound staleness and memory, and each
		// validator instance keeps its own cache.
		caches = CacheBuilder.newBuilder()
				.initialCapacity(1000)
				.maximumSize(3000)
				.expireAfterWrite(2, TimeUnit.MINUTES)
				.build(new CacheLoader<String, String>() {
					@Override
					public String load(String key) throws Exception {
						String[] arr = key.split("@@");
						// A missing row is cached as the NOT_EXIST marker, since a Guava loader
						// cannot return null, so repeated misses skip the repository too.
						return repo.findByFieldAndSrcValue(arr[0], arr[1]).map(i->i.getDesValue()).orElse(ENTRY_NOT_EXIST);
					}
				});
	}

	@Override
	public boolean isValid(String value, ConstraintValidatorContext context) {
		if (StringUtils.isBlank(value))
			return true;

		final String field = anno.field();
		// 原价字段不做条目校验
		if (StringUtils.equals("原价", field))
			return true;
		
		// Any exception from the loader arrives as ExecutionException, and the value is then
		// treated as invalid.
		try {
			String item = caches.get(field + "@@" + value);
			return !StringUtils.equals(item, ENTRY_NOT_EXIST);
		} catch (ExecutionException e) {
			return false;
		}
	}
}
