/*
 * Marks a field with a Type and a target class; RUNTIME retention keeps the mark readable through
 * reflection while the program runs.
 */
package kd.bos.print.api.metedata.control;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ControlField {
    /**
     * An annotation that omits both values gives NORMAL with Object as target.
     */
    Type type() default Type.NORMAL;
    Class<?> target() default Object.class;

    enum Type {

        NORMAL,

        IGNORE,

        CONTROL,

        CHILDS,

        OBJECT,

        SPECIAL
    }
}
