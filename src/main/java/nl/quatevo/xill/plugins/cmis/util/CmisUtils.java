/*
 * Static helpers that convert between Xill MetaExpressions and Java or OpenCMIS values: dates,
 * lists and CMIS property values. A date built by makeDate carries its Xill date as meta, which
 * isDate and extractDate read back. makeLIST and makeList convert in opposite directions between
 * Java lists and list expressions. The private constructor throws, so the class is used only
 * through its static methods.
 */
package nl.quatevo.xill.plugins.cmis.util;

import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import me.biesaart.utils.Log;

import nl.quatevo.xill.api.components.ExpressionBuilderHelper;
import nl.quatevo.xill.api.components.ExpressionDataType;
import nl.quatevo.xill.api.components.MetaExpression;
import nl.quatevo.xill.api.data.DateFactory;
import nl.quatevo.xill.api.errors.OperationFailedException;

import org.apache.chemistry.opencmis.client.api.Property;
import org.slf4j.Logger;

/**
 * Many helper methods for the cmis library or to bridge the java and xillLang.
 * All functions are static as this is just a big repo of code.
 */
public class CmisUtils {
    private static Logger LOGGER = Log.get();

    /**
     * Private constructor, never called
     */
    private CmisUtils() throws IllegalAccessException {
        throw new IllegalAccessException("Thou shalt not instantiate utility classes, "
                + "lest thou suffer the ire of the Compiler");
    }

    /**
     * The expression's string value is the Xill date's toString, and the date object itself is
     * stored as meta so later reads need not parse the string.
     */
    public static MetaExpression makeDate(Date d, DateFactory dateFactory) {
        nl.quatevo.xill.api.data.Date xillDate = dateFactory
                .from(d.toInstant());
        MetaExpression ret = ExpressionBuilderHelper
                .fromValue(xillDate.toString());
        ret.storeMeta(xillDate);
        return ret;
    }

    /**
     * Uses the stored date meta when present and falls back to parsing the string value.
     */
    public static Date extractDate(MetaExpression dateExpression) {
        nl.quatevo.xill.api.data.Date date = dateExpression.getMeta(nl.quatevo.xill.api.data.Date.class);
        // Try 2: parse string
        if (date == null) {
            try {
                // The string must be an ISO local date-time with no offset, and it is read as UTC.
                return Date.from(LocalDateTime
                        .parse(dateExpression.getStringValue(), DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                        .toInstant(ZoneOffset.UTC));
            } catch (DateTimeException | IllegalArgumentException e) {
                throw new OperationFailedException("parse date", e.getMessage(),
                        "Try to check if 'date' and 'format' are correct.", e);
            }

        }
        // Goes through the zoned value's instant, so the resulting Date is the same moment
        // whatever zone the Xill date carries.
        return new Date(date.getZoned().toInstant().toEpochMilli());
    }

    /**
     * Checks only for stored meta, so a plain ISO string returns false here even though
     * extractDate can parse it.
     */
    public static boolean isDate(MetaExpression dateExpression) {
        return dateExpression.hasMeta(nl.quatevo.xill.api.data.Date.class);
    }

    public static <T> MetaExpression makeLIST(List<T> input, Function<T, MetaExpression> transformer) {
        List<MetaExpression> output = input.stream().map(transformer).collect(Collectors.toList());
        return ExpressionBuilderHelper.fromValue(output);
    }

    /**
     * A multi-valued property becomes a list with each element transformed. A single null value
     * becomes the NULL expression without calling the transformer.
     */
    public static MetaExpression getPropertyValue(Property p, Function<Object, MetaExpression> transformer) {
        MetaExpression value;
        if (p.isMultiValued())
            value = CmisUtils.makeLIST(p.getValues(), v -> transformer.apply(v));
        else {
            Object rawValue = p.getValue();
            if (rawValue == null)
                value = ExpressionBuilderHelper.NULL;
            else
                value = transformer.apply(rawValue);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> makeList(MetaExpression input, Function<MetaExpression, T> transformer) {
        // Atomic and object expressions are wrapped in a one-element list. Any other type is cast
        // to a list of expressions and transformed element by element.
        if (input.getType() == ExpressionDataType.ATOMIC || input.getType() == ExpressionDataType.OBJECT) {
            return Collections.singletonList(transformer.apply(input));
        } else {
            return ((List<MetaExpression>) input.getValue()).stream().map(transformer::apply)
                    .collect(Collectors.toList());
        }
    }


}
