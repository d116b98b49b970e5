package com.ixdalio.android;

public final class R {
	private R() {
		// hide constructor
	}
	
	public static final class bool {

		/** Opt-out status - False - Not visible / True - visible by default.
		 * Defines initial visible/hidden status of Optout checkbox.
		 */
		public static int optout_visibile = 2130968587;

		private bool() {
			// hide constructor
		}
	}
	
	public static final class color {

		// Buy all dialog
		public static int purchase_background = 2131034282;
		public static int purchase_button_text = 2131034283;
		public static int purchase_text = 2131034284;
		
		// Dialog
		public static int dialog_title = 2131034204;
		public static int dialog_text = 2131034203;
		public static int dialog_title_background = 2131034205;
		public static int dialog_background = 2131034202;
		
		// Privacy view
		public static int activity_privacy_header_background = 2131034140;
		public static int activity_privacy_header_text = 2131034141;
		public static int activity_privacy_background = 2131034139;
		public static int activity_privacy_text = 2131034142;
		
		// AdView
		public static int adview_background = 2131034146;
		public static int adview_border = 2131034147;

		// Moreapps page
		public static int moreapps_background = 2131034252;
		public static int moreapps_title = 2131034258;
		public static int moreapps_text = 2131034257;
		public static int moreapps_button_color = 2131034253;
		public static int moreapps_button_color2 = 2131034254;
		public static int moreapps_button_textColor = 2131034255;
		public static int moreapps_page_background = 2131034256;

		public static int sponsored = 2131034304;

		// Ad NativeBitmap
		public static int nativead_description_text = 2131034265;
		
		public static int nativead_background = 2131034260;
		public static int nativead_background2 = 2131034261;

		public static int nativead_title = 2131034266;
		public static int nativead_button_color = 2131034262;
		public static int nativead_button_color2 = 2131034263;
		public static int nativead_button_text = 2131034264;

		public static int colorPrimary = 2131034181;
		public static int colorPrimaryDark = 2131034182;
		public static int colorAccent = 2131034180;

		private color() {
			// hide constructor
		}
	}

	public static final class dimen {
		
		// Purchase dialog
		public static int purchase_button_text = 2131099938;
		public static int purchase_text = 2131099944;
		public static int purchase_title = 2131099945;
		public static int purchase_margin = 2131099940;
		public static int purchase_margin_small = 2131099941;
		public static int purchase_margin_tiny = 2131099942;
		public static int purchase_min_width = 2131099943;
		
		// Dialog
		public static int dialog_text = 2131099819;
		public static int dialog_title = 2131099820;
		public static int dialog_margin = 2131099815;
		public static int dialog_margin_small = 2131099817;
		public static int dialog_margin_big = 2131099816;
		public static int dialog_button_height = 2131099814;
		public static int dialog_minwidth = 2131099818;
		
		public static int page_width = 2131099912;
		
		// Opt-out
		public static int optout_text = 2131099911;

		// Privacy
		public static int privacy_text = 2131099936;
		
		// Privacy view
		public static int activity_privacy_header = 2131099730;
		public static int activity_privacy_close_button_width = 2131099729;
		public static int activity_privacy_padding = 2131099731;
		
		// Toggle icon sharing
		public static int share_list_padding = 2131099957;
		public static int share_list_icon_width = 2131099956;
		public static int share_list_text = 2131099958;
		
		// AdView
		public static int adview_border_width = 2131099751;

		// MoPub native
		public static int mopub_padding = 2131099868;
		public static int mopub_padding_small = 2131099869;
		public static int mopub_main_image_height = 2131099866;
		public static int mopub_main_image_height_small = 2131099867;
		public static int mopub_button_height = 2131099864;
		public static int mopub_button_height_small = 2131099865;
		public static int mopub_text = 2131099870;
		public static int mopub_text_small = 2131099871;
		
