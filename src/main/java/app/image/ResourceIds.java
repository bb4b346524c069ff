/*
 * Gathers ids as static int fields of a class that cannot be instantiated directly. The long first
 * block pairs each literal with a name that spells the same hex digits, and every literal there
 * begins with 0x7f09. The second block copies ids from the generated R.id class, sometimes under a
 * field name that differs from the resource name. The fields are static but not final, so each
 * value is set when the class initializes and any code can reassign it, and none is a constant
 * expression that a switch can use as a case label.
 */
package app.image;

import app.website.addquick.neoneffect.R;

public abstract class ResourceIds {
    /**
     * Declarations are not in numeric order: they run in rows, and each place in a row carries on
     * its own rising run, so 0x7f090098 here is followed a row later by 0x7f090099 and then by
     * 0x7f09009a. To find an id, search for its hex spelling rather than scanning by value.
     */
    public static int resourceId7f090098 = 0x7f090098;

    /**
     * Debuggers and logs print these ids in decimal: 0x7f090000 is 127 × 16777216 + 9 × 65536 =
     * 2131296256, so this field, 0x7f0900f5, prints as 2131296256 + 245 = 2131296501.
     */
    public static int resourceId7f0900f5 = 0x7f0900f5;

    public static int resourceId7f09014b = 0x7f09014b;

    public static int resourceId7f0901ae = 0x7f0901ae;

    /**
     * 0x7f090225 opens the fifth place in the row; its run climbs through 0x7f09023e, 0x7f090241
     * and 0x7f090242 up to 0x7f09024e and skips the values in between, which is why the rows
     * shrink to four once it ends.
     */
    public static int resourceId7f090225 = 0x7f090225;

    public static int resourceId7f090099 = 0x7f090099;

    public static int resourceId7f0900f6 = 0x7f0900f6;

    public static int resourceId7f09014c = 0x7f09014c;

    public static int resourceId7f0901af = 0x7f0901af;

    public static int resourceId7f09023e = 0x7f09023e;

    public static int resourceId7f09009a = 0x7f09009a;

    public static int resourceId7f0900f7 = 0x7f0900f7;

    public static int resourceId7f09014d = 0x7f09014d;

    public static int resourceId7f0901b0 = 0x7f0901b0;

    public static int resourceId7f090241 = 0x7f090241;

    public static int resourceId7f09009b = 0x7f09009b;

    public static int resourceId7f0900f8 = 0x7f0900f8;

    public static int resourceId7f09014e = 0x7f09014e;

    public static int resourceId7f0901b1 = 0x7f0901b1;

    public static int resourceId7f090242 = 0x7f090242;

    public static int resourceId7f09009c = 0x7f09009c;

    public static int resourceId7f0900f9 = 0x7f0900f9;

    public static int resourceId7f09014f = 0x7f09014f;

    public static int resourceId7f0901b2 = 0x7f0901b2;

    public static int resourceId7f090246 = 0x7f090246;

    public static int resourceId7f09009d = 0x7f09009d;

    public static int resourceId7f0900fa = 0x7f0900fa;

    public static int resourceId7f090150 = 0x7f090150;

    public static int resourceId7f0901b3 = 0x7f0901b3;

    public static int resourceId7f090247 = 0x7f090247;

    public static int resourceId7f09009e = 0x7f09009e;

    public static int resourceId7f0900fb = 0x7f0900fb;

    /**
     * The third run jumps here from 0x7f090150 to 0x7f090162; each of the first five runs has a
     * jump like this, so neighbouring values in a run need not be consecutive.
     */
    public static int resourceId7f090162 = 0x7f090162;

    public static int resourceId7f0901b4 = 0x7f0901b4;

    public static int resourceId7f090248 = 0x7f090248;

    public static int resourceId7f09009f = 0x7f09009f;

    public static int resourceId7f0900fc = 0x7f0900fc;

    public static int resourceId7f090166 = 0x7f090166;

    public static int resourceId7f0901b5 = 0x7f0901b5;

    public static int resourceId7f090249 = 0x7f090249;

