/*
 * Groups integer identifiers into one nested class per resource kind, every field static final and
 * set from literals, so nothing here is computed from other data. Values of each kind fall in a
 * band of their own, and from Attr through Style the bands rise in declaration order, with Theme
 * above them all. Styleable differs from the rest: it pairs int arrays built from such values with
 * index constants that give positions in those arrays, so reading one slot needs both an array and
 * an index whose name starts with that array's name.
 */
package app.res;

/**
 * Resource identifiers, grouped by resource type.
 */
public final class ResourceIds {
    /**
     * Most values here reappear inside Styleable arrays, but the arrays repeat them as literals
     * instead of referring to these fields, so editing a value here leaves every array unchanged;
     * for example attr_7f04012a's 2130968874 is written again as element 0 of
     * styleable_7f04012a_7f04012c.
     */
    public static final class Attr {
        /**
         * These four hold the consecutive values 2130969389 to 2130969392, and all four appear in
         * both styleable_7f04017c_7f040330 and styleable_7f0402ee_7f040330, at different positions
         * in each.
         */
        public static final int attr_7f04032d = 2130969389;
        public static final int attr_7f04032e = 2130969390;
        public static final int attr_7f04032f = 2130969391;
        public static final int attr_7f040330 = 2130969392;
        /**
         * 2130969505 is the largest Attr value and the last element, index 9, of
         * styleable_01010532_7f0403a1.
         */
        public static final int attr_7f0403a1 = 2130969505;
        /**
         * From here to the end of Attr the constants run in ascending value order, from 2130968874
         * up to 2130969374, while the five above sit out of that order.
         */
        public static final int attr_7f04012a = 2130968874;
        public static final int attr_7f04012c = 2130968876;
        public static final int attr_7f040133 = 2130968883;
        public static final int attr_7f040136 = 2130968886;
        public static final int attr_7f04017c = 2130968956;
        public static final int attr_7f0401de = 2130969054;
        public static final int attr_7f0401df = 2130969055;
        public static final int attr_7f0401f4 = 2130969076;
        public static final int attr_7f0401f6 = 2130969078;
        /**
         * attr_7f0401f6 through attr_7f0401fc, values 2130969078 to 2130969084, are exactly the
         * seven elements of styleable_7f0401f6_7f0401fc, in the same order.
         */
        public static final int attr_7f0401f7 = 2130969079;
        public static final int attr_7f0401f8 = 2130969080;
        public static final int attr_7f0401f9 = 2130969081;
        public static final int attr_7f0401fa = 2130969082;
        public static final int attr_7f0401fb = 2130969083;
        public static final int attr_7f0401fc = 2130969084;
        public static final int attr_7f0401fd = 2130969085;
        public static final int attr_7f0401fe = 2130969086;
        public static final int attr_7f0401ff = 2130969087;
        public static final int attr_7f040256 = 2130969174;
        public static final int attr_7f0402d3 = 2130969299;
        public static final int attr_7f0402ee = 2130969326;
        public static final int attr_7f0402f5 = 2130969333;
        public static final int attr_7f0402fd = 2130969341;
        public static final int attr_7f040317 = 2130969367;
        public static final int attr_7f040318 = 2130969368;
        public static final int attr_7f04031e = 2130969374;
    }

    /**
     * Three pairs of adjacent values, 2131099675 and 2131099676, 2131099693 and 2131099694,
     * 2131099847 and 2131099848, followed by two singles, 2131099859 and 2131099861.
     */
    public static final class Bool {
        /**
         * Like every int field in this file, these are compile-time constants that Java copies
         * into each class reading them, so a changed value reaches other code only once that code
         * is recompiled.
         */
        public static final int bool_7f06001b = 2131099675;
        public static final int bool_7f06001c = 2131099676;
        public static final int bool_7f06002d = 2131099693;
        public static final int bool_7f06002e = 2131099694;
        public static final int bool_7f0600c7 = 2131099847;
        public static final int bool_7f0600c8 = 2131099848;
        public static final int bool_7f0600d3 = 2131099859;
        public static final int bool_7f0600d5 = 2131099861;
    }

