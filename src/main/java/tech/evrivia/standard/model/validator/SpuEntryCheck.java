/*
 * Field-level Bean Validation constraint that carries a field name and is checked at runtime by
 * SpuEntryCheckImpl.
 */
package tech.evrivia.standard.model.validator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = SpuEntryCheckImpl.class)
public @interface SpuEntryCheck {
    String field();

    /**
     * Bean Validation requires message, groups and payload on each constraint; the empty message
     * leaves violations without text.
     */
    String message() default "";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
