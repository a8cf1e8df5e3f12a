/*
 * Holds view ids as public static int fields. A long block of hex literals, each named after its
 * own value, comes first, followed by ids copied from the generated R.id class and grouped under
 * comments that name the class reading them. The class is abstract and has only static members, so
 * it serves as a shared lookup table and is never instantiated. Every value is fixed when the
 * class initializes, but no field is final, so any code can reassign one and all later readers see
 * the new value. Among the R.id copies, idSendButton is the only field whose name differs from the
 * R.id entry it reads.
 */
package resources;

import elletra.taxidriver.R;

/**
 * Abstract only to prevent instantiation; there are no instance members, and all access goes
 * through the class name.
 */
public abstract class ViewIds {

    /**
     * These fields are plain ints not linked to R, so a literal that matches no view still
     * compiles. Passing such a value to findViewById returns null instead of failing, and the
     * error only appears later, where that null result is used.
     */
    public static int id7f0900a0 = 0x7f0900a0;
    public static int id7f0900ed = 0x7f0900ed;
    public static int id7f09012d = 0x7f09012d;
    public static int id7f090195 = 0x7f090195;
    public static int id7f0901e1 = 0x7f0901e1;
    public static int id7f09022e = 0x7f09022e;
    public static int id7f090297 = 0x7f090297;
    public static int id7f0902e2 = 0x7f0902e2;
    public static int id7f090325 = 0x7f090325;
    public static int id7f090370 = 0x7f090370;
    /**
     * The literals are interleaved rather than sorted; this row goes from 0x7f0900a1 to
     * 0x7f090371. Search for a value by its literal text instead of its position, and keep each
     * name equal to its value, since that name is the only key a reader sees.
     */
    public static int id7f0900a1 = 0x7f0900a1;
    public static int id7f0900ee = 0x7f0900ee;
    public static int id7f090131 = 0x7f090131;
    public static int id7f090196 = 0x7f090196;
    public static int id7f0901e2 = 0x7f0901e2;
    public static int id7f090230 = 0x7f090230;
    public static int id7f090298 = 0x7f090298;
    public static int id7f0902e3 = 0x7f0902e3;
    public static int id7f090326 = 0x7f090326;
    public static int id7f090371 = 0x7f090371;
    public static int id7f0900a2 = 0x7f0900a2;
    public static int id7f0900ef = 0x7f0900ef;
    public static int id7f090132 = 0x7f090132;
    public static int id7f090197 = 0x7f090197;
    public static int id7f0901e3 = 0x7f0901e3;
    public static int id7f090232 = 0x7f090232;
    public static int id7f090299 = 0x7f090299;
    public static int id7f0902e5 = 0x7f0902e5;
    public static int id7f090328 = 0x7f090328;
    public static int id7f090372 = 0x7f090372;
    public static int id7f0900a3 = 0x7f0900a3;
    public static int id7f0900f0 = 0x7f0900f0;
    public static int id7f090138 = 0x7f090138;
    public static int id7f090198 = 0x7f090198;
    public static int id7f0901e4 = 0x7f0901e4;
    public static int id7f090233 = 0x7f090233;
    public static int id7f09029a = 0x7f09029a;
    public static int id7f0902e6 = 0x7f0902e6;
    public static int id7f090329 = 0x7f090329;
    public static int id7f090374 = 0x7f090374;
    public static int id7f0900a4 = 0x7f0900a4;
    public static int id7f0900f1 = 0x7f0900f1;
    public static int id7f090144 = 0x7f090144;
    public static int id7f09019b = 0x7f09019b;
    public static int id7f0901e6 = 0x7f0901e6;
    public static int id7f090234 = 0x7f090234;
    public static int id7f09029b = 0x7f09029b;
    public static int id7f0902e7 = 0x7f0902e7;
    public static int id7f09032b = 0x7f09032b;
    public static int id7f090375 = 0x7f090375;
    public static int id7f0900a5 = 0x7f0900a5;
    public static int id7f0900f2 = 0x7f0900f2;
    public static int id7f090146 = 0x7f090146;
    public static int id7f0901a1 = 0x7f0901a1;
    public static int id7f0901e8 = 0x7f0901e8;
    public static int id7f090237 = 0x7f090237;
    public static int id7f09029c = 0x7f09029c;
    public static int id7f0902e8 = 0x7f0902e8;
    public static int id7f09032c = 0x7f09032c;
    public static int id7f090376 = 0x7f090376;
    public static int id7f0900a6 = 0x7f0900a6;
    public static int id7f0900f3 = 0x7f0900f3;
    public static int id7f09014a = 0x7f09014a;
    public static int id7f0901a2 = 0x7f0901a2;
    public static int id7f0901ef = 0x7f0901ef;
    public static int id7f09023a = 0x7f09023a;
    public static int id7f09029d = 0x7f09029d;
    public static int id7f0902e9 = 0x7f0902e9;
    public static int id7f09032f = 0x7f09032f;
    public static int id7f090377 = 0x7f090377;
    public static int id7f0900a7 = 0x7f0900a7;
    public static int id7f0900f4 = 0x7f0900f4;
    public static int id7f09014b = 0x7f09014b;
    public static int id7f0901a3 = 0x7f0901a3;
    public static int id7f0901f0 = 0x7f0901f0;
    public static int id7f09023b = 0x7f09023b;
    public static int id7f09029e = 0x7f09029e;
    public static int id7f0902ea = 0x7f0902ea;
    public static int id7f090330 = 0x7f090330;
    public static int id7f090378 = 0x7f090378;
    public static int id7f0900a8 = 0x7f0900a8;
    public static int id7f0900f5 = 0x7f0900f5;
    public static int id7f09014d = 0x7f09014d;
    public static int id7f0901a4 = 0x7f0901a4;
    public static int id7f0901f3 = 0x7f0901f3;
    public static int id7f09023c = 0x7f09023c;
    public static int id7f09029f = 0x7f09029f;
    public static int id7f0902eb = 0x7f0902eb;
    public static int id7f090331 = 0x7f090331;
    public static int id7f090379 = 0x7f090379;
    public static int id7f0900a9 = 0x7f0900a9;
    public static int id7f0900f6 = 0x7f0900f6;
    public static int id7f09014e = 0x7f09014e;
    public static int id7f0901a7 = 0x7f0901a7;
    public static int id7f0901f4 = 0x7f0901f4;
    public static int id7f09023d = 0x7f09023d;
    public static int id7f0902a0 = 0x7f0902a0;
    public static int id7f0902ed = 0x7f0902ed;
    public static int id7f090332 = 0x7f090332;
    public static int id7f09037a = 0x7f09037a;
    public static int id7f0900aa = 0x7f0900aa;
    public static int id7f0900f7 = 0x7f0900f7;
    public static int id7f09014f = 0x7f09014f;
    public static int id7f0901aa = 0x7f0901aa;
    public static int id7f0901fa = 0x7f0901fa;
    public static int id7f09023e = 0x7f09023e;
    public static int id7f0902a1 = 0x7f0902a1;
    public static int id7f0902ee = 0x7f0902ee;
    public static int id7f090333 = 0x7f090333;
    public static int id7f09037b = 0x7f09037b;
    public static int id7f0900ab = 0x7f0900ab;
    public static int id7f0900f8 = 0x7f0900f8;
    public static int id7f090150 = 0x7f090150;
    public static int id7f0901ab = 0x7f0901ab;
    public static int id7f0901fb = 0x7f0901fb;
    public static int id7f09023f = 0x7f09023f;
    public static int id7f0902a2 = 0x7f0902a2;
    public static int id7f0902ef = 0x7f0902ef;
    public static int id7f090334 = 0x7f090334;
    public static int id7f09037c = 0x7f09037c;
    public static int id7f0900ac = 0x7f0900ac;
    public static int id7f0900f9 = 0x7f0900f9;
    public static int id7f090151 = 0x7f090151;
    public static int id7f0901ac = 0x7f0901ac;
    public static int id7f0901fd = 0x7f0901fd;
    public static int id7f090240 = 0x7f090240;
    public static int id7f0902a3 = 0x7f0902a3;
    public static int id7f0902f3 = 0x7f0902f3;
    public static int id7f090335 = 0x7f090335;
    public static int id7f09037e = 0x7f09037e;
    public static int id7f0900ad = 0x7f0900ad;
    public static int id7f0900fa = 0x7f0900fa;
    public static int id7f090152 = 0x7f090152;
    public static int id7f0901ad = 0x7f0901ad;
    public static int id7f0901fe = 0x7f0901fe;
    public static int id7f090241 = 0x7f090241;
    public static int id7f0902a4 = 0x7f0902a4;
    public static int id7f0902f4 = 0x7f0902f4;
    public static int id7f090336 = 0x7f090336;
    public static int id7f09037f = 0x7f09037f;
    public static int id7f0900ae = 0x7f0900ae;
    public static int id7f0900fb = 0x7f0900fb;
    public static int id7f090153 = 0x7f090153;
    public static int id7f0901ae = 0x7f0901ae;
    public static int id7f0901ff = 0x7f0901ff;
    public static int id7f090242 = 0x7f090242;
    public static int id7f0902a5 = 0x7f0902a5;
    public static int id7f0902f5 = 0x7f0902f5;
    public static int id7f090337 = 0x7f090337;
    public static int id7f090380 = 0x7f090380;
    public static int id7f0900af = 0x7f0900af;
    public static int id7f0900fc = 0x7f0900fc;
    public static int id7f090154 = 0x7f090154;
    public static int id7f0901af = 0x7f0901af;
    public static int id7f090200 = 0x7f090200;
    public static int id7f090243 = 0x7f090243;
    public static int id7f0902a6 = 0x7f0902a6;
    public static int id7f0902f6 = 0x7f0902f6;
    public static int id7f090338 = 0x7f090338;
    public static int id7f090381 = 0x7f090381;
    public static int id7f0900b0 = 0x7f0900b0;
    public static int id7f0900fd = 0x7f0900fd;
    public static int id7f090158 = 0x7f090158;
    public static int id7f0901b0 = 0x7f0901b0;
    public static int id7f090201 = 0x7f090201;
    public static int id7f090244 = 0x7f090244;
    public static int id7f0902a7 = 0x7f0902a7;
    public static int id7f0902f7 = 0x7f0902f7;
    public static int id7f090339 = 0x7f090339;
    public static int id7f090382 = 0x7f090382;
    public static int id7f0900b1 = 0x7f0900b1;
    public static int id7f0900fe = 0x7f0900fe;
    public static int id7f090159 = 0x7f090159;
    public static int id7f0901b5 = 0x7f0901b5;
    public static int id7f090202 = 0x7f090202;
    public static int id7f090245 = 0x7f090245;
    public static int id7f0902a8 = 0x7f0902a8;
    public static int id7f0902f8 = 0x7f0902f8;
    public static int id7f09033a = 0x7f09033a;
    public static int id7f090384 = 0x7f090384;
    public static int id7f0900b2 = 0x7f0900b2;
    public static int id7f0900ff = 0x7f0900ff;
    public static int id7f09015a = 0x7f09015a;
    public static int id7f0901b6 = 0x7f0901b6;
    public static int id7f090203 = 0x7f090203;
    public static int id7f090249 = 0x7f090249;
    public static int id7f0902a9 = 0x7f0902a9;
    public static int id7f0902f9 = 0x7f0902f9;
    public static int id7f09033e = 0x7f09033e;
    public static int id7f090385 = 0x7f090385;
    public static int id7f0900b3 = 0x7f0900b3;
    public static int id7f090100 = 0x7f090100;
    public static int id7f09015b = 0x7f09015b;
    public static int id7f0901b7 = 0x7f0901b7;
    public static int id7f090204 = 0x7f090204;
    public static int id7f09025f = 0x7f09025f;
    public static int id7f0902aa = 0x7f0902aa;
    public static int id7f0902fb = 0x7f0902fb;
    public static int id7f09033f = 0x7f09033f;
    public static int id7f090387 = 0x7f090387;
    public static int id7f0900b6 = 0x7f0900b6;
    public static int id7f090101 = 0x7f090101;
    public static int id7f090160 = 0x7f090160;
    public static int id7f0901b8 = 0x7f0901b8;
    public static int id7f090205 = 0x7f090205;
    public static int id7f090260 = 0x7f090260;
    public static int id7f0902ab = 0x7f0902ab;
    public static int id7f0902fd = 0x7f0902fd;
    public static int id7f090340 = 0x7f090340;
    public static int id7f090388 = 0x7f090388;
    public static int id7f0900b7 = 0x7f0900b7;
    public static int id7f090102 = 0x7f090102;
    public static int id7f090161 = 0x7f090161;
    public static int id7f0901bb = 0x7f0901bb;
    public static int id7f090206 = 0x7f090206;
    public static int id7f090261 = 0x7f090261;
    public static int id7f0902ac = 0x7f0902ac;
    public static int id7f0902fe = 0x7f0902fe;
    public static int id7f090347 = 0x7f090347;
    public static int id7f090389 = 0x7f090389;
    public static int id7f0900b8 = 0x7f0900b8;
    public static int id7f090103 = 0x7f090103;
    public static int id7f090163 = 0x7f090163;
    public static int id7f0901bc = 0x7f0901bc;
    public static int id7f090208 = 0x7f090208;
    public static int id7f090262 = 0x7f090262;
    public static int id7f0902ad = 0x7f0902ad;
    public static int id7f0902ff = 0x7f0902ff;
    public static int id7f090348 = 0x7f090348;
    public static int id7f09038a = 0x7f09038a;
    public static int id7f0900b9 = 0x7f0900b9;
    public static int id7f090104 = 0x7f090104;
    public static int id7f090164 = 0x7f090164;
    public static int id7f0901bd = 0x7f0901bd;
    public static int id7f090209 = 0x7f090209;
    public static int id7f090263 = 0x7f090263;
    public static int id7f0902ae = 0x7f0902ae;
    public static int id7f090300 = 0x7f090300;
    public static int id7f090349 = 0x7f090349;
    public static int id7f09038c = 0x7f09038c;
    public static int id7f0900ba = 0x7f0900ba;
    public static int id7f090105 = 0x7f090105;
    public static int id7f09016e = 0x7f09016e;
    public static int id7f0901be = 0x7f0901be;
    public static int id7f09020a = 0x7f09020a;
    public static int id7f090264 = 0x7f090264;
    public static int id7f0902af = 0x7f0902af;
    public static int id7f090301 = 0x7f090301;
    public static int id7f09034a = 0x7f09034a;
    public static int id7f09038d = 0x7f09038d;
    public static int id7f0900bb = 0x7f0900bb;
    public static int id7f090106 = 0x7f090106;
    public static int id7f09016f = 0x7f09016f;
    public static int id7f0901bf = 0x7f0901bf;
    public static int id7f09020c = 0x7f09020c;
    public static int id7f090266 = 0x7f090266;
    public static int id7f0902b0 = 0x7f0902b0;
    public static int id7f090302 = 0x7f090302;
    public static int id7f09034b = 0x7f09034b;
    public static int id7f09038e = 0x7f09038e;
    /**
     * Values below the first field's 0x7f0900a0 start appearing here, beginning with 0x7f090086.
     * The first field in the block is therefore not the smallest, and no field's position tells
     * you its range.
     */
    public static int id7f090086 = 0x7f090086;
    public static int id7f0900bc = 0x7f0900bc;
    public static int id7f090107 = 0x7f090107;
    public static int id7f090170 = 0x7f090170;
    public static int id7f0901c0 = 0x7f0901c0;
    public static int id7f09020d = 0x7f09020d;
    public static int id7f090273 = 0x7f090273;
    public static int id7f0902b1 = 0x7f0902b1;
    public static int id7f090304 = 0x7f090304;
    public static int id7f09034c = 0x7f09034c;
    public static int id7f09038f = 0x7f09038f;
    public static int id7f090087 = 0x7f090087;
    public static int id7f0900bd = 0x7f0900bd;
    public static int id7f090108 = 0x7f090108;
    public static int id7f090171 = 0x7f090171;
    public static int id7f0901c1 = 0x7f0901c1;
    public static int id7f09020e = 0x7f09020e;
    public static int id7f090274 = 0x7f090274;
    public static int id7f0902b2 = 0x7f0902b2;
    public static int id7f090305 = 0x7f090305;
    public static int id7f09034d = 0x7f09034d;
    public static int id7f090390 = 0x7f090390;
    public static int id7f090088 = 0x7f090088;
    public static int id7f0900be = 0x7f0900be;
    public static int id7f090109 = 0x7f090109;
    public static int id7f090172 = 0x7f090172;
    public static int id7f0901c2 = 0x7f0901c2;
    public static int id7f09020f = 0x7f09020f;
    public static int id7f090275 = 0x7f090275;
    public static int id7f0902b3 = 0x7f0902b3;
    public static int id7f090306 = 0x7f090306;
    public static int id7f09034e = 0x7f09034e;
    public static int id7f090391 = 0x7f090391;
    public static int id7f090089 = 0x7f090089;
    public static int id7f0900bf = 0x7f0900bf;
    public static int id7f09010a = 0x7f09010a;
    public static int id7f090173 = 0x7f090173;
    public static int id7f0901c3 = 0x7f0901c3;
    public static int id7f090211 = 0x7f090211;
    public static int id7f090276 = 0x7f090276;
    public static int id7f0902b4 = 0x7f0902b4;
    public static int id7f090307 = 0x7f090307;
    public static int id7f09034f = 0x7f09034f;
    public static int id7f090392 = 0x7f090392;
    public static int id7f09008a = 0x7f09008a;
    public static int id7f0900c0 = 0x7f0900c0;
    public static int id7f09010d = 0x7f09010d;
    public static int id7f090174 = 0x7f090174;
    public static int id7f0901c4 = 0x7f0901c4;
    public static int id7f090212 = 0x7f090212;
    public static int id7f090277 = 0x7f090277;
    public static int id7f0902b5 = 0x7f0902b5;
    public static int id7f090308 = 0x7f090308;
    public static int id7f090350 = 0x7f090350;
    public static int id7f090393 = 0x7f090393;
    public static int id7f09008b = 0x7f09008b;
    public static int id7f0900c1 = 0x7f0900c1;
    public static int id7f09010e = 0x7f09010e;
    public static int id7f090175 = 0x7f090175;
    public static int id7f0901c5 = 0x7f0901c5;
    public static int id7f090213 = 0x7f090213;
    public static int id7f090278 = 0x7f090278;
    public static int id7f0902b6 = 0x7f0902b6;
    public static int id7f090309 = 0x7f090309;
    public static int id7f090351 = 0x7f090351;
    public static int id7f090394 = 0x7f090394;
    public static int id7f09008c = 0x7f09008c;
    public static int id7f0900c2 = 0x7f0900c2;
    public static int id7f09010f = 0x7f09010f;
    public static int id7f090176 = 0x7f090176;
    public static int id7f0901c6 = 0x7f0901c6;
    public static int id7f090214 = 0x7f090214;
    public static int id7f090279 = 0x7f090279;
    public static int id7f0902b7 = 0x7f0902b7;
    public static int id7f09030a = 0x7f09030a;
    public static int id7f090352 = 0x7f090352;
    public static int id7f090395 = 0x7f090395;
    public static int id7f09008d = 0x7f09008d;
    public static int id7f0900c3 = 0x7f0900c3;
    public static int id7f090112 = 0x7f090112;
    public static int id7f090179 = 0x7f090179;
    public static int id7f0901c7 = 0x7f0901c7;
    public static int id7f090216 = 0x7f090216;
    public static int id7f09027a = 0x7f09027a;
    public static int id7f0902b8 = 0x7f0902b8;
    public static int id7f09030b = 0x7f09030b;
    public static int id7f090353 = 0x7f090353;
    public static int id7f090396 = 0x7f090396;
    public static int id7f09008e = 0x7f09008e;
    public static int id7f0900cd = 0x7f0900cd;
    public static int id7f090113 = 0x7f090113;
    public static int id7f09017b = 0x7f09017b;
    public static int id7f0901c8 = 0x7f0901c8;
    public static int id7f09021c = 0x7f09021c;
    public static int id7f09027b = 0x7f09027b;
    public static int id7f0902b9 = 0x7f0902b9;
    public static int id7f09030f = 0x7f09030f;
    public static int id7f090354 = 0x7f090354;
    public static int id7f090397 = 0x7f090397;
    public static int id7f09008f = 0x7f09008f;
    public static int id7f0900ce = 0x7f0900ce;
    public static int id7f090114 = 0x7f090114;
    public static int id7f09017c = 0x7f09017c;
    public static int id7f0901c9 = 0x7f0901c9;
    public static int id7f09021d = 0x7f09021d;
    public static int id7f09027c = 0x7f09027c;
    public static int id7f0902ba = 0x7f0902ba;
    public static int id7f090310 = 0x7f090310;
    public static int id7f090355 = 0x7f090355;
    public static int id7f090398 = 0x7f090398;
    public static int id7f090090 = 0x7f090090;
    public static int id7f0900d7 = 0x7f0900d7;
    public static int id7f090115 = 0x7f090115;
    public static int id7f09017d = 0x7f09017d;
    public static int id7f0901ca = 0x7f0901ca;
    public static int id7f09021e = 0x7f09021e;
    public static int id7f09027d = 0x7f09027d;
    public static int id7f0902bb = 0x7f0902bb;
    public static int id7f090311 = 0x7f090311;
    public static int id7f09035c = 0x7f09035c;
    public static int id7f090399 = 0x7f090399;
    public static int id7f090091 = 0x7f090091;
    public static int id7f0900d8 = 0x7f0900d8;
    public static int id7f090116 = 0x7f090116;
    public static int id7f09017e = 0x7f09017e;
    public static int id7f0901cb = 0x7f0901cb;
    public static int id7f09021f = 0x7f09021f;
    public static int id7f09027e = 0x7f09027e;
    public static int id7f0902bc = 0x7f0902bc;
    public static int id7f090312 = 0x7f090312;
    public static int id7f09035d = 0x7f09035d;
    /**
     * Consecutive fields need not hold consecutive values: this entry jumps from 0x7f090399 to
     * 0x7f0903a1. Code must never derive one id by adding an offset to another; it has to read
     * each field by name.
     */
    public static int id7f0903a1 = 0x7f0903a1;
    public static int id7f090092 = 0x7f090092;
    public static int id7f0900d9 = 0x7f0900d9;
    public static int id7f090117 = 0x7f090117;
    public static int id7f09017f = 0x7f09017f;
    public static int id7f0901cc = 0x7f0901cc;
    public static int id7f090220 = 0x7f090220;
    public static int id7f090286 = 0x7f090286;
    public static int id7f0902be = 0x7f0902be;
    public static int id7f090314 = 0x7f090314;
    public static int id7f090360 = 0x7f090360;
    public static int id7f0903a2 = 0x7f0903a2;
    public static int id7f090093 = 0x7f090093;
    public static int id7f0900da = 0x7f0900da;
    public static int id7f090118 = 0x7f090118;
    public static int id7f090180 = 0x7f090180;
    public static int id7f0901cd = 0x7f0901cd;
    public static int id7f090221 = 0x7f090221;
    public static int id7f090287 = 0x7f090287;
    public static int id7f0902bf = 0x7f0902bf;
    public static int id7f090318 = 0x7f090318;
    public static int id7f090361 = 0x7f090361;
    public static int id7f0903a5 = 0x7f0903a5;
    public static int id7f090094 = 0x7f090094;
    public static int id7f0900db = 0x7f0900db;
    public static int id7f090119 = 0x7f090119;
    public static int id7f090181 = 0x7f090181;
    public static int id7f0901ce = 0x7f0901ce;
    public static int id7f090222 = 0x7f090222;
    public static int id7f090288 = 0x7f090288;
    public static int id7f0902c1 = 0x7f0902c1;
    public static int id7f090319 = 0x7f090319;
    public static int id7f090362 = 0x7f090362;
    public static int id7f090095 = 0x7f090095;
    public static int id7f0900dc = 0x7f0900dc;
    public static int id7f09011a = 0x7f09011a;
    public static int id7f090183 = 0x7f090183;
    public static int id7f0901cf = 0x7f0901cf;
    public static int id7f090223 = 0x7f090223;
    public static int id7f090289 = 0x7f090289;
    public static int id7f0902c8 = 0x7f0902c8;
    public static int id7f09031a = 0x7f09031a;
    public static int id7f090365 = 0x7f090365;
    public static int id7f090096 = 0x7f090096;
    public static int id7f0900dd = 0x7f0900dd;
    public static int id7f09011b = 0x7f09011b;
    public static int id7f090184 = 0x7f090184;
    public static int id7f0901d5 = 0x7f0901d5;
    public static int id7f090224 = 0x7f090224;
    public static int id7f09028a = 0x7f09028a;
    public static int id7f0902c9 = 0x7f0902c9;
    public static int id7f09031b = 0x7f09031b;
    public static int id7f090366 = 0x7f090366;
    public static int id7f090097 = 0x7f090097;
    public static int id7f0900de = 0x7f0900de;
    public static int id7f09011c = 0x7f09011c;
    public static int id7f090185 = 0x7f090185;
    public static int id7f0901d8 = 0x7f0901d8;
    public static int id7f090225 = 0x7f090225;
    public static int id7f09028b = 0x7f09028b;
    public static int id7f0902ca = 0x7f0902ca;
    public static int id7f09031c = 0x7f09031c;
    public static int id7f090367 = 0x7f090367;
    public static int id7f090098 = 0x7f090098;
    public static int id7f0900df = 0x7f0900df;
    public static int id7f09011d = 0x7f09011d;
    public static int id7f090186 = 0x7f090186;
    public static int id7f0901d9 = 0x7f0901d9;
    public static int id7f090226 = 0x7f090226;
    public static int id7f09028c = 0x7f09028c;
    public static int id7f0902cb = 0x7f0902cb;
    public static int id7f09031d = 0x7f09031d;
    public static int id7f090368 = 0x7f090368;
    public static int id7f090099 = 0x7f090099;
    public static int id7f0900e0 = 0x7f0900e0;
    public static int id7f09011e = 0x7f09011e;
    public static int id7f09018a = 0x7f09018a;
    public static int id7f0901da = 0x7f0901da;
    public static int id7f090227 = 0x7f090227;
    public static int id7f09028d = 0x7f09028d;
    public static int id7f0902cc = 0x7f0902cc;
    public static int id7f09031e = 0x7f09031e;
    public static int id7f090369 = 0x7f090369;
    public static int id7f09009a = 0x7f09009a;
    public static int id7f0900e7 = 0x7f0900e7;
    public static int id7f09011f = 0x7f09011f;
    public static int id7f09018f = 0x7f09018f;
    public static int id7f0901db = 0x7f0901db;
    public static int id7f090228 = 0x7f090228;
    public static int id7f09028e = 0x7f09028e;
    public static int id7f0902cd = 0x7f0902cd;
    public static int id7f09031f = 0x7f09031f;
    public static int id7f09036a = 0x7f09036a;
    public static int id7f09009b = 0x7f09009b;
    public static int id7f0900e8 = 0x7f0900e8;
    public static int id7f090120 = 0x7f090120;
    public static int id7f090190 = 0x7f090190;
    public static int id7f0901dc = 0x7f0901dc;
    public static int id7f090229 = 0x7f090229;
    public static int id7f09028f = 0x7f09028f;
    public static int id7f0902ce = 0x7f0902ce;
    public static int id7f090320 = 0x7f090320;
    public static int id7f09036b = 0x7f09036b;
    public static int id7f09009c = 0x7f09009c;
    public static int id7f0900e9 = 0x7f0900e9;
    public static int id7f090121 = 0x7f090121;
    public static int id7f090191 = 0x7f090191;
    public static int id7f0901dd = 0x7f0901dd;
    public static int id7f09022a = 0x7f09022a;
    public static int id7f090290 = 0x7f090290;
    public static int id7f0902cf = 0x7f0902cf;
    public static int id7f090321 = 0x7f090321;
    public static int id7f09036c = 0x7f09036c;
    public static int id7f09009d = 0x7f09009d;
    public static int id7f0900ea = 0x7f0900ea;
    public static int id7f090124 = 0x7f090124;
    public static int id7f090192 = 0x7f090192;
    public static int id7f0901de = 0x7f0901de;
    public static int id7f09022b = 0x7f09022b;
    public static int id7f090294 = 0x7f090294;
    public static int id7f0902df = 0x7f0902df;
    public static int id7f090322 = 0x7f090322;
    public static int id7f09036d = 0x7f09036d;
    public static int id7f09009e = 0x7f09009e;
    public static int id7f0900eb = 0x7f0900eb;
    public static int id7f09012b = 0x7f09012b;
    public static int id7f090193 = 0x7f090193;
    public static int id7f0901df = 0x7f0901df;
    public static int id7f09022c = 0x7f09022c;
    public static int id7f090295 = 0x7f090295;
    public static int id7f0902e0 = 0x7f0902e0;
    public static int id7f090323 = 0x7f090323;
    public static int id7f09036e = 0x7f09036e;
    public static int id7f09009f = 0x7f09009f;
    public static int id7f0900ec = 0x7f0900ec;
    public static int id7f09012c = 0x7f09012c;
    public static int id7f090194 = 0x7f090194;
    public static int id7f0901e0 = 0x7f0901e0;
    public static int id7f09022d = 0x7f09022d;
    public static int id7f090296 = 0x7f090296;
    public static int id7f0902e1 = 0x7f0902e1;
    public static int id7f090324 = 0x7f090324;
    public static int id7f09036f = 0x7f09036f;
    /**
     * The last two runs are the only parts of the block in ascending order. This run climbs from
     * 0x7f090065 to 0x7f090085 with gaps, for example from 0x7f090065 straight to 0x7f090067.
     */
    public static int id7f090065 = 0x7f090065;
    public static int id7f090067 = 0x7f090067;
    public static int id7f090068 = 0x7f090068;
    public static int id7f090069 = 0x7f090069;
    public static int id7f09006a = 0x7f09006a;
    public static int id7f09006b = 0x7f09006b;
    public static int id7f09006c = 0x7f09006c;
    public static int id7f09006e = 0x7f09006e;
    public static int id7f09006f = 0x7f09006f;
    public static int id7f090070 = 0x7f090070;
    public static int id7f090071 = 0x7f090071;
    public static int id7f090073 = 0x7f090073;
    public static int id7f090074 = 0x7f090074;
    public static int id7f090075 = 0x7f090075;
    public static int id7f090077 = 0x7f090077;
    public static int id7f090078 = 0x7f090078;
    public static int id7f090079 = 0x7f090079;
    public static int id7f09007a = 0x7f09007a;
    public static int id7f09007c = 0x7f09007c;
    public static int id7f09007f = 0x7f09007f;
    public static int id7f090080 = 0x7f090080;
    public static int id7f090081 = 0x7f090081;
    public static int id7f090082 = 0x7f090082;
    public static int id7f090083 = 0x7f090083;
    public static int id7f090084 = 0x7f090084;
    public static int id7f090085 = 0x7f090085;
    /**
     * This final run climbs from 0x7f090007 to 0x7f090064, and 0x7f090007 is the smallest literal
     * in the class.
     */
    public static int id7f090007 = 0x7f090007;
    public static int id7f09002d = 0x7f09002d;
    public static int id7f090045 = 0x7f090045;
    public static int id7f090046 = 0x7f090046;
    public static int id7f090047 = 0x7f090047;
    public static int id7f090048 = 0x7f090048;
    public static int id7f090049 = 0x7f090049;
    public static int id7f09004a = 0x7f09004a;
    public static int id7f09004e = 0x7f09004e;
    public static int id7f090051 = 0x7f090051;
    public static int id7f090052 = 0x7f090052;
    public static int id7f090053 = 0x7f090053;
    public static int id7f090054 = 0x7f090054;
    public static int id7f090055 = 0x7f090055;
    public static int id7f090056 = 0x7f090056;
    public static int id7f090057 = 0x7f090057;
    public static int id7f090058 = 0x7f090058;
    public static int id7f090059 = 0x7f090059;
    public static int id7f09005b = 0x7f09005b;
    public static int id7f09005e = 0x7f09005e;
    public static int id7f09005f = 0x7f09005f;
    public static int id7f090060 = 0x7f090060;
    public static int id7f090061 = 0x7f090061;
    public static int id7f090062 = 0x7f090062;
    public static int id7f090063 = 0x7f090063;
    public static int id7f090064 = 0x7f090064;

