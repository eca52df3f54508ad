/*
 * Validates a string against SKU entry conditions. Blank values pass, and any other value passes
 * only if the repository holds a row for the annotation's field and that value, looked up through
 * a cache kept per instance.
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

import tech.evrivia.standard.dao.SkuEntryConditionRepo;

public class SkuEntryCheckImpl implements ConstraintValidator<SkuEntryCheck, String> {
	private final String ENTRY_NOT_EXIST = "NOT_EXIST";
	
	SkuEntryCheck anno;
	SkuEntryConditionRepo repo;
	LoadingCache<String, String> caches;

	public SkuEntryCheckImpl(SkuEntryConditionRepo repo) {
		this.repo = repo;
	}

	@Override
	public void initialize(SkuEntryCheck constraintAnnotation) {
		this.anno = constraintAnnotation;
		// Entries expire two minutes after loading and the cache holds at most 3000 keys, so
		// repository changes show up within that window.
		caches = CacheBuilder.newBuilder()
				.initialCapacity(1000)
				.maximumSize(3000)
				.expireAfterWrite(2, TimeUnit.MINUTES)
				.build(new CacheLoader<String, String>() {
					@Override
					public String load(String key) throws Exception {
						String[] arr = key.split("@@");
						// Keys take the form field@@value and are split back here. A miss is
						// stored as the NOT_EXIST marker because a Guava loader may not return
						// null.
						return repo.findByFieldAndSrcValue(arr[0], arr[1]).map(i->i.getDesValue()).orElse(ENTRY_NOT_EXIST);
					}
				});
	}

	@Override
	public boolean isValid(String value, ConstraintValidatorContext context) {
		if (StringUtils.isBlank(value))
			return true;

		final String field = anno.field();
		try {
			String item = caches.get(field + "@@" + value);
			return !StringUtils.equals(item, ENTRY_NOT_EXIST);
		} catch (ExecutionException e) {
			// A loader failure makes the value invalid instead of propagating.
			return false;
		}
	}
}
