/*
 * Displays a byte-encoded right-to-left text as fixed pages on a MIDP game canvas, drawing codes
 * from 160 up with 8 by 16 bitmap glyphs built from the static tables and lower codes with the
 * system font. The constructor reads the whole data resource into the shared textData array and
 * builds the glyph images. initLayout must then run, so that the screen size, line buffer size and
 * scroll bar are set and computePages has filled pageStarts. computePages and paint walk the text
 * with the same word-wrapping rules: the first only records where each page begins, the second
 * fills a line buffer with shaped codes from shapeChar and hands each line to drawLine. keyPressed
 * moves from the splash state to reading and then changes currentPage, and page numbers are
 * written to and read back from a record store as bookmarks selected by keys 1 to 3.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/*
 * Main canvas class
 */

final public class QuranCanvas extends GameCanvas {

    /**
     * Capacity of paint's line buffer in bytes, marks included. initLayout replaces this starting
     * value with a width-based one just before computePages runs, and being static it is shared by
     * every canvas.
     */
    private static int LINEBUFSIZE = 20;
    /**
     * Bitmap rows for glyph codes 160 to 255, with 16 entries per code starting at (code - 160) *
     * 16; buildGlyph turns each block into an image. Entries not set in the static block stay zero
     * and give blank rows.
     */
    public static short glyphBitmaps[] = new short[1536];
    /**
     * One flag per glyph code, indexed by code - 160. shapeChar reads it for the nearest letter
     * before the one being shaped, and a nonzero flag lets alternateForms[1] apply.
     */
    public static byte[] joinsBefore = new byte[96];
    /**
     * One flag per glyph code, indexed by code - 160. shapeChar reads it for the nearest letter
     * after the one being shaped; a nonzero flag lets alternateForms[0] apply and also reports a
     * join to the caller.
     */
    public static byte[] joinsAfter = new byte[96];
    /**
     * Two replacement tables filled in the static block, each indexed by code - 160, where 0 means
     * keep the code. Row 0 is consulted when the following letter's joinsAfter flag is set, row 1
     * when the preceding letter's joinsBefore flag is set.
     */
    public static short[][] alternateForms = new short[2][];
    /**
     * The whole text, ended by a zero byte. Bytes below 160 are drawn with the font, 160 to 239
     * are letters, 240 and up are marks that take no width, and a 1 or 2 is a marker code followed
     * by one value byte. Because it is static, the latest canvas constructor replaces it for all
     * canvases.
     */
    public static byte[] textData;
    public Display display; // Display handle
    public int scrHeight, scrWidth; // Display dimensions
    public int lineStart = 0; // Start offset of the current page (in the text array)
    public int[] pageStarts = new int[1000]; // Index 0 holds the last page number,
    // the other entries the start offsets of the pages
    public int currentPage = 0; // Current page index
    /**
     * Images for codes 160 to 254, stored at index code - 160 and built once in the constructor;
     * drawGlyph indexes it directly.
     */
    public Image[] glyphImages = new Image[95]; // Images for glyphs
    public short pendingMark = 0; // When 0, we have nothing to process. Otherwise
    // this is the id of the currently processed mark
    public ScrollBar scrollbar = null;
    /**
     * 0 while the splash image is shown, 1 once a key has been pressed and the text is being read.
     * paint, keyPressed, saveBookmark and the page jumps all branch on it.
     */
    public int state;