    /**
     * Named view ids read by the code. Unlike the fields above, they follow the generated R.
     */
    // ActivityCamera
    public static int captureButton = R.id.captureButton;
    /**
     * These are the camera ids. Like every R.id copy below, each value is read from the generated
     * class during static initialization, and the compiler stops the build here if the id no
     * longer exists in the resources.
     */
    public static int pictureView = R.id.pictureView;
    public static int saveButton = R.id.saveButton;
    public static int surfaceView = R.id.surfaceView;
    public static int titleText = R.id.titleText;

    // ChatAdapter
    public static int idAvatar = R.id.idAvatar;
    /**
     * These ids are looked up inside the chat row layouts listed in LayoutRes under ChatAdapter.
     * If a row layout lacks one of these ids, findViewById returns null for it, so a lookup shared
     * across row kinds has to handle that null.
     */
    public static int idBubble = R.id.idBubble;
    public static int idCar = R.id.idCar;
    public static int idContainer = R.id.idContainer;
    public static int idImagePreview = R.id.idImagePreview;
    public static int idMessage = R.id.idMessage;
    public static int idName = R.id.idName;
    /**
     * idPause and idPlay are separate ids, so toggling playback state means showing or hiding two
     * views instead of changing one.
     */
    public static int idPause = R.id.idPause;
    public static int idPlay = R.id.idPlay;
    public static int idStatus = R.id.idStatus;
    public static int idTime = R.id.idTime;