    /**
     * 0x7f09009f rolls over to 0x7f0900a0 here; every name carries exactly eight hex digits, so a
     * plain text sort of the names gives the same order as sorting the values.
     */
    public static int resourceId7f0900a0 = 0x7f0900a0;

    public static int resourceId7f0900fd = 0x7f0900fd;

    public static int resourceId7f090167 = 0x7f090167;

    public static int resourceId7f0901b6 = 0x7f0901b6;

    public static int resourceId7f09024a = 0x7f09024a;

    public static int resourceId7f0900a1 = 0x7f0900a1;

    public static int resourceId7f0900fe = 0x7f0900fe;

    public static int resourceId7f090168 = 0x7f090168;

    public static int resourceId7f0901b7 = 0x7f0901b7;

    public static int resourceId7f09024b = 0x7f09024b;

    public static int resourceId7f0900a2 = 0x7f0900a2;

    public static int resourceId7f0900ff = 0x7f0900ff;

    public static int resourceId7f090169 = 0x7f090169;

    public static int resourceId7f0901b8 = 0x7f0901b8;

    public static int resourceId7f09024c = 0x7f09024c;

    public static int resourceId7f0900a3 = 0x7f0900a3;

    public static int resourceId7f090100 = 0x7f090100;

    public static int resourceId7f09016a = 0x7f09016a;

    public static int resourceId7f0901b9 = 0x7f0901b9;

    public static int resourceId7f09024d = 0x7f09024d;

    public static int resourceId7f0900a4 = 0x7f0900a4;

    public static int resourceId7f090101 = 0x7f090101;

    public static int resourceId7f09016b = 0x7f09016b;

    public static int resourceId7f0901bb = 0x7f0901bb;

    public static int resourceId7f09024e = 0x7f09024e;

    /**
     * With the fifth run ended at 0x7f09024e, the rows from here hold four fields, starting with
     * 0x7f0900a5, 0x7f090102, 0x7f09016c and 0x7f0901bc.
     */
    public static int resourceId7f0900a5 = 0x7f0900a5;

    public static int resourceId7f090102 = 0x7f090102;

    public static int resourceId7f09016c = 0x7f09016c;

    public static int resourceId7f0901bc = 0x7f0901bc;

    public static int resourceId7f0900a6 = 0x7f0900a6;

    public static int resourceId7f090103 = 0x7f090103;

    public static int resourceId7f09016d = 0x7f09016d;

    public static int resourceId7f0901bd = 0x7f0901bd;

    public static int resourceId7f0900a7 = 0x7f0900a7;

    public static int resourceId7f090104 = 0x7f090104;

    public static int resourceId7f09016e = 0x7f09016e;

    public static int resourceId7f0901be = 0x7f0901be;

    public static int resourceId7f0900a8 = 0x7f0900a8;

    public static int resourceId7f09010c = 0x7f09010c;

    public static int resourceId7f09016f = 0x7f09016f;

    public static int resourceId7f0901bf = 0x7f0901bf;

    public static int resourceId7f0900a9 = 0x7f0900a9;

    public static int resourceId7f09010d = 0x7f09010d;

    public static int resourceId7f090170 = 0x7f090170;

    public static int resourceId7f0901c0 = 0x7f0901c0;

    public static int resourceId7f0900aa = 0x7f0900aa;

    public static int resourceId7f09010e = 0x7f09010e;

    public static int resourceId7f090171 = 0x7f090171;

    public static int resourceId7f0901c1 = 0x7f0901c1;

    public static int resourceId7f0900ab = 0x7f0900ab;

    public static int resourceId7f09010f = 0x7f09010f;

    public static int resourceId7f090172 = 0x7f090172;

    public static int resourceId7f0901c8 = 0x7f0901c8;

    /**
     * Every literal in this class stays below 0x80000000, so each one is a positive int and widens
     * to long without sign extension; 0x7f0900b7, for example, equals 2131296256 + 183 =
     * 2131296439.
     */
    public static int resourceId7f0900b7 = 0x7f0900b7;

    public static int resourceId7f090112 = 0x7f090112;

