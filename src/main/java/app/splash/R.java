package app.splash;

// Field names carry the resource id in hex; styleable arrays are named after their first and last
// attribute ids, their index fields after the array and the attribute at that index.
public final class R {
    public static final class attr {
        public static final int attr_7f04032e = 2130969390;
        public static final int attr_7f04032f = 2130969391;
        public static final int attr_7f040330 = 2130969392;
        public static final int attr_7f0403a1 = 2130969505;
        public static final int attr_7f04012a = 2130968874;
        public static final int attr_7f04012c = 2130968876;
        public static final int attr_7f040133 = 2130968883;
        public static final int attr_7f040136 = 2130968886;
        public static final int attr_7f04017c = 2130968956;
        public static final int attr_7f0401de = 2130969054;
        public static final int attr_7f0401df = 2130969055;
        public static final int attr_7f0401f4 = 2130969076;
        public static final int attr_7f0401f6 = 2130969078;
        public static final int attr_7f0401f7 = 2130969079;
        public static final int attr_7f0401f8 = 2130969080;
        public static final int attr_7f0401f9 = 2130969081;
        public static final int attr_7f0401fa = 2130969082;
        public static final int attr_7f0401fb = 2130969083;
        public static final int attr_7f0401fc = 2130969084;
        public static final int attr_7f0401fd = 2130969085;
        public static final int attr_7f0401fe = 2130969086;
        public static final int attr_7f0401ff = 2130969087;
        public static final int attr_7f0402d3 = 2130969299;
        public static final int attr_7f0402ee = 2130969326;
        public static final int attr_7f0402f5 = 2130969333;
        public static final int attr_7f0402fd = 2130969341;
        public static final int attr_7f040317 = 2130969367;
        public static final int attr_7f040318 = 2130969368;
        public static final int attr_7f04031e = 2130969374;
        public static final int attr_7f04032d = 2130969389;
    }

    public static final class color {
        public static final int color_7f06001b = 2131099675;
        public static final int color_7f06001c = 2131099676;
        public static final int color_7f0600c7 = 2131099847;
        public static final int color_7f0600c8 = 2131099848;
        public static final int color_7f0600d3 = 2131099859;
        public static final int color_7f0600d5 = 2131099861;
    }

    public static final class dimen {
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

    public static final class drawable {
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

    public static final class id {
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
        public static final int id_7f09000c = 2131296268;
        public static final int id_7f090100 = 2131296512;
        public static final int id_7f09000d = 2131296269;
        public static final int id_7f090103 = 2131296515;
        public static final int id_7f09000e = 2131296270;
        public static final int id_7f090104 = 2131296516;
        public static final int id_7f09000f = 2131296271;
        public static final int id_7f090105 = 2131296517;
        public static final int id_7f090010 = 2131296272;
        public static final int id_7f090124 = 2131296548;
        public static final int id_7f090011 = 2131296273;
        public static final int id_7f090125 = 2131296549;
        public static final int id_7f090012 = 2131296274;
        public static final int id_7f090127 = 2131296551;
        public static final int id_7f090013 = 2131296275;
        public static final int id_7f090163 = 2131296611;
        public static final int id_7f090014 = 2131296276;
        public static final int id_7f090164 = 2131296612;
        public static final int id_7f090015 = 2131296277;
        public static final int id_7f090165 = 2131296613;
        public static final int id_7f090016 = 2131296278;
        public static final int id_7f090166 = 2131296614;
        public static final int id_7f090017 = 2131296279;
        public static final int id_7f090167 = 2131296615;
        public static final int id_7f090018 = 2131296280;
        public static final int id_7f090168 = 2131296616;
        public static final int id_7f090019 = 2131296281;
        public static final int id_7f090169 = 2131296617;
        public static final int id_7f09001a = 2131296282;
        public static final int id_7f09016a = 2131296618;
        public static final int id_7f09001b = 2131296283;
        public static final int id_7f09016b = 2131296619;
        public static final int id_7f09001c = 2131296284;
        public static final int id_7f09016c = 2131296620;
        public static final int id_7f09001d = 2131296285;
        public static final int id_7f09016d = 2131296621;
        public static final int id_7f09001e = 2131296286;
        public static final int id_7f09016e = 2131296622;
        public static final int id_7f09001f = 2131296287;
        public static final int id_7f09016f = 2131296623;
        public static final int id_7f090020 = 2131296288;
        public static final int id_7f090170 = 2131296624;
        public static final int id_7f090021 = 2131296289;
        public static final int id_7f090171 = 2131296625;
        public static final int id_7f090022 = 2131296290;
        public static final int id_7f090175 = 2131296629;
        public static final int id_7f090023 = 2131296291;
        public static final int id_7f090176 = 2131296630;
        public static final int id_7f090024 = 2131296292;
        public static final int id_7f090025 = 2131296293;
    }

