/*
 * Holds string resource ids as non-final static ints, used through Context.getString as preference
 * key names and as UI texts. The first two groups are integer literals, and the rest come from the
 * generated R class, either directly or by copying another field. AppSettings reads its preference
 * keys from these fields, so changing the id a field holds changes which stored value those
 * helpers read and write.
 */
package app.image;

import app.website.addquick.neoneffect.R;

public abstract class StringIds {
   /**
    * AppSettings uses these upper-case fields: stringIdO for the flag that persistSizes sets and
    * isConfigured reads, and stringIdH for the stored package prefix. stringIdX and stringIdY hold
    * the two scales, and stringIdA0 and stringIdB0 the remaining height and the width that
    * persistSizes writes.
    */
   public static int stringIdA = 2131755137;
   public static int stringIdA0 = 2131755280;
   public static int stringIdB = 2131755138;
   public static int stringIdB0 = 2131755281;
   public static int stringIdC = 2131755139;
   public static int stringIdC0 = 2131755282;
   public static int stringIdD = 2131755140;
   public static int stringIdD0 = 2131755294;
   public static int stringIdE = 2131755141;
   public static int stringIdF = 2131755142;
   public static int stringIdG = 2131755150;
   public static int stringIdH = 2131755151;
   public static int stringIdI = 2131755159;
   public static int stringIdJ = 2131755160;
   public static int stringIdK = 2131755161;
   public static int stringIdL = 2131755162;
   public static int stringIdM = 2131755172;
   public static int stringIdN = 2131755173;
   public static int stringIdO = 2131755174;
   public static int stringIdP = 2131755183;
   public static int stringIdQ = 2131755187;
   public static int stringIdR = 2131755196;
   public static int stringIdS = 2131755217;
   public static int stringIdT = 2131755218;
   public static int stringIdU = 2131755244;
   public static int stringIdV = 2131755245;
   public static int stringIdW = 2131755246;
   public static int stringIdX = 2131755247;
   public static int stringIdY = 2131755248;
   public static int stringIdZ = 2131755250;
   /**
    * The lower-case fields are a separate set: stringIdLowerO is not stringIdO, and
    * stringIdLowerA0 is not stringIdA0. AppSettings uses stringIdLowerM, stringIdLowerN and
    * stringIdLowerO for the rotated time stamps, and stringIdLowerP and stringIdLowerQ for
    * interval minutes. stringIdLowerR is the flag both interval checks share, stringIdLowerA0 the
    * incremented counter and stringIdLowerJ0 the saved count.
    */
   public static int stringIdLowerA = 2131755035;
   public static int stringIdLowerA0 = 2131755251;
   public static int stringIdLowerB = 2131755036;
   public static int stringIdLowerB0 = 2131755252;
   public static int stringIdLowerC = 2131755037;
   public static int stringIdLowerC0 = 2131755253;
   public static int stringIdLowerD = 2131755038;
   public static int stringIdLowerD0 = 2131755254;
   public static int stringIdLowerE = 2131755039;
   public static int stringIdLowerE0 = 2131755255;
   public static int stringIdLowerF = 2131755040;
   public static int stringIdLowerF0 = 2131755256;
   public static int stringIdLowerG = 2131755043;
   public static int stringIdLowerG0 = 2131755257;
   public static int stringIdLowerH = 2131755044;
   public static int stringIdLowerH0 = 2131755258;
   public static int stringIdLowerI = 2131755045;
   public static int stringIdLowerI0 = 2131755259;
   public static int stringIdLowerJ = 2131755047;
   public static int stringIdLowerJ0 = 2131755260;
   public static int stringIdLowerK = 2131755048;
   public static int stringIdLowerK0 = 2131755261;
   public static int stringIdLowerL = 2131755049;
   public static int stringIdLowerL0 = 2131755263;
   public static int stringIdLowerM = 2131755052;
   public static int stringIdLowerM0 = 2131755264;
   public static int stringIdLowerN = 2131755053;
   public static int stringIdLowerN0 = 2131755266;
   public static int stringIdLowerO = 2131755054;
   public static int stringIdLowerO0 = 2131755267;
   public static int stringIdLowerP = 2131755055;
   public static int stringIdLowerP0 = 2131755269;
   public static int stringIdLowerQ = 2131755057;
   public static int stringIdLowerQ0 = 2131755270;
   public static int stringIdLowerR = 2131755059;
   public static int stringIdLowerR0 = 2131755271;
   public static int stringIdLowerS = 2131755081;
   public static int stringIdLowerS0 = 2131755272;
   public static int stringIdLowerT = 2131755082;
   public static int stringIdLowerT0 = 2131755273;
   public static int stringIdLowerU = 2131755083;
   public static int stringIdLowerU0 = 2131755274;
   public static int stringIdLowerV = 2131755092;
   public static int stringIdLowerV0 = 2131755275;
   public static int stringIdLowerW = 2131755093;
   public static int stringIdLowerW0 = 2131755276;
   public static int stringIdLowerX = 2131755134;
   public static int stringIdLowerX0 = 2131755277;
   public static int stringIdLowerY = 2131755135;
   public static int stringIdLowerY0 = 2131755278;
   public static int stringIdLowerZ = 2131755136;
   public static int stringIdLowerZ0 = 2131755279;
   /**
    * These ids come from named entries in the generated R class, so their values are set by the
    * build, not by literals here.
    */
   public static int imageWidthKey = R.string.imageWidthKey;
   public static int imageHeightKey = R.string.imageHeightKey;
   public static int orientationKey = R.string.orientationKey;
   public static int cropXKey = R.string.cropXKey;
   public static int cropYKey = R.string.cropYKey;
   public static int cropWidthKey = R.string.cropWidthKey;
   public static int cropHeightKey = R.string.cropHeightKey;
   // The keys that persistSizes writes, under the names that the editor reads them by.
   public static int prefKeyViewWidth = stringIdB0;
   public static int prefKeyViewHeight = stringIdA0;
   public static int edit_area_height = stringIdLowerT0;
   public static int panel_width = stringIdLowerI0;
   // Texts and keys that the screens read, each under the one resource that holds it.
   public static int adSelectColorBannerId = R.string.adSelectColorBannerId;
   /**
    * Here and in several lines below, the field name differs from the resource name, so trace a
    * key by the resource name.
    */
   public static int ad_counter = R.string.set_saved_count;
   public static int ad_edit_banner_id = R.string.ad_edit_banner_id;
   public static int ad_edit_inter_id = R.string.ad_edit_inter_id;
   public static int ad_info_banner_id = R.string.ad_info_banner_id;
   public static int ads_preference_key = R.string.ads_preference_key;
   public static int app_folder = R.string.app_folder;
   public static int app_name = R.string.app_name;
   public static int back_to_top = R.string.back_to_top;
   public static int cancel = R.string.cancel;
   public static int chooser_button = R.string.chooser_button;
   public static int confirm_back_to_top = R.string.confirm_back_to_top;
   public static int confirm_clear = R.string.confirm_clear;
   /**
    * consent_dialog_button and ok hold the same resource, as do extra_line_pen_type and
    * penTypeKey, and extra_pen_color and penColorKey. Editing that resource changes both fields'
    * text or key.
    */
   public static int consent_dialog_button = R.string.ok;
   public static int consent_dialog_message = R.string.gdpr_consent_error_message;
   public static int custom_pen_color = R.string.custom_pen_color;
   public static int custom_pen_flag = R.string.custom_pen_flag;
   public static int discard_image = R.string.discard_image;
   public static int empty_picture_uri = R.string.setvalue_no_uri;
   public static int extra_line_pen_type = R.string.penTypeKey;
   public static int extra_pen_color = R.string.penColorKey;
   public static int first_launch_flag = R.string.first_launch_flag;
   public static int gallery_type_label_0 = R.string.gallery_type_label_0;
   public static int gallery_type_label_1 = R.string.gallery_type_label_1;
   public static int gallery_type_label_2 = R.string.gallery_type_label_2;
   public static int gallery_type_title = R.string.gallery_type_title;
   public static int line_style = R.string.line_style;
   public static int load_failed = R.string.load_failed;
   public static int ok = R.string.ok;
   public static int penColorKey = R.string.penColorKey;
   public static int penTypeKey = R.string.penTypeKey;
   public static int picture_uri = R.string.set_img_uri;
   public static int pictures_folder = R.string.pictures_folder;
   public static int save_failed = R.string.save_failed;
   public static int share_error = R.string.sendError;
   public static int url_pp_gdpr = R.string.addquick_url_pp_gdpr;
   public static int url_pp_ja = R.string.addquick_url_pp_ja;
   public static int website_url = R.string.addquick_url;
}