		// Admob native content
		public static int admob_native_appinstall_price = 2131099737;
		public static int admob_native_appinstall_store = 2131099738;
		public static int admob_native_body_text = 2131099739;
		public static int admob_native_call_to_action = 2131099740;
		public static int admob_native_headline_text = 2131099742;
		public static int admob_native_icon_width = 2131099743;
		public static int admob_native_spacing = 2131099750;
		public static int admob_native_padding = 2131099747;
		public static int admob_native_padding_top = 2131099749;
		public static int admob_native_padding_bottom = 2131099748;
		public static int admob_native_call_to_action_padding = 2131099741;
		public static int admob_native_media_height = 2131099744;
		public static int admob_native_media_width = 2131099745;
		public static int admob_native_minheight = 2131099746;

		// ViewPager
		public static int viewpager_margin_fix = 2131100010;
		public static int viewpager_margin = 2131100009;
		public static int viewpager_margin_top = 2131100011;

		// Moreapps page
		public static int moreapps_icon_width = 2131099876;
		public static int moreapps_icon_margintop = 2131099874;
		public static int moreapps_icon_margintop_novisual = 2131099875;
		public static int moreapps_title_margintop = 2131099884;
		public static int moreapps_title_textsize = 2131099885;
		public static int moreapps_text_margintop = 2131099881;
		public static int moreapps_text_textsize = 2131099883;
		public static int moreapps_text_padding = 2131099882;
		public static int moreapps_button_marginbottom = 2131099872;
		public static int moreapps_button_textsize = 2131099873;
		public static int moreapps_rounded_radius_tiny = 2131099880;
		public static int moreapps_rounded_radius_small = 2131099879;
		public static int moreapps_rounded_radius = 2131099877;
		public static int moreapps_rounded_radius_big = 2131099878;

		public static int sponsored = 2131099968;

		// Ad NativeBitmap
		public static int nativead_icon_width = 2131099888;
		public static int nativead_title = 2131099893;
		public static int nativead_description_text = 2131099887;
		public static int nativead_button_text = 2131099886;
		public static int nativead_margin = 2131099889;
		public static int nativead_rounded_radius_small = 2131099892;
		public static int nativead_rounded_radius = 2131099890;
		public static int nativead_rounded_radius_big = 2131099891;

		public static int dfp_native_banner_horizontal_button_height = 2131099803;
		public static int dfp_native_banner_horizontal_body_text_size = 2131099802;
		public static int dfp_native_banner_horizontal_button_text_size = 2131099804;
		public static int dfp_native_banner_horizontal_title_text_size = 2131099809;
		public static int dfp_native_banner_horizontal_call_to_action_padding = 2131099805;
		public static int dfp_native_banner_horizontal_image_size = 2131099806;
		public static int dfp_native_banner_horizontal_spacing = 2131099808;
		public static int dfp_native_banner_horizontal_padding_right = 2131099807;

		public static int dfp_native_banner_image_size = 2131099810;
		public static int dfp_native_banner_body_text_size = 2131099798;
		public static int dfp_native_banner_button_height = 2131099799;
		public static int dfp_native_banner_button_text_size = 2131099800;
		public static int dfp_native_banner_title_text_size = 2131099813;
		public static int dfp_native_banner_call_to_action_padding = 2131099801;
		public static int dfp_native_banner_padding_right = 2131099811;
		public static int dfp_native_banner_spacing = 2131099812;

		private dimen() {
			// hide constructor
		}
	}
	
	public static final class drawable {

		public static int womenhoroscope_inapp_banner = 2131165736;
		public static int no_ads = 2131165535;
		public static int bt_close = 2131165276;

		public static int otherapps_star = 2131165554;
		public static int otherapps_problem = 2131165551;
		public static int otherapps_share = 2131165552;

		public static int native_flag_rounded_corners_shape = 2131165532;
		public static int native_button_rounded_corners_shape = 2131165531;
		public static int purple_horoscope_inapp_banner_background = 2131165558;
		public static int moreapps_button = 2131165529;
		public static int rounded = 2131165563;

		public static int border = 2131165273;
		public static int adview_background = 2131165267;
		public static int bt_close_black = 2131165277;