    // ChatPanel
    public static int idAttachButton = R.id.idAttachButton;
    /**
     * ChatPanel has the largest group, with attach, menu, message detail, record and send
     * controls, all resolved against the panel's own view tree.
     */
    public static int idAttachMenu = R.id.idAttachMenu;
    public static int idChatCloseButton = R.id.idChatCloseButton;
    public static int idChatList = R.id.idChatList;
    public static int idChatPanel = R.id.idChatPanel;
    public static int idGeoIcon = R.id.idGeoIcon;
    public static int idGroupInfoBar = R.id.idGroupInfoBar;
    public static int idGroupList = R.id.idGroupList;
    public static int idHeaderBar = R.id.idHeaderBar;
    public static int idImageIcon = R.id.idImageIcon;
    public static int idInputField = R.id.idInputField;
    public static int idMenuButton = R.id.idMenuButton;
    public static int idMenuList = R.id.idMenuList;
    public static int idMessageClickArea = R.id.idMessageClickArea;
    public static int idMessageDetailPanel = R.id.idMessageDetailPanel;
    public static int idMessageText = R.id.idMessageText;
    public static int idMessageTime = R.id.idMessageTime;
    public static int idPlayIcon = R.id.idPlayIcon;
    public static int idRecordIndicator = R.id.idRecordIndicator;
    public static int idRecordPanel = R.id.idRecordPanel;
    public static int idRecordTimeLabel = R.id.idRecordTimeLabel;
    public static int idScrollDownButton = R.id.idScrollDownButton;
    // ChatPanel's send button has its own id: ParkingQueuePanel's R.id.idSendButton is another
    // view of the same main layout.
    public static int idSendButton = R.id.idChatSendButton;
    public static int idSenderName = R.id.idSenderName;
    public static int idSenderPosition = R.id.idSenderPosition;
    public static int idStopIcon = R.id.idStopIcon;
    public static int idTitleText = R.id.idTitleText;
    public static int idVoiceButton = R.id.idVoiceButton;