    public static int resourceId7f090173 = 0x7f090173;

    public static int resourceId7f0901c9 = 0x7f0901c9;

    public static int resourceId7f0900b8 = 0x7f0900b8;

    public static int resourceId7f090113 = 0x7f090113;

    public static int resourceId7f090174 = 0x7f090174;

    public static int resourceId7f0901ca = 0x7f0901ca;

    public static int resourceId7f0900b9 = 0x7f0900b9;

    public static int resourceId7f090123 = 0x7f090123;

    public static int resourceId7f09018a = 0x7f09018a;

    public static int resourceId7f0901cd = 0x7f0901cd;

    public static int resourceId7f0900ba = 0x7f0900ba;

    public static int resourceId7f090124 = 0x7f090124;

    public static int resourceId7f090191 = 0x7f090191;

    public static int resourceId7f0901ce = 0x7f0901ce;

    public static int resourceId7f0900d1 = 0x7f0900d1;

    public static int resourceId7f090125 = 0x7f090125;

    public static int resourceId7f090192 = 0x7f090192;

    public static int resourceId7f0901d8 = 0x7f0901d8;

    public static int resourceId7f0900d5 = 0x7f0900d5;

    public static int resourceId7f090126 = 0x7f090126;

    public static int resourceId7f090193 = 0x7f090193;

    public static int resourceId7f0901d9 = 0x7f0901d9;

    /**
     * A new run starting at 0x7f090042 takes the front of each row from here, which brings the
     * rows back to five fields; the run that ended at 0x7f0900d5 resumes one place later, at
     * 0x7f0900d6.
     */
    public static int resourceId7f090042 = 0x7f090042;

    public static int resourceId7f0900d6 = 0x7f0900d6;

    public static int resourceId7f090127 = 0x7f090127;

    public static int resourceId7f090194 = 0x7f090194;

    public static int resourceId7f0901da = 0x7f0901da;

    public static int resourceId7f090044 = 0x7f090044;

    public static int resourceId7f0900d7 = 0x7f0900d7;

    public static int resourceId7f090128 = 0x7f090128;

    public static int resourceId7f090195 = 0x7f090195;

    public static int resourceId7f0901dd = 0x7f0901dd;

    public static int resourceId7f090045 = 0x7f090045;

    public static int resourceId7f0900d8 = 0x7f0900d8;

    public static int resourceId7f090129 = 0x7f090129;

    public static int resourceId7f090196 = 0x7f090196;

    public static int resourceId7f0901de = 0x7f0901de;

    public static int resourceId7f090047 = 0x7f090047;

    public static int resourceId7f0900d9 = 0x7f0900d9;

    public static int resourceId7f09012a = 0x7f09012a;

    public static int resourceId7f090197 = 0x7f090197;

    public static int resourceId7f0901df = 0x7f0901df;

    public static int resourceId7f09004a = 0x7f09004a;

    public static int resourceId7f0900da = 0x7f0900da;

    public static int resourceId7f09012b = 0x7f09012b;

    public static int resourceId7f090198 = 0x7f090198;

    public static int resourceId7f0901e0 = 0x7f0901e0;

    public static int resourceId7f09004b = 0x7f09004b;

    public static int resourceId7f0900db = 0x7f0900db;

    public static int resourceId7f09012c = 0x7f09012c;

    public static int resourceId7f090199 = 0x7f090199;

    public static int resourceId7f0901e1 = 0x7f0901e1;

    public static int resourceId7f09004c = 0x7f09004c;

    public static int resourceId7f0900dc = 0x7f0900dc;

    public static int resourceId7f09012d = 0x7f09012d;

    public static int resourceId7f09019a = 0x7f09019a;

    /**
     * The run that held 0x7f0901d8 and 0x7f0901d9 in the four-field rows now sits in fifth place
     * and jumps here from 0x7f0901e1 to 0x7f0901f1.
     */
    public static int resourceId7f0901f1 = 0x7f0901f1;

    public static int resourceId7f09004d = 0x7f09004d;

    public static int resourceId7f0900e2 = 0x7f0900e2;