    static {
        // Within each 16-entry block, entry 0 is the bottom pixel row and entries 1 to 15 are the
        // rows from the top down. The low eight bits of an entry form one row, with bit 7 as the
        // leftmost pixel.
        glyphBitmaps[5] = 8;
        glyphBitmaps[8] = 2;
        glyphBitmaps[9] = 3;
        glyphBitmaps[10] = 65;
        glyphBitmaps[11] = 65;
        glyphBitmaps[12] = 97;
        glyphBitmaps[13] = 126;
        glyphBitmaps[14] = 60;
        glyphBitmaps[23] = 4;
        glyphBitmaps[24] = 8;
        glyphBitmaps[25] = 16;
        glyphBitmaps[26] = 28;
        glyphBitmaps[27] = 24;
        glyphBitmaps[37] = 4;
        glyphBitmaps[38] = 8;
        glyphBitmaps[39] = 16;
        glyphBitmaps[40] = 28;
        glyphBitmaps[41] = 24;
        glyphBitmaps[43] = 24;
        glyphBitmaps[51] = 124;
        glyphBitmaps[52] = 198;
        glyphBitmaps[53] = 192;
        glyphBitmaps[54] = 96;
        glyphBitmaps[55] = 48;
        glyphBitmaps[56] = 48;
        glyphBitmaps[58] = 48;
        glyphBitmaps[59] = 48;
        glyphBitmaps[71] = 28;
        glyphBitmaps[72] = 54;
        glyphBitmaps[73] = 48;
        glyphBitmaps[74] = 30;
        glyphBitmaps[75] = 56;
        glyphBitmaps[82] = 60;
        glyphBitmaps[83] = 64;
        glyphBitmaps[84] = 8;
        glyphBitmaps[85] = 24;
        glyphBitmaps[86] = 24;
        glyphBitmaps[87] = 24;
        glyphBitmaps[88] = 24;
        glyphBitmaps[89] = 24;
        glyphBitmaps[90] = 24;
        glyphBitmaps[91] = 24;
        glyphBitmaps[92] = 16;
        glyphBitmaps[98] = 60;
        glyphBitmaps[99] = 64;
        glyphBitmaps[100] = 8;
        glyphBitmaps[101] = 24;
        glyphBitmaps[102] = 24;
        glyphBitmaps[103] = 24;
        glyphBitmaps[104] = 24;
        glyphBitmaps[105] = 24;
        glyphBitmaps[106] = 31;
        glyphBitmaps[107] = 15;
        glyphBitmaps[113] = 8;
        glyphBitmaps[114] = 16;
        glyphBitmaps[115] = 24;
        glyphBitmaps[116] = 16;
        glyphBitmaps[117] = 8;
        glyphBitmaps[118] = 24;
        glyphBitmaps[119] = 24;
        glyphBitmaps[120] = 24;
        glyphBitmaps[121] = 24;
        glyphBitmaps[122] = 24;
        glyphBitmaps[123] = 24;
        glyphBitmaps[124] = 16;
        glyphBitmaps[129] = 8;
        glyphBitmaps[130] = 16;
        glyphBitmaps[131] = 24;
        glyphBitmaps[132] = 16;
        glyphBitmaps[133] = 8;
        glyphBitmaps[134] = 24;
        glyphBitmaps[135] = 24;
        glyphBitmaps[136] = 24;
        glyphBitmaps[137] = 24;
        glyphBitmaps[138] = 31;
        glyphBitmaps[139] = 15;
        glyphBitmaps[147] = 4;
        glyphBitmaps[148] = 8;
        glyphBitmaps[149] = 12;
        glyphBitmaps[150] = 8;
        glyphBitmaps[151] = 2;
        glyphBitmaps[152] = 5;
        glyphBitmaps[153] = 9;
        glyphBitmaps[154] = 15;
        glyphBitmaps[155] = 7;
        glyphBitmaps[156] = 1;
        glyphBitmaps[157] = 6;
        glyphBitmaps[158] = 124;
        glyphBitmaps[159] = 56;
        glyphBitmaps[163] = 8;
        glyphBitmaps[164] = 24;
        glyphBitmaps[165] = 24;
        glyphBitmaps[166] = 24;
        glyphBitmaps[167] = 24;
        glyphBitmaps[168] = 24;
        glyphBitmaps[169] = 24;
        glyphBitmaps[170] = 24;
        glyphBitmaps[171] = 16;
        glyphBitmaps[172] = 8;
        glyphBitmaps[173] = 16;
        glyphBitmaps[174] = 24;
        glyphBitmaps[175] = 16;
        glyphBitmaps[179] = 8;
        glyphBitmaps[180] = 24;
        glyphBitmaps[181] = 24;
        glyphBitmaps[182] = 24;
        glyphBitmaps[183] = 24;
        glyphBitmaps[184] = 24;
        glyphBitmaps[185] = 24;
        glyphBitmaps[186] = 31;
        glyphBitmaps[187] = 15;
        glyphBitmaps[188] = 16;
        glyphBitmaps[189] = 32;
        glyphBitmaps[190] = 48;
        glyphBitmaps[191] = 32;
        glyphBitmaps[196] = 16;
        glyphBitmaps[197] = 32;
        glyphBitmaps[198] = 48;
        glyphBitmaps[199] = 34;
        glyphBitmaps[200] = 3;
        glyphBitmaps[201] = 1;
        glyphBitmaps[202] = 255;
        glyphBitmaps[203] = 254;
        glyphBitmaps[212] = 64;
        glyphBitmaps[213] = 128;
        glyphBitmaps[214] = 195;
        glyphBitmaps[215] = 135;
        glyphBitmaps[216] = 8;
        glyphBitmaps[217] = 16;
        glyphBitmaps[218] = 158;
        glyphBitmaps[219] = 130;
        glyphBitmaps[220] = 194;
        glyphBitmaps[221] = 252;
        glyphBitmaps[222] = 120;
        glyphBitmaps[229] = 16;
        glyphBitmaps[230] = 32;
        glyphBitmaps[231] = 48;
        glyphBitmaps[232] = 32;
        glyphBitmaps[234] = 67;
        glyphBitmaps[235] = 131;
        glyphBitmaps[236] = 193;
        glyphBitmaps[237] = 255;
        glyphBitmaps[238] = 126;
        glyphBitmaps[243] = 8;
        glyphBitmaps[244] = 24;
        glyphBitmaps[245] = 24;
        glyphBitmaps[246] = 24;
        glyphBitmaps[247] = 24;
        glyphBitmaps[248] = 24;
        glyphBitmaps[249] = 24;
        glyphBitmaps[250] = 24;
        glyphBitmaps[251] = 24;
        glyphBitmaps[252] = 16;
        glyphBitmaps[259] = 8;
        glyphBitmaps[260] = 24;
        glyphBitmaps[261] = 24;
        glyphBitmaps[262] = 24;
        glyphBitmaps[263] = 24;
        glyphBitmaps[264] = 24;
        glyphBitmaps[265] = 24;
        glyphBitmaps[266] = 31;
        glyphBitmaps[267] = 15;
        glyphBitmaps[279] = 2;
        glyphBitmaps[280] = 3;
        glyphBitmaps[281] = 1;
        glyphBitmaps[282] = 255;
        glyphBitmaps[283] = 254;
        glyphBitmaps[286] = 8;
        glyphBitmaps[295] = 66;
        glyphBitmaps[296] = 131;
        glyphBitmaps[297] = 129;
        glyphBitmaps[298] = 255;
        glyphBitmaps[299] = 126;
        glyphBitmaps[302] = 8;
        glyphBitmaps[307] = 5;
        glyphBitmaps[310] = 6;
        glyphBitmaps[311] = 7;
        glyphBitmaps[312] = 9;
        glyphBitmaps[313] = 9;
        glyphBitmaps[314] = 15;
        glyphBitmaps[315] = 14;
        glyphBitmaps[324] = 36;
        glyphBitmaps[327] = 2;
        glyphBitmaps[328] = 3;
        glyphBitmaps[329] = 1;
        glyphBitmaps[330] = 255;
        glyphBitmaps[331] = 254;
        glyphBitmaps[340] = 36;
        glyphBitmaps[343] = 66;
        glyphBitmaps[344] = 131;
        glyphBitmaps[345] = 129;
        glyphBitmaps[346] = 255;
        glyphBitmaps[347] = 126;
        glyphBitmaps[355] = 16;
        glyphBitmaps[357] = 40;
        glyphBitmaps[359] = 2;
        glyphBitmaps[360] = 3;
        glyphBitmaps[361] = 1;
        glyphBitmaps[362] = 255;
        glyphBitmaps[363] = 254;
        glyphBitmaps[371] = 8;
        glyphBitmaps[373] = 20;
        glyphBitmaps[375] = 66;
        glyphBitmaps[376] = 131;
        glyphBitmaps[377] = 129;
        glyphBitmaps[378] = 255;
        glyphBitmaps[379] = 126;
        glyphBitmaps[391] = 24;
        glyphBitmaps[392] = 44;
        glyphBitmaps[393] = 6;
        glyphBitmaps[394] = 255;
        glyphBitmaps[395] = 254;
        glyphBitmaps[398] = 8;
        glyphBitmaps[407] = 48;
        glyphBitmaps[408] = 76;
        glyphBitmaps[409] = 31;
        glyphBitmaps[410] = 35;
        glyphBitmaps[411] = 64;
        glyphBitmaps[412] = 72;
        glyphBitmaps[413] = 96;
        glyphBitmaps[414] = 127;
        glyphBitmaps[415] = 62;
        glyphBitmaps[423] = 24;
        glyphBitmaps[424] = 44;
        glyphBitmaps[425] = 6;
        glyphBitmaps[426] = 255;
        glyphBitmaps[427] = 254;
        glyphBitmaps[439] = 48;
        glyphBitmaps[440] = 76;
        glyphBitmaps[441] = 31;
        glyphBitmaps[442] = 35;
        glyphBitmaps[443] = 64;
        glyphBitmaps[444] = 64;
        glyphBitmaps[445] = 96;
        glyphBitmaps[446] = 127;
        glyphBitmaps[447] = 62;
        glyphBitmaps[452] = 16;
        glyphBitmaps[455] = 24;
        glyphBitmaps[456] = 44;
        glyphBitmaps[457] = 6;
        glyphBitmaps[458] = 255;
        glyphBitmaps[459] = 254;
        glyphBitmaps[468] = 8;
        glyphBitmaps[471] = 48;
        glyphBitmaps[472] = 76;
        glyphBitmaps[473] = 31;
        glyphBitmaps[474] = 35;
        glyphBitmaps[475] = 64;
        glyphBitmaps[476] = 64;
        glyphBitmaps[477] = 96;
        glyphBitmaps[478] = 127;
        glyphBitmaps[479] = 62;
        glyphBitmaps[486] = 4;
        glyphBitmaps[487] = 6;
        glyphBitmaps[488] = 3;
        glyphBitmaps[489] = 33;
        glyphBitmaps[490] = 63;
        glyphBitmaps[491] = 30;
        glyphBitmaps[500] = 16;
        glyphBitmaps[502] = 4;
        glyphBitmaps[503] = 6;
        glyphBitmaps[504] = 3;
        glyphBitmaps[505] = 33;
        glyphBitmaps[506] = 63;
        glyphBitmaps[507] = 30;
        glyphBitmaps[520] = 2;
        glyphBitmaps[521] = 3;
        glyphBitmaps[522] = 1;
        glyphBitmaps[523] = 1;
        glyphBitmaps[524] = 1;
        glyphBitmaps[525] = 6;
        glyphBitmaps[526] = 124;
        glyphBitmaps[527] = 56;
        glyphBitmaps[533] = 4;
        glyphBitmaps[536] = 2;
        glyphBitmaps[537] = 3;
        glyphBitmaps[538] = 1;
        glyphBitmaps[539] = 1;
        glyphBitmaps[540] = 1;
        glyphBitmaps[541] = 6;
        glyphBitmaps[542] = 124;
        glyphBitmaps[543] = 56;
        glyphBitmaps[552] = 1;
        glyphBitmaps[553] = 37;
        glyphBitmaps[554] = 255;
        glyphBitmaps[555] = 218;
        glyphBitmaps[568] = 1;
        glyphBitmaps[569] = 37;
        glyphBitmaps[570] = 191;
        glyphBitmaps[571] = 154;
        glyphBitmaps[572] = 144;
        glyphBitmaps[573] = 144;
        glyphBitmaps[574] = 240;
        glyphBitmaps[575] = 96;
        glyphBitmaps[580] = 4;
        glyphBitmaps[582] = 10;
        glyphBitmaps[584] = 1;
        glyphBitmaps[585] = 37;
        glyphBitmaps[586] = 255;
        glyphBitmaps[587] = 218;
        glyphBitmaps[596] = 4;
        glyphBitmaps[598] = 10;
        glyphBitmaps[600] = 1;
        glyphBitmaps[601] = 37;
        glyphBitmaps[602] = 191;
        glyphBitmaps[603] = 154;
        glyphBitmaps[604] = 144;
        glyphBitmaps[605] = 144;
        glyphBitmaps[606] = 240;
        glyphBitmaps[607] = 96;
        glyphBitmaps[615] = 6;
        glyphBitmaps[616] = 41;
        glyphBitmaps[617] = 49;
        glyphBitmaps[618] = 255;
        glyphBitmaps[619] = 222;
        glyphBitmaps[620] = 16;
        glyphBitmaps[631] = 6;
        glyphBitmaps[632] = 9;
        glyphBitmaps[633] = 49;
        glyphBitmaps[634] = 191;
        glyphBitmaps[635] = 158;
        glyphBitmaps[636] = 144;
        glyphBitmaps[637] = 144;
        glyphBitmaps[638] = 240;
        glyphBitmaps[639] = 96;
        glyphBitmaps[644] = 4;
        glyphBitmaps[647] = 6;
        glyphBitmaps[648] = 41;
        glyphBitmaps[649] = 49;
        glyphBitmaps[650] = 255;
        glyphBitmaps[651] = 222;
        glyphBitmaps[652] = 16;
        glyphBitmaps[660] = 4;
        glyphBitmaps[663] = 6;
        glyphBitmaps[664] = 9;
        glyphBitmaps[665] = 49;
        glyphBitmaps[666] = 191;
        glyphBitmaps[667] = 158;
        glyphBitmaps[668] = 144;
        glyphBitmaps[669] = 144;
        glyphBitmaps[670] = 240;
        glyphBitmaps[671] = 96;
        glyphBitmaps[675] = 32;
        glyphBitmaps[676] = 48;
        glyphBitmaps[677] = 32;
        glyphBitmaps[678] = 32;
        glyphBitmaps[679] = 38;
        glyphBitmaps[680] = 41;
        glyphBitmaps[681] = 49;
        glyphBitmaps[682] = 255;
        glyphBitmaps[683] = 254;
        glyphBitmaps[691] = 32;
        glyphBitmaps[692] = 50;
        glyphBitmaps[693] = 32;
        glyphBitmaps[694] = 32;
        glyphBitmaps[695] = 38;
        glyphBitmaps[696] = 41;
        glyphBitmaps[697] = 49;
        glyphBitmaps[698] = 255;
        glyphBitmaps[699] = 254;
        glyphBitmaps[710] = 28;
        glyphBitmaps[711] = 34;
        glyphBitmaps[712] = 48;
        glyphBitmaps[713] = 24;
        glyphBitmaps[714] = 254;
        glyphBitmaps[715] = 252;
        glyphBitmaps[725] = 28;
        glyphBitmaps[726] = 32;
        glyphBitmaps[727] = 32;
        glyphBitmaps[728] = 30;
        glyphBitmaps[729] = 28;
        glyphBitmaps[730] = 32;
        glyphBitmaps[731] = 64;
        glyphBitmaps[732] = 64;
        glyphBitmaps[733] = 96;
        glyphBitmaps[734] = 127;
        glyphBitmaps[735] = 62;
        glyphBitmaps[743] = 14;
        glyphBitmaps[744] = 31;
        glyphBitmaps[745] = 14;
        glyphBitmaps[746] = 255;
        glyphBitmaps[747] = 251;
        glyphBitmaps[759] = 28;
        glyphBitmaps[760] = 62;
        glyphBitmaps[761] = 28;
        glyphBitmaps[762] = 39;
        glyphBitmaps[763] = 67;
        glyphBitmaps[764] = 64;
        glyphBitmaps[765] = 96;
        glyphBitmaps[766] = 127;
        glyphBitmaps[767] = 62;
        glyphBitmaps[771] = 16;
        glyphBitmaps[774] = 28;
        glyphBitmaps[775] = 34;
        glyphBitmaps[776] = 48;
        glyphBitmaps[777] = 24;
        glyphBitmaps[778] = 254;
        glyphBitmaps[779] = 252;
        glyphBitmaps[786] = 16;
        glyphBitmaps[789] = 28;
        glyphBitmaps[790] = 32;
        glyphBitmaps[791] = 32;
        glyphBitmaps[792] = 30;
        glyphBitmaps[793] = 28;
        glyphBitmaps[794] = 32;
        glyphBitmaps[795] = 64;
        glyphBitmaps[796] = 64;
        glyphBitmaps[797] = 96;
        glyphBitmaps[798] = 127;
        glyphBitmaps[799] = 62;
        glyphBitmaps[804] = 4;
        glyphBitmaps[807] = 14;
        glyphBitmaps[808] = 31;
        glyphBitmaps[809] = 14;
        glyphBitmaps[810] = 255;
        glyphBitmaps[811] = 251;
        glyphBitmaps[820] = 8;
        glyphBitmaps[823] = 28;
        glyphBitmaps[824] = 62;
        glyphBitmaps[825] = 28;
        glyphBitmaps[826] = 39;
        glyphBitmaps[827] = 67;
        glyphBitmaps[828] = 64;
        glyphBitmaps[829] = 96;
        glyphBitmaps[830] = 127;
        glyphBitmaps[831] = 62;
        glyphBitmaps[842] = 255;
        glyphBitmaps[843] = 255;
        glyphBitmaps[850] = 2;
        glyphBitmaps[853] = 2;
        glyphBitmaps[854] = 5;
        glyphBitmaps[855] = 9;
        glyphBitmaps[856] = 15;
        glyphBitmaps[857] = 1;
        glyphBitmaps[858] = 255;
        glyphBitmaps[859] = 254;
        glyphBitmaps[866] = 2;
        glyphBitmaps[869] = 2;
        glyphBitmaps[870] = 5;
        glyphBitmaps[871] = 73;
        glyphBitmaps[872] = 143;
        glyphBitmaps[873] = 129;
        glyphBitmaps[874] = 255;
        glyphBitmaps[875] = 126;
        glyphBitmaps[882] = 9;
        glyphBitmaps[885] = 2;
        glyphBitmaps[886] = 5;
        glyphBitmaps[887] = 9;
        glyphBitmaps[888] = 15;
        glyphBitmaps[889] = 1;
        glyphBitmaps[890] = 255;
        glyphBitmaps[891] = 254;
        glyphBitmaps[900] = 9;
        glyphBitmaps[903] = 2;
        glyphBitmaps[904] = 5;
        glyphBitmaps[905] = 9;
        glyphBitmaps[906] = 79;
        glyphBitmaps[907] = 71;
        glyphBitmaps[908] = 97;
        glyphBitmaps[909] = 126;
        glyphBitmaps[910] = 60;
        glyphBitmaps[915] = 1;
        glyphBitmaps[916] = 6;
        glyphBitmaps[917] = 24;
        glyphBitmaps[918] = 48;
        glyphBitmaps[919] = 24;
        glyphBitmaps[920] = 6;
        glyphBitmaps[921] = 1;
        glyphBitmaps[922] = 255;
        glyphBitmaps[923] = 254;
        glyphBitmaps[931] = 1;
        glyphBitmaps[932] = 3;
        glyphBitmaps[933] = 11;
        glyphBitmaps[934] = 19;
        glyphBitmaps[935] = 91;
        glyphBitmaps[936] = 147;
        glyphBitmaps[937] = 131;
        glyphBitmaps[938] = 255;
        glyphBitmaps[939] = 126;
        glyphBitmaps[947] = 1;
        glyphBitmaps[948] = 3;
        glyphBitmaps[949] = 3;
        glyphBitmaps[950] = 3;
        glyphBitmaps[951] = 3;
        glyphBitmaps[952] = 3;
        glyphBitmaps[953] = 3;
        glyphBitmaps[954] = 255;
        glyphBitmaps[955] = 254;
        glyphBitmaps[963] = 1;
        glyphBitmaps[964] = 3;
        glyphBitmaps[965] = 3;
        glyphBitmaps[966] = 3;
        glyphBitmaps[967] = 3;
        glyphBitmaps[968] = 3;
        glyphBitmaps[969] = 3;
        glyphBitmaps[970] = 67;
        glyphBitmaps[971] = 67;
        glyphBitmaps[972] = 99;
        glyphBitmaps[973] = 126;
        glyphBitmaps[974] = 60;
        glyphBitmaps[984] = 6;
        glyphBitmaps[985] = 11;
        glyphBitmaps[986] = 249;
        glyphBitmaps[987] = 253;
        glyphBitmaps[988] = 6;
        glyphBitmaps[1000] = 6;
        glyphBitmaps[1001] = 59;
        glyphBitmaps[1002] = 121;
        glyphBitmaps[1003] = 109;
        glyphBitmaps[1004] = 102;
        glyphBitmaps[1005] = 96;
        glyphBitmaps[1006] = 96;
        glyphBitmaps[1007] = 64;
        glyphBitmaps[1012] = 8;
        glyphBitmaps[1015] = 2;
        glyphBitmaps[1016] = 3;
        glyphBitmaps[1017] = 1;
        glyphBitmaps[1018] = 255;
        glyphBitmaps[1019] = 254;
        glyphBitmaps[1029] = 8;
        glyphBitmaps[1032] = 2;
        glyphBitmaps[1033] = 3;
        glyphBitmaps[1034] = 65;
        glyphBitmaps[1035] = 65;
        glyphBitmaps[1036] = 97;
        glyphBitmaps[1037] = 126;
        glyphBitmaps[1038] = 60;
        glyphBitmaps[1046] = 56;
        glyphBitmaps[1047] = 28;
        glyphBitmaps[1048] = 38;
        glyphBitmaps[1049] = 25;
        glyphBitmaps[1050] = 255;
        glyphBitmaps[1051] = 238;
        glyphBitmaps[1062] = 6;
        glyphBitmaps[1063] = 7;
        glyphBitmaps[1064] = 9;
        glyphBitmaps[1065] = 9;
        glyphBitmaps[1066] = 15;
        glyphBitmaps[1067] = 14;
        glyphBitmaps[1078] = 2;
        glyphBitmaps[1079] = 6;
        glyphBitmaps[1080] = 10;
        glyphBitmaps[1081] = 20;
        glyphBitmaps[1082] = 255;
        glyphBitmaps[1083] = 255;
        glyphBitmaps[1084] = 18;
        glyphBitmaps[1085] = 14;
        glyphBitmaps[1086] = 6;
        glyphBitmaps[1095] = 2;
        glyphBitmaps[1096] = 5;
        glyphBitmaps[1097] = 9;
        glyphBitmaps[1098] = 15;
        glyphBitmaps[1099] = 7;
        glyphBitmaps[1100] = 1;
        glyphBitmaps[1101] = 6;
        glyphBitmaps[1102] = 124;
        glyphBitmaps[1103] = 56;
        glyphBitmaps[1110] = 3;
        glyphBitmaps[1111] = 7;
        glyphBitmaps[1112] = 8;
        glyphBitmaps[1113] = 16;
        glyphBitmaps[1114] = 158;
        glyphBitmaps[1115] = 130;
        glyphBitmaps[1116] = 194;
        glyphBitmaps[1117] = 252;
        glyphBitmaps[1118] = 120;
        glyphBitmaps[1130] = 67;
        glyphBitmaps[1131] = 131;
        glyphBitmaps[1132] = 193;
        glyphBitmaps[1133] = 255;
        glyphBitmaps[1134] = 126;
        glyphBitmaps[1143] = 2;
        glyphBitmaps[1144] = 3;
        glyphBitmaps[1145] = 1;
        glyphBitmaps[1146] = 255;
        glyphBitmaps[1147] = 254;
        glyphBitmaps[1150] = 36;
        glyphBitmaps[1152] = 72;
        glyphBitmaps[1158] = 3;
        glyphBitmaps[1159] = 7;
        glyphBitmaps[1160] = 8;
        glyphBitmaps[1161] = 16;
        glyphBitmaps[1162] = 158;
        glyphBitmaps[1163] = 130;
        glyphBitmaps[1164] = 194;
        glyphBitmaps[1165] = 252;
        glyphBitmaps[1166] = 120;
        glyphBitmaps[1168] = 72;
        glyphBitmaps[1178] = 67;
        glyphBitmaps[1179] = 131;
        glyphBitmaps[1180] = 193;
        glyphBitmaps[1181] = 255;
        glyphBitmaps[1182] = 126;
        glyphBitmaps[1188] = 15;
        glyphBitmaps[1189] = 16;
        glyphBitmaps[1190] = 3;
        glyphBitmaps[1191] = 3;
        glyphBitmaps[1195] = 1;
        glyphBitmaps[1196] = 3;
        glyphBitmaps[1204] = 16;
        glyphBitmaps[1205] = 34;
        glyphBitmaps[1206] = 51;
        glyphBitmaps[1207] = 35;
        glyphBitmaps[1211] = 1;
        glyphBitmaps[1212] = 3;
        glyphBitmaps[1221] = 2;
        glyphBitmaps[1222] = 3;
        glyphBitmaps[1223] = 3;
        glyphBitmaps[1227] = 1;
        glyphBitmaps[1228] = 19;
        glyphBitmaps[1229] = 32;
        glyphBitmaps[1230] = 48;
        glyphBitmaps[1231] = 32;
        glyphBitmaps[1237] = 2;
        glyphBitmaps[1238] = 3;
        glyphBitmaps[1239] = 3;
        glyphBitmaps[1243] = 1;
        glyphBitmaps[1244] = 3;
        glyphBitmaps[1251] = 8;
        glyphBitmaps[1252] = 12;
        glyphBitmaps[1253] = 12;
        glyphBitmaps[1254] = 8;
        glyphBitmaps[1255] = 136;
        glyphBitmaps[1256] = 200;
        glyphBitmaps[1257] = 88;
        glyphBitmaps[1258] = 48;
        glyphBitmaps[1259] = 200;
        glyphBitmaps[1260] = 240;
        glyphBitmaps[1267] = 8;
        glyphBitmaps[1268] = 24;
        glyphBitmaps[1269] = 24;
        glyphBitmaps[1270] = 24;
        glyphBitmaps[1271] = 152;
        glyphBitmaps[1272] = 216;
        glyphBitmaps[1273] = 124;
        glyphBitmaps[1274] = 55;
        glyphBitmaps[1275] = 227;
        glyphBitmaps[1276] = 192;
        glyphBitmaps[1282] = 18;
        glyphBitmaps[1283] = 36;
        glyphBitmaps[1284] = 72;
        glyphBitmaps[1298] = 18;
        glyphBitmaps[1299] = 36;
        glyphBitmaps[1300] = 72;
        glyphBitmaps[1306] = 255;
        glyphBitmaps[1307] = 255;
        glyphBitmaps[1314] = 102;
        glyphBitmaps[1315] = 170;
        glyphBitmaps[1316] = 238;
        glyphBitmaps[1317] = 68;
        glyphBitmaps[1318] = 136;
        glyphBitmaps[1341] = 18;
        glyphBitmaps[1342] = 36;
        glyphBitmaps[1343] = 72;
        glyphBitmaps[1346] = 2;
        glyphBitmaps[1347] = 4;
        glyphBitmaps[1348] = 8;
        glyphBitmaps[1349] = 16;
        glyphBitmaps[1362] = 2;
        glyphBitmaps[1363] = 4;
        glyphBitmaps[1364] = 8;
        glyphBitmaps[1365] = 16;
        glyphBitmaps[1370] = 255;
        glyphBitmaps[1371] = 255;
        glyphBitmaps[1378] = 6;
        glyphBitmaps[1379] = 10;
        glyphBitmaps[1380] = 14;
        glyphBitmaps[1381] = 4;
        glyphBitmaps[1382] = 8;
        glyphBitmaps[1394] = 6;
        glyphBitmaps[1395] = 10;
        glyphBitmaps[1396] = 14;
        glyphBitmaps[1397] = 4;
        glyphBitmaps[1398] = 8;
        glyphBitmaps[1402] = 255;
        glyphBitmaps[1403] = 255;
        glyphBitmaps[1420] = 2;
        glyphBitmaps[1421] = 4;
        glyphBitmaps[1422] = 8;
        glyphBitmaps[1423] = 16;
        glyphBitmaps[1434] = 255;
        glyphBitmaps[1435] = 255;
        glyphBitmaps[1437] = 4;
        glyphBitmaps[1438] = 8;
        glyphBitmaps[1439] = 16;
        glyphBitmaps[1442] = 2;
        glyphBitmaps[1443] = 74;
        glyphBitmaps[1444] = 52;
        glyphBitmaps[1458] = 2;
        glyphBitmaps[1459] = 74;
        glyphBitmaps[1460] = 52;
        glyphBitmaps[1466] = 255;
        glyphBitmaps[1467] = 255;
        glyphBitmaps[1474] = 6;
        glyphBitmaps[1475] = 10;
        glyphBitmaps[1476] = 12;
        glyphBitmaps[1490] = 6;
        glyphBitmaps[1491] = 10;
        glyphBitmaps[1492] = 12;
        glyphBitmaps[1498] = 255;
        glyphBitmaps[1499] = 255;
        glyphBitmaps[1507] = 8;
        glyphBitmaps[1508] = 16;
        glyphBitmaps[1509] = 24;
        glyphBitmaps[1510] = 22;
        glyphBitmaps[1511] = 7;
        glyphBitmaps[1512] = 9;
        glyphBitmaps[1513] = 9;
        glyphBitmaps[1514] = 15;
        glyphBitmaps[1515] = 14;
        glyphBitmaps[1522] = 18;
        glyphBitmaps[1523] = 36;
        glyphBitmaps[1524] = 72;
        // Only entries set to 1 count as joining; every index left out of these lists stays 0.
        joinsBefore[0] = 1;
        joinsBefore[12] = 1;
        joinsBefore[13] = 1;
        joinsBefore[14] = 1;
        joinsBefore[17] = 1;
        joinsBefore[18] = 1;
        joinsBefore[20] = 1;
        joinsBefore[21] = 1;
        joinsBefore[22] = 1;
        joinsBefore[23] = 1;
        joinsBefore[24] = 1;
        joinsBefore[25] = 1;
        joinsBefore[26] = 1;
        joinsBefore[27] = 1;
        joinsBefore[28] = 1;
        joinsBefore[29] = 1;
        joinsBefore[34] = 1;
        joinsBefore[35] = 1;
        joinsBefore[36] = 1;
        joinsBefore[37] = 1;
        joinsBefore[38] = 1;
        joinsBefore[39] = 1;
        joinsBefore[40] = 1;
        joinsBefore[41] = 1;
        joinsBefore[42] = 1;
        joinsBefore[43] = 1;
        joinsBefore[44] = 1;
        joinsBefore[45] = 1;
        joinsBefore[46] = 1;
        joinsBefore[47] = 1;
        joinsBefore[48] = 1;
        joinsBefore[49] = 1;
        joinsBefore[50] = 1;
        joinsBefore[51] = 1;
        joinsBefore[52] = 1;
        joinsBefore[53] = 1;
        joinsBefore[54] = 1;
        joinsBefore[55] = 1;
        joinsBefore[56] = 1;
        joinsBefore[57] = 1;
        joinsBefore[58] = 1;
        joinsBefore[59] = 1;
        joinsBefore[60] = 1;
        joinsBefore[61] = 1;
        joinsBefore[62] = 1;
        joinsBefore[63] = 1;
        joinsBefore[64] = 1;
        joinsBefore[65] = 1;
        joinsBefore[66] = 1;
        joinsBefore[67] = 1;
        joinsBefore[69] = 1;
        joinsBefore[70] = 1;
        joinsBefore[71] = 1;
        joinsBefore[72] = 1;
        joinsBefore[73] = 1;
        joinsBefore[81] = 1;
        joinsBefore[85] = 1;
        joinsBefore[87] = 1;
        joinsBefore[89] = 1;
        joinsBefore[91] = 1;
        joinsBefore[93] = 1;
        joinsAfter[0] = 1;
        joinsAfter[5] = 1;
        joinsAfter[6] = 1;
        joinsAfter[7] = 1;
        joinsAfter[8] = 1;
        joinsAfter[9] = 1;
        joinsAfter[10] = 1;
        joinsAfter[11] = 1;
        joinsAfter[12] = 1;
        joinsAfter[13] = 1;
        joinsAfter[14] = 1;
        joinsAfter[15] = 1;
        joinsAfter[16] = 1;
        joinsAfter[17] = 1;
        joinsAfter[18] = 1;
        joinsAfter[19] = 1;
        joinsAfter[20] = 1;
        joinsAfter[21] = 1;
        joinsAfter[22] = 1;
        joinsAfter[23] = 1;
        joinsAfter[24] = 1;
        joinsAfter[25] = 1;
        joinsAfter[26] = 1;
        joinsAfter[27] = 1;
        joinsAfter[28] = 1;
        joinsAfter[29] = 1;
        joinsAfter[30] = 1;
        joinsAfter[31] = 1;
        joinsAfter[32] = 1;
        joinsAfter[33] = 1;
        joinsAfter[34] = 1;
        joinsAfter[35] = 1;
        joinsAfter[36] = 1;
        joinsAfter[37] = 1;
        joinsAfter[38] = 1;
        joinsAfter[39] = 1;
        joinsAfter[40] = 1;
        joinsAfter[41] = 1;
        joinsAfter[42] = 1;
        joinsAfter[43] = 1;
        joinsAfter[44] = 1;
        joinsAfter[45] = 1;
        joinsAfter[46] = 1;
        joinsAfter[47] = 1;
        joinsAfter[48] = 1;
        joinsAfter[49] = 1;
        joinsAfter[50] = 1;
        joinsAfter[51] = 1;
        joinsAfter[52] = 1;
        joinsAfter[53] = 1;
        joinsAfter[54] = 1;
        joinsAfter[55] = 1;
        joinsAfter[56] = 1;
        joinsAfter[57] = 1;
        joinsAfter[58] = 1;
        joinsAfter[59] = 1;
        joinsAfter[60] = 1;
        joinsAfter[61] = 1;
        joinsAfter[62] = 1;
        joinsAfter[63] = 1;
        joinsAfter[64] = 1;
        joinsAfter[65] = 1;
        joinsAfter[66] = 1;
        joinsAfter[67] = 1;
        joinsAfter[68] = 1;
        joinsAfter[69] = 1;
        joinsAfter[70] = 1;
        joinsAfter[71] = 1;
        joinsAfter[72] = 1;
        joinsAfter[73] = 1;
        joinsAfter[78] = 1;
        joinsAfter[79] = 1;
        joinsAfter[81] = 1;
        joinsAfter[85] = 1;
        joinsAfter[87] = 1;
        joinsAfter[89] = 1;
        joinsAfter[91] = 1;
        joinsAfter[93] = 1;
        // Each row has one entry per code. Every replacement value lies between 160 and 253, so a
        // result can be looked up again with code - 160, which shapeChar does when it applies row
        // 1 to the output of row 0.
        alternateForms[0] = new short[96];
        alternateForms[1] = new short[96];
        // Forms used when the next letter joins
        alternateForms[0][0] = 223;
        alternateForms[0][13] = 172;
        alternateForms[0][14] = 172;
        alternateForms[0][18] = 177;
        alternateForms[0][21] = 180;
        alternateForms[0][23] = 182;
        alternateForms[0][25] = 184;
        alternateForms[0][27] = 186;
        alternateForms[0][29] = 188;
        alternateForms[0][35] = 194;
        alternateForms[0][37] = 196;
        alternateForms[0][39] = 198;
        alternateForms[0][41] = 200;
        alternateForms[0][45] = 204;
        alternateForms[0][47] = 206;
        alternateForms[0][49] = 208;
        alternateForms[0][51] = 210;
        alternateForms[0][54] = 213;
        alternateForms[0][56] = 215;
        alternateForms[0][58] = 217;
        alternateForms[0][60] = 219;
        alternateForms[0][62] = 221;
        alternateForms[0][64] = 223;
        alternateForms[0][66] = 225;
        alternateForms[0][69] = 231;
        alternateForms[0][70] = 231;
        alternateForms[0][72] = 231;
        alternateForms[0][73] = 231;
        alternateForms[0][80] = 241;
        alternateForms[0][81] = 241;
        alternateForms[0][82] = 242;
        alternateForms[0][83] = 243;
        alternateForms[0][84] = 245;
        alternateForms[0][85] = 245;
        alternateForms[0][86] = 247;
        alternateForms[0][87] = 247;
        alternateForms[0][88] = 249;
        alternateForms[0][89] = 249;
        alternateForms[0][90] = 251;
        alternateForms[0][91] = 251;
        alternateForms[0][92] = 253;
        alternateForms[0][93] = 253;
        alternateForms[0][95] = 241;
        // Forms used when the previous letter joins
        alternateForms[1][5] = 166;
        alternateForms[1][7] = 168;
        alternateForms[1][10] = 171;
        alternateForms[1][13] = 174;
        alternateForms[1][15] = 176;
        alternateForms[1][44] = 206;
        alternateForms[1][45] = 207;
        alternateForms[1][48] = 210;
        alternateForms[1][49] = 211;
        alternateForms[1][65] = 227;
        alternateForms[1][69] = 230;
        alternateForms[1][72] = 233;
        alternateForms[1][78] = 239;
        alternateForms[1][80] = 241;
        alternateForms[1][81] = 241;
        alternateForms[1][82] = 242;
        alternateForms[1][83] = 243;
        alternateForms[1][84] = 245;
        alternateForms[1][85] = 245;
        alternateForms[1][86] = 247;
        alternateForms[1][87] = 247;
        alternateForms[1][88] = 249;
        alternateForms[1][89] = 249;
        alternateForms[1][90] = 251;
        alternateForms[1][91] = 251;
        alternateForms[1][92] = 253;
        alternateForms[1][93] = 253;
        alternateForms[1][95] = 241;
    }