    // CityListAdapter
    public static int idColorBar = R.id.idColorBar;
    /**
     * These two ids belong to the rows inflated from LayoutRes.resClientItem, the layout listed
     * under the same CityListAdapter header.
     */
    public static int idItemName = R.id.idItemName;

    // ConnectionStatusHolder
    public static int statusBalance = R.id.statusBalance;
    /**
     * The status ids are kept in alphabetical order. Under that order, the statusBanner field of a
     * different reader sits in the middle of this run.
     */
    public static int statusConnection = R.id.statusConnection;
    public static int statusDriverName = R.id.statusDriverName;
    public static int statusDumpLink = R.id.statusDumpLink;
    public static int statusEventsLink = R.id.statusEventsLink;
    public static int statusOrdersCount = R.id.statusOrdersCount;
    public static int statusPanel = R.id.statusPanel;
    // StatusPanel (the message banner); ConnectionStatusHolder keeps statusPanel
    public static int statusBanner = R.id.statusBanner;
    /**
     * The alphabetical run resumes here under the ConnectionStatusHolder header. Only the single
     * field under the note above belongs to StatusPanel.
     */
    public static int statusRate = R.id.statusRate;
    public static int statusResetLink = R.id.statusResetLink;
    public static int statusServerName = R.id.statusServerName;
    public static int statusSpeed = R.id.statusSpeed;
    public static int statusTrips = R.id.statusTrips;