    /**
     * Two unbroken runs of values: seven from dimen_7f070057 to dimen_7f07005d (2131165271 to
     * 2131165277) and fifteen from dimen_7f07007f to dimen_7f07008d (2131165311 to 2131165325).
     */
    public static final class Dimen {
        public static final int dimen_7f070057 = 2131165271;
        public static final int dimen_7f070058 = 2131165272;
        public static final int dimen_7f070059 = 2131165273;
        public static final int dimen_7f07005a = 2131165274;
        public static final int dimen_7f07005b = 2131165275;
        public static final int dimen_7f07005c = 2131165276;
        public static final int dimen_7f07005d = 2131165277;
        public static final int dimen_7f07007f = 2131165311;
        public static final int dimen_7f070080 = 2131165312;
        public static final int dimen_7f070081 = 2131165313;
        public static final int dimen_7f070082 = 2131165314;
        public static final int dimen_7f070083 = 2131165315;
        public static final int dimen_7f070084 = 2131165316;
        public static final int dimen_7f070085 = 2131165317;
        public static final int dimen_7f070086 = 2131165318;
        public static final int dimen_7f070087 = 2131165319;
        public static final int dimen_7f070088 = 2131165320;
        public static final int dimen_7f070089 = 2131165321;
        public static final int dimen_7f07008a = 2131165322;
        public static final int dimen_7f07008b = 2131165323;
        public static final int dimen_7f07008c = 2131165324;
        public static final int dimen_7f07008d = 2131165325;
    }

    /**
     * Two unbroken runs of values: six from 2131230831 to 2131230836, then twelve from 2131231388
     * to 2131231399.
     */
    public static final class Drawable2 {
        public static final int drawable_7f08006f = 2131230831;
        public static final int drawable_7f080070 = 2131230832;
        public static final int drawable_7f080071 = 2131230833;
        public static final int drawable_7f080072 = 2131230834;
        public static final int drawable_7f080073 = 2131230835;
        public static final int drawable_7f080074 = 2131230836;
        public static final int drawable_7f08029c = 2131231388;
        public static final int drawable_7f08029d = 2131231389;
        public static final int drawable_7f08029e = 2131231390;
        public static final int drawable_7f08029f = 2131231391;
        public static final int drawable_7f0802a0 = 2131231392;
        public static final int drawable_7f0802a1 = 2131231393;
        public static final int drawable_7f0802a2 = 2131231394;
        public static final int drawable_7f0802a3 = 2131231395;
        public static final int drawable_7f0802a4 = 2131231396;
        public static final int drawable_7f0802a5 = 2131231397;
        public static final int drawable_7f0802a6 = 2131231398;
        public static final int drawable_7f0802a7 = 2131231399;
    }

