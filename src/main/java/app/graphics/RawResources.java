/*
 * Holds int ids for raw resources, grouped by kind: level configs paired with grids, themes, menus
 * and a globals entry, music tracks, recordings, sounds, and per-game config sets. Every member is
 * a public static final int set from a literal, so each is a compile-time constant. Callers read
 * these constants directly, with no instance, and can use them as switch case labels. javac copies
 * such values into each class that reads them, so a changed value reaches a caller only after that
 * caller is recompiled too. The class has no methods besides its constructor, so nothing here
 * looks up, links or checks the ids.
 */
package app.graphics;

/** Raw resource ids */
public final class RawResources {

	/**
	 * Raw resource constants for config lvls
	 */

	public static final int cfg_21_simple1 = 2130968590;
	/**
	 * Each cfg_21 and cfg_22 id is declared with a grid id right after it. That pairing exists
	 * only by position, since nothing in the class ties the two together. A grid name does not
	 * always repeat its cfg name, as grid_21_simple1a shows here, so code must use both constants
	 * as named rather than build one name from the other.
	 */
	public static final int grid_21_simple1a = 2130968637;
	public static final int cfg_21_simple2 = 2130968591;
	public static final int grid_21_simple2 = 2130968638;

	public static final int cfg_21_snake = 2130968592;
	public static final int grid_21_snake1 = 2130968639;
	/**
	 * cfg_21_qsnake (…589) is lower in value than cfg_21_simple1 (…590) although it is declared
	 * later, so declaration order in this class says nothing about value order.
	 */
	public static final int cfg_21_qsnake = 2130968589;
	public static final int grid_21_qsnake = 2130968636;

	public static final int cfg_21_sw1 = 2130968593;
	public static final int grid_21_sw1 = 2130968640;

	public static final int cfg_22_face1 = 2130968598;
	public static final int grid_22_face1 = 2130968645;

	public static final int cfg_22_circles = 2130968596;
	public static final int grid_22_circles = 2130968643;

	public static final int cfg_22_2batona = 2130968594;
	public static final int grid_22_2batona1 = 2130968641;

	public static final int cfg_22_sloika = 2130968603;
	public static final int grid_22_sloika = 2130968650;

	public static final int cfg_22_david = 2130968597;
	public static final int grid_22_david1 = 2130968644;

	public static final int cfg_22_rozha1 = 2130968602;
	public static final int grid_22_rozha1 = 2130968649;

	public static final int cfg_22_budbud = 2130968595;
	public static final int grid_22_budbud1 = 2130968642;

	public static final int cfg_22_nos = 2130968599;
	public static final int grid_22_nos1 = 2130968646;

	public static final int cfg_22_oo1 = 2130968600;
	public static final int grid_22_oo1 = 2130968647;

	public static final int cfg_22_oo1x = 2130968601;
	/**
	 * grid_22_oo2x is the grid declared with cfg_22_oo1x even though their suffixes differ, 1x
	 * against 2x, so the pair can only be found by position.
	 */
	public static final int grid_22_oo2x = 2130968648;


	/**
	 * grid_chi_3 has no cfg constant declared next to it, unlike every other grid id in this
	 * group.
	 */
	public static final int grid_chi_3 = 2130968651;

	/**
	 * Raw resource constants for themes
	 */
	public static final int theme_india_5 = 2130968817;
	/**
	 * The india themes 0 to 6 take consecutive values, 2130968812 to 2130968818, in suffix order,
	 * although they are declared from 5 and 6 downward.
	 */
	public static final int theme_india_6 = 2130968818;
	public static final int theme_india_4 = 2130968816;
	public static final int theme_india_3 = 2130968815;
	public static final int theme_india_2 = 2130968814;
	public static final int theme_india_1 = 2130968813;
	public static final int theme_india_0 = 2130968812;
	public static final int theme_11 = 2130968802;
	public static final int theme_funny = 2130968811;
	/**
	 * theme_10 (…801) and theme_11 (…802) fall in value between theme_1 (…800) and theme_2 (…803),
	 * and theme_funny (…811) comes right after theme_9 (…810). A theme id therefore cannot be
	 * found by adding a theme number to theme_0.
	 */
	public static final int theme_10 = 2130968801;
	public static final int theme_9 = 2130968810;
	public static final int theme_8 = 2130968809;
	public static final int theme_7 = 2130968808;
	public static final int theme_6 = 2130968807;
	public static final int theme_5 = 2130968806;
	public static final int theme_4 = 2130968805;
	public static final int theme_3 = 2130968804;
	public static final int theme_2 = 2130968803;
	public static final int theme_1 = 2130968800;
	public static final int theme_0 = 2130968799;
	/**
	 * theme1_10_earth (…789) lies between theme1_0_earth (…788) and theme1_1_luna (…790), so the
	 * theme1 ids are likewise not in the order of their numeric suffix.
	 */
	public static final int theme1_10_earth = 2130968789;
	public static final int theme1_9_titan = 2130968798;
	public static final int theme1_8_io = 2130968797;
	public static final int theme1_7_callisto = 2130968796;
	public static final int theme1_6_venus = 2130968795;
	public static final int theme1_5_ganymede = 2130968794;
	public static final int theme1_4_mercury = 2130968793;
	public static final int theme1_3_europe = 2130968792;
	public static final int theme1_2_mars = 2130968791;
	public static final int theme1_1_luna = 2130968790;
	public static final int theme1_0_earth = 2130968788;