    public static final class integer {
        public static final int integer_7f0a0005 = 2131361797;
    }

    public static final class layout {
        public static final int layout_7f0c001f = 2131492895;
        public static final int layout_7f0c0069 = 2131492969;
        public static final int layout_7f0c006a = 2131492970;
        public static final int layout_7f0c0071 = 2131492977;
        public static final int layout_7f0c0072 = 2131492978;
        public static final int layout_7f0c0076 = 2131492982;
        public static final int layout_7f0c0077 = 2131492983;
    }

    public static final class string {
        public static final int string_7f0f01b8 = 2131689912;
    }

    public static final class style {
        public static final int style_7f100204 = 2131755524;
        public static final int style_7f100205 = 2131755525;
        public static final int style_7f100207 = 2131755527;
        public static final int style_7f10020a = 2131755530;
        public static final int style_7f10020c = 2131755532;
        public static final int style_7f100285 = 2131755653;
        public static final int style_7f100286 = 2131755654;
    }

    public static final class styleable {
        public static final int styleable_01010532_7f0403a1_android_0101056f = 3;
        public static final int styleable_01010532_7f0403a1_android_01010570 = 4;
        public static final int styleable_01010532_7f0403a1_attr_7f0401f4 = 5;
        public static final int styleable_01010532_7f0403a1_attr_7f0401fd = 6;
        public static final int styleable_01010532_7f0403a1_attr_7f0401fe = 7;
        public static final int styleable_01010532_7f0403a1_attr_7f0401ff = 8;
        public static final int styleable_01010532_7f0403a1_attr_7f0403a1 = 9;
        public static final int styleable_0101019d_01010513_android_0101019d = 0;
        public static final int styleable_0101019d_01010513_android_0101019e = 1;
        public static final int styleable_0101019d_01010513_android_010101a1 = 2;
        public static final int styleable_0101019d_01010513_android_010101a2 = 3;
        public static final int styleable_0101019d_01010513_android_010101a3 = 4;
        public static final int styleable_0101019d_01010513_android_010101a4 = 5;
        public static final int styleable_0101019d_01010513_android_01010201 = 6;
        public static final int styleable_0101019d_01010513_android_0101020b = 7;
        public static final int styleable_0101019d_01010513_android_01010510 = 8;
        public static final int styleable_0101019d_01010513_android_01010511 = 9;
        public static final int styleable_0101019d_01010513_android_01010512 = 10;
        public static final int styleable_0101019d_01010513_android_01010513 = 11;
        public static final int styleable_010101a5_01010514_android_010101a5 = 0;
        public static final int styleable_010101a5_01010514_android_01010514 = 1;
        public static final int styleable_7f0402f5_7f040318_attr_7f0402f5 = 0;
        public static final int styleable_7f0402f5_7f040318_attr_7f040317 = 1;
        public static final int styleable_7f0402f5_7f040318_attr_7f040318 = 2;
        public static final int styleable_7f04012a_7f04012c_attr_7f04012a = 0;
        public static final int styleable_7f04012a_7f04012c_attr_7f04012c = 1;
        public static final int styleable_7f04017c_7f040330_attr_7f04017c = 0;
        public static final int styleable_7f04017c_7f040330_attr_7f0401de = 1;
        public static final int styleable_7f040136_attr_7f040136 = 0;
        public static final int styleable_7f04017c_7f040330_attr_7f0401df = 2;
        public static final int styleable_7f04017c_7f040330_attr_7f04032d = 3;
        public static final int styleable_7f0402fd_7f04031e_attr_7f0402fd = 0;
        public static final int styleable_7f04017c_7f040330_attr_7f04032e = 4;
        public static final int styleable_7f0402fd_7f04031e_attr_7f04031e = 1;
        public static final int styleable_7f04017c_7f040330_attr_7f04032f = 5;
        public static final int styleable_7f04017c_7f040330_attr_7f040330 = 6;
        public static final int styleable_010101a5_7f040256_android_010101a5 = 0;
        public static final int styleable_010101a5_7f040256_android_0101031f = 1;
        public static final int styleable_7f0402ee_7f040330_attr_7f0402ee = 0;
        public static final int styleable_010101a5_7f040256_android_01010647 = 2;
        public static final int styleable_7f0402ee_7f040330_attr_7f04032d = 1;
        public static final int styleable_010101a5_7f040256_attr_7f040133 = 3;
        public static final int styleable_7f0402ee_7f040330_attr_7f04032e = 2;
        public static final int styleable_010101a5_7f040256_attr_7f040256 = 4;
        public static final int styleable_7f0402ee_7f040330_attr_7f04032f = 3;
        public static final int styleable_7f0402ee_7f040330_attr_7f040330 = 4;
        public static final int styleable_7f0401f6_7f0401fc_attr_7f0401f6 = 0;
        public static final int styleable_7f0401f6_7f0401fc_attr_7f0401f7 = 1;
        public static final int styleable_7f0401f6_7f0401fc_attr_7f0401f8 = 2;
        public static final int styleable_7f0401f6_7f0401fc_attr_7f0401f9 = 3;
        public static final int styleable_7f0401f6_7f0401fc_attr_7f0401fa = 4;
        public static final int styleable_7f0401f6_7f0401fc_attr_7f0401fb = 5;
        public static final int styleable_7f0401f6_7f0401fc_attr_7f0401fc = 6;
        public static final int styleable_01010532_7f0403a1_android_01010532 = 0;
        public static final int styleable_01010532_7f0403a1_android_01010533 = 1;
        public static final int styleable_01010532_7f0403a1_android_0101053f = 2;
        public static final int[] styleable_7f04012a_7f04012c = {2130968874, 2130968876};
        public static final int[] styleable_7f040136 = {2130968886};
        public static final int[] styleable_7f0402fd_7f04031e = {2130969341, 2130969374};
        public static final int[] styleable_010101a5_7f040256 = {16843173, 16843551, 16844359, 2130968883, 2130969174};
        public static final int[] styleable_7f0401f6_7f0401fc = {2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084};
        public static final int[] styleable_01010532_7f0403a1 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969076, 2130969085, 2130969086, 2130969087, 2130969505};
        public static final int[] styleable_0101019d_01010513 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] styleable_010101a5_01010514;
        public static final int[] styleable_7f0402f5_7f040318;
        public static final int[] styleable_7f04017c_7f040330 = {2130968956, 2130969054, 2130969055, 2130969389, 2130969390, 2130969391, 2130969392};
        public static final int[] styleable_7f0402ee_7f040330 = {2130969326, 2130969389, 2130969390, 2130969391, 2130969392};

        static {
            styleable_010101a5_01010514 = new int[]{16843173, 16844052};
            styleable_7f0402f5_7f040318 = new int[]{2130969333, 2130969367, 2130969368};
        }
    }
}
