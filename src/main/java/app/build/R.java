package app.build;

public final class R {

    public static final class AttrRes {
        public static final int A = 2130969390;
        public static final int B = 2130969391;
        public static final int C = 2130969392;
        public static final int D = 2130969505;
        public static final int a = 2130968874;
        public static final int b = 2130968876;
        public static final int c = 2130968883;
        public static final int d = 2130968886;
        public static final int e = 2130968956;
        public static final int f = 2130969054;
        public static final int g = 2130969055;
        public static final int h = 2130969076;
        public static final int i = 2130969078;
        public static final int j = 2130969079;
        public static final int k = 2130969080;
        public static final int l = 2130969081;
        public static final int m = 2130969082;
        public static final int n = 2130969083;
        public static final int o = 2130969084;
        public static final int p = 2130969085;
        public static final int q = 2130969086;
        public static final int r = 2130969087;
        public static final int s = 2130969299;
        public static final int t = 2130969326;
        public static final int u = 2130969333;
        public static final int v = 2130969341;
        public static final int w = 2130969367;
        public static final int x = 2130969368;
        public static final int y = 2130969374;
        public static final int z = 2130969389;
    }

    public static final class Color2 {
        public static final int a = 2131099675;
        public static final int b = 2131099676;
        public static final int c = 2131099847;
        public static final int d = 2131099848;
        public static final int e = 2131099859;
        public static final int f = 2131099861;
    }

    public static final class Dimen {
        public static final int a = 2131165271;
        public static final int b = 2131165272;
        public static final int c = 2131165273;
        public static final int d = 2131165274;
        public static final int e = 2131165275;
        public static final int f = 2131165276;
        public static final int g = 2131165277;
        public static final int h = 2131165311;
        public static final int i = 2131165312;
        public static final int j = 2131165313;
        public static final int k = 2131165314;
        public static final int l = 2131165315;
        public static final int m = 2131165316;
        public static final int n = 2131165317;
        public static final int o = 2131165318;
        public static final int p = 2131165319;
        public static final int q = 2131165320;
        public static final int r = 2131165321;
        public static final int s = 2131165322;
        public static final int t = 2131165323;
        public static final int u = 2131165324;
        public static final int v = 2131165325;
    }

    public static final class Drawable2 {
        public static final int a = 2131231388;
        public static final int b = 2131231389;
        public static final int c = 2131231390;
        public static final int d = 2131231391;
        public static final int e = 2131231392;
        public static final int f = 2131231393;
        public static final int g = 2131231394;
        public static final int h = 2131231395;
        public static final int i = 2131231396;
        public static final int j = 2131231397;
        public static final int k = 2131231398;
        public static final int l = 2131231399;
    }

    public static final class Id {
        public static final int A = 2131296294;
        public static final int B = 2131296295;
        public static final int C = 2131296296;
        public static final int D = 2131296297;
        public static final int E = 2131296298;
        public static final int F = 2131296299;
        public static final int G = 2131296300;
        public static final int H = 2131296313;
        public static final int I = 2131296315;
        public static final int J = 2131296316;
        public static final int K = 2131296322;
        public static final int L = 2131296323;
        public static final int M = 2131296333;
        public static final int N = 2131296341;
        public static final int O = 2131296352;
        public static final int P = 2131296382;
        public static final int Q = 2131296414;
        public static final int R = 2131296450;
        public static final int S = 2131296466;
        public static final int T = 2131296467;
        public static final int U = 2131296477;
        public static final int V = 2131296479;
        public static final int W = 2131296489;
        public static final int X = 2131296490;
        public static final int Y = 2131296495;
        public static final int Z = 2131296496;
        public static final int a = 2131296268;
        public static final int a0 = 2131296512;
        public static final int b = 2131296269;
        public static final int b0 = 2131296515;
        public static final int c = 2131296270;
        public static final int c0 = 2131296516;
        public static final int d = 2131296271;
        public static final int d0 = 2131296517;
        public static final int e = 2131296272;
        public static final int e0 = 2131296548;
        public static final int f = 2131296273;
        public static final int f0 = 2131296549;
        public static final int g = 2131296274;
        public static final int g0 = 2131296551;
        public static final int h = 2131296275;
        public static final int h0 = 2131296611;
        public static final int i = 2131296276;
        public static final int i0 = 2131296612;
        public static final int j = 2131296277;
        public static final int j0 = 2131296613;
        public static final int k = 2131296278;
        public static final int k0 = 2131296614;
        public static final int l = 2131296279;
        public static final int l0 = 2131296615;
        public static final int m = 2131296280;
        public static final int m0 = 2131296616;
        public static final int n = 2131296281;
        public static final int n0 = 2131296617;
        public static final int o = 2131296282;
        public static final int o0 = 2131296618;
        public static final int p = 2131296283;
        public static final int p0 = 2131296619;
        public static final int q = 2131296284;
        public static final int q0 = 2131296620;
        public static final int r = 2131296285;
        public static final int r0 = 2131296621;
        public static final int s = 2131296286;
        public static final int s0 = 2131296622;
        public static final int t = 2131296287;
        public static final int t0 = 2131296623;
        public static final int u = 2131296288;
        public static final int u0 = 2131296624;
        public static final int v = 2131296289;
        public static final int v0 = 2131296625;
        public static final int w = 2131296290;
        public static final int w0 = 2131296629;
        public static final int x = 2131296291;
        public static final int x0 = 2131296630;
        public static final int y = 2131296292;
        public static final int z = 2131296293;
    }

