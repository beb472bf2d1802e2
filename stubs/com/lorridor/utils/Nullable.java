/*
 * Stand-in for the IDE's utility library; not part of the plug-in.
 */
package com.lorridor.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a value that may be null.
 */
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
public @interface Nullable {
}
