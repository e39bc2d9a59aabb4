package com.obnonex.managementconsole.core.elasticsearch;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Base of the documents read from Elasticsearch. Fields marked with {@link Order} can be named in
 * queries by their position instead of a literal.
 */
public abstract class AbstractElasticsearchDocument {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Order {
        int value();
    }

    /**
     * The fields of the class marked with {@link Order}, by their order value; other fields are left out.
     */
    public static List<Field> getFieldsInOrder(Class<?> documentClass) {
        return Arrays.stream(documentClass.getDeclaredFields())
                .filter(field -> field.isAnnotationPresent(Order.class))
                .sorted(Comparator.comparingInt(field -> field.getAnnotation(Order.class).value()))
                .toList();
    }
}
