/*
 * Holds integer resource identifiers in static nested classes grouped by kind, so other code can
 * name attributes, colors, dimensions, drawables, view ids, layouts, strings, styles and styleable
 * arrays through one type. Two kinds of field sit side by side. Some are int literals whose names
 * spell their own value in hexadecimal. Others are copied from the imported ly.img.android.R when
 * their nested class initializes. There are no methods and no code here changes a field after
 * initialization, so no call order is needed, and equal values across differently named fields are
 * expected because many names alias one resource.
 */
package app.resources;

import ly.img.android.R;

/**
 * The outer class adds nothing but nesting. Each static nested class is initialized on its own
 * first active use, so reading a copied field of Strings does not run the initializers of Style or
 * Drawable2. Marking the class final stops subclassing. Since no constructor is declared, Java
 * still supplies an implicit public one, though an instance would hold no state.
 */
public final class ResourceIds {

    /**
     * Attr literals all share the upper half 0x7f04. Their decimal values therefore start at
     * 0x7f040000 = 127 × 16777216 + 4 × 65536 = 2130968576 and grow by one per step of the low
     * half. Declaration order has no effect on any value because each field is an independent
     * constant. The three named fields at the end of the class read the imported class instead of
     * holding literals.
     */
    public static final class Attr {
        /**
         * The name rule traced: 0x7f040000 plus low half 0x0000 gives 2130968576, and
         * attr_7f04000a is 2130968576 + 10 = 2130968586. Each literal is a compile-time constant,
         * so javac copies its value into every class that reads it. A changed number reaches those
         * callers only after they are recompiled, and such reads never trigger initialization of
         * Attr.
         */
        public static final int attr_7f040000 = 2130968576;
        public static final int attr_7f040001 = 2130968577;
        public static final int attr_7f040002 = 2130968578;
        public static final int attr_7f040003 = 2130968579;
        public static final int attr_7f040004 = 2130968580;
        public static final int attr_7f040005 = 2130968581;
        public static final int attr_7f040006 = 2130968582;
        public static final int attr_7f040007 = 2130968583;
        public static final int attr_7f040008 = 2130968584;
        public static final int attr_7f040009 = 2130968585;
        public static final int attr_7f04000a = 2130968586;
        public static final int attr_7f04000b = 2130968587;
        public static final int attr_7f04000c = 2130968588;
        public static final int attr_7f04000d = 2130968589;
        public static final int attr_7f04000e = 2130968590;
        public static final int attr_7f04000f = 2130968591;
        public static final int attr_7f040010 = 2130968592;
        public static final int attr_7f040011 = 2130968593;
        public static final int attr_7f040012 = 2130968594;
        public static final int attr_7f040013 = 2130968595;
        public static final int attr_7f040014 = 2130968596;
        public static final int attr_7f040015 = 2130968597;
        public static final int attr_7f040016 = 2130968598;
        public static final int attr_7f040017 = 2130968599;
        public static final int attr_7f040018 = 2130968600;
        public static final int attr_7f040019 = 2130968601;
        public static final int attr_7f04001a = 2130968602;
        public static final int attr_7f04001b = 2130968603;
        public static final int attr_7f04001c = 2130968604;
        public static final int attr_7f04001d = 2130968605;
        public static final int attr_7f04001e = 2130968606;
        public static final int attr_7f04001f = 2130968607;
        public static final int attr_7f040020 = 2130968608;
        public static final int attr_7f040021 = 2130968609;
        public static final int attr_7f040022 = 2130968610;
        public static final int attr_7f040023 = 2130968611;
        public static final int attr_7f040024 = 2130968612;
        public static final int attr_7f040025 = 2130968613;
        public static final int attr_7f040026 = 2130968614;
        /**
         * The run jumps here from low half 0x26 to 0x2f. The entries 0x27 through 0x2e are
         * declared further down, after 0x3d. A lookup by value is unaffected, but anyone searching
         * for a given id must search by name rather than by position in the list.
         */
        public static final int attr_7f04002f = 2130968623;
        public static final int attr_7f040030 = 2130968624;
        public static final int attr_7f040031 = 2130968625;
        public static final int attr_7f040032 = 2130968626;
        public static final int attr_7f040034 = 2130968628;
        public static final int attr_7f040035 = 2130968629;
        public static final int attr_7f040036 = 2130968630;
        public static final int attr_7f040037 = 2130968631;
        /**
         * attr_7f040033 sits after 0x37 instead of between 0x32 and 0x34. Its value, 2130968576 +
         * 0x33 (51) = 2130968627, still matches its name, and that match is the rule to keep when
         * moving or adding entries.
         */
        public static final int attr_7f040033 = 2130968627;
        public static final int attr_7f040038 = 2130968632;
        public static final int attr_7f040039 = 2130968633;
        public static final int attr_7f04003a = 2130968634;
        public static final int attr_7f04003b = 2130968635;
        public static final int attr_7f04003c = 2130968636;
        public static final int attr_7f04003d = 2130968637;
        /**
         * Low halves 0x27 to 0x2e resume here as eight entries, from 2130968615 to 2130968622, and
         * fill the earlier jump. With them, every low half from 0x00 to 0x3d is declared exactly
         * once in this class.
         */
        public static final int attr_7f040027 = 2130968615;
        public static final int attr_7f040028 = 2130968616;
        public static final int attr_7f040029 = 2130968617;
        public static final int attr_7f04002a = 2130968618;
        public static final int attr_7f04002b = 2130968619;
        public static final int attr_7f04002c = 2130968620;
        public static final int attr_7f04002d = 2130968621;
        public static final int attr_7f04002e = 2130968622;
        public static final int attr_7f04003e = 2130968638;
        public static final int attr_7f04003f = 2130968639;
        public static final int attr_7f040040 = 2130968640;
        public static final int attr_7f040041 = 2130968641;
        public static final int attr_7f040042 = 2130968642;
        public static final int attr_7f040043 = 2130968643;
        public static final int attr_7f040044 = 2130968644;
        public static final int attr_7f040045 = 2130968645;
        public static final int attr_7f040046 = 2130968646;
        public static final int attr_7f040047 = 2130968647;
        public static final int attr_7f040048 = 2130968648;
        public static final int attr_7f040049 = 2130968649;
        public static final int attr_7f04004a = 2130968650;
        public static final int attr_7f04004b = 2130968651;
        public static final int attr_7f04004c = 2130968652;
        public static final int attr_7f04004d = 2130968653;
        public static final int attr_7f04004e = 2130968654;
        public static final int attr_7f04004f = 2130968655;
        public static final int attr_7f040050 = 2130968656;
        public static final int attr_7f040051 = 2130968657;
        public static final int attr_7f040052 = 2130968658;
        public static final int attr_7f040053 = 2130968659;
        public static final int attr_7f040054 = 2130968660;
        public static final int attr_7f040055 = 2130968661;
        public static final int attr_7f040056 = 2130968662;
        public static final int attr_7f040057 = 2130968663;
        public static final int attr_7f040058 = 2130968664;
        /**
         * In this run 0x5a to 0x5c come before 0x59, which follows them as 2130968665. Each still
         * matches its name; for example 2130968576 + 0x5a (90) = 2130968666.
         */
        public static final int attr_7f04005a = 2130968666;
        public static final int attr_7f04005b = 2130968667;
        public static final int attr_7f04005c = 2130968668;
        public static final int attr_7f040059 = 2130968665;
        public static final int attr_7f04005d = 2130968669;
        public static final int attr_7f04005e = 2130968670;
        public static final int attr_7f04005f = 2130968671;
        public static final int attr_7f040060 = 2130968672;
        public static final int attr_7f040061 = 2130968673;
        public static final int attr_7f040062 = 2130968674;
        public static final int attr_7f040063 = 2130968675;
        public static final int attr_7f040064 = 2130968676;
        public static final int attr_7f040065 = 2130968677;
        public static final int attr_7f040066 = 2130968678;
        public static final int attr_7f040067 = 2130968679;
        public static final int attr_7f040068 = 2130968680;
        public static final int attr_7f040069 = 2130968681;
        public static final int attr_7f04006a = 2130968682;
        public static final int attr_7f04006b = 2130968683;
        public static final int attr_7f04006c = 2130968684;
        public static final int attr_7f04006d = 2130968685;
        public static final int attr_7f04006e = 2130968686;
        public static final int attr_7f04006f = 2130968687;
        public static final int attr_7f040070 = 2130968688;
        public static final int attr_7f040071 = 2130968689;
        public static final int attr_7f040072 = 2130968690;
        public static final int attr_7f040073 = 2130968691;
        public static final int attr_7f040074 = 2130968692;
        public static final int attr_7f040075 = 2130968693;
        public static final int attr_7f040076 = 2130968694;
        public static final int attr_7f040077 = 2130968695;
        public static final int attr_7f040078 = 2130968696;
        public static final int attr_7f040079 = 2130968697;
        public static final int attr_7f04007a = 2130968698;
        public static final int attr_7f04007b = 2130968699;
        public static final int attr_7f04007c = 2130968700;
        public static final int attr_7f04007d = 2130968701;
        public static final int attr_7f04007e = 2130968702;
        public static final int attr_7f04007f = 2130968703;
        public static final int attr_7f040080 = 2130968704;
        public static final int attr_7f040081 = 2130968705;
        public static final int attr_7f040082 = 2130968706;
        public static final int attr_7f040083 = 2130968707;
        public static final int attr_7f040084 = 2130968708;
        public static final int attr_7f040085 = 2130968709;
        public static final int attr_7f040086 = 2130968710;
        public static final int attr_7f040087 = 2130968711;
        public static final int attr_7f040088 = 2130968712;
        public static final int attr_7f040089 = 2130968713;
        public static final int attr_7f04008a = 2130968714;
        public static final int attr_7f04008b = 2130968715;
        public static final int attr_7f04008c = 2130968716;
        public static final int attr_7f04008d = 2130968717;
        public static final int attr_7f04008e = 2130968718;
        public static final int attr_7f04008f = 2130968719;
        public static final int attr_7f040090 = 2130968720;
        public static final int attr_7f040091 = 2130968721;
        public static final int attr_7f040092 = 2130968722;
        public static final int attr_7f040093 = 2130968723;
        public static final int attr_7f040094 = 2130968724;
        public static final int attr_7f040095 = 2130968725;
        public static final int attr_7f040096 = 2130968726;
        public static final int attr_7f040097 = 2130968727;
        public static final int attr_7f040098 = 2130968728;
        public static final int attr_7f040099 = 2130968729;
        public static final int attr_7f04009a = 2130968730;
        public static final int attr_7f04009b = 2130968731;
        public static final int attr_7f04009c = 2130968732;
        /**
         * The run jumps from 0x9c to 0xa1 here, and 0x9d to 0xa0 follow after 0xad. The reordering
         * has no runtime effect, since the fields have no relation to one another beyond their
         * values.
         */
        public static final int attr_7f0400a1 = 2130968737;
        public static final int attr_7f0400a2 = 2130968738;
        public static final int attr_7f0400a3 = 2130968739;
        public static final int attr_7f0400a4 = 2130968740;
        public static final int attr_7f0400a5 = 2130968741;
        public static final int attr_7f0400a6 = 2130968742;
        public static final int attr_7f0400a7 = 2130968743;
        public static final int attr_7f0400a8 = 2130968744;
        public static final int attr_7f0400a9 = 2130968745;
        public static final int attr_7f0400aa = 2130968746;
        public static final int attr_7f0400ab = 2130968747;
        public static final int attr_7f0400ac = 2130968748;
        public static final int attr_7f0400ad = 2130968749;
        /**
         * These four values, 2130968733 to 2130968736, fill the gap between 0x9c and 0xa1. After
         * all the reordered runs in this class, every low half from 0x00 to 0x103 appears exactly
         * once, which is 260 contiguous ids.
         */
        public static final int attr_7f04009d = 2130968733;
        public static final int attr_7f04009e = 2130968734;
        public static final int attr_7f04009f = 2130968735;
        public static final int attr_7f0400a0 = 2130968736;
        public static final int attr_7f0400ae = 2130968750;
        public static final int attr_7f0400af = 2130968751;
        public static final int attr_7f0400b0 = 2130968752;
        public static final int attr_7f0400b1 = 2130968753;
        public static final int attr_7f0400b2 = 2130968754;
        public static final int attr_7f0400b3 = 2130968755;
        public static final int attr_7f0400b4 = 2130968756;
        public static final int attr_7f0400b5 = 2130968757;
        public static final int attr_7f0400b6 = 2130968758;
        public static final int attr_7f0400b7 = 2130968759;
        public static final int attr_7f0400b8 = 2130968760;
        public static final int attr_7f0400b9 = 2130968761;
        public static final int attr_7f0400ba = 2130968762;
        public static final int attr_7f0400bb = 2130968763;
        public static final int attr_7f0400bc = 2130968764;
        public static final int attr_7f0400bd = 2130968765;
        public static final int attr_7f0400be = 2130968766;
        /**
         * Here 0xc7 to 0xcf precede 0xbf to 0xc6, another reordering that leaves values intact.
         * For example 0x7f0400c7 is 2130968576 + 199 = 2130968775.
         */
        public static final int attr_7f0400c7 = 2130968775;
        public static final int attr_7f0400c8 = 2130968776;
        public static final int attr_7f0400c9 = 2130968777;
        public static final int attr_7f0400ca = 2130968778;
        public static final int attr_7f0400cb = 2130968779;
        public static final int attr_7f0400cc = 2130968780;
        public static final int attr_7f0400cd = 2130968781;
        public static final int attr_7f0400ce = 2130968782;
        public static final int attr_7f0400cf = 2130968783;
        public static final int attr_7f0400bf = 2130968767;
        public static final int attr_7f0400c0 = 2130968768;
        public static final int attr_7f0400c1 = 2130968769;
        public static final int attr_7f0400c2 = 2130968770;
        public static final int attr_7f0400c3 = 2130968771;
        public static final int attr_7f0400c4 = 2130968772;
        public static final int attr_7f0400c5 = 2130968773;
        public static final int attr_7f0400c6 = 2130968774;
        public static final int attr_7f0400d0 = 2130968784;
        public static final int attr_7f0400d1 = 2130968785;
        public static final int attr_7f0400d2 = 2130968786;
        public static final int attr_7f0400d3 = 2130968787;
        public static final int attr_7f0400d4 = 2130968788;
        /**
         * Small swaps occur in this stretch: 0xd7 is declared before 0xd5 and 0xd6, 0xdb before
         * 0xda, and 0xe2 before 0xe1. Every value still equals 2130968576 plus the low half in its
         * name.
         */
        public static final int attr_7f0400d7 = 2130968791;
        public static final int attr_7f0400d5 = 2130968789;
        public static final int attr_7f0400d6 = 2130968790;
        public static final int attr_7f0400d8 = 2130968792;
        public static final int attr_7f0400d9 = 2130968793;
        public static final int attr_7f0400db = 2130968795;
        public static final int attr_7f0400da = 2130968794;
        public static final int attr_7f0400dc = 2130968796;
        public static final int attr_7f0400dd = 2130968797;
        public static final int attr_7f0400de = 2130968798;
        public static final int attr_7f0400df = 2130968799;
        public static final int attr_7f0400e0 = 2130968800;
        public static final int attr_7f0400e2 = 2130968802;
        public static final int attr_7f0400e1 = 2130968801;
        public static final int attr_7f0400e3 = 2130968803;
        public static final int attr_7f0400e4 = 2130968804;
        public static final int attr_7f0400e5 = 2130968805;
        public static final int attr_7f0400e6 = 2130968806;
        public static final int attr_7f0400e7 = 2130968807;
        public static final int attr_7f0400e8 = 2130968808;
        public static final int attr_7f0400e9 = 2130968809;
        public static final int attr_7f0400ea = 2130968810;
        public static final int attr_7f0400eb = 2130968811;
        public static final int attr_7f0400ec = 2130968812;
        public static final int attr_7f0400ed = 2130968813;
        public static final int attr_7f0400ee = 2130968814;
        public static final int attr_7f0400ef = 2130968815;
        public static final int attr_7f0400f0 = 2130968816;
        public static final int attr_7f0400f1 = 2130968817;
        public static final int attr_7f0400f2 = 2130968818;
        public static final int attr_7f0400f3 = 2130968819;
        public static final int attr_7f0400f4 = 2130968820;
        public static final int attr_7f0400f5 = 2130968821;
        public static final int attr_7f0400f6 = 2130968822;
        public static final int attr_7f0400f7 = 2130968823;
        public static final int attr_7f0400f8 = 2130968824;
        public static final int attr_7f0400f9 = 2130968825;
        public static final int attr_7f0400fa = 2130968826;
        public static final int attr_7f0400fb = 2130968827;
        public static final int attr_7f0400fc = 2130968828;
        public static final int attr_7f0400fd = 2130968829;
        public static final int attr_7f0400fe = 2130968830;
        public static final int attr_7f0400ff = 2130968831;
        public static final int attr_7f040100 = 2130968832;
        public static final int attr_7f040101 = 2130968833;
        public static final int attr_7f040102 = 2130968834;
        public static final int attr_7f040103 = 2130968835;
        /**
         * The contiguous block ends at 0x103, and only separate entries and blocks follow. The
         * values of 0x138 (2130968888) and 0x152 (2130968914) appear again, written as literals,
         * in the one-element arrays of Styleable.
         */
        public static final int attr_7f040138 = 2130968888;
        public static final int attr_7f040152 = 2130968914;
        /**
         * Low halves 0x217 to 0x24e form their own contiguous block of 56 entries. Because 0x217
         * is 535, the block starts at 2130968576 + 535 = 2130969111 and ends at 2130969166.
         */
        public static final int attr_7f040217 = 2130969111;
        public static final int attr_7f040218 = 2130969112;
        public static final int attr_7f040219 = 2130969113;
        public static final int attr_7f04021a = 2130969114;
        public static final int attr_7f04021b = 2130969115;
        public static final int attr_7f04021c = 2130969116;
        public static final int attr_7f04021d = 2130969117;
        public static final int attr_7f04021e = 2130969118;
        public static final int attr_7f04021f = 2130969119;
        public static final int attr_7f040220 = 2130969120;
        public static final int attr_7f040221 = 2130969121;
        public static final int attr_7f040222 = 2130969122;
        public static final int attr_7f040223 = 2130969123;
        public static final int attr_7f040224 = 2130969124;
        public static final int attr_7f040225 = 2130969125;
        public static final int attr_7f040226 = 2130969126;
        public static final int attr_7f040227 = 2130969127;
        public static final int attr_7f040228 = 2130969128;
        public static final int attr_7f040229 = 2130969129;
        public static final int attr_7f04022a = 2130969130;
        public static final int attr_7f04022b = 2130969131;
        public static final int attr_7f04022c = 2130969132;
        public static final int attr_7f04022d = 2130969133;
        public static final int attr_7f04022e = 2130969134;
        public static final int attr_7f04022f = 2130969135;
        public static final int attr_7f040230 = 2130969136;
        public static final int attr_7f040231 = 2130969137;
        public static final int attr_7f040232 = 2130969138;
        public static final int attr_7f040233 = 2130969139;
        public static final int attr_7f040234 = 2130969140;
        public static final int attr_7f040235 = 2130969141;
        public static final int attr_7f040236 = 2130969142;
        public static final int attr_7f040237 = 2130969143;
        public static final int attr_7f040238 = 2130969144;
        public static final int attr_7f040239 = 2130969145;
        public static final int attr_7f04023a = 2130969146;
        public static final int attr_7f04023b = 2130969147;
        public static final int attr_7f04023c = 2130969148;
        public static final int attr_7f04023d = 2130969149;
        public static final int attr_7f04023e = 2130969150;
        public static final int attr_7f04023f = 2130969151;
        public static final int attr_7f040240 = 2130969152;
        public static final int attr_7f040241 = 2130969153;
        public static final int attr_7f040242 = 2130969154;
        public static final int attr_7f040243 = 2130969155;
        public static final int attr_7f040244 = 2130969156;
        public static final int attr_7f040245 = 2130969157;
        public static final int attr_7f040246 = 2130969158;
        public static final int attr_7f040247 = 2130969159;
        public static final int attr_7f040248 = 2130969160;
        public static final int attr_7f040249 = 2130969161;
        public static final int attr_7f04024a = 2130969162;
        public static final int attr_7f04024b = 2130969163;
        public static final int attr_7f04024c = 2130969164;
        public static final int attr_7f04024d = 2130969165;
        public static final int attr_7f04024e = 2130969166;
        /**
         * Each of the last eight entries has a counterpart in Styleable. In this order, 0x2ae,
         * 0x2b5, 0x2ff, 0x31c and 0x36a are the five members of styleable_7f0402ae. Each of 0x329,
         * 0x347 and 0x348 makes up a one-element array. Styleable writes those numbers again
         * instead of referencing these fields, so editing one here leaves the array unchanged.
         */
        public static final int attr_7f0402ae = 2130969262;
        public static final int attr_7f0402b5 = 2130969269;
        public static final int attr_7f0402ff = 2130969343;
        public static final int attr_7f04031c = 2130969372;
        public static final int attr_7f040329 = 2130969385;
        public static final int attr_7f040347 = 2130969415;
        public static final int attr_7f040348 = 2130969416;
        public static final int attr_7f04036a = 2130969450;

