/*
 * Marks methods that Permissions.dispatchResult calls by reflection after a permission request is
 * fully granted.
 */
package permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method without parameters that runs once every permission of the request code is
 * granted.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnPermissionGranted {
    /**
     * The request code to match; runtime retention is needed because getAnnotation is read while
     * the app runs.
     */
    int value();
}