		public static int otherapps_share_black = 2131165553;
		public static int myhoroscope_inapp_banner = 2131165530;
		public static int nativead_button = 2131165534;
		public static int rounded_big = 2131165564;
		public static int rounded_small = 2131165565;
		public static int nativead_background = 2131165533;

		public static int ic_app_china = 2131165378;
		public static int ic_app_ellehoroscope = 2131165380;
		public static int ic_app_idmobile = 2131165383;
		public static int ic_app_my_horoscope = 2131165408;
		public static int ic_app_mycma = 2131165409;
		public static int ic_app_myfcsion = 2131165411;
		public static int ic_app_sosasthma = 2131165413;
		public static int ic_app_swiss_traffic = 2131165416;
		public static int ic_app_swiss_charity = 2131165414;
		public static int ic_app_swiss_contests = 2131165415;
		public static int ic_app_meteo_austria = 2131165385;
		public static int ic_app_meteo_be = 2131165386;
		public static int ic_app_meteo_br = 2131165387;
		public static int ic_app_meteo_china = 2131165389;
		public static int ic_app_meteo_da = 2131165390;
		public static int ic_app_meteo_de = 2131165391;
		public static int ic_app_meteo_es = 2131165392;
		public static int ic_app_meteo_fi = 2131165393;
		public static int ic_app_meteo_fr = 2131165394;
		public static int ic_app_meteo_it = 2131165395;
		public static int ic_app_meteo_jp = 2131165396;
		public static int ic_app_meteo_nl = 2131165397;
		public static int ic_app_meteo_pt = 2131165399;
		public static int ic_app_meteo_ru = 2131165400;
		public static int ic_app_meteo_se = 2131165401;
		public static int ic_app_meteo_tr = 2131165402;
		public static int ic_app_meteo_uk = 2131165403;
		public static int ic_app_meteo_usa = 2131165405;
		public static int ic_app_meteo_world = 2131165406;
		public static int ic_app_meteo_ukraine = 2131165404;
		public static int ic_app_meteo_no = 2131165398;
		public static int ic_app_weathernewspro = 2131165418;
		public static int ic_app_meteonews = 2131165407;
		public static int ic_app_meteo_ch = 2131165388;
		public static int ic_app_meteo_au = 2131165384;
		public static int ic_menu_app_flashlite = 2131165464;
		public static int ic_flashlight_black = 2131165460;
		public static int ic_app_ourapps = 2131165412;
		

		private drawable() {
			// hide constructor
		}
	}
	
	public static final class id {
		public static int main_layout = 2131231058;
		public static int checkbox_optout = 2131230885;
		public static int optout_layout = 2131231148;
		public static int root_layout = 2131231197;
		public static int root = 2131231196;
		public static int title = 2131231315;
		public static int quit_button = 2131231183;
		public static int close = 2131230892;
		public static int message = 2131231068;
		public static int button = 2131230866;
		public static int button_positive = 2131230870;
		public static int pager = 2131231151;
		public static int header = 2131230986;
		public static int activity_root = 2131230799;
		public static int text1 = 2131231292;
		public static int text2 = 2131231293;
		public static int text = 2131231290;
		public static int cost1 = 2131230909;
		public static int cost2 = 2131230910;
		public static int button_subscribe = 2131230871;
		public static int button_oneyear = 2131230869;
		public static int text0 = 2131231291;
		public static int title2 = 2131231316;
		public static int title3 = 2131231317;
		public static int icon = 2131230996;
		public static int text3 = 2131231294;
		public static int text4 = 2131231295;
		public static int banner_button = 2131230841;
		public static int banner_app_icon = 2131230840;
		public static int banner_content = 2131230842;
		public static int banner_text = 2131230844;
		public static int banner_inner_layout = 2131230843;

		public static int native_ad_view = 2131231128;
		public static int native_ad_title = 2131231127;
		public static int native_ad_sponsored_label = 2131231126;
		public static int native_ad_call_to_action = 2131231122;
		public static int native_ad_media = 2131231124;

		// Admob ad content and install shared
		public static int ad_call_to_action = 2131230803;
		public static int ad_headline = 2131230806;
		public static int ad_advertiser = 2131230800;

