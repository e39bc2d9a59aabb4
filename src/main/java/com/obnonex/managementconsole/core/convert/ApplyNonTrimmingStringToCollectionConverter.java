package com.obnonex.managementconsole.core.convert;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines for methods arguments that the StringToCollectionConverter should be applied with trimming disabled.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApplyNonTrimmingStringToCollectionConverter {

}