        /**
         * foregroundColor is not a literal. It is set from R.attr.foregroundColor when Attr
         * initializes, so it holds whatever that field holds at that moment. Unlike the hex-named
         * fields, it is a compile-time constant that javac inlines only if the source field is
         * itself a constant.
         */
        public static final int foregroundColor = R.attr.foregroundColor;
        public static final int tooltipBackgroundColor = R.color.imgly_tooltip_background;
        public static final int tooltipTextColor = R.color.imgly_tooltip_text;
    }

    /**
     * Color2 literals share the upper half 0x7f06, a base of 2130706432 + 6 × 65536 = 2131099648.
     * So color_7f060047 is 2131099648 + 0x47 (71) = 2131099719. The class declares 114 entries
     * from 0x47 to 0xba in ascending order and has no fields read from the import.
     */
    public static final class Color2 {
        public static final int color_7f060047 = 2131099719;
        public static final int color_7f060048 = 2131099720;
        public static final int color_7f060049 = 2131099721;
        public static final int color_7f06004a = 2131099722;
        public static final int color_7f06004b = 2131099723;
        public static final int color_7f06004c = 2131099724;
        public static final int color_7f06004d = 2131099725;
        public static final int color_7f06004e = 2131099726;
        public static final int color_7f06004f = 2131099727;
        public static final int color_7f060050 = 2131099728;
        public static final int color_7f060051 = 2131099729;
        public static final int color_7f060052 = 2131099730;
        public static final int color_7f060053 = 2131099731;
        public static final int color_7f060054 = 2131099732;
        public static final int color_7f060055 = 2131099733;
        public static final int color_7f060056 = 2131099734;
        public static final int color_7f060057 = 2131099735;
        public static final int color_7f060058 = 2131099736;
        public static final int color_7f060059 = 2131099737;
        public static final int color_7f06005a = 2131099738;
        public static final int color_7f06005b = 2131099739;
        public static final int color_7f06005c = 2131099740;
        public static final int color_7f06005d = 2131099741;
        public static final int color_7f06005e = 2131099742;
        public static final int color_7f06005f = 2131099743;
        public static final int color_7f060060 = 2131099744;
        public static final int color_7f060061 = 2131099745;
        public static final int color_7f060062 = 2131099746;
        public static final int color_7f060063 = 2131099747;
        public static final int color_7f060064 = 2131099748;
        /**
         * The run steps from 0x64 to 0x67 here. Low halves 0x65 and 0x66 are not declared anywhere
         * in Color2, so no field of this class holds 2131099749 or 2131099750.
         */
        public static final int color_7f060067 = 2131099751;
        public static final int color_7f060068 = 2131099752;
        public static final int color_7f060069 = 2131099753;
        public static final int color_7f06006a = 2131099754;
        public static final int color_7f06006b = 2131099755;
        public static final int color_7f06006c = 2131099756;
        public static final int color_7f06006d = 2131099757;
        public static final int color_7f06006e = 2131099758;
        public static final int color_7f06006f = 2131099759;
        public static final int color_7f060070 = 2131099760;
        public static final int color_7f060071 = 2131099761;
        public static final int color_7f060072 = 2131099762;
        public static final int color_7f060073 = 2131099763;
        public static final int color_7f060074 = 2131099764;
        public static final int color_7f060075 = 2131099765;
        public static final int color_7f060076 = 2131099766;
        public static final int color_7f060077 = 2131099767;
        public static final int color_7f060078 = 2131099768;
        public static final int color_7f060079 = 2131099769;
        public static final int color_7f06007a = 2131099770;
        public static final int color_7f06007b = 2131099771;
        public static final int color_7f06007c = 2131099772;
        public static final int color_7f06007d = 2131099773;
        public static final int color_7f06007e = 2131099774;
        public static final int color_7f06007f = 2131099775;
        public static final int color_7f060080 = 2131099776;
        public static final int color_7f060081 = 2131099777;
        public static final int color_7f060082 = 2131099778;
        public static final int color_7f060083 = 2131099779;
        public static final int color_7f060084 = 2131099780;
        public static final int color_7f060085 = 2131099781;
        public static final int color_7f060086 = 2131099782;
        public static final int color_7f060087 = 2131099783;
        public static final int color_7f060088 = 2131099784;
        public static final int color_7f060089 = 2131099785;
        public static final int color_7f06008a = 2131099786;
        public static final int color_7f06008b = 2131099787;
        public static final int color_7f06008c = 2131099788;
        public static final int color_7f06008d = 2131099789;
        public static final int color_7f06008e = 2131099790;
        public static final int color_7f06008f = 2131099791;
        public static final int color_7f060090 = 2131099792;
        public static final int color_7f060091 = 2131099793;
        public static final int color_7f060092 = 2131099794;
        public static final int color_7f060093 = 2131099795;
        public static final int color_7f060094 = 2131099796;
        public static final int color_7f060095 = 2131099797;
        public static final int color_7f060096 = 2131099798;
        public static final int color_7f060097 = 2131099799;
        public static final int color_7f060098 = 2131099800;
        public static final int color_7f060099 = 2131099801;
        public static final int color_7f06009a = 2131099802;
        public static final int color_7f06009b = 2131099803;
        public static final int color_7f06009c = 2131099804;
        public static final int color_7f06009d = 2131099805;
        public static final int color_7f06009e = 2131099806;
        public static final int color_7f06009f = 2131099807;
        public static final int color_7f0600a0 = 2131099808;
        public static final int color_7f0600a1 = 2131099809;
        public static final int color_7f0600a2 = 2131099810;
        public static final int color_7f0600a3 = 2131099811;
        public static final int color_7f0600a4 = 2131099812;
        public static final int color_7f0600a5 = 2131099813;
        public static final int color_7f0600a6 = 2131099814;
        public static final int color_7f0600a7 = 2131099815;
        public static final int color_7f0600a8 = 2131099816;
        public static final int color_7f0600a9 = 2131099817;
        public static final int color_7f0600aa = 2131099818;
        public static final int color_7f0600ab = 2131099819;
        public static final int color_7f0600ac = 2131099820;
        public static final int color_7f0600ad = 2131099821;
        public static final int color_7f0600ae = 2131099822;
        public static final int color_7f0600af = 2131099823;
        public static final int color_7f0600b0 = 2131099824;
        public static final int color_7f0600b1 = 2131099825;
        public static final int color_7f0600b2 = 2131099826;
        public static final int color_7f0600b3 = 2131099827;
        public static final int color_7f0600b4 = 2131099828;
        public static final int color_7f0600b5 = 2131099829;
        public static final int color_7f0600b6 = 2131099830;
        public static final int color_7f0600b7 = 2131099831;
        public static final int color_7f0600b8 = 2131099832;
        public static final int color_7f0600b9 = 2131099833;
        /**
         * This is the highest color value in the class: 2131099648 + 0xba (186) = 2131099834.
         */
        public static final int color_7f0600ba = 2131099834;
    }

