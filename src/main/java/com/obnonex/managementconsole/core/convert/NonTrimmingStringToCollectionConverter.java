package com.obnonex.managementconsole.core.convert;

import org.springframework.core.CollectionFactory;
import org.springframework.core.convert.TypeDescriptor;
import org.springframework.core.convert.converter.ConditionalGenericConverter;
import org.springframework.util.StringUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * Splits a comma-separated String into a collection of Strings and keeps the whitespace of each element. It applies only
 * where {@link ApplyNonTrimmingStringToCollectionConverter} marks the target (e.g. the setter of a filter property);
 * elsewhere the default, trimming converter stays in force.
 */
public class NonTrimmingStringToCollectionConverter implements ConditionalGenericConverter {

    @Override
    public Set<ConvertiblePair> getConvertibleTypes() {
        return Collections.singleton(new ConvertiblePair(String.class, Collection.class));
    }

    @Override
    public boolean matches(TypeDescriptor sourceType, TypeDescriptor targetType) {
        return targetType.hasAnnotation(ApplyNonTrimmingStringToCollectionConverter.class);
    }

    @Override
    public Object convert(Object source, TypeDescriptor sourceType, TypeDescriptor targetType) {
        if (source == null) {
            return null;
        }
        String[] elements = StringUtils.commaDelimitedListToStringArray((String) source);
        Collection<Object> target = CollectionFactory.createCollection(targetType.getType(), String.class, elements.length);
        Collections.addAll(target, (Object[]) elements);
        return target;
    }
}
