/*
 * Marker annotation kept at runtime so reflection can find it, placed on ATable.setData.
 */
package com.utils.common5.component;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Renewable
{
}
