/*
 * Declares named int constants in labelled blocks, with no methods or state. Several names share
 * one value, so the constants cannot all serve as distinct switch labels or unique map keys.
 * Because they are compile-time constants, their values are copied into every class that reads
 * them, so those classes must be recompiled after a value changes.
 */
package com.obbetia.framework.modules;

/**
 * Each name carries its value; where one value is declared twice, a _1 or _2 suffix is all that
 * keeps the names distinct.
 */
public class KeyCodes {
    /** 遥控-亮度*/
    public static final int CODE_26 = 26;
    public static final int CODE_166 = 166;
    public static final int CODE_167 = 167;
    
    /** 遥控-音量*/
    public static final int CODE_24 = 24;
    public static final int CODE_25 = 25;
    public static final int CODE_164 = 164;
    
    /** 遥控-时移*/
    public static final int CODE_178 = 178;
    public static final int CODE_227 = 227;
    
    /** 遥控-指针*/
    public static final int CODE_744_1 = 744;
    public static final int CODE_763 = 763;
    public static final int CODE_82 = 82;
    public static final int CODE_83 = 83;
    /**
     * CODE_3_1 and CODE_3_2 are both 3, so a switch that uses both as case labels fails to compile
     * with a duplicate label, and an incoming 3 cannot tell them apart; the 744, 228 and 745 pairs
     * behave the same way.
     */
    public static final int CODE_3_1 = 3;
    public static final int CODE_3_2 = 3;
    public static final int CODE_761 = 761;
    public static final int CODE_762 = 762;
    /**
     * 228 and 745 appear again under the directional block as CODE_228_2 and CODE_745_2, so one
     * incoming value belongs to both groups.
     */
    public static final int CODE_228_1 = 228;
    public static final int CODE_745_1 = 745;
    
    /** 遥控-上下左右*/
    public static final int CODE_228_2 = 228;
    public static final int CODE_745_2 = 745;
    public static final int CODE_183 = 183;
    public static final int CODE_184 = 184;
    public static final int CODE_185 = 185;
    public static final int CODE_801 = 801;
    public static final int CODE_256 = 256;
    
    /** 遥控-全球搜*/
    public static final int CODE_802 = 802;
    
    /** 遥控-数字0-9*/
    public static final int CODE_700 = 700;
    /**
     * These values are neither consecutive nor ascending (701, then 704, 705, 706, 726, then back
     * to 702), so they cannot be turned into a position by subtracting 700; each needs its own
     * explicit mapping.
     */
    public static final int CODE_701 = 701;
    public static final int CODE_704 = 704;
    public static final int CODE_705 = 705;
    public static final int CODE_706 = 706;
    public static final int CODE_726 = 726;
    public static final int CODE_702 = 702;
    public static final int CODE_703 = 703;
    public static final int CODE_720 = 720;
    public static final int CODE_721 = 721;
    public static final int CODE_722 = 722;
    public static final int CODE_708 = 708;
    
    /** 遥控-频道+/-*/
    public static final int CODE_710 = 710;
    public static final int CODE_713 = 713;
    
    /** 遥控-前进/后退*/
    public static final int CODE_716 = 716;
    public static final int CODE_717 = 717;
    
    /** 遥控-退出键*/
    public static final int CODE_718 = 718;
    
    /** 遥控-3D键*/
    public static final int CODE_715 = 715;
    
    /** 遥控-播放、暂停、停止*/
    public static final int CODE_727 = 727;
    public static final int CODE_728 = 728;
    public static final int CODE_781 = 781;
    public static final int CODE_729 = 729;
    
    /** 遥控-停*/
    public static final int CODE_744_2 = 744;
    
    /** 遥控-快进*/
    public static final int CODE_186 = 186;
    public static final int CODE_230 = 230;
    public static final int CODE_747 = 747;
    
    /** 遥控-慢进*/
    public static final int CODE_231 = 231;
    public static final int CODE_748 = 748;
    