    /**
     * Dimen holds 18 literals with upper half 0x7f07, a base of 2131165184, so dimen_7f07005e is
     * 2131165184 + 94 = 2131165278. Entries 0x5e to 0x68 are contiguous; after them come 0x70,
     * 0x71, 0x7b and 0x90 to 0x93. There are no named fields.
     */
    public static final class Dimen {
        public static final int dimen_7f07005e = 2131165278;
        public static final int dimen_7f07005f = 2131165279;
        public static final int dimen_7f070060 = 2131165280;
        public static final int dimen_7f070061 = 2131165281;
        public static final int dimen_7f070062 = 2131165282;
        public static final int dimen_7f070063 = 2131165283;
        public static final int dimen_7f070064 = 2131165284;
        public static final int dimen_7f070065 = 2131165285;
        public static final int dimen_7f070066 = 2131165286;
        public static final int dimen_7f070067 = 2131165287;
        public static final int dimen_7f070068 = 2131165288;
        public static final int dimen_7f070070 = 2131165296;
        public static final int dimen_7f070071 = 2131165297;
        public static final int dimen_7f07007b = 2131165307;
        public static final int dimen_7f070090 = 2131165328;
        public static final int dimen_7f070091 = 2131165329;
        public static final int dimen_7f070092 = 2131165330;
        /**
         * This is the last and largest dimension value: 2131165184 + 0x93 (147) = 2131165331.
         */
        public static final int dimen_7f070093 = 2131165331;
    }