		// Admob ad content
		public static int ad_app_icon = 2131230801;
		public static int ad_body = 2131230802;
		public static int ad_media = 2131230808;

		// Admob ad install
		public static int ad_store = 2131230811;
		public static int ad_price = 2131230809;

		// Admob native ad
		public static int ad_stars = 2131230810;

		// Facebook native ad
		public static int ad_choices_container = 2131230804;

		// MoPub MediaViewBinder
		public static int native_ad_icon = 2131231123;
		public static int native_ad_body = 2131231121;
		public static int native_ad_social_context = 2131231125;

		public static int contentad_advertiser = 2131230900;
		public static int contentad_logo = 2131230905;
		public static int contentad_headline = 2131230903;
		public static int contentad_image = 2131230904;
		public static int contentad_body = 2131230901;
		public static int contentad_call_to_action = 2131230902;

		public static int ad_unit = 2131230813;

		private id() {
			// hide constructor
		}
	}
	
	public static final class layout {
		public static int inapp_banner = 2131427391;
		public static int dialog_purchase = 2131427382;
		public static int dialog_interstitial = 2131427381;
		public static int moreapps_main = 2131427420;
		public static int moreapps_page = 2131427421;
		public static int activity_privacy = 2131427357;
		public static int inapp_native = 2131427392;
		
		public static int view_admob_content = 2131427455;

		public static int view_google_native = 2131427457;
		public static int view_google_native_small = 2131427461;
		public static int view_google_native_horizontal = 2131427458;
		public static int view_google_native_horizontal_nomedia = 2131427459;
		public static int view_google_native_resizing = 2131427460;

		public static int layout_facebook_native_ad = 2131427394;

		

		private layout() {
			// hide constructor
		}
	}
	
	public static final class raw {
		// legacy server certificate
		public static int meteo_old_crt = 2131558404;
		// server certificate
		public static int meteo_crt = 2131558403;
		// ZeroSSL certificate
		public static int zerossl_crt = 2131558406;		

		private raw() {
			// hide constructor
		}
	}
	
	public static final class string {
		public static int do_not_use_personal_info = 2131624066;
		public static int language_folder = 2131624142;
		public static int size_folder = 2131624374;
		public static int version_folder = 2131624437;
		public static int values_folder = 2131624436;
		public static int cancel = 2131624001;
		public static int admob_publisher_id = 2131623978;
		public static int privacy_policy = 2131624321;
		public static int buy_adsfree_popup_content = 2131623992;
		public static int show_xs = 2131624373;
		public static int learn_more = 2131624180;
		public static int subscribe = 2131624388;
		public static int loading = 2131624182;
		public static int update_title = 2131624431;
		public static int update_gplay = 2131624429;
		public static int update_install = 2131624430;
		public static int update_browser = 2131624428;
		public static int update_action = 2131624427;
		public static int nobrowser = 2131624231;
		public static int idmobile_privacy = 2131624122;

		public static int privacy_url = 2131624323;

		// Privacy view
		public static int privacy_title = 2131624322;
		public static int privacy_html = 2131624317;
		public static int privacy_fundingchoices_view = 2131624316;

		public static int google_store = 2131624111;
		public static int amazon_store = 2131623983;
		public static int samsung_store = 2131624364;
		public static int xiaomi_store = 2131624454;
		public static int huawei_store = 2131624119;
		public static int idmobile_store = 2131624123;
		
		// Purchase string
		public static int purchase_price_s = 2131624333;
		public static int purchase_price_s_per_year = 2131624334;
		public static int purchase_renew_policy = 2131624335;
		public static int purchase_will_renew = 2131624337;
		public static int purchase_not_renewed = 2131624332;
		public static int option_remove_ads = 2131624268;
		public static int purchase_wo_subscription = 2131624338;
		public static int advertisement = 2131623979;
		public static int one_year = 2131624254;
		
		// Rating dialog
		public static int rating_label = 2131624351;
		public static int rating_title = 2131624355;
		public static int rating_text = 2131624354;
		public static int rating_accept = 2131624349;
		public static int rating_later = 2131624352;
		public static int rating_never = 2131624353;
		
