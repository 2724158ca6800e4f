/*
 * Holds int ids for string resources: game and level titles, statistics and sharing labels, sound,
 * music and color preference labels, balloon hint texts, and button and dialog words. Each member
 * is a public static final int initialised from a literal. A caller therefore reads it without an
 * instance and gets the value copied into its own compiled class. That means changing a value here
 * also requires recompiling every class that uses it.
 */
package app.graphics;

/** String resource ids */
public final class StringResources {

	public static final int cancel = 2131034158;

	/**
	 * Main menu
	 */
	public static final int menu_main_title = 2131034141;

	/**
	 * Game and level titles
	 */
	public static final int game_1_title = 2131034137;
	public static final int game_2_title = 2131034138;
	public static final int game_3_title = 2131034139;
	/**
	 * Titles exist for games 1, 2, 3 and 9 only, and their four values run consecutively from
	 * 2131034137 to 2131034140.
	 */
	public static final int game_9_title = 2131034140;

	/**
	 * game_3_level_0 to game_3_level_11 run consecutively from 2131034220 to 2131034231. A level's
	 * name id therefore equals game_3_level_0 plus the level number, but only for levels 0 to 11.
	 */
	public static final int game_3_level_0 = 2131034220;
	public static final int game_3_level_1 = 2131034221;
	public static final int game_3_level_2 = 2131034222;
	public static final int game_3_level_3 = 2131034223;
	public static final int game_3_level_4 = 2131034224;
	public static final int game_3_level_5 = 2131034225;
	public static final int game_3_level_6 = 2131034226;
	public static final int game_3_level_7 = 2131034227;
	public static final int game_3_level_8 = 2131034228;
	public static final int game_3_level_9 = 2131034229;
	public static final int game_3_level_10 = 2131034230;
	public static final int game_3_level_11 = 2131034231;

	/**
	 * game_2_level_N is 2131034190 plus N for N from 0 to 14, and game_2_level_N_xy is 2131034205
	 * plus N. Each _xy id is thus its level id plus 15; for example, level 3 is …193 and its _xy
	 * is …208.
	 */
	public static final int game_2_level_0 = 2131034190;
	public static final int game_2_level_1 = 2131034191;
	public static final int game_2_level_2 = 2131034192;
	public static final int game_2_level_3 = 2131034193;
	public static final int game_2_level_4 = 2131034194;
	public static final int game_2_level_5 = 2131034195;
	public static final int game_2_level_6 = 2131034196;
	public static final int game_2_level_7 = 2131034197;
	public static final int game_2_level_8 = 2131034198;
	public static final int game_2_level_9 = 2131034199;
	public static final int game_2_level_10 = 2131034200;
	public static final int game_2_level_11 = 2131034201;
	public static final int game_2_level_12 = 2131034202;
	public static final int game_2_level_13 = 2131034203;
	public static final int game_2_level_14 = 2131034204;
	public static final int game_2_level_0_xy = 2131034205;
	public static final int game_2_level_1_xy = 2131034206;
	public static final int game_2_level_2_xy = 2131034207;
	public static final int game_2_level_3_xy = 2131034208;
	public static final int game_2_level_4_xy = 2131034209;
	public static final int game_2_level_5_xy = 2131034210;
	public static final int game_2_level_6_xy = 2131034211;
	public static final int game_2_level_7_xy = 2131034212;
	public static final int game_2_level_8_xy = 2131034213;
	public static final int game_2_level_9_xy = 2131034214;
	public static final int game_2_level_10_xy = 2131034215;
	public static final int game_2_level_11_xy = 2131034216;
	public static final int game_2_level_12_xy = 2131034217;
	public static final int game_2_level_13_xy = 2131034218;
	public static final int game_2_level_14_xy = 2131034219;