    /**
     * Widens a signed byte to 0..255, with the same result as val & 0xFF: -1 gives 0x7F + 128 =
     * 255, and 65 stays 65. Every comparison with codes of 160 and up must go through it, since
     * Java bytes above 127 read as negative.
     */
    private static int toUnsigned(byte val) {
        if ((val & 0x00000080) != 0) {
            return ((val & 0x0000007F) + 128);
        } else {
            return val & 0x000000FF;
        }
    }

    /**
     * Width in pixels of the marker at pos, where pos holds the marker code and pos + 1 its value.
     * Code 1 with a value below 10 takes 8 pixels; anything else, including every code 2, takes
     * 16. Both layout passes use it, so changing it moves page boundaries as well as the drawing.
     */
    private static int markerWidth(int pos) {
        if (textData[pos] == 1 && toUnsigned(textData[pos + 1]) < 10)
            return (8);
        else
            return (16);
    }

    /**
     * Shows an error alert that stays until dismissed. No next displayable is given, so the
     * display returns to the screen that was current before the alert.
     */
    private void showError(String t) {
        Alert a = new Alert("Error", t, null, AlertType.ERROR);
        a.setTimeout(Alert.FOREVER);
        display.setCurrent(a);
    }

    /**
     * Same as showError but with the information alert type; used to confirm a saved bookmark.
     */
    private void showInfo(String t) {
        Alert a = new Alert("Information", t, null, AlertType.INFO);
        a.setTimeout(Alert.FOREVER);
        display.setCurrent(a);
    }