	// menus and globals
	public static final int menu_exit_dlg = 2130968659;
	/**
	 * The menu ids form one run of values, but two of them, menu_one_color (…666) and
	 * menu_sel_lvl_gm_1 (…668), are declared further down under a second menus heading. Those two
	 * fill the gaps beside menu_main_sel_game (…665) and menu_sel_lvl_gm_2 (…669).
	 */
	public static final int menu_opts_colors = 2130968667;
	public static final int menu_continue_or_new = 2130968656;
	public static final int menu_incl_statistics = 2130968663;
	public static final int menu_main_sel_game = 2130968665;
	public static final int menu_statistics = 2130968671;
	public static final int menu_esc = 2130968658;
	public static final int menu_win_dlg = 2130968672;
	public static final int menu_sel_lvl_gm_2 = 2130968669;
	public static final int menu_loss_dlg = 2130968664;
	public static final int menu_demo = 2130968657;
	public static final int menu_incl_sel_level = 2130968662;
	public static final int menu_cheat_dlg = 2130968655;
	public static final int menu_sel_lvl_gm_3 = 2130968670;
	public static final int menu_autobuild_wait = 2130968654;
	public static final int menu_advert_dlg = 2130968653;
	public static final int menu_first_start = 2130968660;
	public static final int menu_gen_bg_wait = 2130968661;
	/**
	 * ini_globals sits with the menu ids, and its value …652 is one below the lowest menu id here,
	 * menu_advert_dlg (…653).
	 */
	public static final int ini_globals = 2130968652;

	// music
	public static final int music_16 = 2130968681;
	public static final int music_10 = 2130968675;
	public static final int music_3 = 2130968696;
	public static final int music_15 = 2130968680;
	public static final int music_9 = 2130968703;
	public static final int music_22 = 2130968688;
	public static final int music_21 = 2130968687;
	public static final int music_27 = 2130968693;
	public static final int music_0 = 2130968673;
	public static final int music_19 = 2130968684;
	public static final int music_29 = 2130968695;
	public static final int music_11 = 2130968676;
	/**
	 * music_2 (…685) lies between music_19 (…684) and music_20 (…686), and music_3 (…696) lies
	 * between music_29 (…695) and music_30 (…697). A track's id therefore cannot be computed as
	 * music_0 plus the track number, and code that picks a track by number has to map each number
	 * to its constant one by one.
	 */
	public static final int music_2 = 2130968685;
	public static final int music_28 = 2130968694;
	public static final int music_26 = 2130968692;
	public static final int music_18 = 2130968683;
	public static final int music_25 = 2130968691;
	public static final int music_1 = 2130968674;
	public static final int music_17 = 2130968682;
	public static final int music_13 = 2130968678;
	public static final int music_30 = 2130968697;
	public static final int music_12 = 2130968677;
	public static final int music_24 = 2130968690;
	public static final int music_5 = 2130968699;
	public static final int music_7 = 2130968701;
	public static final int music_20 = 2130968686;
	public static final int music_8 = 2130968702;
	public static final int music_6 = 2130968700;
	public static final int music_14 = 2130968679;
	public static final int music_23 = 2130968689;
	public static final int music_4 = 2130968698;