    /**
     * The first three constants are declared ahead of the rest but hold the largest values,
     * 2131296650 to 2131296652; all the others rise in declaration order from 2131296268 to
     * 2131296649.
     */
    public static final class Id {
        public static final int id_7f09018a = 2131296650;
        public static final int id_7f09018b = 2131296651;
        public static final int id_7f09018c = 2131296652;
        /**
         * id_7f09000c through id_7f09002c form an unbroken run of 33 values, 2131296268 to
         * 2131296300.
         */
        public static final int id_7f09000c = 2131296268;
        public static final int id_7f09000d = 2131296269;
        public static final int id_7f09000e = 2131296270;
        public static final int id_7f09000f = 2131296271;
        public static final int id_7f090010 = 2131296272;
        public static final int id_7f090011 = 2131296273;
        public static final int id_7f090012 = 2131296274;
        public static final int id_7f090013 = 2131296275;
        public static final int id_7f090014 = 2131296276;
        public static final int id_7f090015 = 2131296277;
        public static final int id_7f090016 = 2131296278;
        public static final int id_7f090017 = 2131296279;
        public static final int id_7f090018 = 2131296280;
        public static final int id_7f090019 = 2131296281;
        public static final int id_7f09001a = 2131296282;
        public static final int id_7f09001b = 2131296283;
        public static final int id_7f09001c = 2131296284;
        public static final int id_7f09001d = 2131296285;
        public static final int id_7f09001e = 2131296286;
        public static final int id_7f09001f = 2131296287;
        public static final int id_7f090020 = 2131296288;
        public static final int id_7f090021 = 2131296289;
        public static final int id_7f090022 = 2131296290;
        public static final int id_7f090023 = 2131296291;
        public static final int id_7f090024 = 2131296292;
        public static final int id_7f090025 = 2131296293;
        public static final int id_7f090026 = 2131296294;
        public static final int id_7f090027 = 2131296295;
        public static final int id_7f090028 = 2131296296;
        public static final int id_7f090029 = 2131296297;
        public static final int id_7f09002a = 2131296298;
        public static final int id_7f09002b = 2131296299;
        public static final int id_7f09002c = 2131296300;
        public static final int id_7f090039 = 2131296313;
        public static final int id_7f09003b = 2131296315;
        public static final int id_7f09003c = 2131296316;
        public static final int id_7f090042 = 2131296322;
        public static final int id_7f090043 = 2131296323;
        public static final int id_7f09004d = 2131296333;
        public static final int id_7f090055 = 2131296341;
        public static final int id_7f090060 = 2131296352;
        public static final int id_7f09007e = 2131296382;
        public static final int id_7f09009e = 2131296414;
        public static final int id_7f0900c2 = 2131296450;
        public static final int id_7f0900d2 = 2131296466;
        public static final int id_7f0900d3 = 2131296467;
        public static final int id_7f0900dd = 2131296477;
        public static final int id_7f0900df = 2131296479;
        public static final int id_7f0900e9 = 2131296489;
        public static final int id_7f0900ea = 2131296490;
        public static final int id_7f0900ef = 2131296495;
        public static final int id_7f0900f0 = 2131296496;
        public static final int id_7f090100 = 2131296512;
        public static final int id_7f090103 = 2131296515;
        public static final int id_7f090104 = 2131296516;
        public static final int id_7f090105 = 2131296517;
        public static final int id_7f090120 = 2131296544;
        public static final int id_7f090124 = 2131296548;
        public static final int id_7f090125 = 2131296549;
        public static final int id_7f090127 = 2131296551;
        /**
         * id_7f090163 through id_7f090171 form a second unbroken run, fifteen values from
         * 2131296611 to 2131296625.
         */
        public static final int id_7f090163 = 2131296611;
        public static final int id_7f090164 = 2131296612;
        public static final int id_7f090165 = 2131296613;
        public static final int id_7f090166 = 2131296614;
        public static final int id_7f090167 = 2131296615;
        public static final int id_7f090168 = 2131296616;
        public static final int id_7f090169 = 2131296617;
        public static final int id_7f09016a = 2131296618;
        public static final int id_7f09016b = 2131296619;
        public static final int id_7f09016c = 2131296620;
        public static final int id_7f09016d = 2131296621;
        public static final int id_7f09016e = 2131296622;
        public static final int id_7f09016f = 2131296623;
        public static final int id_7f090170 = 2131296624;
        public static final int id_7f090171 = 2131296625;
        public static final int id_7f090175 = 2131296629;
        public static final int id_7f090176 = 2131296630;
        public static final int id_7f090189 = 2131296649;
    }

    /**
     * Inside ResourceIds the simple name Integer means this nested class, not java.lang.Integer,
     * so code added within ResourceIds that needs the boxed type must name it in full.
     */
    public static final class Integer {
        public static final int integer_7f0a0005 = 2131361797;
    }

    /**
     * One single value, 2131492895, then three adjacent pairs ending at 2131492983.
     */
    public static final class Layout {
        public static final int layout_7f0c001f = 2131492895;
        public static final int layout_7f0c0069 = 2131492969;
        public static final int layout_7f0c006a = 2131492970;
        public static final int layout_7f0c0071 = 2131492977;
        public static final int layout_7f0c0072 = 2131492978;
        public static final int layout_7f0c0076 = 2131492982;
        public static final int layout_7f0c0077 = 2131492983;
    }

    /**
     * Seven consecutive values, 2131689501 to 2131689507, then str_7f0f01b8 well apart at
     * 2131689912.
     */
    public static final class Str {
        public static final int str_7f0f001d = 2131689501;
        public static final int str_7f0f001e = 2131689502;
        public static final int str_7f0f001f = 2131689503;
        public static final int str_7f0f0020 = 2131689504;
        public static final int str_7f0f0021 = 2131689505;
        public static final int str_7f0f0022 = 2131689506;
        public static final int str_7f0f0023 = 2131689507;
        public static final int str_7f0f01b8 = 2131689912;
    }