    public static int resourceId7f09012e = 0x7f09012e;

    public static int resourceId7f09019b = 0x7f09019b;

    public static int resourceId7f0901f3 = 0x7f0901f3;

    public static int resourceId7f09004e = 0x7f09004e;

    public static int resourceId7f0900e3 = 0x7f0900e3;

    public static int resourceId7f09012f = 0x7f09012f;

    public static int resourceId7f09019c = 0x7f09019c;

    public static int resourceId7f0901f4 = 0x7f0901f4;

    /**
     * The front run jumps here from 0x7f09004e to 0x7f090076, then to 0x7f09007e and 0x7f090084 in
     * the next rows.
     */
    public static int resourceId7f090076 = 0x7f090076;

    public static int resourceId7f0900e4 = 0x7f0900e4;

    public static int resourceId7f090133 = 0x7f090133;

    public static int resourceId7f09019d = 0x7f09019d;

    public static int resourceId7f0901f5 = 0x7f0901f5;

    public static int resourceId7f09007e = 0x7f09007e;

    public static int resourceId7f0900e5 = 0x7f0900e5;

    public static int resourceId7f090134 = 0x7f090134;

    public static int resourceId7f09019e = 0x7f09019e;

    public static int resourceId7f0901f6 = 0x7f0901f6;

    public static int resourceId7f090084 = 0x7f090084;

    public static int resourceId7f0900e6 = 0x7f0900e6;

    public static int resourceId7f090135 = 0x7f090135;

    public static int resourceId7f09019f = 0x7f09019f;

    public static int resourceId7f0901f7 = 0x7f0901f7;

    public static int resourceId7f09008a = 0x7f09008a;

    public static int resourceId7f0900e7 = 0x7f0900e7;

    public static int resourceId7f090136 = 0x7f090136;

    public static int resourceId7f0901a0 = 0x7f0901a0;

    public static int resourceId7f0901f8 = 0x7f0901f8;

    public static int resourceId7f09008b = 0x7f09008b;

    public static int resourceId7f0900e8 = 0x7f0900e8;

    public static int resourceId7f090137 = 0x7f090137;

    public static int resourceId7f0901a1 = 0x7f0901a1;

    public static int resourceId7f0901f9 = 0x7f0901f9;

    public static int resourceId7f09008c = 0x7f09008c;

    public static int resourceId7f0900e9 = 0x7f0900e9;

    public static int resourceId7f090138 = 0x7f090138;

    public static int resourceId7f0901a2 = 0x7f0901a2;

    public static int resourceId7f0901fa = 0x7f0901fa;

    public static int resourceId7f09008d = 0x7f09008d;

    public static int resourceId7f0900ea = 0x7f0900ea;

    public static int resourceId7f090139 = 0x7f090139;

    public static int resourceId7f0901a3 = 0x7f0901a3;

    public static int resourceId7f0901fb = 0x7f0901fb;

    public static int resourceId7f09008e = 0x7f09008e;

    public static int resourceId7f0900eb = 0x7f0900eb;

    public static int resourceId7f09013a = 0x7f09013a;

    public static int resourceId7f0901a4 = 0x7f0901a4;

    public static int resourceId7f0901fc = 0x7f0901fc;

    public static int resourceId7f09008f = 0x7f09008f;

    public static int resourceId7f0900ec = 0x7f0900ec;

    public static int resourceId7f09013b = 0x7f09013b;

    public static int resourceId7f0901a5 = 0x7f0901a5;

    public static int resourceId7f0901fd = 0x7f0901fd;

    public static int resourceId7f090090 = 0x7f090090;

    public static int resourceId7f0900ed = 0x7f0900ed;

    public static int resourceId7f09013c = 0x7f09013c;

    public static int resourceId7f0901a6 = 0x7f0901a6;

    public static int resourceId7f0901ff = 0x7f0901ff;

    public static int resourceId7f090091 = 0x7f090091;

    public static int resourceId7f0900ee = 0x7f0900ee;

    public static int resourceId7f09013d = 0x7f09013d;

    public static int resourceId7f0901a7 = 0x7f0901a7;

