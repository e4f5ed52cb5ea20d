/*
 * Holds int identifiers as compile-time constants, grouped into the nested classes Attrs, Colors,
 * Layouts, Strings and ViewIds. Every field is static final with a literal value, so javac copies
 * the number into each class that reads it. A changed value therefore only takes effect once those
 * classes are recompiled.
 */
package resources2;

/**
 * Only a container for the nested classes; it has no instance state.
 */
public final class ResourceIds {

    public static final class Attrs {
        /**
         * These two values are adjacent, differing by one.
         */
        public static final int ID_7F1000C9 = 2131755209;

        public static final int ID_7F1000CA = 2131755210;
    }

    /**
     * The three values increase but are not adjacent, with gaps of 10 and 19.
     */
    public static final class Colors {

        public static final int ID_7F09011C = 2131296540;

        public static final int ID_7F090126 = 2131296550;

        public static final int ID_7F090139 = 2131296569;
    }

    public static final class Layouts {
        public static final int ID_7F0C0046 = 2131492934;
    }

    /**
     * All fourteen values run consecutively from 2131689649 to 2131689662, one per constant in
     * declaration order.
     */
    public static final class Strings {
        public static final int ID_7F0F00B1 = 2131689649;

        public static final int ID_7F0F00B2 = 2131689650;

        public static final int ID_7F0F00B3 = 2131689651;

        public static final int ID_7F0F00B4 = 2131689652;

        public static final int ID_7F0F00B5 = 2131689653;

        public static final int ID_7F0F00B6 = 2131689654;

        public static final int ID_7F0F00B7 = 2131689655;

        public static final int ID_7F0F00B8 = 2131689656;

        public static final int ID_7F0F00B9 = 2131689657;

        public static final int ID_7F0F00BA = 2131689658;

        public static final int ID_7F0F00BB = 2131689659;

        public static final int ID_7F0F00BC = 2131689660;

        public static final int ID_7F0F00BD = 2131689661;

        public static final int ID_7F0F00BE = 2131689662;
    }

    /**
     * Constants are not declared in numeric order: the first ten lie above all the rest.
     * Declaration order has no effect, since each value is read by name.
     */
    public static final class ViewIds {

        public static final int ID_7F080127 = 2131231015;

        public static final int ID_7F080128 = 2131231016;

        public static final int ID_7F080129 = 2131231017;

        public static final int ID_7F08012A = 2131231018;

        public static final int ID_7F080137 = 2131231031;

        public static final int ID_7F080138 = 2131231032;

        public static final int ID_7F080139 = 2131231033;

        public static final int ID_7F080142 = 2131231042;

        public static final int ID_7F080143 = 2131231043;

        public static final int ID_7F080144 = 2131231044;

        /**
         * From here the values rise from 2131230943 to 2131231014 with gaps; for example,
         * 2131230949 and 2131230953 are absent.
         */
        public static final int ID_7F0800DF = 2131230943;


        public static final int ID_7F0800E0 = 2131230944;

        public static final int ID_7F0800E1 = 2131230945;

        public static final int ID_7F0800E2 = 2131230946;

        public static final int ID_7F0800E3 = 2131230947;

        public static final int ID_7F0800E4 = 2131230948;

        public static final int ID_7F0800E6 = 2131230950;

        public static final int ID_7F0800E7 = 2131230951;

        public static final int ID_7F0800E8 = 2131230952;

        public static final int ID_7F0800EA = 2131230954;

        public static final int ID_7F0800EB = 2131230955;

        public static final int ID_7F0800EC = 2131230956;

        public static final int ID_7F0800ED = 2131230957;

        public static final int ID_7F0800EE = 2131230958;

        public static final int ID_7F0800EF = 2131230959;

        public static final int ID_7F080108 = 2131230984;

        public static final int ID_7F080109 = 2131230985;

        public static final int ID_7F08010A = 2131230986;

        public static final int ID_7F08010E = 2131230990;

        public static final int ID_7F08010F = 2131230991;

        public static final int ID_7F080110 = 2131230992;

        public static final int ID_7F08011E = 2131231006;

        public static final int ID_7F08011F = 2131231007;

        public static final int ID_7F080120 = 2131231008;

        public static final int ID_7F080125 = 2131231013;

        public static final int ID_7F080126 = 2131231014;
    }
}
