/*
 * Class-level Bean Validation constraint that names fields in fields() and is checked at runtime
 * by NotAllEmptyImpl.
 */
package tech.evrivia.standard.model.validator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = NotAllEmptyImpl.class)
public @interface NotAllEmpty {
    String[] fields();

    /**
     * With the empty default, a violation carries no text unless the usage sets a message.
     */
    String message() default "";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