		// Toggle icon sharing
		public static int banner_size = 2131623989;
		public static int share_list_dialog_title = 2131624372;

		public static int promo_ourapps_s = 2131624330;

		// Ad flag
		public static int ad_flag = 2131623966;

		// Ad company attribution
		public static int ad_attribution = 2131623965;

		// Menu items
		public static int all_apps = 2131623981;
		public static int franceweather = 2131624103;
		public static int horoscope = 2131624114;
		public static int ellehoroscope = 2131624067;
		public static int mycma = 2131624218;
		public static int myfcsion = 2131624219;
		public static int sosasthma = 2131624383;
		public static int swiss_traffic_title = 2131624405;
		public static int swiss_charity_title = 2131624399;
		public static int swiss_contests_title = 2131624401;
		public static int china_meteo = 2131624010;
		public static int weather_news_pro = 2131624448;
		public static int idmobile = 2131624121;
		public static int flashlight = 2131624098;
		public static int dailyhoroscope = 2131624040;

		public static int sponsored = 2131624385;
		public static int not_connected = 2131624239;

		public static int inapp_banner_call = 2131624124;
		public static int inapp_banner_text = 2131624125;
		
		// Other apps dialog
		public static int otherapps_problem_title = 2131624279;
		public static int otherapps_problem_text = 2131624278;
		public static int otherapps_rate_title = 2131624281;
		public static int otherapps_rate_text = 2131624280;
		public static int otherapps_horoscope_title = 2131624277;
		public static int otherapps_horoscope_text = 2131624276;
		public static int otherapps_ellehoroscope_title = 2131624275;
		public static int otherapps_ellehoroscope_text = 2131624274;
		public static int otherapps_swisstraffic_text = 2131624287;
		public static int otherapps_sosasthma_title = 2131624284;
		public static int otherapps_sosasthma_text = 2131624283;
		public static int otherapps_swisstraffic_title = 2131624288;
		public static int otherapps_swisscontests_title = 2131624286;
		public static int otherapps_swisscontests_text = 2131624285;
		public static int otherapps_share_title = 2131624282;
		public static int otherapps_weather_title = 2131624289;

		// Native mediation
		public static int native_main_image = 2131624222;
		public static int native_privacy_information_icon_image = 2131624224;
		public static int lorem_ipsum = 2131624183;

		// Interstitial notice
		public static int interstitial_will_appear = 2131624129;

		// Weather apps
		public static int world_meteo = 2131624453;
		public static int usa_meteo = 2131624433;
		public static int australia_meteo = 2131623987;
		public static int austria_meteo = 2131623988;
		public static int belgium_meteo = 2131623990;
		public static int brazil_meteo = 2131623991;
		public static int canada_meteo = 2131624000;
		public static int denmark_meteo = 2131624050;
		public static int deutschland_meteo = 2131624051;
		public static int spain_meteo = 2131624384;
		public static int finland_meteo = 2131624095;
		public static int france_meteo = 2131624102;
		public static int italy_meteo = 2131624130;
		public static int japan_meteo = 2131624131;
		public static int netherlands_meteo = 2131624225;
		public static int norway_meteo = 2131624238;
		public static int portugal_meteo = 2131624298;
		public static int russia_meteo = 2131624356;
		public static int sweden_meteo = 2131624397;
		public static int turkey_meteo = 2131624413;
		public static int uk_meteo = 2131624415;
		public static int ukraine_meteo = 2131624416;
		public static int swiss_meteo = 2131624402;
		public static int swissweather = 2131624406;


		private string() {
			// hide constructor
		}
	}

	public static final class style {
		public static int AppBaseTheme = 2131689477;
		public static int AppTheme = 2131689478;
		public static int AppTheme_AdAttribution = 2131689479;
		public static int Presage_Theme_Transparent = 2131689679;

		private style() {
			// hide constructor
		}
	}

	public static final class xml {
		public static int filepaths = 2131820545;
		public static int network_security_config = 2131820547;

		private xml() {
			// hide constructor
		}
	}
}