    /**
     * Drawable2 literals share the upper half 0x7f08, a base of 2131230720, so drawable_7f080080
     * is 2131230720 + 128 = 2131230848. They are in ascending order with gaps. Named fields follow
     * that read drawable ids from the import. Several of those named fields read the same source
     * field and therefore hold the same value.
     */
    public static final class Drawable2 {
        public static final int drawable_7f080080 = 2131230848;
        public static final int drawable_7f080081 = 2131230849;
        public static final int drawable_7f080082 = 2131230850;
        public static final int drawable_7f080083 = 2131230851;
        public static final int drawable_7f080084 = 2131230852;
        public static final int drawable_7f080085 = 2131230853;
        public static final int drawable_7f08008a = 2131230858;
        public static final int drawable_7f0800b4 = 2131230900;
        public static final int drawable_7f0800b8 = 2131230904;
        public static final int drawable_7f0800b9 = 2131230905;
        public static final int drawable_7f0800ba = 2131230906;
        public static final int drawable_7f0800bb = 2131230907;
        public static final int drawable_7f0800bc = 2131230908;
        public static final int drawable_7f0800bd = 2131230909;
        public static final int drawable_7f0800bf = 2131230911;
        public static final int drawable_7f0800c0 = 2131230912;
        public static final int drawable_7f0800c1 = 2131230913;
        public static final int drawable_7f0800c2 = 2131230914;
        public static final int drawable_7f0800c3 = 2131230915;
        public static final int drawable_7f0800c7 = 2131230919;
        public static final int drawable_7f0800c9 = 2131230921;
        public static final int drawable_7f0800ca = 2131230922;
        public static final int drawable_7f0800cb = 2131230923;
        public static final int drawable_7f0800cc = 2131230924;
        public static final int drawable_7f0800d6 = 2131230934;
        public static final int drawable_7f0800d7 = 2131230935;
        public static final int drawable_7f0800d8 = 2131230936;
        public static final int drawable_7f0800dc = 2131230940;
        public static final int drawable_7f0800dd = 2131230941;
        public static final int drawable_7f0800de = 2131230942;
        public static final int drawable_7f0800e5 = 2131230949;
        public static final int drawable_7f0800e9 = 2131230953;
        public static final int drawable_7f0800f0 = 2131230960;
        public static final int drawable_7f0800f1 = 2131230961;
        public static final int drawable_7f0800f2 = 2131230962;
        public static final int drawable_7f0800f3 = 2131230963;
        public static final int drawable_7f0800f4 = 2131230964;
        public static final int drawable_7f0800f5 = 2131230965;
        public static final int drawable_7f080111 = 2131230993;
        public static final int drawable_7f080112 = 2131230994;
        public static final int drawable_7f080113 = 2131230995;
        public static final int drawable_7f080114 = 2131230996;
        public static final int drawable_7f080115 = 2131230997;
        public static final int drawable_7f080116 = 2131230998;
        public static final int drawable_7f080118 = 2131231000;
        public static final int drawable_7f080119 = 2131231001;
        public static final int drawable_7f08011a = 2131231002;
        public static final int drawable_7f08011b = 2131231003;
        public static final int drawable_7f08011c = 2131231004;
        public static final int drawable_7f08011d = 2131231005;
        public static final int drawable_7f080121 = 2131231009;
        public static final int drawable_7f080122 = 2131231010;
        public static final int drawable_7f08012b = 2131231019;
        public static final int drawable_7f08012f = 2131231023;
        public static final int drawable_7f080130 = 2131231024;
        public static final int drawable_7f08013a = 2131231034;
        public static final int drawable_7f08013b = 2131231035;
        public static final int drawable_7f08013c = 2131231036;
        public static final int drawable_7f08013d = 2131231037;
        public static final int drawable_7f080141 = 2131231041;
        public static final int drawable_7f080145 = 2131231045;
        public static final int drawable_7f080146 = 2131231046;
        public static final int drawable_7f080147 = 2131231047;
        public static final int drawable_7f080148 = 2131231048;
        public static final int drawable_7f080149 = 2131231049;
        public static final int drawable_7f08014a = 2131231050;
        public static final int drawable_7f08014b = 2131231051;
        public static final int drawable_7f08014c = 2131231052;
        public static final int drawable_7f08014d = 2131231053;
        public static final int drawable_7f08014e = 2131231054;
        public static final int drawable_7f08014f = 2131231055;
        public static final int drawable_7f080150 = 2131231056;
        public static final int drawable_7f080152 = 2131231058;
        public static final int drawable_7f080153 = 2131231059;
        public static final int drawable_7f08015a = 2131231066;
        public static final int drawable_7f08016f = 2131231087;
        public static final int drawable_7f080170 = 2131231088;
        public static final int drawable_7f080171 = 2131231089;
        public static final int drawable_7f080172 = 2131231090;
        public static final int drawable_7f080173 = 2131231091;
        public static final int drawable_7f080174 = 2131231092;
        public static final int drawable_7f080175 = 2131231093;
        public static final int drawable_7f080176 = 2131231094;
        public static final int drawable_7f080177 = 2131231095;
        public static final int drawable_7f080178 = 2131231096;
        public static final int drawable_7f080179 = 2131231097;
        public static final int drawable_7f08017a = 2131231098;
        public static final int drawable_7f08017b = 2131231099;
        public static final int drawable_7f08017c = 2131231100;
        public static final int drawable_7f08017d = 2131231101;
        public static final int drawable_7f08017e = 2131231102;
        public static final int drawable_7f08017f = 2131231103;
        public static final int drawable_7f080180 = 2131231104;
        public static final int drawable_7f080181 = 2131231105;
        public static final int drawable_7f080182 = 2131231106;
        public static final int drawable_7f080183 = 2131231107;
        public static final int drawable_7f080188 = 2131231112;
        public static final int drawable_7f080189 = 2131231113;
        public static final int drawable_7f08018a = 2131231114;
        public static final int drawable_7f08018b = 2131231115;
        public static final int drawable_7f08018c = 2131231116;
        public static final int drawable_7f08018d = 2131231117;
        public static final int drawable_7f08018e = 2131231118;
        public static final int drawable_7f080195 = 2131231125;
        public static final int drawable_7f080198 = 2131231128;
        public static final int drawable_7f080199 = 2131231129;
        public static final int drawable_7f08019a = 2131231130;
        public static final int drawable_7f08019b = 2131231131;
        public static final int drawable_7f08019c = 2131231132;
        public static final int drawable_7f0801e9 = 2131231209;
        public static final int drawable_7f0801ea = 2131231210;
        public static final int drawable_7f0801eb = 2131231211;
        public static final int drawable_7f0801ec = 2131231212;
        public static final int drawable_7f0801ed = 2131231213;
        public static final int drawable_7f0801ee = 2131231214;
        /**
         * The literal list ends with 0x28e and 0x28f, that is 2131231374 and 2131231375, the two
         * highest drawable values declared in this class.
         */
        public static final int drawable_7f08028e = 2131231374;
        public static final int drawable_7f08028f = 2131231375;

