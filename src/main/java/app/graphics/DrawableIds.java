/*
 * Maps 646 names to distinct int constants whose values rise by exactly one per field, from
 * 2130837504 to 2130838149, with the fields listed in ascending character-code order of their
 * names. Two names carry neither prefix, 210 begin with lg_ and 434 with sm_, and many sm_ names
 * repeat an lg_ suffix. Callers read a value only by field name; there is no method, lookup table
 * or mutable state. Each field is a compile-time constant, so javac copies its value into every
 * class that refers to it, and a change here reaches those classes only when they are recompiled.
 */
package app.graphics;

/**
 * Holds only static final fields. With no constructor declared, Java supplies a public no-argument
 * one, but an instance has no state of its own, so code reaches the fields through the class name.
 */
public final class DrawableIds {


    /**
     * First and lowest value. Every later field equals this one plus its distance below it, so the
     * field declared k places further down holds 2130837504 + k; for example, lg_tr_1_01, 112
     * places down, holds 2130837616. The leading underscore sorts before every lowercase letter,
     * which is why this name comes before icon1.
     */
    public static final int _sm_icon_game_1 = 2130837504;
    /**
     * icon1, lg_icon1 and sm_icon1 are three separate fields holding 2130837505, 2130837515 and
     * 2130837798, so writing one name in place of another changes the value a caller gets.
     */
    public static final int icon1 = 2130837505;
    /**
     * The lg_ group starts here at 2130837506 and runs without a gap to lg_tuft at 2130837715, 210
     * fields in all.
     */
    public static final int lg_brush_circle_smooth = 2130837506;
    public static final int lg_btn_quit = 2130837507;
    /**
     * lg_building_0 to _3 hold 2130837508 to 2130837511 in suffix order, so lg_building_0 + n
     * equals lg_building_n for n from 0 to 3. The sm_building fields with the same suffixes sit
     * 229 higher, at 2130837737 to 2130837740.
     */
    public static final int lg_building_0 = 2130837508;
    public static final int lg_building_1 = 2130837509;
    public static final int lg_building_2 = 2130837510;
    public static final int lg_building_3 = 2130837511;
    /**
     * Only three lg_depo fields exist (a_d1, v_d1, v_d2), against eight sm_depo fields, so an lg_
     * counterpart exists only for those three suffixes.
     */
    public static final int lg_depo_a_d1 = 2130837512;
    public static final int lg_depo_v_d1 = 2130837513;
    public static final int lg_depo_v_d2 = 2130837514;
    public static final int lg_icon1 = 2130837515;
    /**
     * The fifteen lg_india_state fields take 2130837516 to 2130837530 in text order, not numeric
     * order: after _0 and _1 come _10 to _14, then _2 to _9. Adding n to lg_india_state_0 gives
     * lg_india_state_n only when n is 0 or 1. For n = 2 it gives 2130837518, which is
     * lg_india_state_10, while lg_india_state_2 is 2130837523.
     */
    public static final int lg_india_state_0 = 2130837516;
    public static final int lg_india_state_1 = 2130837517;
    public static final int lg_india_state_10 = 2130837518;
    public static final int lg_india_state_11 = 2130837519;
    public static final int lg_india_state_12 = 2130837520;
    public static final int lg_india_state_13 = 2130837521;
    public static final int lg_india_state_14 = 2130837522;
    /**
     * lg_india_state_2 to _9 follow _14 and run from 2130837523 to 2130837530, so for n from 2 to
     * 9 the value is lg_india_state_2 + (n - 2); for example, n = 9 gives 2130837530.
     */
    public static final int lg_india_state_2 = 2130837523;
    public static final int lg_india_state_3 = 2130837524;
    public static final int lg_india_state_4 = 2130837525;
    public static final int lg_india_state_5 = 2130837526;
    public static final int lg_india_state_6 = 2130837527;
    public static final int lg_india_state_7 = 2130837528;
    public static final int lg_india_state_8 = 2130837529;
    public static final int lg_india_state_9 = 2130837530;
    public static final int lg_level_thunder = 2130837531;
    public static final int lg_plants_1 = 2130837532;
    public static final int lg_plants_2 = 2130837533;
    /**
     * The lg_sellvl pair, lg_share and the two lg_shovel names take 2130837534 to 2130837538.
     * lg_shovelll sorts right after lg_shovel because lg_shovel is its prefix.
     */
    public static final int lg_sellvl_cinema = 2130837534;
    public static final int lg_sellvl_settings = 2130837535;
    public static final int lg_share = 2130837536;
    public static final int lg_shovel = 2130837537;
    public static final int lg_shovelll = 2130837538;
    /**
     * The 176 lg_tr_ fields come in fourteen numbered sets. Sets 10 to 14 precede set 1 because a
     * digit sorts before the underscore, so lg_tr_14_19 at 2130837615 is followed directly by
     * lg_tr_1_01 at 2130837616. Set 10 has 19 fields, 2130837539 to 2130837557.
     */
    public static final int lg_tr_10_01 = 2130837539;
    public static final int lg_tr_10_02 = 2130837540;
    public static final int lg_tr_10_03 = 2130837541;
    public static final int lg_tr_10_04 = 2130837542;
    public static final int lg_tr_10_05 = 2130837543;
    public static final int lg_tr_10_06 = 2130837544;
    public static final int lg_tr_10_07 = 2130837545;
    public static final int lg_tr_10_08 = 2130837546;
    public static final int lg_tr_10_09 = 2130837547;
    /**
     * Two-digit suffixes keep each set's fields in numeric order, so the field with suffix n holds
     * the set's _01 value plus n - 1; here lg_tr_10_01 + 9 = 2130837548, which is lg_tr_10_10.
     */
    public static final int lg_tr_10_10 = 2130837548;
    public static final int lg_tr_10_11 = 2130837549;
    public static final int lg_tr_10_12 = 2130837550;
    public static final int lg_tr_10_13 = 2130837551;
    public static final int lg_tr_10_14 = 2130837552;
    public static final int lg_tr_10_15 = 2130837553;
    public static final int lg_tr_10_16 = 2130837554;
    public static final int lg_tr_10_17 = 2130837555;
    public static final int lg_tr_10_18 = 2130837556;
    public static final int lg_tr_10_19 = 2130837557;
    /**
     * Set 11 holds only 10 fields, 2130837558 to 2130837567, so among sets 10 to 14 the sizes
     * alternate between 19 and 10. Stepping 19 fields from lg_tr_11_01 reaches lg_tr_12_01 at the
     * eleventh step, 2130837568.
     */
    public static final int lg_tr_11_01 = 2130837558;
    public static final int lg_tr_11_02 = 2130837559;
    public static final int lg_tr_11_03 = 2130837560;
    public static final int lg_tr_11_04 = 2130837561;
    public static final int lg_tr_11_05 = 2130837562;
    public static final int lg_tr_11_06 = 2130837563;
    public static final int lg_tr_11_07 = 2130837564;
    public static final int lg_tr_11_08 = 2130837565;
    public static final int lg_tr_11_09 = 2130837566;
    public static final int lg_tr_11_10 = 2130837567;
    /**
     * Set 12 returns to 19 fields, 2130837568 to 2130837586.
     */
    public static final int lg_tr_12_01 = 2130837568;
    public static final int lg_tr_12_02 = 2130837569;
    public static final int lg_tr_12_03 = 2130837570;
    public static final int lg_tr_12_04 = 2130837571;
    public static final int lg_tr_12_05 = 2130837572;
    public static final int lg_tr_12_06 = 2130837573;
    public static final int lg_tr_12_07 = 2130837574;
    public static final int lg_tr_12_08 = 2130837575;
    public static final int lg_tr_12_09 = 2130837576;
    public static final int lg_tr_12_10 = 2130837577;
    public static final int lg_tr_12_11 = 2130837578;
    public static final int lg_tr_12_12 = 2130837579;
    public static final int lg_tr_12_13 = 2130837580;
    public static final int lg_tr_12_14 = 2130837581;
    public static final int lg_tr_12_15 = 2130837582;
    public static final int lg_tr_12_16 = 2130837583;
    public static final int lg_tr_12_17 = 2130837584;
    public static final int lg_tr_12_18 = 2130837585;
    public static final int lg_tr_12_19 = 2130837586;
    /**
     * Set 13 has 10 fields, 2130837587 to 2130837596.
     */
    public static final int lg_tr_13_01 = 2130837587;
    public static final int lg_tr_13_02 = 2130837588;
    public static final int lg_tr_13_03 = 2130837589;
    public static final int lg_tr_13_04 = 2130837590;
    public static final int lg_tr_13_05 = 2130837591;
    public static final int lg_tr_13_06 = 2130837592;
    public static final int lg_tr_13_07 = 2130837593;
    public static final int lg_tr_13_08 = 2130837594;
    public static final int lg_tr_13_09 = 2130837595;
    public static final int lg_tr_13_10 = 2130837596;
    /**
     * Set 14 has 19 fields, 2130837597 to 2130837615, and is the last of the two-digit sets.
     */
    public static final int lg_tr_14_01 = 2130837597;
    public static final int lg_tr_14_02 = 2130837598;
    public static final int lg_tr_14_03 = 2130837599;
    public static final int lg_tr_14_04 = 2130837600;
    public static final int lg_tr_14_05 = 2130837601;
    public static final int lg_tr_14_06 = 2130837602;
    public static final int lg_tr_14_07 = 2130837603;
    public static final int lg_tr_14_08 = 2130837604;
    public static final int lg_tr_14_09 = 2130837605;
    public static final int lg_tr_14_10 = 2130837606;
    public static final int lg_tr_14_11 = 2130837607;
    public static final int lg_tr_14_12 = 2130837608;
    public static final int lg_tr_14_13 = 2130837609;
    public static final int lg_tr_14_14 = 2130837610;
    public static final int lg_tr_14_15 = 2130837611;
    public static final int lg_tr_14_16 = 2130837612;
    public static final int lg_tr_14_17 = 2130837613;
    public static final int lg_tr_14_18 = 2130837614;
    public static final int lg_tr_14_19 = 2130837615;
    /**
     * Set 1 has 19 fields, 2130837616 to 2130837634. It follows set 14 rather than opening the
     * lg_tr_ range, so stepping forward from lg_tr_1_01 passes through sets 2 to 9 and lg_tuft but
     * never reaches sets 10 to 14.
     */
    public static final int lg_tr_1_01 = 2130837616;
    public static final int lg_tr_1_02 = 2130837617;
    public static final int lg_tr_1_03 = 2130837618;
    public static final int lg_tr_1_04 = 2130837619;
    public static final int lg_tr_1_05 = 2130837620;
    public static final int lg_tr_1_06 = 2130837621;
    public static final int lg_tr_1_07 = 2130837622;
    public static final int lg_tr_1_08 = 2130837623;
    public static final int lg_tr_1_09 = 2130837624;
    public static final int lg_tr_1_10 = 2130837625;
    public static final int lg_tr_1_11 = 2130837626;
    public static final int lg_tr_1_12 = 2130837627;
    public static final int lg_tr_1_13 = 2130837628;
    public static final int lg_tr_1_14 = 2130837629;
    public static final int lg_tr_1_15 = 2130837630;
    public static final int lg_tr_1_16 = 2130837631;
    public static final int lg_tr_1_17 = 2130837632;
    public static final int lg_tr_1_18 = 2130837633;
    public static final int lg_tr_1_19 = 2130837634;
    /**
     * Sets 2 to 9 each hold 10 fields and follow in numeric order, so set s (2 ≤ s ≤ 9) starts at
     * 2130837635 + 10 × (s - 2). For s = 5 that is 2130837665, which is lg_tr_5_01.
     */
    public static final int lg_tr_2_01 = 2130837635;
    public static final int lg_tr_2_02 = 2130837636;
    public static final int lg_tr_2_03 = 2130837637;
    public static final int lg_tr_2_04 = 2130837638;
    public static final int lg_tr_2_05 = 2130837639;
    public static final int lg_tr_2_06 = 2130837640;
    public static final int lg_tr_2_07 = 2130837641;
    public static final int lg_tr_2_08 = 2130837642;
    public static final int lg_tr_2_09 = 2130837643;
    public static final int lg_tr_2_10 = 2130837644;
    public static final int lg_tr_3_01 = 2130837645;
    public static final int lg_tr_3_02 = 2130837646;
    public static final int lg_tr_3_03 = 2130837647;
    public static final int lg_tr_3_04 = 2130837648;
    public static final int lg_tr_3_05 = 2130837649;
    public static final int lg_tr_3_06 = 2130837650;
    public static final int lg_tr_3_07 = 2130837651;
    public static final int lg_tr_3_08 = 2130837652;
    public static final int lg_tr_3_09 = 2130837653;
    public static final int lg_tr_3_10 = 2130837654;
    public static final int lg_tr_4_01 = 2130837655;
    public static final int lg_tr_4_02 = 2130837656;
    public static final int lg_tr_4_03 = 2130837657;
    public static final int lg_tr_4_04 = 2130837658;
    public static final int lg_tr_4_05 = 2130837659;
    public static final int lg_tr_4_06 = 2130837660;
    public static final int lg_tr_4_07 = 2130837661;
    public static final int lg_tr_4_08 = 2130837662;
    public static final int lg_tr_4_09 = 2130837663;
    public static final int lg_tr_4_10 = 2130837664;
    /**
     * Set 5 runs from 2130837665 to 2130837674, matching the formula above with s = 5.
     */
    public static final int lg_tr_5_01 = 2130837665;
    public static final int lg_tr_5_02 = 2130837666;
    public static final int lg_tr_5_03 = 2130837667;
    public static final int lg_tr_5_04 = 2130837668;
    public static final int lg_tr_5_05 = 2130837669;
    public static final int lg_tr_5_06 = 2130837670;
    public static final int lg_tr_5_07 = 2130837671;
    public static final int lg_tr_5_08 = 2130837672;
    public static final int lg_tr_5_09 = 2130837673;
    public static final int lg_tr_5_10 = 2130837674;
    public static final int lg_tr_6_01 = 2130837675;
    public static final int lg_tr_6_02 = 2130837676;
    public static final int lg_tr_6_03 = 2130837677;
    public static final int lg_tr_6_04 = 2130837678;
    public static final int lg_tr_6_05 = 2130837679;
    public static final int lg_tr_6_06 = 2130837680;
    public static final int lg_tr_6_07 = 2130837681;
    public static final int lg_tr_6_08 = 2130837682;
    public static final int lg_tr_6_09 = 2130837683;
    public static final int lg_tr_6_10 = 2130837684;
    public static final int lg_tr_7_01 = 2130837685;
    public static final int lg_tr_7_02 = 2130837686;
    public static final int lg_tr_7_03 = 2130837687;
    public static final int lg_tr_7_04 = 2130837688;
    public static final int lg_tr_7_05 = 2130837689;
    public static final int lg_tr_7_06 = 2130837690;
    public static final int lg_tr_7_07 = 2130837691;
    public static final int lg_tr_7_08 = 2130837692;
    public static final int lg_tr_7_09 = 2130837693;
    public static final int lg_tr_7_10 = 2130837694;
    public static final int lg_tr_8_01 = 2130837695;
    public static final int lg_tr_8_02 = 2130837696;
    public static final int lg_tr_8_03 = 2130837697;
    public static final int lg_tr_8_04 = 2130837698;
    public static final int lg_tr_8_05 = 2130837699;
    public static final int lg_tr_8_06 = 2130837700;
    public static final int lg_tr_8_07 = 2130837701;
    public static final int lg_tr_8_08 = 2130837702;
    public static final int lg_tr_8_09 = 2130837703;
    public static final int lg_tr_8_10 = 2130837704;
    /**
     * Set 9 closes the lg_tr_ range with lg_tr_9_10 at 2130837714. Each set-9 field sits 357 below
     * the sm_tr_9 field with the same suffix, for example 2130837705 and 2130838062.
     */
    public static final int lg_tr_9_01 = 2130837705;
    public static final int lg_tr_9_02 = 2130837706;
    public static final int lg_tr_9_03 = 2130837707;
    public static final int lg_tr_9_04 = 2130837708;
    public static final int lg_tr_9_05 = 2130837709;
    public static final int lg_tr_9_06 = 2130837710;
    public static final int lg_tr_9_07 = 2130837711;
    public static final int lg_tr_9_08 = 2130837712;
    public static final int lg_tr_9_09 = 2130837713;
    public static final int lg_tr_9_10 = 2130837714;
    /**
     * lg_tuft is the last lg_ field. Because tr sorts before tu, it comes after every lg_tr_ set,
     * and the next value, 2130837716, begins the sm_ group.
     */
    public static final int lg_tuft = 2130837715;
    /**
     * The sm_ group runs from here, at 2130837716, to sm_witch_star_3 at 2130838149, 434 fields in
     * all. As with lg_, the names are ordered by character code, so related fields are adjacent
     * only when their names share a prefix.
     */
    public static final int sm_ahome_1 = 2130837716;
    public static final int sm_bad_tree = 2130837717;
    /**
     * sm_bg_game_3a follows sm_bg_game_3 because a name sorts after its own prefix. sm_bg_green
     * comes next because 'a' precedes 'r' after sm_bg_g.
     */
    public static final int sm_bg_game_3 = 2130837718;
    public static final int sm_bg_game_3a = 2130837719;
    public static final int sm_bg_green = 2130837720;
    public static final int sm_bg_win = 2130837721;
    public static final int sm_big_main_menu4 = 2130837722;
    public static final int sm_big_main_menu5 = 2130837723;
    /**
     * The thirteen sm_btn_ fields take 2130837724 to 2130837736. sm_btn_nr_auto and the two
     * sm_btn_pause_tlg names each sit right after their shorter prefix.
     */
    public static final int sm_btn_continue_big = 2130837724;
    public static final int sm_btn_del_rail = 2130837725;
    public static final int sm_btn_go = 2130837726;
    public static final int sm_btn_help = 2130837727;
    public static final int sm_btn_nr = 2130837728;
    public static final int sm_btn_nr_auto = 2130837729;
    public static final int sm_btn_options = 2130837730;
    public static final int sm_btn_pause = 2130837731;
    public static final int sm_btn_pause_tlg = 2130837732;
    public static final int sm_btn_pause_tlg_old = 2130837733;
    public static final int sm_btn_quit_big = 2130837734;
    public static final int sm_btn_restart_big = 2130837735;
    public static final int sm_btn_stat = 2130837736;
    /**
     * sm_building_0 to _3 hold 2130837737 to 2130837740 in suffix order, each 229 above the
     * lg_building field with the same suffix.
     */
    public static final int sm_building_0 = 2130837737;
    public static final int sm_building_1 = 2130837738;
    public static final int sm_building_2 = 2130837739;
    public static final int sm_building_3 = 2130837740;
    public static final int sm_crash = 2130837741;
    public static final int sm_crater_1 = 2130837742;
    public static final int sm_crater_2 = 2130837743;
    public static final int sm_crater_3 = 2130837744;
    /**
     * Eight sm_depo fields take 2130837745 to 2130837752. The a_ four precede the v_ four, and
     * within each the d suffixes precede the l suffixes.
     */
    public static final int sm_depo_a_d1 = 2130837745;
    public static final int sm_depo_a_d2 = 2130837746;
    public static final int sm_depo_a_l1 = 2130837747;
    public static final int sm_depo_a_l2 = 2130837748;
    public static final int sm_depo_v_d1 = 2130837749;
    public static final int sm_depo_v_d2 = 2130837750;
    public static final int sm_depo_v_l1 = 2130837751;
    public static final int sm_depo_v_l2 = 2130837752;
    /**
     * The sm_diavol fields span 2130837753 to 2130837769. The plain _0 to _3 come first, then the
     * down, fire, kick, look and swoop names, because a digit sorts before a letter. So
     * sm_diavol_0 + n equals sm_diavol_n only for n from 0 to 3, and sm_diavol_0 + 4 gives
     * sm_diavol_down_0.
     */
    public static final int sm_diavol_0 = 2130837753;
    public static final int sm_diavol_1 = 2130837754;
    public static final int sm_diavol_2 = 2130837755;
    public static final int sm_diavol_3 = 2130837756;
    public static final int sm_diavol_down_0 = 2130837757;
    public static final int sm_diavol_down_1 = 2130837758;
    public static final int sm_diavol_down_2 = 2130837759;
    public static final int sm_diavol_fire_0 = 2130837760;
    public static final int sm_diavol_fire_1 = 2130837761;
    public static final int sm_diavol_fire_2 = 2130837762;
    /**
     * kick has four fields, 2130837763 to 2130837766, while down and fire have three each and
     * swoop has two, so the count of numbered fields differs from name to name.
     */
    public static final int sm_diavol_kick_0 = 2130837763;
    public static final int sm_diavol_kick_1 = 2130837764;
    public static final int sm_diavol_kick_2 = 2130837765;
    public static final int sm_diavol_kick_3 = 2130837766;
    public static final int sm_diavol_look = 2130837767;
    public static final int sm_diavol_swoop_0 = 2130837768;
    public static final int sm_diavol_swoop_1 = 2130837769;
    /**
     * The sm_dust_ fields interleave plain and underscore-suffixed names: _0, _0_, _1, _1_, _2,
     * _2_, _3, at 2130837770 to 2130837776. So sm_dust_0 + 1 is sm_dust_0_, and plain field n sits
     * at sm_dust_0 + 2n; for example, sm_dust_3 = 2130837770 + 6.
     */
    public static final int sm_dust_0 = 2130837770;
    public static final int sm_dust_0_ = 2130837771;
    public static final int sm_dust_1 = 2130837772;
    public static final int sm_dust_1_ = 2130837773;
    public static final int sm_dust_2 = 2130837774;
    public static final int sm_dust_2_ = 2130837775;
    public static final int sm_dust_3 = 2130837776;
    /**
     * sm_fire_0 to _2 hold 2130837777 to 2130837779 in suffix order.
     */
    public static final int sm_fire_0 = 2130837777;
    public static final int sm_fire_1 = 2130837778;
    public static final int sm_fire_2 = 2130837779;
    /**
     * The eleven sm_flower fields, 2130837780 to 2130837790, are in text order: _1, _10, _11, then
     * _2 to _9. So sm_flower_2 is 2130837783, three above sm_flower_1, and sm_flower_9 holds the
     * highest value.
     */
    public static final int sm_flower_1 = 2130837780;
    public static final int sm_flower_10 = 2130837781;
    public static final int sm_flower_11 = 2130837782;
    public static final int sm_flower_2 = 2130837783;
    public static final int sm_flower_3 = 2130837784;
    public static final int sm_flower_4 = 2130837785;
    public static final int sm_flower_5 = 2130837786;
    public static final int sm_flower_6 = 2130837787;
    public static final int sm_flower_7 = 2130837788;
    public static final int sm_flower_8 = 2130837789;
    public static final int sm_flower_9 = 2130837790;
    public static final int sm_gold = 2130837791;
    public static final int sm_gold_x = 2130837792;
    public static final int sm_grass_light = 2130837793;
    public static final int sm_gravel = 2130837794;
    public static final int sm_hand_pointer = 2130837795;
    /**
     * sm_ice_circle_bw follows sm_ice_circle at 2130837797. The same _bw pattern places
     * sm_mine_sand and sm_mine_sand_bw at 2130837817 and 2130837818.
     */
    public static final int sm_ice_circle = 2130837796;
    public static final int sm_ice_circle_bw = 2130837797;
    /**
     * sm_icon1 precedes sm_icon_game_1 because the digit 1 sorts before the underscore.
     */
    public static final int sm_icon1 = 2130837798;
    /**
     * The sm_icon_game fields pair each number with an underscore-suffixed twin (1, 1_, 2, 2_, 3,
     * 3_) at 2130837799 to 2130837804, then 9 at 2130837805. sm_icon_game_1 is a different field
     * from _sm_icon_game_1, which holds 2130837504.
     */
    public static final int sm_icon_game_1 = 2130837799;
    public static final int sm_icon_game_1_ = 2130837800;
    public static final int sm_icon_game_2 = 2130837801;
    public static final int sm_icon_game_2_ = 2130837802;
    public static final int sm_icon_game_3 = 2130837803;
    public static final int sm_icon_game_3_ = 2130837804;
    public static final int sm_icon_game_9 = 2130837805;
    public static final int sm_icon_stand = 2130837806;
    public static final int sm_india_world = 2130837807;
    public static final int sm_map = 2130837808;
    /**
     * sm_meteor, sm_meteor1_0 and sm_meteor2_0 to _4 take 2130837809 to 2130837815. Only meteor2
     * has more than one numbered field, five in suffix order.
     */
    public static final int sm_meteor = 2130837809;
    public static final int sm_meteor1_0 = 2130837810;
    public static final int sm_meteor2_0 = 2130837811;
    public static final int sm_meteor2_1 = 2130837812;
    public static final int sm_meteor2_2 = 2130837813;
    public static final int sm_meteor2_3 = 2130837814;
    public static final int sm_meteor2_4 = 2130837815;
    /**
     * The sm_mine_ fields run from 2130837816 to 2130837823: grass_bw, sand, sand_bw, then tree_1
     * to tree_5 in suffix order.
     */
    public static final int sm_mine_grass_bw = 2130837816;
    public static final int sm_mine_sand = 2130837817;
    public static final int sm_mine_sand_bw = 2130837818;
    public static final int sm_mine_tree_1 = 2130837819;
    public static final int sm_mine_tree_2 = 2130837820;
    public static final int sm_mine_tree_3 = 2130837821;
    public static final int sm_mine_tree_4 = 2130837822;
    public static final int sm_mine_tree_5 = 2130837823;
    /**
     * sm_palm_ precedes sm_palma_ because the underscore sorts before 'a', giving palm_1, palm_2,
     * palma_1 and palma_2 at 2130837824 to 2130837827.
     */
    public static final int sm_palm_1 = 2130837824;
    public static final int sm_palm_2 = 2130837825;
    public static final int sm_palma_1 = 2130837826;
    public static final int sm_palma_2 = 2130837827;
    public static final int sm_pig_0 = 2130837828;
    public static final int sm_pig_1 = 2130837829;
    public static final int sm_pig_2 = 2130837830;
    /**
     * The ten sm_planet fields, 2130837831 to 2130837840, are in numeric order because every
     * suffix is a single digit. So sm_planet_0 + n gives sm_planet_n for n from 0 to 9, and n = 10
     * reaches sm_rail_0.
     */
    public static final int sm_planet_0 = 2130837831;
    public static final int sm_planet_1 = 2130837832;
    public static final int sm_planet_2 = 2130837833;
    public static final int sm_planet_3 = 2130837834;
    public static final int sm_planet_4 = 2130837835;
    public static final int sm_planet_5 = 2130837836;
    public static final int sm_planet_6 = 2130837837;
    public static final int sm_planet_7 = 2130837838;
    public static final int sm_planet_8 = 2130837839;
    public static final int sm_planet_9 = 2130837840;
    /**
     * sm_rail_0 to _5 hold 2130837841 to 2130837846. sm_rail_del follows at 2130837847 because
     * digits sort before letters, so sm_rail_0 + 6 is sm_rail_del.
     */
    public static final int sm_rail_0 = 2130837841;
    public static final int sm_rail_1 = 2130837842;
    public static final int sm_rail_2 = 2130837843;
    public static final int sm_rail_3 = 2130837844;
    public static final int sm_rail_4 = 2130837845;
    public static final int sm_rail_5 = 2130837846;
    public static final int sm_rail_del = 2130837847;
    public static final int sm_rec = 2130837848;
    public static final int sm_run = 2130837849;
    public static final int sm_run_r = 2130837850;
    public static final int sm_santa_00 = 2130837851;
    /**
     * sm_saucer, sm_saucer2, sm_saucerx1_0 and sm_saucerx1_1 take 2130837852 to 2130837855, since
     * the digit 2 sorts before 'x'.
     */
    public static final int sm_saucer = 2130837852;
    public static final int sm_saucer2 = 2130837853;
    public static final int sm_saucerx1_0 = 2130837854;
    public static final int sm_saucerx1_1 = 2130837855;
    /**
     * Five sm_sellvl fields take 2130837856 to 2130837860. lg_ has counterparts only for cinema
     * and settings, at 2130837534 and 2130837535, which lie 323 and 325 below their sm_ twins, so
     * no single offset links the two groups.
     */
    public static final int sm_sellvl_bg_game_3 = 2130837856;
    public static final int sm_sellvl_cinema = 2130837857;
    public static final int sm_sellvl_continue_d = 2130837858;
    public static final int sm_sellvl_continue_w = 2130837859;
    public static final int sm_sellvl_settings = 2130837860;
    /**
     * Six sm_sf_ fields with three-letter suffixes take 2130837861 to 2130837866 in the order blt,
     * brt, flb, flt, frb, frt.
     */
    public static final int sm_sf_blt = 2130837861;
    public static final int sm_sf_brt = 2130837862;
    public static final int sm_sf_flb = 2130837863;
    public static final int sm_sf_flt = 2130837864;
    public static final int sm_sf_frb = 2130837865;
    public static final int sm_sf_frt = 2130837866;
    public static final int sm_snegovik = 2130837867;
    public static final int sm_snow = 2130837868;
    public static final int sm_stars = 2130837869;
    public static final int sm_start_show = 2130837870;
    /**
     * Ten sm_statist_ fields take 2130837871 to 2130837880. The g22 and g23 names precede gold
     * because a digit sorts before 'o'.
     */
    public static final int sm_statist_crash = 2130837871;
    public static final int sm_statist_del_rail = 2130837872;
    public static final int sm_statist_g22_wrong = 2130837873;
    public static final int sm_statist_g23_wrong = 2130837874;
    public static final int sm_statist_gold = 2130837875;
    public static final int sm_statist_rail = 2130837876;
    public static final int sm_statist_st_peni = 2130837877;
    public static final int sm_statist_telega = 2130837878;
    public static final int sm_statist_train = 2130837879;
    public static final int sm_statist_week = 2130837880;
    public static final int sm_telega_st = 2130837881;
    /**
     * sm_thorn_1 to _3 hold 2130837882 to 2130837884, and sm_thorno_1 follows at 2130837885
     * because the underscore sorts before 'o'.
     */
    public static final int sm_thorn_1 = 2130837882;
    public static final int sm_thorn_2 = 2130837883;
    public static final int sm_thorn_3 = 2130837884;
    public static final int sm_thorno_1 = 2130837885;
    /**
     * The sm_tr_ sets follow the lg_tr_ layout but add set 15: sets 10 to 15 come first, then 1 to
     * 9, then the tlg set. Set 10 has 19 fields, 2130837886 to 2130837904.
     */
    public static final int sm_tr_10_01 = 2130837886;
    public static final int sm_tr_10_02 = 2130837887;
    public static final int sm_tr_10_03 = 2130837888;
    public static final int sm_tr_10_04 = 2130837889;
    public static final int sm_tr_10_05 = 2130837890;
    public static final int sm_tr_10_06 = 2130837891;
    public static final int sm_tr_10_07 = 2130837892;
    public static final int sm_tr_10_08 = 2130837893;
    public static final int sm_tr_10_09 = 2130837894;
    public static final int sm_tr_10_10 = 2130837895;
    public static final int sm_tr_10_11 = 2130837896;
    public static final int sm_tr_10_12 = 2130837897;
    public static final int sm_tr_10_13 = 2130837898;
    public static final int sm_tr_10_14 = 2130837899;
    public static final int sm_tr_10_15 = 2130837900;
    public static final int sm_tr_10_16 = 2130837901;
    public static final int sm_tr_10_17 = 2130837902;
    public static final int sm_tr_10_18 = 2130837903;
    public static final int sm_tr_10_19 = 2130837904;
    /**
     * Set 11 has 10 fields, 2130837905 to 2130837914.
     */
    public static final int sm_tr_11_01 = 2130837905;
    public static final int sm_tr_11_02 = 2130837906;
    public static final int sm_tr_11_03 = 2130837907;
    public static final int sm_tr_11_04 = 2130837908;
    public static final int sm_tr_11_05 = 2130837909;
    public static final int sm_tr_11_06 = 2130837910;
    public static final int sm_tr_11_07 = 2130837911;
    public static final int sm_tr_11_08 = 2130837912;
    public static final int sm_tr_11_09 = 2130837913;
    public static final int sm_tr_11_10 = 2130837914;
    /**
     * Set 12 has 19 fields, 2130837915 to 2130837933.
     */
    public static final int sm_tr_12_01 = 2130837915;
    public static final int sm_tr_12_02 = 2130837916;
    public static final int sm_tr_12_03 = 2130837917;
    public static final int sm_tr_12_04 = 2130837918;
    public static final int sm_tr_12_05 = 2130837919;
    public static final int sm_tr_12_06 = 2130837920;
    public static final int sm_tr_12_07 = 2130837921;
    public static final int sm_tr_12_08 = 2130837922;
    public static final int sm_tr_12_09 = 2130837923;
    public static final int sm_tr_12_10 = 2130837924;
    public static final int sm_tr_12_11 = 2130837925;
    public static final int sm_tr_12_12 = 2130837926;
    public static final int sm_tr_12_13 = 2130837927;
    public static final int sm_tr_12_14 = 2130837928;
    public static final int sm_tr_12_15 = 2130837929;
    public static final int sm_tr_12_16 = 2130837930;
    public static final int sm_tr_12_17 = 2130837931;
    public static final int sm_tr_12_18 = 2130837932;
    public static final int sm_tr_12_19 = 2130837933;
    /**
     * Set 13 has 10 fields, 2130837934 to 2130837943.
     */
    public static final int sm_tr_13_01 = 2130837934;
    public static final int sm_tr_13_02 = 2130837935;
    public static final int sm_tr_13_03 = 2130837936;
    public static final int sm_tr_13_04 = 2130837937;
    public static final int sm_tr_13_05 = 2130837938;
    public static final int sm_tr_13_06 = 2130837939;
    public static final int sm_tr_13_07 = 2130837940;
    public static final int sm_tr_13_08 = 2130837941;
    public static final int sm_tr_13_09 = 2130837942;
    public static final int sm_tr_13_10 = 2130837943;
    /**
     * Set 14 has 19 fields, 2130837944 to 2130837962. For sets 10 to 14, each sm_tr_ field equals
     * the lg_tr_ field with the same suffixes plus 347; for example, 2130837597 + 347 =
     * 2130837944.
     */
    public static final int sm_tr_14_01 = 2130837944;
    public static final int sm_tr_14_02 = 2130837945;
    public static final int sm_tr_14_03 = 2130837946;
    public static final int sm_tr_14_04 = 2130837947;
    public static final int sm_tr_14_05 = 2130837948;
    public static final int sm_tr_14_06 = 2130837949;
    public static final int sm_tr_14_07 = 2130837950;
    public static final int sm_tr_14_08 = 2130837951;
    public static final int sm_tr_14_09 = 2130837952;
    public static final int sm_tr_14_10 = 2130837953;
    public static final int sm_tr_14_11 = 2130837954;
    public static final int sm_tr_14_12 = 2130837955;
    public static final int sm_tr_14_13 = 2130837956;
    public static final int sm_tr_14_14 = 2130837957;
    public static final int sm_tr_14_15 = 2130837958;
    public static final int sm_tr_14_16 = 2130837959;
    public static final int sm_tr_14_17 = 2130837960;
    public static final int sm_tr_14_18 = 2130837961;
    public static final int sm_tr_14_19 = 2130837962;
    /**
     * Set 15 has no lg_tr_ counterpart. Its 10 fields, 2130837963 to 2130837972, push every later
     * sm_tr_ set 10 further from its lg_tr_ match, so the gap for sets 1 to 9 is 357 instead of
     * 347.
     */
    public static final int sm_tr_15_01 = 2130837963;
    public static final int sm_tr_15_02 = 2130837964;
    public static final int sm_tr_15_03 = 2130837965;
    public static final int sm_tr_15_04 = 2130837966;
    public static final int sm_tr_15_05 = 2130837967;
    public static final int sm_tr_15_06 = 2130837968;
    public static final int sm_tr_15_07 = 2130837969;
    public static final int sm_tr_15_08 = 2130837970;
    public static final int sm_tr_15_09 = 2130837971;
    public static final int sm_tr_15_10 = 2130837972;
    /**
     * Set 1 has 19 fields, 2130837973 to 2130837991, and lg_tr_1_01 + 357 = 2130837973.
     */
    public static final int sm_tr_1_01 = 2130837973;
    public static final int sm_tr_1_02 = 2130837974;
    public static final int sm_tr_1_03 = 2130837975;
    public static final int sm_tr_1_04 = 2130837976;
    public static final int sm_tr_1_05 = 2130837977;
    public static final int sm_tr_1_06 = 2130837978;
    public static final int sm_tr_1_07 = 2130837979;
    public static final int sm_tr_1_08 = 2130837980;
    public static final int sm_tr_1_09 = 2130837981;
    public static final int sm_tr_1_10 = 2130837982;
    public static final int sm_tr_1_11 = 2130837983;
    public static final int sm_tr_1_12 = 2130837984;
    public static final int sm_tr_1_13 = 2130837985;
    public static final int sm_tr_1_14 = 2130837986;
    public static final int sm_tr_1_15 = 2130837987;
    public static final int sm_tr_1_16 = 2130837988;
    public static final int sm_tr_1_17 = 2130837989;
    public static final int sm_tr_1_18 = 2130837990;
    public static final int sm_tr_1_19 = 2130837991;
    /**
     * Sets 2 to 9 hold 10 fields each, so set s (2 ≤ s ≤ 9) starts at 2130837992 + 10 × (s - 2); s
     * = 9 gives 2130838062.
     */
    public static final int sm_tr_2_01 = 2130837992;
    public static final int sm_tr_2_02 = 2130837993;
    public static final int sm_tr_2_03 = 2130837994;
    public static final int sm_tr_2_04 = 2130837995;
    public static final int sm_tr_2_05 = 2130837996;
    public static final int sm_tr_2_06 = 2130837997;
    public static final int sm_tr_2_07 = 2130837998;
    public static final int sm_tr_2_08 = 2130837999;
    public static final int sm_tr_2_09 = 2130838000;
    public static final int sm_tr_2_10 = 2130838001;
    public static final int sm_tr_3_01 = 2130838002;
    public static final int sm_tr_3_02 = 2130838003;
    public static final int sm_tr_3_03 = 2130838004;
    public static final int sm_tr_3_04 = 2130838005;
    public static final int sm_tr_3_05 = 2130838006;
    public static final int sm_tr_3_06 = 2130838007;
    public static final int sm_tr_3_07 = 2130838008;
    public static final int sm_tr_3_08 = 2130838009;
    public static final int sm_tr_3_09 = 2130838010;
    public static final int sm_tr_3_10 = 2130838011;
    public static final int sm_tr_4_01 = 2130838012;
    public static final int sm_tr_4_02 = 2130838013;
    public static final int sm_tr_4_03 = 2130838014;
    public static final int sm_tr_4_04 = 2130838015;
    public static final int sm_tr_4_05 = 2130838016;
    public static final int sm_tr_4_06 = 2130838017;
    public static final int sm_tr_4_07 = 2130838018;
    public static final int sm_tr_4_08 = 2130838019;
    public static final int sm_tr_4_09 = 2130838020;
    public static final int sm_tr_4_10 = 2130838021;
    /**
     * Set 5 starts at 2130838022, which is lg_tr_5_01 + 357.
     */
    public static final int sm_tr_5_01 = 2130838022;
    public static final int sm_tr_5_02 = 2130838023;
    public static final int sm_tr_5_03 = 2130838024;
    public static final int sm_tr_5_04 = 2130838025;
    public static final int sm_tr_5_05 = 2130838026;
    public static final int sm_tr_5_06 = 2130838027;
    public static final int sm_tr_5_07 = 2130838028;
    public static final int sm_tr_5_08 = 2130838029;
    public static final int sm_tr_5_09 = 2130838030;
    public static final int sm_tr_5_10 = 2130838031;
    public static final int sm_tr_6_01 = 2130838032;
    public static final int sm_tr_6_02 = 2130838033;
    public static final int sm_tr_6_03 = 2130838034;
    public static final int sm_tr_6_04 = 2130838035;
    public static final int sm_tr_6_05 = 2130838036;
    public static final int sm_tr_6_06 = 2130838037;
    public static final int sm_tr_6_07 = 2130838038;
    public static final int sm_tr_6_08 = 2130838039;
    public static final int sm_tr_6_09 = 2130838040;
    public static final int sm_tr_6_10 = 2130838041;
    public static final int sm_tr_7_01 = 2130838042;
    public static final int sm_tr_7_02 = 2130838043;
    public static final int sm_tr_7_03 = 2130838044;
    public static final int sm_tr_7_04 = 2130838045;
    public static final int sm_tr_7_05 = 2130838046;
    public static final int sm_tr_7_06 = 2130838047;
    public static final int sm_tr_7_07 = 2130838048;
    public static final int sm_tr_7_08 = 2130838049;
    public static final int sm_tr_7_09 = 2130838050;
    public static final int sm_tr_7_10 = 2130838051;
    public static final int sm_tr_8_01 = 2130838052;
    public static final int sm_tr_8_02 = 2130838053;
    public static final int sm_tr_8_03 = 2130838054;
    public static final int sm_tr_8_04 = 2130838055;
    public static final int sm_tr_8_05 = 2130838056;
    public static final int sm_tr_8_06 = 2130838057;
    public static final int sm_tr_8_07 = 2130838058;
    public static final int sm_tr_8_08 = 2130838059;
    public static final int sm_tr_8_09 = 2130838060;
    public static final int sm_tr_8_10 = 2130838061;
    /**
     * Set 9, 2130838062 to 2130838071, is the last numbered sm_tr_ set.
     */
    public static final int sm_tr_9_01 = 2130838062;
    public static final int sm_tr_9_02 = 2130838063;
    public static final int sm_tr_9_03 = 2130838064;
    public static final int sm_tr_9_04 = 2130838065;
    public static final int sm_tr_9_05 = 2130838066;
    public static final int sm_tr_9_06 = 2130838067;
    public static final int sm_tr_9_07 = 2130838068;
    public static final int sm_tr_9_08 = 2130838069;
    public static final int sm_tr_9_09 = 2130838070;
    public static final int sm_tr_9_10 = 2130838071;
    /**
     * The tlg set follows set 9 because the digit 9 sorts before 't'. It has 19 fields, 2130838072
     * to 2130838090, with no lg_ counterpart, and its fields run in suffix order, so sm_tr_tlg_01
     * + 18 = sm_tr_tlg_19.
     */
    public static final int sm_tr_tlg_01 = 2130838072;
    public static final int sm_tr_tlg_02 = 2130838073;
    public static final int sm_tr_tlg_03 = 2130838074;
    public static final int sm_tr_tlg_04 = 2130838075;
    public static final int sm_tr_tlg_05 = 2130838076;
    public static final int sm_tr_tlg_06 = 2130838077;
    public static final int sm_tr_tlg_07 = 2130838078;
    public static final int sm_tr_tlg_08 = 2130838079;
    public static final int sm_tr_tlg_09 = 2130838080;
    public static final int sm_tr_tlg_10 = 2130838081;
    public static final int sm_tr_tlg_11 = 2130838082;
    public static final int sm_tr_tlg_12 = 2130838083;
    public static final int sm_tr_tlg_13 = 2130838084;
    public static final int sm_tr_tlg_14 = 2130838085;
    public static final int sm_tr_tlg_15 = 2130838086;
    public static final int sm_tr_tlg_16 = 2130838087;
    public static final int sm_tr_tlg_17 = 2130838088;
    public static final int sm_tr_tlg_18 = 2130838089;
    public static final int sm_tr_tlg_19 = 2130838090;
    /**
     * sm_train_arrived and sm_train_ready, at 2130838091 and 2130838092, come after the whole
     * sm_tr_ range because the underscore sorts before 'a'.
     */
    public static final int sm_train_arrived = 2130838091;
    public static final int sm_train_ready = 2130838092;
    /**
     * The sm_tree_ and sm_treep_ fields span 2130838093 to 2130838106: tree_1 to _4, tree_d_3,
     * tree_dead_1 and tree_snow_1 to _4, then treep_1 to _4, since the underscore sorts before
     * 'p'.
     */
    public static final int sm_tree_1 = 2130838093;
    public static final int sm_tree_2 = 2130838094;
    public static final int sm_tree_3 = 2130838095;
    public static final int sm_tree_4 = 2130838096;
    public static final int sm_tree_d_3 = 2130838097;
    public static final int sm_tree_dead_1 = 2130838098;
    public static final int sm_tree_snow_1 = 2130838099;
    public static final int sm_tree_snow_2 = 2130838100;
    public static final int sm_tree_snow_3 = 2130838101;
    public static final int sm_tree_snow_4 = 2130838102;
    public static final int sm_treep_1 = 2130838103;
    public static final int sm_treep_2 = 2130838104;
    public static final int sm_treep_3 = 2130838105;
    public static final int sm_treep_4 = 2130838106;
    /**
     * sm_volcano1_0 to _6 (2130838107 to 2130838113) precede sm_volcano_0 to _6 (2130838114 to
     * 2130838120) because the digit 1 sorts before the underscore. The two sets are seven apart,
     * so sm_volcano1_n + 7 = sm_volcano_n.
     */
    public static final int sm_volcano1_0 = 2130838107;
    public static final int sm_volcano1_1 = 2130838108;
    public static final int sm_volcano1_2 = 2130838109;
    public static final int sm_volcano1_3 = 2130838110;
    public static final int sm_volcano1_4 = 2130838111;
    public static final int sm_volcano1_5 = 2130838112;
    public static final int sm_volcano1_6 = 2130838113;
    public static final int sm_volcano_0 = 2130838114;
    public static final int sm_volcano_1 = 2130838115;
    public static final int sm_volcano_2 = 2130838116;
    public static final int sm_volcano_3 = 2130838117;
    public static final int sm_volcano_4 = 2130838118;
    public static final int sm_volcano_5 = 2130838119;
    public static final int sm_volcano_6 = 2130838120;
    /**
     * The two volcano_ball fields, 2130838121 and 2130838122, follow volcano_6 because digits sort
     * before letters.
     */
    public static final int sm_volcano_ball = 2130838121;
    public static final int sm_volcano_ball_2 = 2130838122;
    /**
     * sm_wait precedes sm_wait_1 to _4, giving 2130838123 to 2130838127, so sm_wait + n is
     * sm_wait_n for n from 1 to 4.
     */
    public static final int sm_wait = 2130838123;
    public static final int sm_wait_1 = 2130838124;
    public static final int sm_wait_2 = 2130838125;
    public static final int sm_wait_3 = 2130838126;
    public static final int sm_wait_4 = 2130838127;
    public static final int sm_water_circle = 2130838128;
    /**
     * There are three four-field whirlwind sets: whirlwind2 at 2130838129 to 2130838132,
     * whirlwind6 at 2130838133 to 2130838136, and the plain whirlwind_ at 2130838137 to
     * 2130838140, which comes last because digits sort before the underscore.
     */
    public static final int sm_whirlwind2_0 = 2130838129;
    public static final int sm_whirlwind2_1 = 2130838130;
    public static final int sm_whirlwind2_2 = 2130838131;
    public static final int sm_whirlwind2_3 = 2130838132;
    public static final int sm_whirlwind6_0 = 2130838133;
    public static final int sm_whirlwind6_1 = 2130838134;
    public static final int sm_whirlwind6_2 = 2130838135;
    public static final int sm_whirlwind6_3 = 2130838136;
    public static final int sm_whirlwind_0 = 2130838137;
    public static final int sm_whirlwind_1 = 2130838138;
    public static final int sm_whirlwind_2 = 2130838139;
    public static final int sm_whirlwind_3 = 2130838140;
    public static final int sm_win_cup = 2130838141;
    /**
     * sm_witch_0_0, _0_1, _1_0 and _1_1 hold 2130838142 to 2130838145, so the field for the pair
     * (a, b), with a and b each 0 or 1, is 2130838142 + 2a + b; for example, (1, 0) gives
     * 2130838144.
     */
    public static final int sm_witch_0_0 = 2130838142;
    public static final int sm_witch_0_1 = 2130838143;
    public static final int sm_witch_1_0 = 2130838144;
    public static final int sm_witch_1_1 = 2130838145;
    /**
     * sm_witch_star_0 to _3 close the list at 2130838146 to 2130838149. 2130838149 is the highest
     * value here and lies 16645498 below Integer.MAX_VALUE, so adding a small offset to any of
     * these values cannot overflow an int.
     */
    public static final int sm_witch_star_0 = 2130838146;
    public static final int sm_witch_star_1 = 2130838147;
    public static final int sm_witch_star_2 = 2130838148;
    public static final int sm_witch_star_3 = 2130838149;
} // DrawableIds
