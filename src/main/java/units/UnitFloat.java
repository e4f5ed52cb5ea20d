package units;

import androidx.annotation.FloatRange;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a float value in the range 0 to 1.
 */
@Retention(RetentionPolicy.SOURCE)
@FloatRange(from = 0, to = 1)
public @interface UnitFloat {
}
