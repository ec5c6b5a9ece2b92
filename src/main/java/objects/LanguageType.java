/*
 * Integer codes for language types, with gaps between the values; the EN code 0 is also the
 * default LanguageType that User assigns.
 */
package objects;

public class LanguageType {
	public static final int EN = 0;
	public static final int ES = 1;
	public static final int DE = 2;

	public static final int JP = 5;
	public static final int FR = 6;

	public static final int PT = 9;
	public static final int TW = 8;

	public static final int FI = 11;
	public static final int NO = 12;

	public static final int NL = 13;

	public static final int SV = 14;
	public static final int DA = 15;

	public static final int VN = 24;
	
}
