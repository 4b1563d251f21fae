/*
 * Groups int arrays, each followed by int constants whose values are positions within that array,
 * so code can name an element instead of writing a raw offset. Each index constant equals its
 * numeric suffix; for example styleableAttrsT2_7 is 7 and selects the eighth element of
 * styleableAttrsT2. Every int constant here is a compile-time constant, so javac copies its value
 * into each class that reads it, and changing one needs those classes rebuilt, while the arrays
 * are read at run time. Within every array the values are strictly ascending, and several arrays
 * leave some positions without a named constant.
 */
package app.resid;

/**
 * Silences all compiler warnings for this class; it changes nothing about the values at run time.
 */
@SuppressWarnings("all")
public final class StyleableIds {

/**
 * Two entries, so styleableAttrsA_0 and styleableAttrsA_1 are the only valid positions; an index
 * of 2 would throw ArrayIndexOutOfBoundsException.
 */
public static final int[] styleableAttrsA = {
    2130903601, 2130903602, };
public static final int styleableAttrsA_0 = 0;
public static final int styleableAttrsA_1 = 1;

/**
 * Single-entry array; its only valid index is 0, held by styleableAttrsD_0.
 */
public static final int[] styleableAttrsD = {
    2130903504, };
public static final int styleableAttrsD_0 = 0;

/**
 * Eighteen entries at positions 0 to 17; constants cover 0 through 16, so the last entry, at
 * position 17, has no named constant in this class. Its last two values also appear as an adjacent
 * pair in styleableAttrsX, styleableAttrsF0, styleableAttrsG1 and styleableAttrsT3, and form the
 * whole of styleableAttrsE2.
 */
public static final int[] styleableAttrsF = {
    16843039, 16843840, 2130903117, 2130903129, 2130903130, 2130903131, 2130903132, 2130903133,
    2130903135, 2130903136, 2130903137, 2130903450, 2130903742, 2130903744, 2130903745, 2130903748,
    2130903860, 2130903863, };
public static final int styleableAttrsF_0 = 0;
public static final int styleableAttrsF_1 = 1;
public static final int styleableAttrsF_2 = 2;
public static final int styleableAttrsF_3 = 3;
public static final int styleableAttrsF_4 = 4;
public static final int styleableAttrsF_5 = 5;
public static final int styleableAttrsF_6 = 6;
public static final int styleableAttrsF_7 = 7;
public static final int styleableAttrsF_8 = 8;
public static final int styleableAttrsF_9 = 9;
public static final int styleableAttrsF_10 = 10;
public static final int styleableAttrsF_11 = 11;
public static final int styleableAttrsF_12 = 12;
public static final int styleableAttrsF_13 = 13;
public static final int styleableAttrsF_14 = 14;
public static final int styleableAttrsF_15 = 15;
public static final int styleableAttrsF_16 = 16;

/**
 * Forty-two entries at positions 0 to 41. Constants exist for 0 through 37 and 39 through 41, so
 * position 38 has no named constant. Inserting or removing an entry shifts every later value by
 * one place, so each later constant would then select a different element; for example
 * styleableAttrsX_39 would read what is now at position 38.
 */
public static final int[] styleableAttrsX = {
    16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903195,
    2130903196, 2130903199, 2130903200, 2130903202, 2130903203, 2130903204, 2130903206, 2130903207,
    2130903208, 2130903209, 2130903210, 2130903211, 2130903212, 2130903217, 2130903218, 2130903219,
    2130903221, 2130903235, 2130903236, 2130903237, 2130903238, 2130903239, 2130903240, 2130903241,
    2130903379, 2130903461, 2130903475, 2130903479, 2130903837, 2130903860, 2130903863, 2130903869,
    2130903992, 2130904001, };
public static final int styleableAttrsX_0 = 0;
public static final int styleableAttrsX_1 = 1;
public static final int styleableAttrsX_2 = 2;
public static final int styleableAttrsX_3 = 3;
public static final int styleableAttrsX_4 = 4;
public static final int styleableAttrsX_5 = 5;
public static final int styleableAttrsX_6 = 6;
public static final int styleableAttrsX_7 = 7;
public static final int styleableAttrsX_8 = 8;
public static final int styleableAttrsX_9 = 9;
public static final int styleableAttrsX_10 = 10;
public static final int styleableAttrsX_11 = 11;
public static final int styleableAttrsX_12 = 12;
public static final int styleableAttrsX_13 = 13;
public static final int styleableAttrsX_14 = 14;
public static final int styleableAttrsX_15 = 15;
public static final int styleableAttrsX_16 = 16;
public static final int styleableAttrsX_17 = 17;
public static final int styleableAttrsX_18 = 18;
public static final int styleableAttrsX_19 = 19;
public static final int styleableAttrsX_20 = 20;
public static final int styleableAttrsX_21 = 21;
public static final int styleableAttrsX_22 = 22;
public static final int styleableAttrsX_23 = 23;
public static final int styleableAttrsX_24 = 24;
public static final int styleableAttrsX_25 = 25;
public static final int styleableAttrsX_26 = 26;
public static final int styleableAttrsX_27 = 27;
public static final int styleableAttrsX_28 = 28;
public static final int styleableAttrsX_29 = 29;
public static final int styleableAttrsX_30 = 30;
public static final int styleableAttrsX_31 = 31;
public static final int styleableAttrsX_32 = 32;
public static final int styleableAttrsX_33 = 33;
public static final int styleableAttrsX_34 = 34;
public static final int styleableAttrsX_35 = 35;
public static final int styleableAttrsX_36 = 36;
public static final int styleableAttrsX_37 = 37;
public static final int styleableAttrsX_39 = 39;
public static final int styleableAttrsX_40 = 40;
public static final int styleableAttrsX_41 = 41;

/**
 * Seven entries, each named by a constant from 0 to 6. Its values at positions 4 and 6 also sit at
 * positions 1 and 2 of styleableAttrsA1b.
 */
public static final int[] styleableAttrsN0 = {
    2130903194, 2130903213, 2130903214, 2130903215, 2130903857, 2130903878, 2130903879, };
public static final int styleableAttrsN0_0 = 0;
public static final int styleableAttrsN0_1 = 1;
public static final int styleableAttrsN0_2 = 2;
public static final int styleableAttrsN0_3 = 3;
public static final int styleableAttrsN0_4 = 4;
public static final int styleableAttrsN0_5 = 5;
public static final int styleableAttrsN0_6 = 6;

/**
 * Two entries, both named; position 1 is the last valid index.
 */
public static final int[] styleableAttrsV0 = {
    2130903231, 2130903234, };
public static final int styleableAttrsV0_0 = 0;
public static final int styleableAttrsV0_1 = 1;

/**
 * Three entries with constants 0 to 2; the value at position 1 is also the sole entry of
 * styleableAttrsF2b.
 */
public static final int[] styleableAttrsY0 = {
    2130903232, 2130903650, 2130903858, };
public static final int styleableAttrsY0_0 = 0;
public static final int styleableAttrsY0_1 = 1;
public static final int styleableAttrsY0_2 = 2;

/**
 * Two entries with constants 0 and 1; its first value is also the only entry of styleableAttrsV0b,
 * which is a separate array object.
 */
public static final int[] styleableAttrsC0 = {
    2130903127, 2130903128, };
public static final int styleableAttrsC0_0 = 0;
public static final int styleableAttrsC0_1 = 1;

/**
 * Seventeen entries at positions 0 to 16; constants cover 0 to 12, 15 and 16, so positions 13 and
 * 14 have no named constant. styleableAttrsF0_15 therefore reads the sixteenth element, not the
 * fourteenth constant's neighbour.
 */
public static final int[] styleableAttrsF0 = {
    16842766, 2130903117, 2130903118, 2130903141, 2130903367, 2130903379, 2130903405, 2130903406,
    2130903461, 2130903473, 2130903660, 2130903781, 2130903837, 2130903860, 2130903863, 2130903869,
    2130904071, };
public static final int styleableAttrsF0_0 = 0;
public static final int styleableAttrsF0_1 = 1;
public static final int styleableAttrsF0_2 = 2;
public static final int styleableAttrsF0_3 = 3;
public static final int styleableAttrsF0_4 = 4;
public static final int styleableAttrsF0_5 = 5;
public static final int styleableAttrsF0_6 = 6;
public static final int styleableAttrsF0_7 = 7;
public static final int styleableAttrsF0_8 = 8;
public static final int styleableAttrsF0_9 = 9;
public static final int styleableAttrsF0_10 = 10;
public static final int styleableAttrsF0_11 = 11;
public static final int styleableAttrsF0_12 = 12;
public static final int styleableAttrsF0_15 = 15;
public static final int styleableAttrsF0_16 = 16;

/**
 * One-element array holding the same value as styleableAttrsC0[0]; as a distinct array, writing an
 * element of either leaves the other untouched.
 */
public static final int[] styleableAttrsV0b = {
    2130903127, };
public static final int styleableAttrsV0b_0 = 0;

/**
 * Two entries, reached through constants 0 and 1.
 */
public static final int[] styleableAttrsX0 = {
    2130903518, 2130903608, };
public static final int styleableAttrsX0_0 = 0;
public static final int styleableAttrsX0_1 = 1;

/**
 * Three entries, each named by a constant from 0 to 2.
 */
public static final int[] styleableAttrsA1 = {
    16843017, 16843264, 2130903447, };
public static final int styleableAttrsA1_0 = 0;
public static final int styleableAttrsA1_1 = 1;
public static final int styleableAttrsA1_2 = 2;

/**
 * Single entry, reachable only through index 0.
 */
public static final int[] styleableAttrsE1 = {
    16843296, };
public static final int styleableAttrsE1_0 = 0;

/**
 * Twenty-one entries at positions 0 to 20; constants cover 0 to 16, 19 and 20, leaving positions
 * 17 and 18 unnamed. Positions 1 to 4 hold the same four consecutive values as positions 0 to 3 of
 * styleableAttrsN1, so the same value sits one place later here than there.
 */
public static final int[] styleableAttrsG1 = {
    16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903117, 2130903118,
    2130903303, 2130903367, 2130903474, 2130903476, 2130903477, 2130903478, 2130903480, 2130903481,
    2130903837, 2130903860, 2130903863, 2130903912, 2130903913, };
public static final int styleableAttrsG1_0 = 0;
public static final int styleableAttrsG1_1 = 1;
public static final int styleableAttrsG1_2 = 2;
public static final int styleableAttrsG1_3 = 3;
public static final int styleableAttrsG1_4 = 4;
public static final int styleableAttrsG1_5 = 5;
public static final int styleableAttrsG1_6 = 6;
public static final int styleableAttrsG1_7 = 7;
public static final int styleableAttrsG1_8 = 8;
public static final int styleableAttrsG1_9 = 9;
public static final int styleableAttrsG1_10 = 10;
public static final int styleableAttrsG1_11 = 11;
public static final int styleableAttrsG1_12 = 12;
public static final int styleableAttrsG1_13 = 13;
public static final int styleableAttrsG1_14 = 14;
public static final int styleableAttrsG1_15 = 15;
public static final int styleableAttrsG1_16 = 16;
public static final int styleableAttrsG1_19 = 19;
public static final int styleableAttrsG1_20 = 20;

/**
 * Three entries with constants 0 to 2; its values at positions 1 and 2 match positions 4 and 6 of
 * styleableAttrsN0.
 */
public static final int[] styleableAttrsA1b = {
    2130903193, 2130903857, 2130903879, };
public static final int styleableAttrsA1b_0 = 0;
public static final int styleableAttrsA1b_1 = 1;
public static final int styleableAttrsA1b_2 = 2;

/**
 * Ten entries at positions 0 to 9. Constants start at 1 and skip 5, so the values at positions 0
 * and 5 have no named index here; styleableAttrsE1b_1 selects the second element of the array, not
 * the first.
 */
public static final int[] styleableAttrsE1b = {
    16843277, 2130903328, 2130903329, 2130903330, 2130903331, 2130903729, 2130903790, 2130904101,
    2130904102, 2130904103, };
public static final int styleableAttrsE1b_1 = 1;
public static final int styleableAttrsE1b_2 = 2;
public static final int styleableAttrsE1b_3 = 3;
public static final int styleableAttrsE1b_4 = 4;
public static final int styleableAttrsE1b_6 = 6;
public static final int styleableAttrsE1b_7 = 7;
public static final int styleableAttrsE1b_8 = 8;
public static final int styleableAttrsE1b_9 = 9;

/**
 * Ten entries, each named by a constant from 0 to 9.
 */
public static final int[] styleableAttrsN1 = {
    16843191, 16843192, 16843193, 16843194, 2130903502, 2130903511, 2130903512, 2130903519,
    2130903520, 2130903524, };
public static final int styleableAttrsN1_0 = 0;
public static final int styleableAttrsN1_1 = 1;
public static final int styleableAttrsN1_2 = 2;
public static final int styleableAttrsN1_3 = 3;
public static final int styleableAttrsN1_4 = 4;
public static final int styleableAttrsN1_5 = 5;
public static final int styleableAttrsN1_6 = 6;
public static final int styleableAttrsN1_7 = 7;
public static final int styleableAttrsN1_8 = 8;
public static final int styleableAttrsN1_9 = 9;

/**
 * Two entries, reached through constants 0 and 1.
 */
public static final int[] styleableAttrsY1 = {
    2130903171, 2130904072, };
public static final int styleableAttrsY1_0 = 0;
public static final int styleableAttrsY1_1 = 1;

/**
 * Same two values in the same order as styleableAttrsY1, so both arrays' index constants pick
 * equal values; they are still two separate array objects.
 */
public static final int[] styleableAttrsB2 = {
    2130903171, 2130904072, };
public static final int styleableAttrsB2_0 = 0;
public static final int styleableAttrsB2_1 = 1;

/**
 * Two entries with constants 0 and 1, holding the same adjacent pair that appears inside
 * styleableAttrsF, styleableAttrsX, styleableAttrsF0, styleableAttrsG1 and styleableAttrsT3.
 */
public static final int[] styleableAttrsE2 = {
    2130903860, 2130903863, };
public static final int styleableAttrsE2_0 = 0;
public static final int styleableAttrsE2_1 = 1;

/**
 * Three entries with constants 0 to 2; positions 1 and 2 match those of styleableAttrsL2, while
 * position 0 differs.
 */
public static final int[] styleableAttrsH2 = {
    16843958, 16844159, 2130903607, };
public static final int styleableAttrsH2_0 = 0;
public static final int styleableAttrsH2_1 = 1;
public static final int styleableAttrsH2_2 = 2;

/**
 * Three entries with constants 0 to 2; only position 0 differs from styleableAttrsH2, and that
 * value also opens styleableAttrsX and styleableAttrsF4.
 */
public static final int[] styleableAttrsL2 = {
    16842804, 16844159, 2130903607, };
public static final int styleableAttrsL2_0 = 0;
public static final int styleableAttrsL2_1 = 1;
public static final int styleableAttrsL2_2 = 2;

/**
 * Three entries, each named by a constant from 0 to 2.
 */
public static final int[] styleableAttrsP2 = {
    2130903724, 2130903917, 2130904027, };
public static final int styleableAttrsP2_0 = 0;
public static final int styleableAttrsP2_1 = 1;
public static final int styleableAttrsP2_2 = 2;

/**
 * Eleven entries, each named by a constant from 0 to 10.
 */
public static final int[] styleableAttrsT2 = {
    2130903117, 2130903367, 2130903501, 2130903506, 2130903507, 2130903510, 2130903522, 2130903523,
    2130903524, 2130903530, 2130903665, };
public static final int styleableAttrsT2_0 = 0;
public static final int styleableAttrsT2_1 = 1;
public static final int styleableAttrsT2_2 = 2;
public static final int styleableAttrsT2_3 = 3;
public static final int styleableAttrsT2_4 = 4;
public static final int styleableAttrsT2_5 = 5;
public static final int styleableAttrsT2_6 = 6;
public static final int styleableAttrsT2_7 = 7;
public static final int styleableAttrsT2_8 = 8;
public static final int styleableAttrsT2_9 = 9;
public static final int styleableAttrsT2_10 = 10;

/**
 * Single entry at index 0, equal to styleableAttrsY0[1].
 */
public static final int[] styleableAttrsF2b = {
    2130903650, };
public static final int styleableAttrsF2b_0 = 0;

/**
 * Single entry, reachable only through index 0.
 */
public static final int[] styleableAttrsH2b = {
    2130903134, };
public static final int styleableAttrsH2b_0 = 0;

/**
 * Ten entries with constants 0 to 9; the values rise by one except between positions 4 and 5,
 * where they skip a step.
 */
public static final int[] styleableAttrsJ2 = {
    2130903298, 2130903299, 2130903300, 2130903301, 2130903302, 2130903304, 2130903305, 2130903306,
    2130903307, 2130903308, };
public static final int styleableAttrsJ2_0 = 0;
public static final int styleableAttrsJ2_1 = 1;
public static final int styleableAttrsJ2_2 = 2;
public static final int styleableAttrsJ2_3 = 3;
public static final int styleableAttrsJ2_4 = 4;
public static final int styleableAttrsJ2_5 = 5;
public static final int styleableAttrsJ2_6 = 6;
public static final int styleableAttrsJ2_7 = 7;
public static final int styleableAttrsJ2_8 = 8;
public static final int styleableAttrsJ2_9 = 9;

/**
 * Eight entries, each named by a constant from 0 to 7.
 */
public static final int[] styleableAttrsU2 = {
    16843039, 2130903077, 2130903092, 2130903114, 2130903117, 2130903118, 2130903367, 2130903656,
};
public static final int styleableAttrsU2_0 = 0;
public static final int styleableAttrsU2_1 = 1;
public static final int styleableAttrsU2_2 = 2;
public static final int styleableAttrsU2_3 = 3;
public static final int styleableAttrsU2_4 = 4;
public static final int styleableAttrsU2_5 = 5;
public static final int styleableAttrsU2_6 = 6;
public static final int styleableAttrsU2_7 = 7;

/**
 * Sixteen entries at positions 0 to 15; constants cover 0 to 10, 12 and 14, so positions 11, 13
 * and 15 have no named constant.
 */
public static final int[] styleableAttrsD3 = {
    16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
    16843107, 16843108, 16843692, 16844165, 2130903435, 2130903444, 2130903962, 2130903996, };
public static final int styleableAttrsD3_0 = 0;
public static final int styleableAttrsD3_1 = 1;
public static final int styleableAttrsD3_2 = 2;
public static final int styleableAttrsD3_3 = 3;
public static final int styleableAttrsD3_4 = 4;
public static final int styleableAttrsD3_5 = 5;
public static final int styleableAttrsD3_6 = 6;
public static final int styleableAttrsD3_7 = 7;
public static final int styleableAttrsD3_8 = 8;
public static final int styleableAttrsD3_9 = 9;
public static final int styleableAttrsD3_10 = 10;
public static final int styleableAttrsD3_12 = 12;
public static final int styleableAttrsD3_14 = 14;

/**
 * Single entry, reachable only through index 0.
 */
public static final int[] styleableAttrsR3 = {
    2130903994, };
public static final int styleableAttrsR3_0 = 0;

/**
 * Sixty-five entries at positions 0 to 64, the largest array here. Constants cover 0 to 54 and 57
 * to 64, so positions 55 and 56 are unnamed. For example styleableAttrsT3_57 is 57 and reads the
 * fifty-eighth element, so the value it selects would change if any entry before it were added or
 * removed.
 */
public static final int[] styleableAttrsT3 = {
    16842766, 16842906, 16843039, 16843071, 16843088, 2130903147, 2130903148, 2130903149,
    2130903150, 2130903151, 2130903152, 2130903153, 2130903154, 2130903155, 2130903156, 2130903157,
    2130903309, 2130903310, 2130903311, 2130903312, 2130903313, 2130903314, 2130903371, 2130903372,
    2130903373, 2130903374, 2130903375, 2130903376, 2130903380, 2130903381, 2130903382, 2130903383,
    2130903384, 2130903385, 2130903386, 2130903389, 2130903456, 2130903457, 2130903458, 2130903459,
    2130903466, 2130903467, 2130903468, 2130903469, 2130903752, 2130903753, 2130903754, 2130903755,
    2130903756, 2130903765, 2130903766, 2130903767, 2130903777, 2130903778, 2130903779, 2130903860,
    2130903863, 2130903898, 2130903899, 2130903900, 2130903901, 2130903902, 2130903921, 2130903922,
    2130903923, };
public static final int styleableAttrsT3_0 = 0;
public static final int styleableAttrsT3_1 = 1;
public static final int styleableAttrsT3_2 = 2;
public static final int styleableAttrsT3_3 = 3;
public static final int styleableAttrsT3_4 = 4;
public static final int styleableAttrsT3_5 = 5;
public static final int styleableAttrsT3_6 = 6;
public static final int styleableAttrsT3_7 = 7;
public static final int styleableAttrsT3_8 = 8;
public static final int styleableAttrsT3_9 = 9;
public static final int styleableAttrsT3_10 = 10;
public static final int styleableAttrsT3_11 = 11;
public static final int styleableAttrsT3_12 = 12;
public static final int styleableAttrsT3_13 = 13;
public static final int styleableAttrsT3_14 = 14;
public static final int styleableAttrsT3_15 = 15;
public static final int styleableAttrsT3_16 = 16;
public static final int styleableAttrsT3_17 = 17;
public static final int styleableAttrsT3_18 = 18;
public static final int styleableAttrsT3_19 = 19;
public static final int styleableAttrsT3_20 = 20;
public static final int styleableAttrsT3_21 = 21;
public static final int styleableAttrsT3_22 = 22;
public static final int styleableAttrsT3_23 = 23;
public static final int styleableAttrsT3_24 = 24;
public static final int styleableAttrsT3_25 = 25;
public static final int styleableAttrsT3_26 = 26;
public static final int styleableAttrsT3_27 = 27;
public static final int styleableAttrsT3_28 = 28;
public static final int styleableAttrsT3_29 = 29;
public static final int styleableAttrsT3_30 = 30;
public static final int styleableAttrsT3_31 = 31;
public static final int styleableAttrsT3_32 = 32;
public static final int styleableAttrsT3_33 = 33;
public static final int styleableAttrsT3_34 = 34;
public static final int styleableAttrsT3_35 = 35;
public static final int styleableAttrsT3_36 = 36;
public static final int styleableAttrsT3_37 = 37;
public static final int styleableAttrsT3_38 = 38;
public static final int styleableAttrsT3_39 = 39;
public static final int styleableAttrsT3_40 = 40;
public static final int styleableAttrsT3_41 = 41;
public static final int styleableAttrsT3_42 = 42;
public static final int styleableAttrsT3_43 = 43;
public static final int styleableAttrsT3_44 = 44;
public static final int styleableAttrsT3_45 = 45;
public static final int styleableAttrsT3_46 = 46;
public static final int styleableAttrsT3_47 = 47;
public static final int styleableAttrsT3_48 = 48;
public static final int styleableAttrsT3_49 = 49;
public static final int styleableAttrsT3_50 = 50;
public static final int styleableAttrsT3_51 = 51;
public static final int styleableAttrsT3_52 = 52;
public static final int styleableAttrsT3_53 = 53;
public static final int styleableAttrsT3_54 = 54;
public static final int styleableAttrsT3_57 = 57;
public static final int styleableAttrsT3_58 = 58;
public static final int styleableAttrsT3_59 = 59;
public static final int styleableAttrsT3_60 = 60;
public static final int styleableAttrsT3_61 = 61;
public static final int styleableAttrsT3_62 = 62;
public static final int styleableAttrsT3_63 = 63;
public static final int styleableAttrsT3_64 = 64;

/**
 * Three entries with constants 0 to 2; its first value also opens styleableAttrsX and
 * styleableAttrsL2.
 */
public static final int[] styleableAttrsF4 = {
    16842804, 2130903377, 2130903378, };
public static final int styleableAttrsF4_0 = 0;
public static final int styleableAttrsF4_1 = 1;
public static final int styleableAttrsF4_2 = 2;
}