        /**
         * Go by the target rather than the name: COLOR_FILL_BASE reads the overlay icon and
         * COLOR_FILL_TINT reads the fill icon. The pairs colorOption3Fill/colorOption3Overlay and
         * colorOption4Fill/colorOption4Overlay read the text-color and text-background variants.
         * Each of these three pairs therefore holds one fill drawable and one overlay drawable.
         */
        public static final int COLOR_FILL_BASE = R.drawable.imgly_icon_color_overlay;
        public static final int COLOR_FILL_TINT = R.drawable.imgly_icon_color_fill;
        public static final int addVideoClipIcon = R.drawable.imgly_icon_video_add;
        public static final int colorOption3Fill = R.drawable.imgly_icon_text_color_fill;
        public static final int colorOption3Overlay = R.drawable.imgly_icon_text_color_overlay;
        public static final int colorOption4Fill = R.drawable.imgly_icon_text_background_fill;
        public static final int colorOption4Overlay = R.drawable.imgly_icon_text_background_overlay;
        public static final int defaultOptionIcon = R.drawable.imgly_icon_option_default;
        public static final int iconActivatable = R.drawable.imgly_icon_option_activatable;
        /**
         * iconAdd and textQuickOption0Icon both read imgly_icon_option_add. Likewise,
         * iconHorizontalFlip and stickerOption3Icon both read imgly_icon_option_flip_h. Switching
         * one member of either pair to another drawable leaves the other member pointing at the
         * old one.
         */
        public static final int iconAdd = R.drawable.imgly_icon_option_add;
        /**
         * Four fields read R.drawable.imgly_icon_delete: iconDelete, icon_delete,
         * imgly_icon_delete and stickerOption7Icon. They are separate fields, so retargeting one
         * changes only the callers that use that particular name.
         */
        public static final int iconDelete = R.drawable.imgly_icon_delete;
        public static final int iconHorizontalFlip = R.drawable.imgly_icon_option_flip_h;
        /**
         * Redo and undo each have three names. iconRedo, imgly_icon_redo and
         * drawable.imgly_icon_redo all read the same redo source, and iconUndo, imgly_icon_undo
         * and drawable.imgly_icon_undo all read the same undo source.
         */
        public static final int iconRedo = R.drawable.imgly_icon_redo;
        /**
         * iconToFront, icon_to_front and imgly_icon_to_front all read imgly_icon_to_front, so the
         * three always hold one value.
         */
        public static final int iconToFront = R.drawable.imgly_icon_to_front;
        public static final int iconUndo = R.drawable.imgly_icon_undo;
        public static final int icon_delete = R.drawable.imgly_icon_delete;
        /**
         * The play/pause drawable is reachable through three names as well: this field,
         * imgly_icon_play_pause_option in this class, and the field of the same name in the
         * lowercase drawable class.
         */
        public static final int icon_play_pause_option = R.drawable.imgly_icon_play_pause_option;
        /**
         * Each of the three resize icons (inside, outside and tile) has exactly one field pointing
         * at it.
         */
        public static final int icon_resize_inside = R.drawable.imgly_icon_resize_inside;
        public static final int icon_resize_outside = R.drawable.imgly_icon_resize_outside;
        public static final int icon_resize_tile = R.drawable.imgly_icon_resize_tile;
        public static final int icon_to_front = R.drawable.imgly_icon_to_front;
        public static final int imgly_icon_brush_size = R.drawable.imgly_icon_brush_size;
        public static final int imgly_icon_delete = R.drawable.imgly_icon_delete;
        public static final int imgly_icon_play_pause_option = R.drawable.imgly_icon_play_pause_option;
        public static final int imgly_icon_redo = R.drawable.imgly_icon_redo;
        public static final int imgly_icon_to_front = R.drawable.imgly_icon_to_front;
        public static final int imgly_icon_undo = R.drawable.imgly_icon_undo;
        /**
         * The number in a stickerOption or textQuickOption name is not the drawable's position in
         * any list shown here. Only the target ties a field to its icon: stickerOption13Icon reads
         * the opacity icon, stickerOption14Icon the replace icon and stickerOption16Icon the
         * duration icon.
         */
        public static final int stickerOption13Icon = R.drawable.imgly_icon_option_opacity;
        public static final int stickerOption14Icon = R.drawable.imgly_icon_option_replace;
        public static final int stickerOption16Icon = R.drawable.imgly_icon_option_duration;
        public static final int stickerOption1Icon = R.drawable.imgly_icon_option_color;
        public static final int stickerOption3Icon = R.drawable.imgly_icon_option_flip_h;
        public static final int stickerOption4Icon = R.drawable.imgly_icon_option_flip_v;
        public static final int stickerOption5Icon = R.drawable.imgly_icon_option_straighten;
        public static final int stickerOption7Icon = R.drawable.imgly_icon_delete;
        public static final int textOption8Icon = R.drawable.imgly_icon_option_layer;
        public static final int textQuickOption0Icon = R.drawable.imgly_icon_option_add;
        public static final int textQuickOption1Icon = R.drawable.imgly_icon_option_text;
        /**
         * textQuickOption6Icon reads the flip-off drawable and textQuickOption7Icon the flip-on
         * drawable, two targets for the two states. By contrast, stickerOption3Icon and
         * stickerOption4Icon read the horizontal and vertical flip drawables.
         */
        public static final int textQuickOption6Icon = R.drawable.imgly_icon_option_flip_off;
        public static final int textQuickOption7Icon = R.drawable.imgly_icon_option_flip_on;
    }

    /**
     * Id holds 34 literal view ids with upper half 0x7f09, a base of 2131296256, so id_7f09000b is
     * 2131296256 + 11 = 2131296267. The literals are in ascending order and are followed by twelve
     * named fields read from the import.
     */
    public static final class Id {
        public static final int id_7f09000b = 2131296267;
        public static final int id_7f09002e = 2131296302;
        public static final int id_7f090048 = 2131296328;
        public static final int id_7f090074 = 2131296372;
        public static final int id_7f090082 = 2131296386;
        public static final int id_7f090083 = 2131296387;
        public static final int id_7f090084 = 2131296388;
        public static final int id_7f090085 = 2131296389;
        public static final int id_7f090086 = 2131296390;
        public static final int id_7f09008b = 2131296395;
        public static final int id_7f09008d = 2131296397;
        public static final int id_7f0900a5 = 2131296421;
        public static final int id_7f0900ae = 2131296430;
        public static final int id_7f0900b6 = 2131296438;
        public static final int id_7f0900d8 = 2131296472;
        public static final int id_7f0900da = 2131296474;
        public static final int id_7f0900e0 = 2131296480;
        public static final int id_7f0900e4 = 2131296484;
        public static final int id_7f090102 = 2131296514;
        public static final int id_7f090109 = 2131296521;
        public static final int id_7f09010a = 2131296522;
        public static final int id_7f090117 = 2131296535;
        public static final int id_7f090118 = 2131296536;
        public static final int id_7f090119 = 2131296537;
        public static final int id_7f09011c = 2131296540;
        public static final int id_7f090126 = 2131296550;
        public static final int id_7f09013a = 2131296570;
        public static final int id_7f09013b = 2131296571;
        public static final int id_7f09013d = 2131296573;
        public static final int id_7f09014a = 2131296586;
        public static final int id_7f090160 = 2131296608;
        public static final int id_7f090161 = 2131296609;
        public static final int id_7f090178 = 2131296632;
        /**
         * This is the highest view id declared: 2131296256 + 0x17b (379) = 2131296635.
         */
        public static final int id_7f09017b = 2131296635;

        /**
         * The upper-case names (ASPECT_LIST through TITLE) and the camel-case ones
         * (draggableContent, label, tabList) are handled by one rule. All twelve are copied the
         * same way at class initialization, each from a differently named imported id, so no two
         * of them share a source.
         */
        public static final int ASPECT_LIST = R.id.aspectList;
        public static final int BOTTOM_BAR = R.id.bottomBar;
        public static final int CANCEL_BUTTON = R.id.cancelButton;
        public static final int MESSAGE = R.id.message;
        public static final int NEGATIVE_BUTTON = R.id.negativeButton;
        public static final int OPTION_LIST = R.id.optionList;
        public static final int POSITIVE_BUTTON = R.id.positiveButton;
        public static final int SHIFT_VIEW = R.id.shiftView;
        public static final int TITLE = R.id.title;
        public static final int draggableContent = R.id.draggableContent;
        public static final int label = R.id.label;
        public static final int tabList = R.id.tabList;
    }

    /**
     * Layout holds 21 literals with upper half 0x7f0c, a base of 2131492864, so layout_7f0c0020 is
     * 2131492864 + 32 = 2131492896. They run in ascending order up to layout_7f0c0068, which is
     * 2131492968.
     */
    public static final class Layout {
        public static final int layout_7f0c0020 = 2131492896;
        public static final int layout_7f0c0024 = 2131492900;
        public static final int layout_7f0c0029 = 2131492905;
        public static final int layout_7f0c002a = 2131492906;
        public static final int layout_7f0c0030 = 2131492912;
        public static final int layout_7f0c0035 = 2131492917;
        public static final int layout_7f0c0038 = 2131492920;
        public static final int layout_7f0c0039 = 2131492921;
        public static final int layout_7f0c003e = 2131492926;
        public static final int layout_7f0c0045 = 2131492933;
        public static final int layout_7f0c004a = 2131492938;
        public static final int layout_7f0c0050 = 2131492944;
        public static final int layout_7f0c005f = 2131492959;
        public static final int layout_7f0c0061 = 2131492961;
        public static final int layout_7f0c0062 = 2131492962;
        public static final int layout_7f0c0063 = 2131492963;
        public static final int layout_7f0c0064 = 2131492964;
        public static final int layout_7f0c0065 = 2131492965;
        public static final int layout_7f0c0066 = 2131492966;
        public static final int layout_7f0c0067 = 2131492967;
        public static final int layout_7f0c0068 = 2131492968;