    public static final class Integer {
        public static final int a = 2131361797;
    }

    public static final class Layout {
        public static final int a = 2131492895;
        public static final int b = 2131492969;
        public static final int c = 2131492970;
        public static final int d = 2131492977;
        public static final int e = 2131492978;
        public static final int f = 2131492982;
        public static final int g = 2131492983;
    }

    public static final class RawRes {
        public static final int a = 2131689912;
    }

    public static final class String {
        public static final int a = 2131755524;
        public static final int b = 2131755525;
        public static final int c = 2131755527;
        public static final int d = 2131755530;
        public static final int e = 2131755532;
        public static final int f = 2131755653;
        public static final int g = 2131755654;
    }

    /**
     * Attribute arrays and the offsets of their entries.
     */
    public static final class Attr {
        public static final int A = 3;
        public static final int B = 4;
        public static final int C = 5;
        public static final int D = 6;
        public static final int E = 7;
        public static final int F = 8;
        public static final int G = 9;
        public static final int I = 0;
        public static final int J = 1;
        public static final int K = 2;
        public static final int L = 3;
        public static final int M = 4;
        public static final int N = 5;
        public static final int O = 6;
        public static final int P = 7;
        public static final int Q = 8;
        public static final int R = 9;
        public static final int S = 10;
        public static final int T = 11;
        public static final int V = 0;
        public static final int W = 1;
        public static final int Y = 0;
        public static final int Z = 1;
        public static final int a0 = 2;
        public static final int b = 0;
        public static final int c = 1;
        public static final int c0 = 0;
        public static final int d0 = 1;
        public static final int e = 0;
        public static final int e0 = 2;
        public static final int f0 = 3;
        public static final int g = 0;
        public static final int g0 = 4;
        public static final int h = 1;
        public static final int h0 = 5;
        public static final int i0 = 6;
        public static final int j = 0;
        public static final int k = 1;
        public static final int k0 = 0;
        public static final int l = 2;
        public static final int l0 = 1;
        public static final int m = 3;
        public static final int m0 = 2;
        public static final int n = 4;
        public static final int n0 = 3;
        public static final int o0 = 4;
        public static final int p = 0;
        public static final int q = 1;
        public static final int r = 2;
        public static final int s = 3;
        public static final int t = 4;
        public static final int u = 5;
        public static final int v = 6;
        public static final int x = 0;
        public static final int y = 1;
        public static final int z = 2;
        public static final int[] a = {2130968874, 2130968876};
        public static final int[] d = {2130968886};
        public static final int[] f = {2130969341, 2130969374};
        public static final int[] i = {16843173, 16843551, 16844359, 2130968883, 2130969174};
        public static final int[] o = {2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083,
                2130969084};
        public static final int[] w = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969076, 2130969085,
                2130969086, 2130969087, 2130969505};
        public static final int[] H = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
                16844048, 16844049, 16844050, 16844051};
        public static final int[] U = {16843173, 16844052};
        public static final int[] X = {2130969333, 2130969367, 2130969368};
        public static final int[] b0 = {2130968956, 2130969054, 2130969055, 2130969389, 2130969390, 2130969391,
                2130969392};
        public static final int[] j0 = {2130969326, 2130969389, 2130969390, 2130969391, 2130969392};
    }
}