    // DatabaseDebugPanel
    public static int debugClose = R.id.debugClose;
    /**
     * DatabaseDebugPanel has four ids: the panel container, an info view, and close and reset
     * controls.
     */
    public static int debugInfo = R.id.debugInfo;
    public static int debugPanel = R.id.debugPanel;
    public static int debugReset = R.id.debugReset;

    // DigitController
    public static int idDigitImage0 = R.id.idDigitImage0;
    /**
     * There are ten fields, idDigitImage0 to idDigitImage9. Java cannot select a field by a
     * number, so code that shows a digit has to build its own array in digit order. For example,
     * digit 7 reads index 7 of that array to get idDigitImage7. If the order in that array
     * changes, the wrong digit is shown.
     */
    public static int idDigitImage1 = R.id.idDigitImage1;
    public static int idDigitImage2 = R.id.idDigitImage2;
    public static int idDigitImage3 = R.id.idDigitImage3;
    public static int idDigitImage4 = R.id.idDigitImage4;
    public static int idDigitImage5 = R.id.idDigitImage5;
    public static int idDigitImage6 = R.id.idDigitImage6;
    public static int idDigitImage7 = R.id.idDigitImage7;
    public static int idDigitImage8 = R.id.idDigitImage8;
    public static int idDigitImage9 = R.id.idDigitImage9;

