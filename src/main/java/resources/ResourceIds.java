/*
 * Groups integer resource ids as public constants. The Type classes hold fixed literal values,
 * while Id.optionList is read from the library's generated R class.
 */
package resources;

import ly.img.android.R;

public final class ResourceIds {
    /**
     * These values are plain literals, so they keep pointing at whatever resource holds that
     * number in the built app, even if the resources change.
     */
    public static final class Type08 {

        public static final int ID_7F0800B0 = 2131230896;

        public static final int ID_7F0800B1 = 2131230897;

        public static final int ID_7F0800B2 = 2131230898;

        public static final int ID_7F0800B3 = 2131230899;

        public static final int ID_7F0801DA = 2131231194;

        public static final int ID_7F0801E8 = 2131231208;
    }

    public static final class Type09 {

        public static final int ID_7F0900B7 = 2131296439;

        public static final int ID_7F0900B8 = 2131296440;

        public static final int ID_7F0900BB = 2131296443;

        public static final int ID_7F0900BC = 2131296444;

        public static final int ID_7F0900D8 = 2131296472;

        public static final int ID_7F0900D9 = 2131296473;

        public static final int ID_7F0900EC = 2131296492;

        public static final int ID_7F090121 = 2131296545;

        public static final int ID_7F09012E = 2131296558;
    }

    public static final class Type0C {

        public static final int ID_7F0C0022 = 2131492898;

        public static final int ID_7F0C0023 = 2131492899;
    }

    public static final class Type0F {

        public static final int ID_7F0F0024 = 2131689508;

        public static final int ID_7F0F00B0 = 2131689648;

        public static final int ID_7F0F01B5 = 2131689909;

        public static final int ID_7F0F01B6 = 2131689910;

        public static final int ID_7F0F01B9 = 2131689913;
    }

    public static final class Type10 {

        public static final int ID_7F100137 = 2131755319;

        public static final int ID_7F100138 = 2131755320;

        public static final int ID_7F100139 = 2131755321;

        public static final int ID_7F10013A = 2131755322;
    }

    /**
     * View ids, pointing at the generated R.
     */
    public static final class Id {

        /**
         * Unlike the literal constants above, this one takes its value from R.id, so it follows
         * whatever id the library's resources define.
         */
        public static final int optionList = R.id.optionList;
    }
}