        /**
         * ADJUST_OPTION, DEFAULT_OPTION and optionItem all read imgly_list_item_option, so all
         * three hold one layout id. The other seven named fields each read a different layout.
         */
        public static final int ADJUST_OPTION = R.layout.imgly_list_item_option;
        public static final int DEFAULT_OPTION = R.layout.imgly_list_item_option;
        public static final int PROMPT_VIEW = R.layout.imgly_view_prompt;
        public static final int colorItem = R.layout.imgly_list_item_color;
        public static final int optionItem = R.layout.imgly_list_item_option;
        public static final int quickOptionItem = R.layout.imgly_list_item_quick_option;
        public static final int tab_bar = R.layout.imgly_widget_tab_bar;
        public static final int tab_title = R.layout.imgly_list_item_tab_title;
        public static final int toggleOption = R.layout.imgly_list_item_option_toggle;
        public static final int toolItem = R.layout.imgly_list_item_tool;
    }

    /**
     * Strings holds 65 literals with upper half 0x7f0f, a base of 2131689472, so string_7f0f001c
     * is 2131689472 + 28 = 2131689500. After 0x1c and 0xbe comes a contiguous run of 52 entries
     * from 0xc6 to 0xf9.
     */
    public static final class Strings {
        public static final int string_7f0f001c = 2131689500;
        public static final int string_7f0f00be = 2131689662;
        public static final int string_7f0f00c6 = 2131689670;
        public static final int string_7f0f00c7 = 2131689671;
        public static final int string_7f0f00c8 = 2131689672;
        public static final int string_7f0f00c9 = 2131689673;
        public static final int string_7f0f00ca = 2131689674;
        public static final int string_7f0f00cb = 2131689675;
        public static final int string_7f0f00cc = 2131689676;
        public static final int string_7f0f00cd = 2131689677;
        public static final int string_7f0f00ce = 2131689678;
        public static final int string_7f0f00cf = 2131689679;
        public static final int string_7f0f00d0 = 2131689680;
        public static final int string_7f0f00d1 = 2131689681;
        public static final int string_7f0f00d2 = 2131689682;
        public static final int string_7f0f00d3 = 2131689683;
        public static final int string_7f0f00d4 = 2131689684;
        public static final int string_7f0f00d5 = 2131689685;
        public static final int string_7f0f00d6 = 2131689686;
        public static final int string_7f0f00d7 = 2131689687;
        public static final int string_7f0f00d8 = 2131689688;
        public static final int string_7f0f00d9 = 2131689689;
        public static final int string_7f0f00da = 2131689690;
        public static final int string_7f0f00db = 2131689691;
        public static final int string_7f0f00dc = 2131689692;
        public static final int string_7f0f00dd = 2131689693;
        public static final int string_7f0f00de = 2131689694;
        public static final int string_7f0f00df = 2131689695;
        public static final int string_7f0f00e0 = 2131689696;
        public static final int string_7f0f00e1 = 2131689697;
        public static final int string_7f0f00e2 = 2131689698;
        public static final int string_7f0f00e3 = 2131689699;
        public static final int string_7f0f00e4 = 2131689700;
        public static final int string_7f0f00e5 = 2131689701;
        public static final int string_7f0f00e6 = 2131689702;
        public static final int string_7f0f00e7 = 2131689703;
        public static final int string_7f0f00e8 = 2131689704;
        public static final int string_7f0f00e9 = 2131689705;
        public static final int string_7f0f00ea = 2131689706;
        public static final int string_7f0f00eb = 2131689707;
        public static final int string_7f0f00ec = 2131689708;
        public static final int string_7f0f00ed = 2131689709;
        public static final int string_7f0f00ee = 2131689710;
        public static final int string_7f0f00ef = 2131689711;
        public static final int string_7f0f00f0 = 2131689712;
        public static final int string_7f0f00f1 = 2131689713;
        public static final int string_7f0f00f2 = 2131689714;
        public static final int string_7f0f00f3 = 2131689715;
        public static final int string_7f0f00f4 = 2131689716;
        public static final int string_7f0f00f5 = 2131689717;
        public static final int string_7f0f00f6 = 2131689718;
        public static final int string_7f0f00f7 = 2131689719;
        public static final int string_7f0f00f8 = 2131689720;
        public static final int string_7f0f00f9 = 2131689721;
        /**
         * After 0xf9, eleven values are spread up to 0x1cf, whose value is 2131689472 + 463 =
         * 2131689935.
         */
        public static final int string_7f0f0149 = 2131689801;
        public static final int string_7f0f014f = 2131689807;
        public static final int string_7f0f0159 = 2131689817;
        public static final int string_7f0f016c = 2131689836;
        public static final int string_7f0f017d = 2131689853;
        public static final int string_7f0f019b = 2131689883;
        public static final int string_7f0f01ad = 2131689901;
        public static final int string_7f0f01b4 = 2131689908;
        public static final int string_7f0f01bd = 2131689917;
        public static final int string_7f0f01ca = 2131689930;
        public static final int string_7f0f01cf = 2131689935;

        /**
         * Thirteen pairs of short and long names read the same string. These are
         * black/color_black, blue/color_blue, gold, gray, lime, orange, pink, pipette, purple,
         * red, white and yellow in the same pattern, plus lightBlue/color_light_blue. Note that
         * color_green reads color_green while lightGreen reads color_light_green, which are two
         * different strings.
         */
        public static final int audio_option = R.string.audio_option;
        public static final int black = R.string.color_black;
        public static final int blue = R.string.color_blue;
        public static final int color_aqua = R.string.color_aqua;
        public static final int color_black = R.string.color_black;
        public static final int color_blue = R.string.color_blue;
        public static final int color_gold = R.string.color_gold;
        public static final int color_gray = R.string.color_gray;
        public static final int color_green = R.string.color_green;
        public static final int color_light_blue = R.string.color_light_blue;
        public static final int color_lime = R.string.color_lime;
        public static final int color_orange = R.string.color_orange;
        public static final int color_orchid = R.string.color_orchid;
        public static final int color_pink = R.string.color_pink;
        public static final int color_pipette = R.string.color_pipette;
        public static final int color_purple = R.string.color_purple;
        public static final int color_red = R.string.color_red;
        public static final int color_white = R.string.color_white;
        public static final int color_yellow = R.string.color_yellow;
        public static final int composition_option_label = R.string.composition_option_label;
        public static final int gold = R.string.color_gold;
        public static final int gray = R.string.color_gray;
        public static final int lightBlue = R.string.color_light_blue;
        public static final int lightGreen = R.string.color_light_green;
        public static final int lime = R.string.color_lime;
        public static final int orange = R.string.color_orange;
        public static final int pink = R.string.color_pink;
        public static final int pipette = R.string.color_pipette;
        public static final int purple = R.string.color_purple;
        public static final int red = R.string.color_red;
        /**
         * stickerOption8Title reads the redo option string and stickerOption9Title reads the undo
         * option string. Both are string ids, separate from the redo and undo drawable fields.
         */
        public static final int stickerOption8Title = R.string.imgly_option_redo;
        public static final int stickerOption9Title = R.string.imgly_option_undo;
        public static final int transparent = R.string.color_transparent;
        public static final int turquoise = R.string.color_turquoise;
        public static final int violet = R.string.color_violet;
        public static final int white = R.string.color_white;
        public static final int yellow = R.string.color_yellow;
    }