    /**
     * The fifth-place run skips 0x7f090200 and goes straight from 0x7f0901ff to 0x7f090201.
     */
    public static int resourceId7f090201 = 0x7f090201;

    public static int resourceId7f090092 = 0x7f090092;

    public static int resourceId7f0900ef = 0x7f0900ef;

    public static int resourceId7f09013e = 0x7f09013e;

    public static int resourceId7f0901a8 = 0x7f0901a8;

    public static int resourceId7f090202 = 0x7f090202;

    public static int resourceId7f090093 = 0x7f090093;

    public static int resourceId7f0900f0 = 0x7f0900f0;

    public static int resourceId7f09013f = 0x7f09013f;

    public static int resourceId7f0901a9 = 0x7f0901a9;

    public static int resourceId7f090203 = 0x7f090203;

    public static int resourceId7f090094 = 0x7f090094;

    public static int resourceId7f0900f1 = 0x7f0900f1;

    public static int resourceId7f090143 = 0x7f090143;

    public static int resourceId7f0901aa = 0x7f0901aa;

    public static int resourceId7f090204 = 0x7f090204;

    public static int resourceId7f090095 = 0x7f090095;

    public static int resourceId7f0900f2 = 0x7f0900f2;

    public static int resourceId7f090144 = 0x7f090144;

    public static int resourceId7f0901ab = 0x7f0901ab;

    /**
     * The fifth-place run jumps again, from 0x7f090204 to 0x7f090222, and it ends two rows later
     * at 0x7f090224.
     */
    public static int resourceId7f090222 = 0x7f090222;

    public static int resourceId7f090096 = 0x7f090096;

    public static int resourceId7f0900f3 = 0x7f0900f3;

    public static int resourceId7f090149 = 0x7f090149;

    public static int resourceId7f0901ac = 0x7f0901ac;

    public static int resourceId7f090223 = 0x7f090223;

    /**
     * This last row sits one below the first row at every place: 0x7f090097, 0x7f0900f4,
     * 0x7f09014a, 0x7f0901ad and 0x7f090224 come just before 0x7f090098, 0x7f0900f5, 0x7f09014b,
     * 0x7f0901ae and 0x7f090225. A new literal therefore belongs in the run whose values bracket
     * it.
     */
    public static int resourceId7f090097 = 0x7f090097;

    public static int resourceId7f0900f4 = 0x7f0900f4;

    public static int resourceId7f09014a = 0x7f09014a;

    public static int resourceId7f0901ad = 0x7f0901ad;

    public static int resourceId7f090224 = 0x7f090224;
    // Views of the pen settings and info screens.
    public static int back = R.id.back;
    /**
     * back and back_button are two separate R.id entries, not aliases of one id.
     */
    public static int back_button = R.id.back_button;
    public static int consent_button = R.id.consent_button;
    public static int info_view = R.id.info_view;
    public static int privacy_policy_button = R.id.privacy_policy_button;
    public static int rate_button = R.id.rate_button;
    public static int share_button = R.id.share_button;
    public static int version_text = R.id.version_text;
    public static int web_container = R.id.web_container;
    public static int website_button = R.id.website_button;
    /**
     * From here the field names are camelCase while the R.id names are snake_case, so colorGrid
     * reads R.id.color_grid, and a search of the layout XML must use color_grid rather than
     * colorGrid.
     */
    public static int colorGrid = R.id.color_grid;
    public static int colorSelectionLayout = R.id.color_selection_layout;
    public static int penSettingsLayout = R.id.pen_settings_layout;
    public static int penTypeList = R.id.pen_type_list;
    /**
     * The six pen type ids are separate fields rather than an array, so code that picks one by
     * number needs its own mapping from 1 to 6 onto these fields.
     */
    public static int penType1 = R.id.pen_type1;
    public static int penType2 = R.id.pen_type2;
    public static int penType3 = R.id.pen_type3;
    public static int penType4 = R.id.pen_type4;
    public static int penType5 = R.id.pen_type5;
    public static int penType6 = R.id.pen_type6;
}