	/**
	 * game_1_level_0 to game_1_level_10 run 2131034179 to 2131034189 in level order, and
	 * game_2_level_0 (…190) follows directly in value.
	 */
	public static final int game_1_level_0 = 2131034179;
	public static final int game_1_level_1 = 2131034180;
	public static final int game_1_level_2 = 2131034181;
	public static final int game_1_level_3 = 2131034182;
	public static final int game_1_level_4 = 2131034183;
	public static final int game_1_level_5 = 2131034184;
	public static final int game_1_level_6 = 2131034185;
	public static final int game_1_level_7 = 2131034186;
	public static final int game_1_level_8 = 2131034187;
	public static final int game_1_level_9 = 2131034188;
	public static final int game_1_level_10 = 2131034189;

	public static final int sel_lvl_demos = 2131034130;

	/**
	 * statistics
	 */
	public static final int share_with_frends = 2131034134;
	public static final int share_with_frends_2 = 2131034135;

	public static final int statistics = 2131034149;
	public static final int stts_day = 2131034148;

	public static final int build_del_mode = 2131034142;

	public static final int repeat = 2131034121;

	public static final int continue_play = 2131034122;
	public static final int stop = 2131034126;

	public static final int noshare_with_frends = 2131034136;

	public static final int show_level_demo = 2131034147;

	public static final int wait = 2131034124;

	/**
	 * sound/music
	 */

	public static final int prefs_menu_music_theme = 2131034146;

	public static final int prefs_music_volume = 2131034144;
	public static final int prefs_sound = 2131034145;

	public static final int prefs_game_speed = 2131034143;

	/**
	 * color preferences
	 */

	public static final int prefs_brightness = 2131034164;

	public static final int prefs_hue = 2131034162;

	public static final int prefs_saturation = 2131034163;

	public static final int prefs_blue = 2131034161;

	public static final int prefs_green = 2131034160;

	public static final int prefs_btn_to_rgb = 2131034166;
	public static final int prefs_colors = 2131034169;
	public static final int prefs_orig_color = 2131034167;
	public static final int prefs_red = 2131034159;
	public static final int prefs_restore = 2131034168;

	public static final int admob_interstitial_id = 2131034112;

	public static final int app_full_title = 2131034113;

	public static final int screen_header_text_2 = 2131034114;

	/**
	 * Balloon hints
	 */

	public static final int ballon_build_auto = 2131034175;
	public static final int ballon_build_continue = 2131034174;

	public static final int ballon_build_del = 2131034176;
	public static final int ballon_crash_text1 = 2131034172;
	public static final int ballon_crash_text2 = 2131034173;

	public static final int ballon_crazy_text = 2131034177;
	public static final int ballon_first_text1 = 2131034170;
	public static final int ballon_first_text2 = 2131034171;

	public static final int ballon_tnt_text = 2131034178;

	public static final int close = 2131034128;

	public static final int continue_or_new_continue = 2131034151;

	public static final int continue_or_new_new = 2131034152;

	public static final int continue_or_new_text = 2131034150;

	public static final int empty = 2131034115;

	public static final int earned = 2131034153;
	public static final int exit_dlg_exit = 2131034156;

	public static final int exit_dlg_game = 2131034157;
	public static final int level_completed = 2131034132;
	public static final int level_loss = 2131034133;

	public static final int next = 2131034118;
	public static final int conti_nue = 2131034119;
	public static final int str_no = 2131034117;
	public static final int number_char = 2131034155;

	public static final int options = 2131034123;

	public static final int play = 2131034120;
	/**
	 * app_name (…232) and app_title (…233) take the two values right after game_3_level_11 (…231),
	 * the highest level title id.
	 */
	public static final int app_name = 2131034232;

	public static final int app_title = 2131034233;
	public static final int prefs_btn_to_hsb = 2131034165;

	public static final int start_new_game = 2131034129;

	public static final int quit = 2131034125;

	public static final int replay = 2131034127;
	public static final int save_and_quit = 2131034131;

	public static final int total = 2131034154;

	public static final int str_yes = 2131034116;

	/**
	 * The public no-argument constructor only chains to Object; all ids are static, so an instance
	 * adds nothing.
	 */
	public StringResources() {
		super();
	}

}