    /**
     * Style literals share the upper half 0x7f10, a base of 2131755008, so style_7f1000a3 is
     * 2131755008 + 163 = 2131755171. Across all reordered runs, every low half from 0xa3 to 0x1b6
     * appears exactly once, which is 276 values. A separate block of twelve follows those.
     */
    public static final class Style {
        public static final int style_7f1000a3 = 2131755171;
        public static final int style_7f1000a4 = 2131755172;
        public static final int style_7f1000a5 = 2131755173;
        public static final int style_7f1000a6 = 2131755174;
        public static final int style_7f1000a7 = 2131755175;
        public static final int style_7f1000a8 = 2131755176;
        public static final int style_7f1000a9 = 2131755177;
        public static final int style_7f1000aa = 2131755178;
        public static final int style_7f1000ab = 2131755179;
        public static final int style_7f1000ac = 2131755180;
        public static final int style_7f1000ad = 2131755181;
        public static final int style_7f1000ae = 2131755182;
        public static final int style_7f1000af = 2131755183;
        public static final int style_7f1000b0 = 2131755184;
        public static final int style_7f1000b1 = 2131755185;
        public static final int style_7f1000b2 = 2131755186;
        public static final int style_7f1000b3 = 2131755187;
        public static final int style_7f1000b4 = 2131755188;
        public static final int style_7f1000b5 = 2131755189;
        public static final int style_7f1000b6 = 2131755190;
        public static final int style_7f1000b7 = 2131755191;
        public static final int style_7f1000b8 = 2131755192;
        public static final int style_7f1000b9 = 2131755193;
        public static final int style_7f1000ba = 2131755194;
        public static final int style_7f1000bb = 2131755195;
        public static final int style_7f1000bc = 2131755196;
        public static final int style_7f1000bd = 2131755197;
        public static final int style_7f1000be = 2131755198;
        public static final int style_7f1000bf = 2131755199;
        public static final int style_7f1000c0 = 2131755200;
        public static final int style_7f1000c1 = 2131755201;
        public static final int style_7f1000c2 = 2131755202;
        public static final int style_7f1000c3 = 2131755203;
        public static final int style_7f1000c4 = 2131755204;
        public static final int style_7f1000c5 = 2131755205;
        public static final int style_7f1000c6 = 2131755206;
        public static final int style_7f1000c7 = 2131755207;
        public static final int style_7f1000c8 = 2131755208;
        public static final int style_7f1000c9 = 2131755209;
        public static final int style_7f1000ca = 2131755210;
        public static final int style_7f1000cb = 2131755211;
        public static final int style_7f1000cc = 2131755212;
        /**
         * In this stretch 0xd5 to 0xd9 and 0xdb to 0xde come before 0xda, and 0xcd to 0xd4 are
         * declared later still. All of 0xcd to 0xde remain declared once each.
         */
        public static final int style_7f1000d5 = 2131755221;
        public static final int style_7f1000d6 = 2131755222;
        public static final int style_7f1000d7 = 2131755223;
        public static final int style_7f1000d8 = 2131755224;
        public static final int style_7f1000d9 = 2131755225;
        public static final int style_7f1000db = 2131755227;
        public static final int style_7f1000dc = 2131755228;
        public static final int style_7f1000dd = 2131755229;
        public static final int style_7f1000de = 2131755230;
        public static final int style_7f1000da = 2131755226;
        public static final int style_7f1000df = 2131755231;
        public static final int style_7f1000e0 = 2131755232;
        public static final int style_7f1000e1 = 2131755233;
        public static final int style_7f1000e2 = 2131755234;
        public static final int style_7f1000e3 = 2131755235;
        public static final int style_7f1000e4 = 2131755236;
        public static final int style_7f1000e5 = 2131755237;
        /**
         * These eight entries, 0xcd to 0xd4 (2131755213 to 2131755220), complete the range left
         * open after 0xcc.
         */
        public static final int style_7f1000cd = 2131755213;
        public static final int style_7f1000ce = 2131755214;
        public static final int style_7f1000cf = 2131755215;
        public static final int style_7f1000d0 = 2131755216;
        public static final int style_7f1000d1 = 2131755217;
        public static final int style_7f1000d2 = 2131755218;
        public static final int style_7f1000d3 = 2131755219;
        public static final int style_7f1000d4 = 2131755220;
        public static final int style_7f1000e6 = 2131755238;
        public static final int style_7f1000e7 = 2131755239;
        public static final int style_7f1000e8 = 2131755240;
        public static final int style_7f1000e9 = 2131755241;
        public static final int style_7f1000ea = 2131755242;
        public static final int style_7f1000eb = 2131755243;
        public static final int style_7f1000ec = 2131755244;
        public static final int style_7f1000ed = 2131755245;
        public static final int style_7f1000ee = 2131755246;
        public static final int style_7f1000ef = 2131755247;
        public static final int style_7f1000f0 = 2131755248;
        public static final int style_7f1000f1 = 2131755249;
        public static final int style_7f1000f2 = 2131755250;
        public static final int style_7f1000f3 = 2131755251;
        public static final int style_7f1000f4 = 2131755252;
        public static final int style_7f1000f5 = 2131755253;
        public static final int style_7f1000f6 = 2131755254;
        public static final int style_7f1000f7 = 2131755255;
        public static final int style_7f1000f8 = 2131755256;
        public static final int style_7f1000f9 = 2131755257;
        public static final int style_7f1000fa = 2131755258;
        public static final int style_7f1000fb = 2131755259;
        public static final int style_7f1000fc = 2131755260;
        public static final int style_7f1000fd = 2131755261;
        public static final int style_7f1000fe = 2131755262;
        public static final int style_7f1000ff = 2131755263;
        public static final int style_7f100100 = 2131755264;
        public static final int style_7f100101 = 2131755265;
        public static final int style_7f100102 = 2131755266;
        public static final int style_7f100104 = 2131755268;
        public static final int style_7f100105 = 2131755269;
        public static final int style_7f100106 = 2131755270;
        /**
         * Here 0x103 is declared after 0x104 to 0x106; its value 2131755008 + 259 = 2131755267
         * still matches its name.
         */
        public static final int style_7f100103 = 2131755267;
        public static final int style_7f100107 = 2131755271;
        public static final int style_7f100108 = 2131755272;
        public static final int style_7f100109 = 2131755273;
        public static final int style_7f10010a = 2131755274;
        public static final int style_7f10010b = 2131755275;
        public static final int style_7f10010c = 2131755276;
        public static final int style_7f10010d = 2131755277;
        public static final int style_7f10010e = 2131755278;
        public static final int style_7f10010f = 2131755279;
        public static final int style_7f100110 = 2131755280;
        public static final int style_7f100111 = 2131755281;
        public static final int style_7f100112 = 2131755282;
        public static final int style_7f100113 = 2131755283;
        public static final int style_7f100114 = 2131755284;
        public static final int style_7f100115 = 2131755285;
        public static final int style_7f100116 = 2131755286;
        public static final int style_7f100117 = 2131755287;
        public static final int style_7f100118 = 2131755288;
        public static final int style_7f100119 = 2131755289;
        public static final int style_7f10011a = 2131755290;
        public static final int style_7f10011b = 2131755291;
        public static final int style_7f10011c = 2131755292;
        public static final int style_7f10011d = 2131755293;
        public static final int style_7f10011e = 2131755294;
        public static final int style_7f10011f = 2131755295;
        public static final int style_7f100120 = 2131755296;
        public static final int style_7f100121 = 2131755297;
        public static final int style_7f100122 = 2131755298;
        public static final int style_7f100123 = 2131755299;
        public static final int style_7f100124 = 2131755300;
        public static final int style_7f100125 = 2131755301;
        public static final int style_7f100126 = 2131755302;
        public static final int style_7f100127 = 2131755303;
        public static final int style_7f100128 = 2131755304;
        public static final int style_7f100129 = 2131755305;
        public static final int style_7f10012a = 2131755306;
        public static final int style_7f10012b = 2131755307;
        public static final int style_7f10012c = 2131755308;
        public static final int style_7f10012d = 2131755309;
        public static final int style_7f10012e = 2131755310;
        public static final int style_7f10012f = 2131755311;
        public static final int style_7f100130 = 2131755312;
        public static final int style_7f100131 = 2131755313;
        public static final int style_7f100132 = 2131755314;
        public static final int style_7f100133 = 2131755315;
        public static final int style_7f100134 = 2131755316;
        public static final int style_7f100135 = 2131755317;
        public static final int style_7f100136 = 2131755318;
        public static final int style_7f100137 = 2131755319;
        public static final int style_7f100138 = 2131755320;
        public static final int style_7f100139 = 2131755321;
        public static final int style_7f10013a = 2131755322;
        public static final int style_7f10013b = 2131755323;
        public static final int style_7f10013c = 2131755324;
        public static final int style_7f10013d = 2131755325;
        public static final int style_7f10013e = 2131755326;
        public static final int style_7f10013f = 2131755327;
        public static final int style_7f100140 = 2131755328;
        public static final int style_7f100141 = 2131755329;
        public static final int style_7f100142 = 2131755330;
        public static final int style_7f100143 = 2131755331;
        public static final int style_7f100144 = 2131755332;
        public static final int style_7f100145 = 2131755333;
        public static final int style_7f100146 = 2131755334;
        public static final int style_7f100147 = 2131755335;
        public static final int style_7f100148 = 2131755336;
        public static final int style_7f10014d = 2131755341;
        public static final int style_7f10014e = 2131755342;
        public static final int style_7f10014f = 2131755343;
        public static final int style_7f100150 = 2131755344;
        public static final int style_7f100151 = 2131755345;
        public static final int style_7f100152 = 2131755346;
        public static final int style_7f100153 = 2131755347;
        public static final int style_7f100154 = 2131755348;
        public static final int style_7f100155 = 2131755349;
        public static final int style_7f100156 = 2131755350;
        public static final int style_7f100157 = 2131755351;
        public static final int style_7f100158 = 2131755352;
        public static final int style_7f100159 = 2131755353;
        /**
         * The entries 0x149 to 0x14c come after 0x14d to 0x159, filling the gap between 0x148 and
         * 0x14d.
         */
        public static final int style_7f100149 = 2131755337;
        public static final int style_7f10014a = 2131755338;
        public static final int style_7f10014b = 2131755339;
        public static final int style_7f10014c = 2131755340;
        public static final int style_7f10015a = 2131755354;
        public static final int style_7f10015b = 2131755355;
        public static final int style_7f10015c = 2131755356;
        public static final int style_7f10015d = 2131755357;
        public static final int style_7f10015e = 2131755358;
        public static final int style_7f10015f = 2131755359;
        public static final int style_7f100160 = 2131755360;
        public static final int style_7f100161 = 2131755361;
        public static final int style_7f100162 = 2131755362;
        public static final int style_7f100163 = 2131755363;
        public static final int style_7f100164 = 2131755364;
        public static final int style_7f100165 = 2131755365;
        public static final int style_7f100166 = 2131755366;
        public static final int style_7f100167 = 2131755367;
        public static final int style_7f100168 = 2131755368;
        public static final int style_7f100169 = 2131755369;
        public static final int style_7f10016a = 2131755370;
        public static final int style_7f10016b = 2131755371;
        public static final int style_7f10016c = 2131755372;
        public static final int style_7f10016d = 2131755373;
        public static final int style_7f100176 = 2131755382;
        public static final int style_7f100177 = 2131755383;
        public static final int style_7f100178 = 2131755384;
        public static final int style_7f100179 = 2131755385;
        public static final int style_7f10017a = 2131755386;
        public static final int style_7f10017b = 2131755387;
        public static final int style_7f10017c = 2131755388;
        public static final int style_7f10017d = 2131755389;
        public static final int style_7f10017e = 2131755390;
        /**
         * The entries 0x16e to 0x175 follow 0x176 to 0x17e and fill the range after 0x16d.
         */
        public static final int style_7f10016e = 2131755374;
        public static final int style_7f10016f = 2131755375;
        public static final int style_7f100170 = 2131755376;
        public static final int style_7f100171 = 2131755377;
        public static final int style_7f100172 = 2131755378;
        public static final int style_7f100173 = 2131755379;
        public static final int style_7f100174 = 2131755380;
        public static final int style_7f100175 = 2131755381;
        public static final int style_7f10017f = 2131755391;
        public static final int style_7f100180 = 2131755392;
        public static final int style_7f100181 = 2131755393;
        public static final int style_7f100182 = 2131755394;
        public static final int style_7f100183 = 2131755395;
        public static final int style_7f100184 = 2131755396;
        public static final int style_7f100185 = 2131755397;
        /**
         * More small swaps occur in this stretch: 0x188 precedes 0x186 and 0x187, 0x18d precedes
         * 0x18c, and 0x195 precedes 0x194.
         */
        public static final int style_7f100188 = 2131755400;
        public static final int style_7f100186 = 2131755398;
        public static final int style_7f100187 = 2131755399;
        public static final int style_7f100189 = 2131755401;
        public static final int style_7f10018a = 2131755402;
        public static final int style_7f10018b = 2131755403;
        public static final int style_7f10018d = 2131755405;
        public static final int style_7f10018c = 2131755404;
        public static final int style_7f10018e = 2131755406;
        public static final int style_7f10018f = 2131755407;
        public static final int style_7f100190 = 2131755408;
        public static final int style_7f100191 = 2131755409;
        public static final int style_7f100192 = 2131755410;
        public static final int style_7f100193 = 2131755411;
        public static final int style_7f100195 = 2131755413;
        public static final int style_7f100194 = 2131755412;
        public static final int style_7f100196 = 2131755414;
        public static final int style_7f100197 = 2131755415;
        public static final int style_7f100198 = 2131755416;
        public static final int style_7f100199 = 2131755417;
        public static final int style_7f10019a = 2131755418;
        public static final int style_7f10019b = 2131755419;
        public static final int style_7f10019c = 2131755420;
        public static final int style_7f10019d = 2131755421;
        public static final int style_7f10019e = 2131755422;
        public static final int style_7f10019f = 2131755423;
        public static final int style_7f1001a0 = 2131755424;
        public static final int style_7f1001a1 = 2131755425;
        public static final int style_7f1001a2 = 2131755426;
        public static final int style_7f1001a3 = 2131755427;
        public static final int style_7f1001a4 = 2131755428;
        public static final int style_7f1001a5 = 2131755429;
        public static final int style_7f1001a6 = 2131755430;
        public static final int style_7f1001a7 = 2131755431;
        public static final int style_7f1001a8 = 2131755432;
        public static final int style_7f1001a9 = 2131755433;
        public static final int style_7f1001aa = 2131755434;
        public static final int style_7f1001ab = 2131755435;
        public static final int style_7f1001ac = 2131755436;
        public static final int style_7f1001ad = 2131755437;
        public static final int style_7f1001ae = 2131755438;
        public static final int style_7f1001af = 2131755439;
        public static final int style_7f1001b0 = 2131755440;
        public static final int style_7f1001b1 = 2131755441;
        public static final int style_7f1001b2 = 2131755442;
        public static final int style_7f1001b3 = 2131755443;
        public static final int style_7f1001b4 = 2131755444;
        public static final int style_7f1001b5 = 2131755445;
        public static final int style_7f1001b6 = 2131755446;
        /**
         * The contiguous range ends at 0x1b6, and a separate block begins at 0x227. That block
         * holds twelve values, 2131755008 + 551 = 2131755559 through 2131755570. The latter is the
         * largest literal in the class and stays below Integer.MAX_VALUE (2147483647), as every
         * literal here does because 0x7f leaves the sign bit clear.
         */
        public static final int style_7f100227 = 2131755559;
        public static final int style_7f100228 = 2131755560;
        public static final int style_7f100229 = 2131755561;
        public static final int style_7f10022a = 2131755562;
        public static final int style_7f10022b = 2131755563;
        public static final int style_7f10022c = 2131755564;
        public static final int style_7f10022d = 2131755565;
        public static final int style_7f10022e = 2131755566;
        public static final int style_7f10022f = 2131755567;
        public static final int style_7f100230 = 2131755568;
        public static final int style_7f100231 = 2131755569;
        public static final int style_7f100232 = 2131755570;

