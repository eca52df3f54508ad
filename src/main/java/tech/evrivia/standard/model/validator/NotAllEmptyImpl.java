/*
 * A Bean Validation check that passes when at least one property named in the annotation's fields
 * is non-null, reading each one through bean getters.
 */
package tech.evrivia.standard.model.validator;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotAllEmptyImpl implements ConstraintValidator<NotAllEmpty, Object> {
	private final static Logger log = LoggerFactory.getLogger(NotAllEmptyImpl.class);

	NotAllEmpty anno;

	@Override
	public void initialize(NotAllEmpty constraintAnnotation) {
		this.anno = constraintAnnotation;
	}

	@Override
	public boolean isValid(Object value, ConstraintValidatorContext context) {
		// Only null counts as empty, so an empty string satisfies the check. An empty fields list
		// makes anyMatch false and the object invalid.
		return Arrays.asList(anno.fields()).stream().anyMatch(field -> {
			try {
				final Object fieldValue = PropertyUtils.getProperty(value, field);
				return fieldValue != null;
			} catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
				log.warn("Class[{}]不存在字段[{}]", value.getClass().getName(), field);
				// A property that cannot be read is logged and counted as present, which makes the
				// whole check pass.
				return true;
			}
		});
	}

}