    /**
     * Values rise with declaration order, from 2131755524 to 2131755654, with gaps between most of
     * them.
     */
    public static final class Style {
        public static final int style_7f100204 = 2131755524;
        public static final int style_7f100205 = 2131755525;
        public static final int style_7f100207 = 2131755527;
        public static final int style_7f10020a = 2131755530;
        public static final int style_7f10020c = 2131755532;
        public static final int style_7f100285 = 2131755653;
        public static final int style_7f100286 = 2131755654;
    }

    /**
     * Attribute arrays; each index constant is named after its array and holds a position in it.
     */
    public static final class Styleable {
        /**
         * Index constants are declared interleaved across arrays and out of position order, so
         * find them by name prefix; every array below has exactly one index for each of its
         * positions, for example styleable_01010532_7f0403a1_0 to _9 for its ten elements, with _0
         * to _2 declared further down.
         */
        public static final int styleable_01010532_7f0403a1_3 = 3;
        public static final int styleable_01010532_7f0403a1_4 = 4;
        public static final int styleable_01010532_7f0403a1_5 = 5;
        public static final int styleable_01010532_7f0403a1_6 = 6;
        public static final int styleable_01010532_7f0403a1_7 = 7;
        public static final int styleable_01010532_7f0403a1_8 = 8;
        public static final int styleable_01010532_7f0403a1_9 = 9;
        /**
         * styleable_0101019d_01010513 indices 0 to 11 cover all twelve elements; index 6, for
         * example, reads 16843265.
         */
        public static final int styleable_0101019d_01010513_0 = 0;
        public static final int styleable_0101019d_01010513_1 = 1;
        public static final int styleable_0101019d_01010513_2 = 2;
        public static final int styleable_0101019d_01010513_3 = 3;
        public static final int styleable_0101019d_01010513_4 = 4;
        public static final int styleable_0101019d_01010513_5 = 5;
        public static final int styleable_0101019d_01010513_6 = 6;
        public static final int styleable_0101019d_01010513_7 = 7;
        public static final int styleable_0101019d_01010513_8 = 8;
        public static final int styleable_0101019d_01010513_9 = 9;
        public static final int styleable_0101019d_01010513_10 = 10;
        public static final int styleable_0101019d_01010513_11 = 11;
        /**
         * Index 0 here reads 16843173, which is also element 0 of styleable_010101a5_7f040256, so
         * the two arrays share their first value but not their other positions.
         */
        public static final int styleable_010101a5_01010514_0 = 0;
        public static final int styleable_010101a5_01010514_1 = 1;
        public static final int styleable_7f0402f5_7f040318_0 = 0;
        public static final int styleable_7f0402f5_7f040318_1 = 1;
        public static final int styleable_7f0402f5_7f040318_2 = 2;
        /**
         * Index 1 selects 2130968876, the value of attr_7f04012c.
         */
        public static final int styleable_7f04012a_7f04012c_0 = 0;
        public static final int styleable_7f04012a_7f04012c_1 = 1;
        /**
         * In styleable_7f04017c_7f040330 index 3 reads 2130969389, while the same value sits at
         * index 1 of styleable_7f0402ee_7f040330, so an index from one array must not be used on
         * the other.
         */
        public static final int styleable_7f04017c_7f040330_0 = 0;
        public static final int styleable_7f04017c_7f040330_1 = 1;
        /**
         * styleable_7f040136 has a single element, so 0 is its only valid index.
         */
        public static final int styleable_7f040136_0 = 0;
        public static final int styleable_7f04017c_7f040330_2 = 2;
        public static final int styleable_7f04017c_7f040330_3 = 3;
        public static final int styleable_7f0402fd_7f04031e_0 = 0;
        public static final int styleable_7f04017c_7f040330_4 = 4;
        public static final int styleable_7f0402fd_7f04031e_1 = 1;
        public static final int styleable_7f04017c_7f040330_5 = 5;
        public static final int styleable_7f04017c_7f040330_6 = 6;
        /**
         * In styleable_010101a5_7f040256, index 3 reads 2130968883 (attr_7f040133) and index 4
         * reads 2130969174 (attr_7f040256).
         */
        public static final int styleable_010101a5_7f040256_0 = 0;
        public static final int styleable_010101a5_7f040256_1 = 1;
        public static final int styleable_7f0402ee_7f040330_0 = 0;
        public static final int styleable_010101a5_7f040256_2 = 2;
        public static final int styleable_7f0402ee_7f040330_1 = 1;
        public static final int styleable_010101a5_7f040256_3 = 3;
        public static final int styleable_7f0402ee_7f040330_2 = 2;
        public static final int styleable_010101a5_7f040256_4 = 4;
        public static final int styleable_7f0402ee_7f040330_3 = 3;
        public static final int styleable_7f0402ee_7f040330_4 = 4;
        /**
         * Index k reads the k-th Attr value counting from attr_7f0401f6, so index 6 gives
         * 2130969084, the value of attr_7f0401fc.
         */
        public static final int styleable_7f0401f6_7f0401fc_0 = 0;
        public static final int styleable_7f0401f6_7f0401fc_1 = 1;
        public static final int styleable_7f0401f6_7f0401fc_2 = 2;
        public static final int styleable_7f0401f6_7f0401fc_3 = 3;
        public static final int styleable_7f0401f6_7f0401fc_4 = 4;
        public static final int styleable_7f0401f6_7f0401fc_5 = 5;
        public static final int styleable_7f0401f6_7f0401fc_6 = 6;
        /**
         * Indices 5 to 9 of this array read the values of attr_7f0401f4, attr_7f0401fd,
         * attr_7f0401fe, attr_7f0401ff and attr_7f0403a1; indices 0 to 4 read values not defined
         * in Attr.
         */
        public static final int styleable_01010532_7f0403a1_0 = 0;
        public static final int styleable_01010532_7f0403a1_1 = 1;
        public static final int styleable_01010532_7f0403a1_2 = 2;
        /**
         * Every array lists its values in ascending order, and each index constant above is bound
         * to its position in that order, so inserting, removing or reordering an element shifts
         * every later index. final fixes only the array reference, so callers must treat the
         * elements as read-only because a write would be seen by every reader.
         */
        public static final int[] styleable_7f04012a_7f04012c = {2130968874, 2130968876};
        public static final int[] styleable_7f040136 = {2130968886};
        /**
         * Holds the values of attr_7f0402fd and attr_7f04031e at indices 0 and 1.
         */
        public static final int[] styleable_7f0402fd_7f04031e = {2130969341, 2130969374};
        /**
         * The first three values are smaller than any Attr value, so ascending order puts them
         * first and the two Attr values land at indices 3 and 4.
         */
        public static final int[] styleable_010101a5_7f040256 = {16843173, 16843551, 16844359, 2130968883, 2130969174};
        public static final int[] styleable_7f0401f6_7f0401fc = {2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083,
                2130969084};
        /**
         * Ten elements matching indices 0 to 9: five values below the Attr band, then five Attr
         * values.
         */
        public static final int[] styleable_01010532_7f0403a1 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969076, 2130969085,
                2130969086, 2130969087, 2130969505};
        /**
         * Twelve elements, none of them equal to any Attr value, each reached by one of the
         * indices 0 to 11.
         */
        public static final int[] styleable_0101019d_01010513 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
                16844048, 16844049, 16844050, 16844051};
        public static final int[] styleable_010101a5_01010514 = {16843173, 16844052};
        /**
         * Elements are the values of attr_7f0402f5, attr_7f040317 and attr_7f040318, at indices 0
         * to 2.
         */
        public static final int[] styleable_7f0402f5_7f040318 = {2130969333, 2130969367, 2130969368};
        /**
         * Elements are the values of attr_7f04017c, attr_7f0401de, attr_7f0401df and then the
         * four-value run from attr_7f04032d to attr_7f040330, at indices 3 to 6.
         */
        public static final int[] styleable_7f04017c_7f040330 = {2130968956, 2130969054, 2130969055, 2130969389, 2130969390, 2130969391,
                2130969392};
        /**
         * Shares its last four values with the array above, shifted two positions lower, at
         * indices 1 to 4 instead of 3 to 6.
         */
        public static final int[] styleable_7f0402ee_7f040330 = {2130969326, 2130969389, 2130969390, 2130969391, 2130969392};
    }

    /**
     * A single theme constant whose value, 2131886081, lies above every other band in this file.
     */
    public static final class Theme {
        public static final int theme_7f120001 = 2131886081;
    }
}