        /**
         * theme is the only named field in Style; it reads Imgly_Theme at class initialization.
         */
        public static final int theme = R.style.Imgly_Theme;
    }

    /**
     * Styleable pairs int[] arrays of attribute ids with int index constants that pick a position
     * in them. Array styleable_X lists the value of attr_X, and index styleable_X_n is position n
     * in that array. An index is meaningful only with its own array.
     */
    public static final class Styleable {
        /**
         * The five _0 indices belong to one-element arrays, so each is 0, the only valid position
         * there. Any other value would throw ArrayIndexOutOfBoundsException if used to index such
         * an array directly.
         */
        public static final int styleable_7f040152_0 = 0;
        public static final int styleable_7f040329_0 = 0;
        public static final int styleable_7f040138_0 = 0;
        public static final int styleable_7f040348_0 = 0;
        public static final int styleable_7f040347_0 = 0;
        /**
         * The five indices map as follows: 0 to 2130969262 (attr_7f0402ae), 1 to 2130969269
         * (0x2b5), 2 to 2130969343 (0x2ff), 3 to 2130969372 (0x31c) and 4 to 2130969450 (0x36a).
         * Reordering the array without renumbering these constants would make each index read
         * another attribute.
         */
        public static final int styleable_7f0402ae_0 = 0;
        public static final int styleable_7f0402ae_1 = 1;
        public static final int styleable_7f0402ae_2 = 2;
        public static final int styleable_7f0402ae_3 = 3;
        public static final int styleable_7f0402ae_4 = 4;
        /**
         * Each one-element array repeats its Attr value as a literal; for example 2130968914 is
         * attr_7f040152 (2130968576 + 338). These arrays are not compile-time constants. They are
         * built once when Styleable initializes, and every reader gets the same array object.
         */
        public static final int[] styleable_7f040152 = { 2130968914 };
        public static final int[] styleable_7f040329 = { 2130969385 };
        public static final int[] styleable_7f040138 = { 2130968888 };
        public static final int[] styleable_7f040348 = { 2130969416 };
        public static final int[] styleable_7f040347 = { 2130969415 };
        /**
         * The members are in ascending order (2130969262 < 2130969269 < 2130969343 < 2130969372 <
         * 2130969450), and the index constants rely on this exact order. Inserting an attribute
         * means renumbering every index at or after the insertion point.
         */
        public static final int[] styleable_7f0402ae = { 2130969262, 2130969269, 2130969343, 2130969372, 2130969450 };

        /**
         * GridListView refers to the same array object as R.styleable.GridListView, because
         * assigning an array copies only the reference. GridListView_columnWidth is an int
         * position within that array.
         */
        public static final int[] GridListView = R.styleable.GridListView;
        public static final int GridListView_columnWidth = R.styleable.GridListView_columnWidth;
        /**
         * TabContent and TabContent_tabTitle take their values from the ImgLyTabContent entries,
         * so the shorter names here stand for the prefixed ones. The tabTitle index belongs with
         * TabContent, not with GridListView.
         */
        public static final int[] TabContent = R.styleable.ImgLyTabContent;
        public static final int TabContent_tabTitle = R.styleable.ImgLyTabContent_tabTitle;
    }

    /**
     * The lowercase drawable class repeats three names from Drawable2:
     * imgly_icon_play_pause_option, imgly_icon_redo and imgly_icon_undo. It reads the same
     * imported fields, so each of these equals its Drawable2 counterpart. As its own nested class,
     * it initializes independently of Drawable2.
     */
    public static final class drawable {
        public static final int imgly_icon_play_pause_option = R.drawable.imgly_icon_play_pause_option;
        public static final int imgly_icon_redo = R.drawable.imgly_icon_redo;
        public static final int imgly_icon_undo = R.drawable.imgly_icon_undo;
    }

    /**
     * The string class holds a single field, play_pause_title, read from the imported string of
     * the same name. Strings has no field with this target, so callers reach it only through this
     * lowercase class.
     */
    public static final class string {
        public static final int play_pause_title = R.string.play_pause_title;
    }
}