    // Build an image for the given character glyph (of course without
    // consideration for positioning)
    private Image buildGlyph(short ch) {
        // Codes below 160 are drawn with the font and get no image. Example: code 173 uses entries
        // 208 to 223, since (173 - 160) << 4 = 208.
        if (ch < 160)
            return (null);
        int buf[] = new int[128];
        int p = (ch - 160) << 4;
        int color = ch < 240 ? 0xff000000 : 0xff00aa00; // Special colour for
        // markers
        for (int k = 1; k < 16; k++) {
            int mask = 1;
            short bits = glyphBitmaps[p + k];
            // Each row is read from its lowest bit, which goes to column 7, shifting right until
            // bit 7 lands in column 0. A row value of 24 therefore lights columns 3 and 4. Pixels
            // left at 0 are fully transparent in the ARGB image.
            for (int j = 7; j >= 0; j--) {
                buf[j + (k - 1) * 8] = (bits & mask) == 1 ? color : 0;
                bits >>= 1;
            }
        }
        int mask = 1; // Special: the first entry holds the bottom row
        short bits = glyphBitmaps[p];
        for (int j = 7; j >= 0; j--) {
            buf[j + 120] = (bits & mask) == 1 ? color : 0;
            bits >>= 1;
        }
        // The buffer is 8 pixels wide and 16 high in row-major order. Alpha processing is on, so
        // uncoloured pixels show the background.
        return (Image.createRGBImage(buf, 8, 16, true));
    }