    /** 遥控-下一个*/
    public static final int CODE_232 = 232;
    public static final int CODE_749 = 749;
    
    
    /** 遥控-上一个*/
    public static final int CODE_78 = 78;
    public static final int CODE_165 = 165;
    /**
     * From here the values come in pairs that rise in step, the second always 546 above the first
     * (247 and 793, 248 and 794, through 254 and 800), with 255 last and unpaired.
     */
    public static final int CODE_247 = 247;
    public static final int CODE_793 = 793;
    public static final int CODE_248 = 248;
    public static final int CODE_794 = 794;
    public static final int CODE_249 = 249;
    public static final int CODE_795 = 795;
    public static final int CODE_250 = 250;
    public static final int CODE_796 = 796;
    public static final int CODE_251 = 251;
    public static final int CODE_797 = 797;
    public static final int CODE_252 = 252;
    public static final int CODE_798 = 798;
    public static final int CODE_253 = 253;
    public static final int CODE_799 = 799;
    public static final int CODE_254 = 254;
    public static final int CODE_800 = 800;
    public static final int CODE_255 = 255;
    
    /** 遥控-隐藏菜单*/
    public static final int CODE_137_2 = 137;
    /**
     * 137, 138, 140 and 141 are declared again later as _1 constants, so the duplicate-value
     * limits on switch labels and lookups apply here too.
     */
    public static final int CODE_138_2 = 138;
    public static final int CODE_139 = 139;
    public static final int CODE_140_2 = 140;
    public static final int CODE_141_2 = 141;
    public static final int CODE_142 = 142;
    //SKY_MODULE_ADD_FUNC: AUDIO PIP begin.
    public static final int CODE_92 = 92;
    public static final int CODE_93 = 93;
    //SKY_MODULE_ADD_FUNC: AUDIO PIP end.
    public static final int CODE_117 = 117;
    public static final int CODE_118 = 118;

    /** 遥控-状态栏*/
    public static final int CODE_785 = 785;
    public static final int CODE_788 = 788;
    /** 遥控-我的视频*/
    public static final int CODE_803 = 803;
    public static final int CODE_804 = 804;
    /** 遥控-天气*/
    public static final int CODE_759 = 759;
    /** 遥控-图片*/
    public static final int CODE_807 = 807;
    public static final int CODE_808 = 808;
    /** 遥控-主页*/
    public static final int CODE_813 = 813;
    /** 遥控-应用商店*/
    public static final int CODE_806 = 806;
    /** 遥控-快捷键*/
    public static final int CODE_805 = 805;
    /** 遥控-乐视*/
    public static final int CODE_809 = 809;
    public static final int CODE_810 = 810;
    /** 遥控-上网*/
    public static final int CODE_758 = 758;
    public static final int CODE_770 = 770;
    public static final int CODE_767 = 767;
    public static final int CODE_756 = 756;
    public static final int CODE_769 = 769;
    public static final int CODE_768 = 768;
    
    //送测组代码
    public static final int CODE_137_1 = 137;
    /**
     * Each _1 constant is separate from its _2 twin of equal value, so editing one leaves the
     * other unchanged.
     */
    public static final int CODE_138_1 = 138;
    public static final int CODE_771 = 771;
    public static final int CODE_772 = 772;
    public static final int CODE_141_1 = 141;
    public static final int CODE_140_1 = 140;
    public static final int CODE_780 = 780;
	public static final int CODE_760 = 760;
	public static final int CODE_765 = 765;
	public static final int CODE_764 = 764;
	public static final int CODE_229 = 229;
	public static final int CODE_746 = 746;
    public static final int CODE_784 = 784;
    
    public static final int CODE_67 = 67;
    public static final int CODE_131 = 131;
    public static final int CODE_132 = 132;
    public static final int CODE_133 = 133;
    public static final int CODE_134 = 134;
    public static final int CODE_135 = 135;
    public static final int CODE_136 = 136;
}