	// recordings
	public static final int rec_1_europa = 2130968705;
	public static final int rec_1_io = 2130968706;
	public static final int rec_1_moon = 2130968707;
	public static final int rec_1_callisto = 2130968704;
	/**
	 * rec_2__00 through rec_2__14 run consecutively from 2130968709 to 2130968723 in suffix order.
	 * rec_2_88x (…708) sits just below that run, and rec_2_david, rec_2_snake and rec_2_switch
	 * (…724 to …726) sit just above it.
	 */
	public static final int rec_2__00 = 2130968709;
	public static final int rec_2__06 = 2130968715;
	public static final int rec_2__04 = 2130968713;
	public static final int rec_2__07 = 2130968716;
	public static final int rec_2_david = 2130968724;
	public static final int rec_2_switch = 2130968726;
	public static final int rec_2__08 = 2130968717;
	public static final int rec_2__12 = 2130968721;
	public static final int rec_2__14 = 2130968723;
	public static final int rec_2__01 = 2130968710;
	public static final int rec_2__03 = 2130968712;
	public static final int rec_2__02 = 2130968711;
	public static final int rec_2__09 = 2130968718;
	public static final int rec_2__13 = 2130968722;
	public static final int rec_2__10 = 2130968719;
	public static final int rec_2__05 = 2130968714;
	public static final int rec_2__11 = 2130968720;
	public static final int rec_2_snake = 2130968725;
	public static final int rec_howto = 2130968731;
	public static final int rec_2_88x = 2130968708;
	public static final int rec_3_4 = 2130968730;
	/**
	 * rec_3_1 to rec_3_4 run consecutively, 2130968727 to 2130968730, and rec_howto follows at
	 * 2130968731, although rec_3_4 is declared first.
	 */
	public static final int rec_3_1 = 2130968727;
	public static final int rec_3_2 = 2130968728;
	public static final int rec_3_3 = 2130968729;

	// sounds
	public static final int snd_pig_on = 2130968748;
	public static final int snd_twin_peaks_1 = 2130968768;
	public static final int snd_user_add_track = 2130968770;
	public static final int snd_witch_fly_5 = 2130968781;
	public static final int snd_witch_fly_4 = 2130968780;
	public static final int snd_witch_fly_3 = 2130968779;
	public static final int snd_witch_fly_2 = 2130968778;
	/**
	 * snd_witch_fly_1 to snd_witch_fly_7 run consecutively from 2130968777 to 2130968783, directly
	 * after snd_witch_fly at 2130968776. The rest of the sound list is not declared in value
	 * order.
	 */
	public static final int snd_witch_fly_1 = 2130968777;
	public static final int snd_diavol_dance_1 = 2130968736;
	public static final int snd_diavol_in = 2130968737;
	public static final int snd_game_loss = 2130968743;
	public static final int snd_witch_out = 2130968785;
	public static final int snd_bad_tree = 2130968732;
	public static final int snd_telega_repair = 2130968758;
	public static final int snd_telega_off = 2130968756;
	public static final int snd_witch_turn_1 = 2130968787;
	public static final int snd_wav_game_win = 2130968774;
	public static final int snd_volcanoball_start = 2130968773;
	public static final int snd_train_bad_tgt = 2130968761;
	public static final int snd_saucer_free_track = 2130968750;
	public static final int snd_train_crash = 2130968762;
	public static final int snd_witch_in = 2130968784;
	public static final int snd_twin_peaks_2 = 2130968769;
	public static final int snd_thunder_bad = 2130968759;
	public static final int snd_saucer_train_fly = 2130968751;
	public static final int snd_witch_fly = 2130968776;
	public static final int snd_witch_turn_0 = 2130968786;
	public static final int snd_diavol_switch = 2130968739;
	public static final int snd_train_crazy_run = 2130968763;
	public static final int snd_telega_ok = 2130968757;
	public static final int snd_diavol_dance_0 = 2130968735;
	public static final int snd_fireball_start = 2130968742;
	public static final int snd_fireball_bad_boom = 2130968740;
	public static final int snd_fireball_good_boom = 2130968741;
	public static final int snd_city_tnt = 2130968733;
	public static final int snd_whirlwind_train_fly = 2130968775;
	public static final int snd_new_station = 2130968745;
	public static final int snd_saucer_capture_track = 2130968749;
	public static final int snd_diavol_kick = 2130968738;
	public static final int snd_train_ready = 2130968766;
	public static final int snd_switch_ok = 2130968754;
	public static final int snd_train_ok = 2130968765;
	public static final int snd_pig_defecate = 2130968747;
	public static final int snd_pick_gold = 2130968746;
	public static final int snd_witch_fly_7 = 2130968783;
	public static final int snd_semafor = 2130968752;
	public static final int snd_diavol = 2130968734;
	public static final int snd_witch_fly_6 = 2130968782;
	public static final int snd_train_err = 2130968764;
	public static final int snd_train_tnt = 2130968767;
	public static final int snd_got_money = 2130968744;
	public static final int snd_volcanoball_bad_boom = 2130968771;
	public static final int snd_telega_err = 2130968755;
	public static final int snd_volcanoball_good_boom = 2130968772;
	public static final int snd_switch_err = 2130968753;
	public static final int snd_thunder_good = 2130968760;