    // Flipmeter
    public static int idFloat = R.id.idFloat;
    /**
     * Along with idFloat, there are seven spinner ids, idSpinner0 to idSpinner6. An array built
     * from them has indexes 0 to 6, and index 7 would throw ArrayIndexOutOfBoundsException.
     * LayoutRes lists both a flipmeter and a flipmeterSpinner layout for these readers.
     */
    public static int idSpinner0 = R.id.idSpinner0;
    public static int idSpinner1 = R.id.idSpinner1;
    public static int idSpinner2 = R.id.idSpinner2;
    public static int idSpinner3 = R.id.idSpinner3;
    public static int idSpinner4 = R.id.idSpinner4;
    public static int idSpinner5 = R.id.idSpinner5;
    public static int idSpinner6 = R.id.idSpinner6;

    // GpsPanel
    public static int gpsAccuracy = R.id.gpsAccuracy;
    /**
     * internetStatus is listed with the GPS ids under the same GpsPanel header, even though its
     * name lacks the gps prefix.
     */
    public static int gpsAltitude = R.id.gpsAltitude;
    public static int gpsBearing = R.id.gpsBearing;
    public static int gpsCoordinates = R.id.gpsCoordinates;
    public static int gpsFix = R.id.gpsFix;
    public static int gpsPanel = R.id.gpsPanel;
    public static int gpsSatellites = R.id.gpsSatellites;
    public static int gpsStatus = R.id.gpsStatus;
    public static int internetStatus = R.id.internetStatus;