    /**
     * Draws one code with x as the glyph's right-hand reference: font characters start 3 pixels
     * left of x and bitmap glyphs 7 pixels left, so a bitmap glyph covers x - 7 to x. Codes 32 and
     * below, including spaces and marker codes 1 and 2, draw nothing.
     */
    public final void drawGlyph(Graphics g, int x, int y, short ch) {
        // If ' ' then just return
        if (ch <= 32)
            return;
        // If it's from another range then draw directly (ASCII range)
        if (ch < 160) {
            // Round brackets are swapped so they face the right way in right-to-left lines, which
            // drawLine lays out from the right edge leftward.
            if (ch == ')')
                ch = '(';
            else if (ch == '(')
                ch = ')';
            g.drawChar((char) ch, x - 3, y, Graphics.TOP | Graphics.LEFT);
        } else {
            // Indexes glyphImages by code - 160, so the code must be one the constructor built an
            // image for, 160 to 254.
            g.drawImage(glyphImages[ch - 160], x - 7, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    // @return IDs to the suitable character to draw
    public final short shapeChar(int at, byte[] t, boolean[] joinsLastOne) {
        // If a regular character then just return it
        short letter = (short) toUnsigned(t[at]);
        // Returns the code to draw for t[at], choosing a contextual form from the nearest letters
        // before and after it and skipping marks on the way. When joinsLastOne is given, its
        // single slot reports whether the result joins the letter after. Codes below 160 and marks
        // come back with their code unchanged.
        int loop;
        // last is the nearest non-mark byte before at, but it stays 0 when that byte is the value
        // byte of a marker. A byte preceded by 1 or 2 counts as a letter only if the byte two back
        // is 2 or less, meaning the 1 or 2 was itself a value byte. Example: for bytes 0x20, 1, 5
        // and then at, the scan stops at 5 with a 1 before it and 32 two back, so last stays 0.
        short last = 0;
        short next = 0;
        // The flag is cleared first, so it is defined on every return path.
        if (joinsLastOne != null)
            joinsLastOne[0] = false;
        if (letter < 160)
            return (letter);
        // Text shaping: find last non-mark
        for (loop = at - 1; loop >= 0 && toUnsigned(t[loop]) >= 240; loop--)
            ;
        // With no letter before this one, last stays 0.
        if (loop < 0)
            last = 0;
        else if (loop == 0 || (loop >= 1 && t[loop - 1] != 1 && t[loop - 1] != 2))
            last = (short) toUnsigned(t[loop]);
        else if ((t[loop - 1] == 1 || t[loop - 1] == 2) && loop > 2 && toUnsigned(t[loop - 2]) <= 2)
            last = (short) toUnsigned(t[loop]);

        // Find next non-mark
        for (loop = at + 1; toUnsigned(t[loop]) >= 240; loop++)
            ;
        // The forward scan has no bound; it stops at the first byte below 240, which the zero
        // terminator guarantees. next may be a space or a marker code, so the join checks below
        // first require next >= 160.
        next = (short) toUnsigned(t[loop]);
        // If any pending mark then exchange that (as it's actually follows)
        if (pendingMark > 0) {
            if (letter >= 240) {
                short mark = letter;
                letter = pendingMark;
                pendingMark = mark;
            } else {
                letter = pendingMark;
                pendingMark = 0;
            }
            last = 0;
        }
        // Marks are returned as they are
        if (letter >= 240) {
            // Marks never change form. A mark between a 220 and one of 175, 165, 167 or 170 never
            // reports a join. Any other mark except 240 reports one when the letter after has its
            // joinsAfter flag and the letter before has its joinsBefore flag.
            if (last == 220 && (next == 175 || next == 165 || next == 167 || next == 170))
                return (letter);
            else {
                if (joinsLastOne != null && letter != 240 &&
                        next >= 160 && last >= 160 && joinsAfter[next - 160] != 0 && joinsBefore[last - 160] != 0)
                    joinsLastOne[0] = true;
                return (letter);
            }
        }
        // A 220 followed, marks aside, by 175, 165, 167 or 170 becomes 238. That follower, seeing
        // last == 220, is returned at once as 237, 234, 235 or 236 with no further join handling.
        // A 238 can still take alternateForms[1][78], which is 239, if the letter before it joins.
        if (letter == 220 && (next == 175 || next == 165 || next == 167 || next == 170))
            letter = 238;
        else if (last == 220) {
            if (letter == 175)
                return (237);
            else if (letter == 165)
                return (234);
            else if (letter == 167)
                return (235);
            else if (letter == 170)
                return (236);
        }
        // Exchange letter by 'next'ed version
        short exNext;
        // Row 0 is applied when the letter after joins and has an entry, and this is the only case
        // for a letter that reports a join to the caller. Example: 173 before 180 becomes
        // alternateForms[0][13] = 172, since joinsAfter[20] is 1.
        if (next >= 160 && joinsAfter[next - 160] != 0 && (exNext = alternateForms[0][letter - 160]) != 0) {
            letter = exNext;
            if (joinsLastOne != null)
                joinsLastOne[0] = true;
        }
        // Exchange 'letter' by 'last'ed version
        short exLast;
        // Row 1 is then applied to the code as possibly replaced above. Continuing the example,
        // 172 after a joining letter stays 172 because alternateForms[1][12] is 0. A 173 with a
        // joining letter such as 172 before it and a space after becomes alternateForms[1][13] =
        // 174.
        if (last >= 160 && joinsBefore[last - 160] != 0 && (exLast = alternateForms[1][letter - 160]) != 0)
            letter = exLast;
        return (letter);
    }

    /**
     * Draws the splash in state 0. Otherwise it lays out the current page word by word from its
     * start offset, using the same rules as computePages so the page ends where the next recorded
     * start begins, then draws a rule and a fixed footer caption. It needs initLayout to have run
     * so that the screen size and scroll bar exist.
     */
    public final void paint(Graphics g) {
        if (state == 0) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, scrWidth, scrHeight);
            Image ico;
            try {
                // A splash resource that cannot be read is ignored, leaving a white screen until a
                // key switches to reading mode.
                ico = Image.createImage("/images/splash.png");
                // Places the image's top-left corner 64 pixels left of and 88 pixels above the
                // screen centre.
                g.drawImage(ico, scrWidth / 2 - 64, scrHeight / 2 - 88, Graphics.TOP | Graphics.LEFT);
            } catch (IOException e) {
            }
        } else {

            // Lines are 24 pixels apart and start 6 pixels down. Layout stops once top reaches
            // scrHeight - 40, leaving room for the footer drawn at scrHeight - 17.
            int i, top = 6; // Top of the current line
            int currentWordPtr = 0;
            int currentLetterPtr = 0;
            int lastJoinEnd = 0;
            // Single-slot out parameter that shapeChar fills for each byte.
            boolean[] joins = new boolean[1];
            // Number of bytes in lineBuffer for the current line; drawLine gets pending - 1 as its
            // last index.
            int pending = 0;

            g.setColor(0xffffff);
            g.fillRect(0, 0, scrWidth, scrHeight);
            if (textData == null) {
                g.setColor(0x000000);
                g.drawString("No data..", 0, 0, Graphics.TOP | Graphics.LEFT);
                return;
            }
            // The spare slot holds a marker's value byte when the marker fills the last one.
            byte lineBuffer[] = new byte[LINEBUFSIZE + 1]; // Word buffer for
            // current line

            scrollbar.maxValue = pageStarts[0];
            // The scroll bar's range runs from 0 to the last page index stored in pageStarts[0].
            scrollbar.value = currentPage;
            scrollbar.draw(g);

            // Page 0 always starts at offset 0, because pageStarts[0] holds the last page index
            // instead of a start.
            lineStart = currentPage == 0 ? 0 : pageStarts[currentPage];
            // Lines are filled from scrWidth - 5 leftward. A line counts as empty while
            // remainingWidth still equals this value, which the wrap and skip rules below test.
            int remainingWidth = scrWidth - 5; // Room left on the current line
            // currentLetterPtr sits one before the page start because the loop increments it
            // before use.
            currentLetterPtr = lineStart - 1;
            currentWordPtr = currentLetterPtr + 1;
            // If the page starts inside a word, currentWordPtr is moved past that word so it is
            // laid out without a width check. computePages begins each page the same way, so both
            // passes agree.
            if (textData[currentWordPtr] == 46 || toUnsigned(textData[currentWordPtr]) >= 0xA0) {
                for (currentWordPtr = currentLetterPtr + 1; textData[currentWordPtr] == 46 || toUnsigned(textData[currentWordPtr]) >= 0xA0; currentWordPtr++)
                    ;
            }
            while (top < scrHeight - 40) { // While not past the end of screen
                currentLetterPtr++;
                // A zero byte ends the text. The partial line is drawn and top is forced past the
                // limit so the loop exits.
                if (textData[currentLetterPtr] == 0) { // If hit the end
                    drawLine(g, lineBuffer, pending - 1, lastJoinEnd, top);
                    top = scrHeight; // Prepare to exit the loop gracefully
                    continue;
                }
                // A word boundary is reached when the letter pointer catches up with
                // currentWordPtr, which rests on a byte outside a word; bytes 46 and 160 and up
                // are word bytes, anything else separates words. The measured unit is that
                // separator, or a marker code with its value byte, plus the run of word bytes
                // after it.
                if (currentLetterPtr == currentWordPtr) { // If starting a new
                    // word
                    if (textData[currentWordPtr] == 1 || textData[currentWordPtr] == 2) {
                        // A marker code's value byte is skipped here so it is never taken for the
                        // start of a word.
                        currentWordPtr++;
                    }
                    // After the separator, the scan stops at the next byte that is neither 46 nor
                    // 160 or above, and that byte becomes the next boundary.
                    currentWordPtr++;
                    for (; textData[currentWordPtr] == 46 || toUnsigned(textData[currentWordPtr]) >= 0xA0; currentWordPtr++)
                        ;
                    // Now currentWordPtr points after the current word
                    // ..calculate the current word's width
                    int wordWidth = 0;
                    // Example: a space followed by 0xC1, 0xF2, 0xB0 and 0xAD measures 32 pixels, 8
                    // each for the space and the three letters and none for the mark. A leading
                    // marker adds markerWidth for its two bytes instead. With scrWidth 128 the
                    // empty width is 123, so with 40 pixels left this word moves down, because 40
                    // - 32 = 8 is below 9. A 120-pixel word never moves, since 123 - 120 = 3 would
                    // not fit an empty line either.
                    i = currentLetterPtr;
                    if (textData[currentLetterPtr] == 1 || textData[currentLetterPtr] == 2) {
                        wordWidth += markerWidth(currentLetterPtr);
                        i += 2;
                    }
                    for (; i < currentWordPtr; i++)
                        if (toUnsigned(textData[i]) < 0xF0)
                            wordWidth += 8;

                    // Now if the word doesn't fit move it to the next line,
                    // unless it wouldn't fit on an empty line either
                    if (remainingWidth < scrWidth - 5 && remainingWidth - wordWidth < 9 && (scrWidth - 5 - wordWidth) >= 9) {
                        // If at the brink of marker then keep the marker on this line
                        if ((textData[currentLetterPtr] == 1 || textData[currentLetterPtr] == 2)
                                && remainingWidth >= (markerWidth(currentLetterPtr) + 8)) {
                            // The marker stays if the room left holds its width plus 8 pixels. Its
                            // code and value go into the buffer, using the spare slot when the
                            // buffer is full, and the line is drawn. The rest of the word
                            // continues on the next line because currentLetterPtr now rests on the
                            // value byte.
                            remainingWidth = scrWidth - 5;
                            lineBuffer[pending++] = textData[currentLetterPtr];
                            lineBuffer[pending++] = textData[++currentLetterPtr];
                            drawLine(g, lineBuffer, pending - 1, lastJoinEnd, top);
                            lastJoinEnd = 0;
                            pending = 0;
                            top += 24;
                            continue;
                        } else {
                            // The word is retried on the next line
                            remainingWidth = scrWidth - 5;
                            // Stepping back makes the loop revisit the separator on the fresh
                            // line. currentWordPtr has already moved past the word, so it is not
                            // measured again, and a leading space is dropped by the skip rule
                            // below.
                            currentLetterPtr--;
                            // Draw the current line and reset
                            drawLine(g, lineBuffer, pending - 1, lastJoinEnd, top);
                            lastJoinEnd = 0;
                            pending = 0;
                            top += 24;
                            continue;
                        }
                    }
                } // End of case when at the beginning of word

                // Skip spaces and line breaks at the beginning of a line
                if (remainingWidth == (scrWidth - 5)
                        && (textData[currentLetterPtr] == 0x20 || textData[currentLetterPtr] == 0x0A))
                    continue;
                // A line break on an empty line is skipped just above, so consecutive breaks
                // produce no blank lines.
                if (textData[currentLetterPtr] == 0x0A) { // If hit a new line
                    drawLine(g, lineBuffer, pending - 1, lastJoinEnd, top);
                    // Prepare to start a new line
                    remainingWidth = scrWidth - 5;
                    top += 24;
                    lastJoinEnd = 0;
                    pending = 0;
                    continue;
                }
                if (textData[currentLetterPtr] != 0) { // If not NULL then draw as
                    // normal

                    lineBuffer[pending++] = (byte) shapeChar(
                            currentLetterPtr,
                            textData,
                            joins);
                    // lastJoinEnd holds the buffer length after the last byte reported as joining
                    // the next letter, and it is passed to drawLine.
                    if (joins[0])
                        lastJoinEnd = pending;
                    // Only codes below 240 use 8 pixels, the same rule as the word measurement;
                    // marks add bytes but no width.
                    if (toUnsigned(textData[currentLetterPtr]) < 240)
                        // Has width?
                        remainingWidth -= 8;
                    // A line also ends when the buffer reaches LINEBUFSIZE bytes, which a line
                    // with many marks can hit. computePages counts the same bytes, so the page
                    // starts still match.
                    if (remainingWidth < 9 || pending >= LINEBUFSIZE) {
                        drawLine(g, lineBuffer, pending - 1, lastJoinEnd, top);
                        remainingWidth = scrWidth - 5;
                        top += 24;
                        lastJoinEnd = 0;
                        pending = 0;
                    }
                }
            }
            // The footer sits 17 pixels above the bottom. The last text line starts no lower than
            // scrHeight - 41, so its 16-pixel glyphs end above it.
            i = scrHeight - 17;
            // Draw line of separation
            g.setColor(0x000000);
            // A rectangle of height 0 is drawn as a one-pixel horizontal line from x = 6 to the
            // right edge.
            g.drawRect(6, i - 1, scrWidth - 6, 0);
            // Footer caption
            int m = scrWidth / 2 + 46;
            // Fixed caption of glyph codes drawn right to left from 46 pixels right of centre in
            // 8-pixel steps. The step after the fifth glyph is 12 pixels and the step before the
            // last is 6.
            drawGlyph(g, m, i, (short) 0xB8);
            drawGlyph(g, m - 8, i, (short) 0xE4);
            drawGlyph(g, m - 16, i, (short) 0xAF);
            drawGlyph(g, m - 24, i, (short) 0xDD);
            drawGlyph(g, m - 32, i, (short) 0xCF);
            drawGlyph(g, m - 44, i, (short) 0xAF);
            drawGlyph(g, m - 52, i, (short) 0xDB);
            drawGlyph(g, m - 60, i, (short) 0xBE);
            drawGlyph(g, m - 68, i, (short) 0xCC);
            drawGlyph(g, m - 76, i, (short) 0xB0);
            drawGlyph(g, m - 82, i, (short) 0xA4);
        }
    }

    /**
     * In state 0, any key leaves the splash for reading mode. In reading mode, keys 1 to 3 load
     * bookmarks and the directional game actions turn pages, repainting only when the page
     * actually changes.
     */
    public final void keyPressed(int keyCode) {
        if (state == 0) {
            state = 1;
            repaint();
            return;
        }
        if (state == 1) {
            // Keys 1 to 3 are bookmark keys even where a phone maps 2 to UP.
            switch (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM3 ? 0 : getGameAction(keyCode)) {
                // Left or down goes to the next page, suiting right-to-left reading, and stops at
                // the last page index in pageStarts[0].
                case LEFT:
                case DOWN:
                    if (currentPage < pageStarts[0]) {
                        currentPage++;
                        repaint();
                    }
                    break;
                // Up or right goes back one page and stops at page 0.
                case UP:
                case RIGHT:
                    if (currentPage > 0) {
                        currentPage--;
                        repaint();
                    }
                    break;
                // Reached for keys 1 to 3, whose switch value 0 matches none of the nonzero game
                // action constants, and for any other key, which does nothing.
                default:
                    if (keyCode == KEY_NUM1) {
                        loadBookmark(1);
                    } else if (keyCode == KEY_NUM2) {
                        loadBookmark(2);
                    } else if (keyCode == KEY_NUM3) {
                        loadBookmark(3);
                    }
                    break;
            }
        }
    }

    /**
     * Must run once the canvas has its final size and before reading mode is painted. It sizes the
     * line buffer from the width, creates the scroll bar, returns to page 0 and recomputes every
     * page start.
     */
    public final void initLayout() {
        scrWidth = getWidth();
        scrHeight = getHeight();
        // About one slot per 4 pixels plus 10. A 128-pixel screen gives 42 slots, well above the
        // 15 letters of 8 pixels that fit its 123-pixel line, leaving room for marks.
        LINEBUFSIZE = (scrWidth >> 2) + 10;
        scrollbar = new ScrollBar(0, 0, 6, scrHeight);
        lineStart = 0;
        currentPage = 0;
        // Pages must be recomputed whenever the width or height changes, since both layout passes
        // depend on them.
        computePages();
        repaint();
    }

    // Lays out the whole text once and records where each page starts
    public final void computePages() {
        // Runs paint's layout without drawing, so every rule here must change together with paint,
        // or pages will split in different places. Each pass of the outer loop lays out one page.
        // The start offset of every page after the first goes into pageStarts[1], pageStarts[2]
        // and so on, and pageStarts[0] gets the last page index.
        int remainingWidth = scrWidth - 5;
        int top = 6; // Top of the current line
        int currentWordPtr, currentLetterPtr;
        currentLetterPtr = -1;
        currentWordPtr = 0;
        int lastPage = 0;
        int pending = 0; // Bytes on the current line, counted as paint fills its line buffer
        if (textData == null)
            return;
        while (true) {
            // As in paint, a page that begins inside a word skips that word's width check.
            currentWordPtr = currentLetterPtr + 1;
            while (textData[currentWordPtr] == 46 || toUnsigned(textData[currentWordPtr]) >= 160) {
                currentWordPtr++;
            }
            // Same line limit as paint. With scrHeight 160, a page holds five lines, with tops at
            // 6, 30, 54, 78 and 102, since 126 is not below 120.
            while (top < (scrHeight - 40)) {

                currentLetterPtr++;
                // The terminator ends layout on any line. lastPage is the index of the page being
                // laid out, so a single-page text stores 0.
                if (textData[currentLetterPtr] == 0) {
                    pageStarts[0] = lastPage;
                    return;
                } else {
                    if (currentLetterPtr == currentWordPtr) {
                        if (textData[currentWordPtr] == 1 || textData[currentWordPtr] == 2) {
                            currentWordPtr++;
                        }
                        currentWordPtr++;
                        while (textData[currentWordPtr] == 46
                                || toUnsigned(textData[currentWordPtr]) >= 160) {
                            currentWordPtr++;
                        }
                        int wordWidth = 0;
                        int i = currentLetterPtr;
                        if (textData[currentLetterPtr] == 1 || textData[currentLetterPtr] == 2) {
                            wordWidth += markerWidth(currentLetterPtr);
                            i += 2;
                        }
                        for (; i < currentWordPtr; i++)
                            if (toUnsigned(textData[i]) < 240)
                                wordWidth += 8;

                        if (remainingWidth < (scrWidth - 5) && remainingWidth - wordWidth < 9 && (scrWidth - 5 - wordWidth) >= 9) {

                            // The line is closed before the marker decision, matching paint, which
                            // draws the line in both branches.
                            top += 24;
                            pending = 0;
                            // If at the brink of marker then keep the marker on this line
                            if ((textData[currentLetterPtr] == 1 || textData[currentLetterPtr] == 2)
                                    && remainingWidth >= (markerWidth(currentLetterPtr) + 8)) {
                                remainingWidth = scrWidth - 5;
                                // Skips the value byte so that the next step starts on the word's
                                // first letter, as in paint after it buffers the marker.
                                currentLetterPtr++;
                            } else {
                                // The word is retried on the next line
                                remainingWidth = scrWidth - 5;
                                // The separator is revisited on the next line without a new width
                                // check.
                                currentLetterPtr--;
                            }
                            continue;
                        }
                    } // End of case when at the beginning of word
                    // Skip spaces and line breaks at the beginning of a line
                    if (remainingWidth == (scrWidth - 5)
                            && (textData[currentLetterPtr] == 0x20 || textData[currentLetterPtr] == 0x0A)) {
                        continue;
                    }
                    if (textData[currentLetterPtr] == 0x0A) { // If hit a new line
                        remainingWidth = scrWidth - 5;
                        top += 24;
                        pending = 0;
                        continue;
                    }
                    if (textData[currentLetterPtr] != 0) { // If not NULL then count as normal
                        // Mirrors paint: codes below 240 take 8 pixels, and every byte that
                        // reaches this point, marks included, counts towards LINEBUFSIZE.
                        if (toUnsigned(textData[currentLetterPtr]) < 240) {
                            // Has width?
                            remainingWidth -= 8;
                        }
                        // Like paint, a line also ends when the line buffer is full of marks.
                        if (remainingWidth < 9 || ++pending >= LINEBUFSIZE) {
                            remainingWidth = scrWidth - 5;
                            top += 24;
                            pending = 0;
                        }
                    }
                }

            } // End for while(..) for each line

            // End of page..
            if (textData[currentLetterPtr + 1] == 0) {
                // If the byte after the page is the terminator, no empty page is recorded.
                pageStarts[0] = lastPage;
                return;
            }
            // The new page starts at the first byte not yet laid out. This may be a separator that
            // was stepped back over, or the first letter after a kept marker. Slots 1 to 999 of
            // pageStarts are available.
            pageStarts[++lastPage] = currentLetterPtr + 1;

            remainingWidth = scrWidth - 5;
            top = 6;
        } // End while(true)
    }

    // Draws the buffered line from right to left, dropping trailing blanks
    public final void drawLine(Graphics g,
                               byte textBuf[],
                               int ptrEnd,
                               int lastJoinEnd,
                               int heightPos) {
        // Glyphs are placed from x = scrWidth - 5 leftward in 8-pixel steps, using drawGlyph's
        // right-hand reference, so the first byte in the buffer appears at the right edge.
        int remaining = scrWidth - 5;
        // Trailing zero bytes are dropped. Trailing spaces are dropped too, unless the byte before
        // is 2 or less, which marks the space as a marker's value byte.
        while (ptrEnd >= 0 && (textBuf[ptrEnd] == 0
                || textBuf[ptrEnd] == 0x20 && toUnsigned(textBuf[ptrEnd - 1]) > 2)) {
            ptrEnd--;
        }
        // A line that is empty or all blank draws nothing.
        if (ptrEnd < 0)
            return; // Return when empty
        for (int i = 0; i <= ptrEnd; i++) {
            // Marks do not move remaining, which has already stepped past the letter before.
            // remaining + 6 therefore puts the mark image 2 pixels left of that letter's image,
            // and most marks are lifted 4 pixels.
            if (toUnsigned(textBuf[i]) >= 0xf0) { // If it's a mark
                short mark = (short) toUnsigned(textBuf[i]); // Save its ID
                if (mark == 0xF8 || mark == 0xF3) {
                    // These marks go below the letter
                    drawGlyph(g, remaining + 6, heightPos + 4, mark);
                    continue;
                }
                // 0xFA sits 1 pixel right of and 3 pixels above the letter. A mark other than 240
                // right after it is drawn at -6 so it stacks above it, and 0xF6 is lifted 5 pixels
                // instead of 4.
                if (mark == 0xFA) {
                    drawGlyph(g, remaining + 9, heightPos - 3, mark);
                } else if (i > 0 && mark != 240 && toUnsigned(textBuf[i - 1]) == 0xFA)
                    // Mark following 0xFA is drawn higher
                    drawGlyph(g, remaining + 5, heightPos - 6, mark);
                else if (mark == 0xF6)
                    drawGlyph(g, remaining + 6, heightPos - 5, mark);
                else
                    drawGlyph(g, remaining + 6, heightPos - 4, mark);
            } else {
                // Non-mark bytes each take 8 pixels, including spaces and marker codes that
                // drawGlyph leaves blank.
                drawGlyph(g, remaining, heightPos, (short) toUnsigned(textBuf[i])); // Draw glyph
                remaining -= 8;
            }
        }
    }

    // Jumps to the page stored in the given bookmark record
    public final void loadBookmark(int n) {
        // Reads record n, expecting at least three bytes with the page number little-endian in
        // bytes 1 and 2, as saveBookmark writes them.
        RecordStore rs = null;
        byte[] buffer = null;
        try {
            // This must use the same store name as saveBookmark. It is opened without creating it,
            // so a store that was never saved lands in the catch. RMS record IDs start at 1, so
            // slot n is record n.
            rs = RecordStore.openRecordStore("Do3aBookmark", false);
            buffer = rs.getRecord(n);
            rs.closeRecordStore();
        } catch (Exception e) {
            showError("Bookmark " + n + " not set!");
            return;
        }
        // Both bytes set to 0xFF is the placeholder that saveBookmark writes into the records it
        // creates before any page is stored.
        if (buffer[1] == -1 && buffer[2] == -1) {
            showError("Bookmark " + n + " not set!");
            return;
        }
        // Example: bytes 44 and 1 give 44 + (1 << 8) = 300.
        int page = (buffer[1] & 0xFF) + ((buffer[2] & 0xFF) << 8);
        // A stored page beyond the current last page is ignored and the current page is kept. This
        // can happen after pages are recomputed for a different screen size.
        if (page <= pageStarts[0])
            currentPage = page;
        repaint();
    }

    // Save the current page in bookmark n
    public final void saveBookmark(int n) {
        if (state != 1)
            return; // Must be in reader mode !
        RecordStore rs = null;
        byte[] buffer = new byte[3]; // Bytes 1 and 2 hold the page number
        // Byte 0 is always 0 and is not read back by loadBookmark.
        buffer[0] = 0;

        try {
            // Opened with creation allowed, unlike in loadBookmark, so the first save creates the
            // store.
            rs = RecordStore.openRecordStore("Do3aBookmark", true);
            // Placeholders are added when fewer than three records exist; the loop runs from the
            // current count up to 3 inclusive. A new empty store therefore gets four placeholder
            // records with IDs 1 to 4, and a store holding two records gets two more.
            if (rs.getNumRecords() < 3) {
                buffer[2] = buffer[1] = -1;
                for (int i = rs.getNumRecords(); i <= 3; i++)
                    rs.addRecord(buffer, 0, buffer.length);
            }
            // Stores the page little-endian, low byte first; page 300 is written as 44 and 1.
            buffer[1] = (byte) (currentPage & 0xFF);
            buffer[2] = (byte) ((currentPage >> 8) & 0xFF);
            // n is used directly as the record ID, matching the record that loadBookmark reads for
            // the same n.
            rs.setRecord(n, buffer, 0, buffer.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            // The store is closed on failure too, and any error from closing is ignored, so it is
            // not left open after a full store or another RMS error.
            try {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (Exception e2) {
            }
            showError("Cannot save bookmark (not enough space?)");
            return;
        }

        // Reached only when every record store step succeeded.
        showInfo("Bookmark " + n + " is set.");
    }

    /**
     * Jumps to page 0 in reading mode, repainting only if the page changes.
     */
    public final void goToFirstPage() {
        if (state != 1) {
            return;
        }
        // If first one then nothing to do..
        if (currentPage == 0)
            return;
        currentPage = 0;
        repaint();
    }

    /**
     * Jumps to the last page index held in pageStarts[0]. Like goToFirstPage, it does nothing
     * outside reading mode or when already on that page.
     */
    public final void goToLastPage() {
        if (state != 1)
            return;
        // If last one then nothing to do..
        if (currentPage == pageStarts[0])
            return;
        currentPage = pageStarts[0];

        repaint();
    }

    /**
     * Shows an information alert with the application icon, falling back to no icon if the image
     * cannot be loaded. Passing this canvas as the next displayable brings the reader back when
     * the alert is dismissed.
     */
    public final void showAbout() {
        Image icon = null;
        try {
            icon = Image.createImage("/images/icon.png");
        } catch (IOException e) {
        }
        Alert a = new Alert(
                "About",
                "Version 0.1b. Prepared by:\nAlex Doe\n"
                        + "Programmed by:\nSam Roe\n" + "www.reader.example",
                icon,
                AlertType.INFO);
        a.setTimeout(Alert.FOREVER);
        display.setCurrent(a, this);
    }

    /**
     * Prepares what does not depend on screen size, the glyph images and the text; initLayout is
     * still needed afterwards to size and paginate.
     */
    public QuranCanvas(Display disp) {
        // false keeps key events flowing to keyPressed instead of suppressing them.
        super(false);
        display = disp;
        // The splash state lasts until the first key press. The loop below then builds images for
        // codes 160 to 254 from glyphBitmaps.
        state = 0;
        // Load glyph images
        for (int i = 0; i < glyphImages.length; i++)
            glyphImages[i] = buildGlyph((short) (i + 160));
        try {
            Image.createImage("/images/nums.png");
        } catch (Exception e) {
            showError("Cannot find images.");
        }

        // Read-in the text data
        InputStream in = null;
        // Fixed 35840-byte buffer. Java zero-fills it, so any part past the file's end reads as
        // the zero terminator that paint, computePages and shapeChar's forward scan rely on.
        textData = new byte[35840];
        try {
            in = this.getClass().getResourceAsStream("/data/do3a.dat");
            // A read may return only part of the file, so reading goes on until the end. Reading
            // no bytes counts as an error. A null textData makes paint show "No data.." and
            // computePages return at once.
            int n = 0, got;
            // Example: with reads of 4096 and 1000 bytes followed by end of stream, n ends at
            // 5096. The loop also stops once the buffer is full.
            while (n < textData.length && (got = in.read(textData, n, textData.length - n)) > 0)
                n += got;
            if (n < 1) {
                showError("Error reading from data file!");
                textData = null;
            }
        } catch (Exception e) {
            showError("Error reading from data file!");
            textData = null;
        }
        // Closing is attempted in every case, and any failure, including one from a stream that
        // was never opened, is ignored.
        try {
            in.close();
        } catch (Exception e) {
        }
    }
}