	// menus
	public static final int menu_sel_lvl_gm_1 = 2130968668;
	public static final int menu_one_color = 2130968666;

	/**
	 * Cfgs
	 */
	public static final int cfg_1_10 = 2130968579;
	/**
	 * cfg_1_10 (…579) lies between cfg_1_1 (…578) and cfg_1_2 (…580). In the same way, cfg_2_10 to
	 * cfg_2_14 (…606 to …610) and cfg_3_10 and cfg_3_11 (…622, …623) come below their games' _2
	 * configs. Level configs therefore cannot be indexed by adding a level number to a base id.
	 */
	public static final int cfg_1_9 = 2130968587;
	public static final int cfg_1_8 = 2130968586;
	public static final int cfg_1_7 = 2130968585;
	public static final int cfg_1_6 = 2130968584;
	public static final int cfg_1_5 = 2130968583;
	public static final int cfg_1_4 = 2130968582;
	public static final int cfg_1_3 = 2130968581;
	public static final int cfg_1_2 = 2130968580;
	public static final int cfg_1_1 = 2130968578;
	public static final int cfg_1_0 = 2130968577;
	/**
	 * cfg_design_0 is declared among the game 1 configs, but its value (…635) lies outside their
	 * run, which spans 2130968576 to 2130968587.
	 */
	public static final int cfg_design_0 = 2130968635;
	public static final int cfg_1 = 2130968576;

	public static final int cfg_2_14 = 2130968610;
	public static final int cfg_2_13 = 2130968609;
	public static final int cfg_2_12 = 2130968608;
	public static final int cfg_2_11 = 2130968607;
	public static final int cfg_2_10 = 2130968606;
	public static final int cfg_2_9 = 2130968618;
	public static final int cfg_2_8 = 2130968617;
	public static final int cfg_2_7 = 2130968616;
	public static final int cfg_2_6 = 2130968615;
	public static final int cfg_2_5 = 2130968614;
	public static final int cfg_2_4 = 2130968613;
	public static final int cfg_2_3 = 2130968612;
	public static final int cfg_2_2 = 2130968611;
	public static final int cfg_2_1 = 2130968605;
	public static final int cfg_2_0 = 2130968604;
	/**
	 * cfg_2 (…588) is not next to cfg_2_0 (…604); the cfg_21 and cfg_22 ids declared at the top of
	 * the class fill exactly the values 2130968589 to 2130968603 between them.
	 */
	public static final int cfg_2 = 2130968588;

	public static final int cfg_3_11 = 2130968623;
	public static final int cfg_3_10 = 2130968622;
	public static final int cfg_3_9 = 2130968631;
	public static final int cfg_3_8 = 2130968630;
	public static final int cfg_3_7 = 2130968629;
	public static final int cfg_3_6 = 2130968628;
	public static final int cfg_3_5 = 2130968627;
	public static final int cfg_3_4 = 2130968626;
	public static final int cfg_3_3 = 2130968625;
	public static final int cfg_3_2 = 2130968624;
	public static final int cfg_3_1 = 2130968621;
	public static final int cfg_3_0 = 2130968620;
	/**
	 * cfg_3 (…619) sits directly before cfg_3_0 (…620), unlike cfg_2, whose per-level run starts
	 * well above it.
	 */
	public static final int cfg_3 = 2130968619;

	public static final int cfg_9_0 = 2130968632;

	// chaos
	public static final int cfg_chaos = 2130968633;

	/**
	 * cfg_common (…634) and cfg_chaos (…633) come right after cfg_9_0 (…632), and cfg_design_0
	 * (…635) follows them in value.
	 */
	public static final int cfg_common = 2130968634;

	/**
	 * The public no-argument constructor only chains to Object. Every member is static, so an
	 * instance carries no state and is not needed to read any id.
	 */
	public RawResources() {
		super();
	}

}