    // GroupListAdapter
    public static int idFixed = R.id.idFixed;
    /**
     * These ids belong to rows inflated from LayoutRes.resChatGroup, the layout listed under the
     * same GroupListAdapter header.
     */
    public static int idGroupContainer = R.id.idGroupContainer;
    public static int idSender = R.id.idSender;
    public static int idUnread = R.id.idUnread;

    // IconListAdapter
    public static int idIcon = R.id.idIcon;
    /**
     * These ids belong to rows inflated from LayoutRes.resIconItem. Each row has exactly two named
     * views, an icon and a label.
     */
    public static int idLabel = R.id.idLabel;

    // LoginHolder
    public static int loginAgreeCheckBox = R.id.loginAgreeCheckBox;
    /**
     * The thirteen login ids cover the panel, its welcome layout, inputs, buttons, a checkbox and
     * a policy link. All of them must exist in the layout that LoginHolder searches, or its
     * lookups return null.
     */
    public static int loginBeginButton = R.id.loginBeginButton;
    public static int loginCancelButton = R.id.loginCancelButton;
    public static int loginCodeInput = R.id.loginCodeInput;
    public static int loginLogo = R.id.loginLogo;
    public static int loginMessage = R.id.loginMessage;
    public static int loginPanel = R.id.loginPanel;
    public static int loginPolicyLink = R.id.loginPolicyLink;
    public static int loginSettingsButton = R.id.loginSettingsButton;
    public static int loginSubmitButton = R.id.loginSubmitButton;
    public static int loginTaxiName = R.id.loginTaxiName;
    public static int loginTitle = R.id.loginTitle;
    public static int loginWelcomeLayout = R.id.loginWelcomeLayout;

    // OrderButtonsHolder
    public static int btn_accept_1 = R.id.btn_accept_1;
    /**
     * btn_accept_1 to btn_accept_5 are five separate fields. As with the digit ids, code that
     * treats them as a numbered set has to list them itself and keep that list in the order 1 to
     * 5.
     */
    public static int btn_accept_2 = R.id.btn_accept_2;
    public static int btn_accept_3 = R.id.btn_accept_3;
    public static int btn_accept_4 = R.id.btn_accept_4;
    public static int btn_accept_5 = R.id.btn_accept_5;
    public static int btn_arrive = R.id.btn_arrive;
    public static int btn_call = R.id.btn_call;
    public static int btn_cancel_accept = R.id.btn_cancel_accept;
    public static int btn_cancel_order = R.id.btn_cancel_order;
    public static int btn_cancel_ride = R.id.btn_cancel_ride;
    public static int btn_chat = R.id.btn_chat;
    public static int btn_complete = R.id.btn_complete;
    public static int btn_confirm_order = R.id.btn_confirm_order;
    public static int btn_debug = R.id.btn_debug;
    public static int btn_debug_action1 = R.id.btn_debug_action1;
    public static int btn_debug_action2 = R.id.btn_debug_action2;
    public static int btn_debug_action3 = R.id.btn_debug_action3;
    public static int btn_debug_menu = R.id.btn_debug_menu;
    /**
     * These names use snake_case, unlike most other groups. They must match the R.id names exactly
     * as written, because the compiler resolves each one by name.
     */
    public static int btn_dialog_no = R.id.btn_dialog_no;
    public static int btn_dialog_yes = R.id.btn_dialog_yes;
    public static int btn_navigate = R.id.btn_navigate;
    public static int btn_no_client = R.id.btn_no_client;
    public static int btn_online = R.id.btn_online;
    public static int btn_online_only = R.id.btn_online_only;
    public static int btn_parking = R.id.btn_parking;
    public static int btn_priority = R.id.btn_priority;
    public static int btn_queue_coffee = R.id.btn_queue_coffee;
    public static int btn_radius = R.id.btn_radius;
    public static int btn_ride = R.id.btn_ride;
    public static int btn_robo = R.id.btn_robo;
    public static int btn_robo2 = R.id.btn_robo2;
    public static int btn_route = R.id.btn_route;
    public static int btn_secondary = R.id.btn_secondary;
    public static int btn_status = R.id.btn_status;
    public static int btn_trip_start = R.id.btn_trip_start;
    public static int btn_update = R.id.btn_update;
    /**
     * buttons_container, layout_online and the three text_*_count ids are listed with the btn_
     * fields under the OrderButtonsHolder header.
     */
    public static int buttons_container = R.id.buttons_container;
    public static int layout_online = R.id.layout_online;
    public static int text_goods_count = R.id.text_goods_count;
    public static int text_history_count = R.id.text_history_count;
    public static int text_orders_count = R.id.text_orders_count;

