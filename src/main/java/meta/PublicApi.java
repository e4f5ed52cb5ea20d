package meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a member or parameter as part of the public API, to be kept as it is.
 */
@Retention(RetentionPolicy.CLASS)
public @interface PublicApi {
}