    // OrderCardView
    public static int acceptButton = R.id.acceptButton;
    public static int actionLayout = R.id.actionLayout;
    public static int activeOrderLayout = R.id.activeOrderLayout;
    /**
     * Address slots 2 to 5 each have a Layout id and a Text id; slot 3, for example, uses
     * address3Layout and address3Text. The first address has only addressText, with no matching
     * layout field, so a loop over slots has to treat slot 1 on its own.
     */
    public static int address2Layout = R.id.address2Layout;
    public static int address2Text = R.id.address2Text;
    public static int address3Layout = R.id.address3Layout;
    public static int address3Text = R.id.address3Text;
    public static int address4Layout = R.id.address4Layout;
    public static int address4Text = R.id.address4Text;
    public static int address5Layout = R.id.address5Layout;
    public static int address5Text = R.id.address5Text;
    public static int addressText = R.id.addressText;
    public static int arriveButton = R.id.arriveButton;
    public static int buttonsLayout = R.id.buttonsLayout;
    public static int callButton = R.id.callButton;
    public static int cancelledIcon = R.id.cancelledIcon;
    /**
     * The cash and cashless fields are separate views, with labels and cost texts listed
     * individually rather than as pairs.
     */
    public static int cashLabel = R.id.cashLabel;
    public static int cashlessCostText = R.id.cashlessCostText;
    public static int cashlessLabel = R.id.cashlessLabel;
    public static int cityLabel = R.id.cityLabel;
    public static int commentLayout = R.id.commentLayout;
    public static int commentText = R.id.commentText;
    public static int completedIcon = R.id.completedIcon;
    public static int costText = R.id.costText;
    public static int dateText = R.id.dateText;
    public static int deliveryIcon = R.id.deliveryIcon;
    public static int distanceText = R.id.distanceText;
    public static int hiddenLabel = R.id.hiddenLabel;
    public static int intercityLabel = R.id.intercityLabel;
    public static int navigateButton = R.id.navigateButton;
    public static int noClientButton = R.id.noClientButton;
    public static int notZagorodLabel = R.id.notZagorodLabel;
    public static int parkFinText = R.id.parkFinText;
    public static int parkText = R.id.parkText;
    public static int phoneLayout = R.id.phoneLayout;
    public static int phoneText = R.id.phoneText;
    public static int pickupLayout = R.id.pickupLayout;
    public static int pickupText = R.id.pickupText;
    public static int pointDistanceText = R.id.pointDistanceText;
    /**
     * The icon ids, preorderIcon, sourceIcon, sourceExtraIcon, cancelledIcon, completedIcon and
     * deliveryIcon, are separate views that each card layout must contain for its lookups to
     * succeed.
     */
    public static int preorderIcon = R.id.preorderIcon;
    public static int roboEventText = R.id.roboEventText;
    public static int sourceExtraIcon = R.id.sourceExtraIcon;
    public static int sourceIcon = R.id.sourceIcon;
    public static int tariffText = R.id.tariffText;
    public static int timerText = R.id.timerText;
    public static int timeText = R.id.timeText;
    public static int timingLayout = R.id.timingLayout;
    public static int waitButton = R.id.waitButton;
    public static int zagorodLabel = R.id.zagorodLabel;

    // OrderInfoHolder
    public static int infoAddress = R.id.infoAddress;
    /**
     * The OrderInfoHolder ids all share the info prefix, and infoPanel is their container.
     */
    public static int infoCity = R.id.infoCity;
    public static int infoFreeDrivers = R.id.infoFreeDrivers;
    public static int infoOrders = R.id.infoOrders;
    public static int infoOrdersList = R.id.infoOrdersList;
    public static int infoPanel = R.id.infoPanel;
    public static int infoRoute = R.id.infoRoute;
    public static int infoTariff = R.id.infoTariff;

    // OrderListHolder
    public static int debugLogHeader = R.id.debugLogHeader;
    /**
     * There are four ids with the debugLog prefix, listed under the OrderListHolder header.
     */
    public static int debugLogList = R.id.debugLogList;
    public static int debugLogPanel = R.id.debugLogPanel;
    public static int debugLogTitle = R.id.debugLogTitle;

    // OrdersListPanel
    public static int ordersClose = R.id.ordersClose;
    /**
     * OrdersListPanel, QueuePanel and StatsPanel each use the same four suffixes: Close, List,
     * Panel and Title. Code shared among them has to receive the ids as arguments, because the
     * fields have different names. OrdersListPanel rows come from LayoutRes.orderListItem.
     */
    public static int ordersList = R.id.ordersList;
    public static int ordersPanel = R.id.ordersPanel;
    public static int ordersTitle = R.id.ordersTitle;

    // QueuePanel
    public static int queueClose = R.id.queueClose;
    /**
     * These are the QueuePanel ids, built to the same four-field pattern as the orders and stats
     * panels.
     */
    public static int queueList = R.id.queueList;
    public static int queuePanel = R.id.queuePanel;
    public static int queueTitle = R.id.queueTitle;

    // ParkListAdapter
    public static int idDetailText = R.id.idDetailText;
    /**
     * These ids belong to the rows inflated from LayoutRes.resRouteItem, the layout listed under
     * the same ParkListAdapter header.
     */
    public static int idRouteColor = R.id.idRouteColor;
    public static int idRouteText = R.id.idRouteText;
    public static int idTagContainer = R.id.idTagContainer;

    // StatsPanel
    public static int statsClose = R.id.statsClose;
    /**
     * StatsPanel rows come from LayoutRes.statisticsListItem; these four ids belong to the panel
     * that holds that list.
     */
    public static int statsList = R.id.statsList;
    public static int statsPanel = R.id.statsPanel;
    public static int statsTitle = R.id.statsTitle;

    // StatusPanel
    public static int statusLayout = R.id.statusLayout;
    /**
     * StatusPanel's ids are split across the file, with statusBanner in the status run above and
     * these three here.
     */
    public static int statusSubtitle = R.id.statusSubtitle;
    public static int statusTitle = R.id.statusTitle;

    // TicketsPanel
    public static int ticketsClose = R.id.ticketsClose;
    /**
     * TicketsPanel follows the close, list and panel pattern but has no title id. It has three tab
     * ids instead: ticketsMyTab, ticketsOnlineTab and ticketsScheduledTab.
     */
    public static int ticketsList = R.id.ticketsList;
    public static int ticketsMyTab = R.id.ticketsMyTab;
    public static int ticketsOnlineTab = R.id.ticketsOnlineTab;
    public static int ticketsPanel = R.id.ticketsPanel;
    public static int ticketsScheduledTab = R.id.ticketsScheduledTab;
}
