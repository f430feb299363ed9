/*
 * Caches fonts and metrics in two static tables and fills in the CharInfo of each ExtendedChar.
 * ExtendedChar.setFont calls register, which builds a key, loads metrics for that key once, then
 * writes the char's info. Non-system chars get a copy from their symbol font's
 * ExtendedFontMetrics. System chars get values that setFontInfo computes from AWT FontMetrics,
 * scaling ascent, width, left side bearing and advance per character. A flag chosen at class load
 * picks one of two correction paths, initialize decides whether symbol images are fetched, and
 * setPointSizes derives script-level sizes from a requested size.
 */
package welmefen.fonts;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Hashtable;

import welmefen.symfonts.SymFont;
import welmefen.util.SystemInfo;

public final class FontBroker {

	public FontBroker () {}

	// The font table holds references to the Font objects we've looked up.
	static final Hashtable FontTable = new Hashtable();

	// The Metrics table holds references to the font metrics
	static final Hashtable MetricsTable = new Hashtable();

		/**
		 * Stays false until initialize(true), so by default register attaches no symbol images.
		 */
		static boolean load_gifs = false;

		static int numfonts = 0;

		static final int JVM0 = 0;	
		static final int JVM1 = 1;	
		/**
		 * JVM1 selects the correction branch in setFontInfo and the ascent scaling in getAscent;
		 * JVM0 uses the default branch.
		 */
		static int jvmHack = JVM0;

		// Sun JRE 1.2 and 1.3 (except 1.3.0_01) need metric corrections
		static
		{
			if (SystemInfo.JAVA_VENDOR.startsWith("sun") &&
				(SystemInfo.JAVA_VERSION.startsWith("1.2") ||
			    (SystemInfo.JAVA_VERSION.startsWith("1.3") &&
				 !SystemInfo.JAVA_VERSION.equals("1.3.0_01"))))
			{
				jvmHack = JVM1;
			}
		}

  // Sets whether gif images of symbols are loaded
  public static synchronized void initialize(boolean lg) {
		// Only affects chars registered afterwards; chars already registered keep whatever image
		// they got.
		load_gifs = lg;
  }

  // Registers the char and fills in its metrics
  public static synchronized void register(ExtendedChar c, Component com) {
	// System keys look like "Helvetica-p18-s1" and symbol keys like "sym3-p18"; chars with the
	// same key share one metrics entry.
	String key = getKey(c);
	CharInfo d = new CharInfo();
	// Make sure the metrics for this key are known
	if(!MetricsTable.containsKey(key)) {
		if (c.is_system) {	// System function: standard metric info is acceptable.
			Font fn = c.getFont();
			if (null == FontTable.get(key))
			{
				FontTable.put (key, fn);
			}
			FontMetrics fm = com.getFontMetrics(fn);
			MetricsTable.put(key, fm);
		}
		else
		{	// Character is special symbol. Special requirements apply.
			// Stores an ExtendedFontMetrics rather than a FontMetrics under the symbol key; the
			// casts below rely on is_system matching what was stored for the key.
			loadMetric(key);
		}
	}

	if (c.is_system)
	{
		setFontInfo (c);
	}
	else
	{
		ExtendedFontMetrics efm = (ExtendedFontMetrics) MetricsTable.get(key);
		// getInfo returns a copy, so later edits to this char's info leave the cached table entry
		// unchanged.
		c.fi = efm.getInfo(c);

		// Block -1 chars never get an image; the SymFont was cached by loadMetric under its class
		// name, which getSymFontKey rebuilds from the key.
		if (c.font_block != -1 && load_gifs) {
			SymFont sfn = (SymFont)FontTable.get(getSymFontKey(key));
			c.setCharImage(sfn.getCharImage(c, com));
		}
	}
  }

  /**
   * Called only from register, after the key's FontMetrics is cached, so it runs under the class
   * lock. It builds a fresh CharInfo and swaps it in at the end. Ascent is scaled from the font
   * ascent, descent is either the font descent or 0, and width, lsb and advance start from
   * charWidth and are adjusted by char, family, style and jvmHack.
   */
  private static void setFontInfo (ExtendedChar c)
  {
	String key = getKey(c);
	CharInfo d = new CharInfo();
	char cval = c.getChar();
	FontMetrics fm = (FontMetrics) MetricsTable.get(key);
	int raw_ascent = fm.getAscent();
	int raw_descent = fm.getDescent();
	int raw_width = fm.charWidth(cval);

	// initialize ascent.
	d.ascent = (int) (raw_ascent*0.85);
	// Width starts as the plain AWT width; each later rule either keeps it or rescales from
	// raw_width or from the current d.w.
	d.w = raw_width;

	// The key ends in the style digit from Font.getStyle: 2 is ITALIC and 3 is BOLD|ITALIC, so >=
	// 2 means italic with or without bold.
	boolean isItalic = (Integer.parseInt (key.substring(key.length()-1)) >= 2);
	// Matches family names starting with "sansserif" in any case; every other family takes the
	// serif rules below.
	boolean isSansSerif = c.getFont().getFamily().toLowerCase().startsWith("sansserif");

	// Ascent correction for Sun JRE 1.2 and 1.3 (except 1.3.0_01)
	if (jvmHack == JVM1)
	{
		// Example with raw ascent 20: the 0.85 factor gives 17, and this step gives (int)14.94 =
		// 14.
		d.ascent = (int)(d.ascent*.879);
	}

	switch (cval)
	{
	case 'a':
	case 'c':
	case 'e':
	case 'g':
	case 'm':
	case 'n':
	case 'o':
	case 'p':
	case 'q':
	case 'r':
	case 's':
	case 'u':
	case 'v':
	case 'w':
	case 'x':
	case 'y':
	case 'z':
		// Lowercase letters without ascenders get a shorter ascent. From 17 on the default path
		// this gives (int)12.24 = 12; from 14 on the JVM1 path it gives (int)10.08 = 10.
		d.ascent = (int)(d.ascent*0.72);
		break;
	}

	switch (cval)
	{
	case 'g':
	case 'p':
	case 'q':
	case 'y':
	case ',':
	case '(':
	case ')':
	case '[':
	case ']':
	case '{':
	case '}':
	case 'j':
		// Chars that reach below the baseline keep the full font descent; the default case sets
		// the rest to 0.
		d.descent = raw_descent;
		break;

	case 'Q':
		d.descent = raw_descent;
		break;

	case 'f':
		// Only italic serif 'f' gets a descent; in other cases 'f' keeps the 0 from the new
		// CharInfo.
		if (isItalic && !isSansSerif)
		{
			d.descent = raw_descent;
		}
		break;

	default:
	    d.descent = 0;
	}

	// Both jvmHack paths below leave sans-serif widths alone, so the values set here carry into
	// the advance width. Letters with an empty case keep the raw width.
	if (isItalic && isSansSerif)
	{
		switch (cval)
		{
		case 'A':
			break;
		case 'B':
			break;
		case 'C':
			// Example with raw width 20: w = (int)18.2 = 18 and lsb = -(int)1.98 = -1.
			d.w = (int)(raw_width * 0.91); d.lsb = -(int)(d.w * 0.11);
			break;
		case 'D':
			break;
		case 'E':
			break;
		case 'F':
			break;
		case 'G':
			d.w = (int)(raw_width * 0.9); d.lsb = -(int)(d.w * 0.11);
			break;
		case 'H':
			break;
		case 'I':
			break;
		case 'J':
			break;
		case 'K':
			break;
		case 'L':
			break;
		case 'M':
			break;
		case 'N':
			break;
		case 'P':
			d.w = (int)(raw_width * 1.063); d.lsb = -(int)(d.w * 0.02);
			break;
		case 'O':
		case 'Q':
			d.w = (int)(raw_width * 0.90); d.lsb = -(int)(d.w * .1);
			break;
		case 'R':
			break;
		case 'S':
			d.w = (int)(raw_width * 0.92); d.lsb = -(int)(d.w * .1);
			break;
		case 'T':
			// lsb is taken from d.w, which still equals the raw width because this case does not
			// rescale it.
			d.lsb = -(int)(d.w * .19);
			break;
		case 'U':
			d.w = (int)(raw_width * 0.95); d.lsb = -(int)(d.w * .11);
			break;
		case 'V':
			d.lsb = -(int)(d.w * .17);
			break;
		case 'W':
			d.w = (int)(raw_width * 1.06); d.lsb = -(int)(d.w * .09);
			break;
		case 'Y':
			d.lsb = -(int)(d.w*.15);
			break;
		case 'X':
			d.w = (int)(raw_width * 1.11);
			break;

		case 'a':
		case 'e':
			d.w = (int)(raw_width * 0.95); d.lsb = -(int)(d.w * .06);
			break;
		case 'c':
			d.lsb = -(int)(d.w*.06);
			break;
		case 'd':
			d.w = (int)(raw_width * 1.05); d.lsb = -(int)(d.w * .05);
			break;
		case 'f':
			d.w = (int)(raw_width * 1.5);
			break;
		case 'g':
			d.lsb = -(int)(d.w*.05);
			break;
		case 'i':
			d.w = (int)(raw_width * 1.15);
			break;
		case 'l':
			d.w = (int)(raw_width * 1.13);
			break;
		case 'o':
			d.w = (int)(raw_width * 0.95); d.lsb = -(int)(d.w * .06);
			break;
		case 'q':
			d.lsb = -(int)(d.w*.05);
			break;
		case 'r':
			d.w = (int)(raw_width * 1.25);
			break;
		case 's':
			d.lsb = -(int)(d.w*.06);
			break;
		case 't':
			d.w = (int)(raw_width * 1.15); d.lsb = -(int)(d.w * .09);
			break;
		case 'u':
			d.lsb = -(int)(d.w*.05);
			break;
		case 'v':
			d.w = (int)(raw_width * 1.028); d.lsb = -(int)(d.w * .11);
			break;
		case 'w':
			d.w = (int)(raw_width * 1.04); d.lsb = -(int)(d.w * .08);
			break;
		case 'y':
			d.w = (int)(raw_width * 1.06);
			break;

		case 'j':
			d.w = (int)(raw_width * 1.75);
			// On the JVM1 path, italic sans-serif 'j' keeps lsb 0 and only gets the wider width.
			if (jvmHack != JVM1)
			{
				d.lsb = (int)(d.w*.39);
			}
			break;
		}
	}

	// Width corrections for Sun JRE 1.2 and 1.3 (except 1.3.0_01)
	if (jvmHack == JVM1)
	{
		// On this path the serif tables reset d.w from raw_width, and their default case restores
		// the raw width for unlisted chars; sans-serif fonts keep the widths set above.
		if (isItalic)
		{
			if (isSansSerif)
			{
			}
			else
			{
				// TimesRoman italic char widths.
				switch (cval)
				{
				case 'E':
				case 'F':
				case 'H':
				case 'K':
				case 'M':
				case 'N':
				case 'S':
				case 'T':
				case 'U':
				case 'V':
				case 'W':
				case 'Y':
				case 'Z':
					// Example: raw width 11 gives (int)12.98 = 12.
					d.w = (int)(raw_width * 1.18);
					break;
				case 'B':
				case 'C':
				case 'D':
				case 'O':
				case 'P':
				case 'Q':
				case 'R':
					d.w = (int)(raw_width * 1.08);
					break;
				case 'I':
				case 'J':
				case 'X':
					d.w = (int)(raw_width * 1.3);
					break;

				case 'c':
				case 'r':
					d.w = (int)(raw_width * 1.08);
					break;

				case 'd':
				case 'g':
				case 'i':
				case 'k':
				case 'l':
				case 't':
				case 'x':
				case 'z':
					d.w = (int)(raw_width * 1.17);
					break;

				case 'f':
					d.w = (int)(raw_width * 2.30);
					break;

				case 'j':
					d.w = (int)(raw_width * 1.86);
					break;

				case 'p':
				case 'y':
					d.w = (int)(raw_width * 1.25);
					break;

				default:
					d.w = raw_width;
					break;
				}
			}
		}
		else
		{
			if (isSansSerif)
			{
			}
			else
			{
				// TimesRoman char widths.
				switch (cval)
				{
				// The basic alphabet and digits are correct.
				case 'A':
				case 'B':
				case 'C':
				case 'D':
				case 'E':
				case 'F':
				case 'G':
				case 'H':
				case 'I':
				case 'J':
				case 'K':
				case 'L':
				case 'M':
				case 'N':
				case 'O':
				case 'P':
				case 'Q':
				case 'R':
				case 'S':
				case 'T':
				case 'U':
				case 'V':
				case 'W':
				case 'X':
				case 'Y':
				case 'Z':

				case 'a':
				case 'b':
				case 'c':
				case 'd':
				case 'e':
				case 'g':
				case 'h':
				case 'i':
				case 'k':
				case 'l':
				case 'm':
				case 'n':
				case 'o':
				case 'p':
				case 'q':
				case 'r':
				case 's':
				case 't':
				case 'u':
				case 'v':
				case 'w':
				case 'x':
				case 'y':
				case 'z':
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					break;

				case 'f':
					d.w = (int)(raw_width * 1.38);
					break;

				case 'j':
					d.w = (int)(raw_width * 1.22);
					break;

				default:
					d.w = raw_width;
					break;
				}
			}
		}

		// Advance width correction.
		d.aw = d.w;
		// The advance starts equal to the final width and is then shortened for a few letters.
		// Example: italic 'f' with w 23 gives aw 23 - (int)4.6 = 19.
		if (isItalic)
		{
			switch (cval)
			{
			case 'f':
				d.aw -= (int) (d.w * 0.2);
				break;
			case 'i':
			case 'j':
				if (isSansSerif)
				{
					d.aw -= (int) (d.w * 0.2);
				}
				else
				{
					d.aw -= (int) (d.w * 0.3);
				}
				break;
			}
		}
		else if (cval == 'f')
		{
			d.aw -= (int) (d.w * 0.25);
		}
	}
	else
	{
		// On the default path, serif italic corrections build on the raw width and set lsb,
		// positive for some letters and negative for others.
		if (isItalic)
		{
			if (isSansSerif)
			{
			}
			else
			{
				switch (cval)
				{
				case 'A':
					d.lsb = (int)(d.w*.15);
					break;
				case 'I':
					// Example with raw width 10: lsb = (int)1.0 = 1, then w = 10 + 3 = 13. The lsb
					// is computed from the width before widening.
					d.lsb = (int)(d.w * .1); d.w = d.w + (int)(d.w * .3);
					break;
				case 'H':
				case 'S':
				case 'Z':
					d.w = d.w + (int)(d.w * .1);
					break;
				case 'F':
				case 'K':
				case 'T':
				case 'U':
					d.w = d.w + (int)(d.w * .15);
					break;
				case 'C':
					d.lsb = -(int)(d.w*.05);
					break;
				case 'J':
					d.lsb = (int)(d.w*.16); d.w = d.w + (int)(d.w * .4);
					break;
				case 'X':
					d.lsb = (int)(d.w*.18); d.w = d.w + (int)(d.w * .35);
					break;
				case 'V':
					d.lsb = -(int)(d.w*.1); d.w = d.w + (int)(d.w * .12);
					break;
				case 'W':
					d.lsb = -(int)(d.w*.1); d.w = d.w + (int)(d.w * .05);
					break;
				case 'Y':
					d.lsb = -(int)(d.w*.1); d.w = d.w + (int)(d.w * .08);
					break;
				case 'N':
				case 'M':
					d.lsb = (int)(d.w*.1); d.w = d.w + (int)(d.w * .25);
					break;

				case 'x':
					d.w = (int)(d.w * 1.1);
					d.lsb = (int)(d.w*.1);
					break;
				case 'y':
					d.w = (int)(d.w * 1.3);
					d.lsb = (int)(d.w*.2);
					d.lsb = (int)(d.w*.15);
					break;
				case 'p':
					d.w = (int)(d.w * 1.3);
					d.lsb = (int)(d.w*.2);
					break;
				case 'f':
					// Example with raw width 6: w = (int)14.4 = 14 and lsb = (int)3.78 = 3; the
					// advance rule below then gives aw = 14 - (int)9.1 = 5.
					d.w = (int)(d.w * 2.4);
					d.lsb = (int)(d.w*.27);
					break;
				case 'j':
					d.w = (int)(d.w * 1.7);
					d.lsb = (int)(d.w*.39);
					break;
				case 'd':
					d.w = (int)(d.w * 1.2);
					break;
				}
			}
		}
		else if (cval == 'j')
		{
			// Non-italic 'j' in either family gets an lsb of 30% of its width.
			d.lsb = (int)(d.w*.3);
		}
		else if (cval == 'f')
		{
			if (!isSansSerif)
			{
				d.w = (int)(d.w * 1.4);
			}
		}

		// Advance width correction.
		d.aw = d.w;
		// Italic i and j lose half their width from the advance; for example, w 5 gives aw 5 -
		// (int)2.5 = 3.
		if (isItalic)
		{
			switch (cval)
			{
			case 'w':
				d.aw -= (int)(d.w * 0.1);
				break;

			case 'x':
				d.aw -= (int)(d.w * 0.1);
				break;

			case 'i':
			case 'j':
				d.aw -= (int)(d.w * 0.5);
				break;

			case 'y':
				d.aw -= (int)(d.w * 0.25);
				break;

			case 'p':
				d.aw -= (int)(d.w * 0.25);
				break;

			case 'q':
				d.aw -= (int)(d.w * 0.15);
				break;

			case 'f':
				if (isSansSerif)
				{
					d.aw -= (int)(d.w * 0.4);
				}
				else
				{
					d.aw -= (int)(d.w * 0.65);
				}
				break;
			}
		}
		else if (cval == 'f')
		{
			if (isSansSerif)
			{
				d.aw -= (int)(d.w * 0.1);
			}
			else
			{
				d.aw -= (int)(d.w * 0.25);
			}
		}
	}

	// Ascent correction on Mac and Solaris.
	if (SystemInfo.OS_NAME.startsWith("mac") || SystemInfo.OS_NAME.startsWith("sun")) 
	{
		// Added after all scaling, so it is a fixed 3 whatever the font size.
		d.ascent += 3;
	}

	// Height is taken after every ascent correction, so it includes the +3 where that applies.
	d.h = d.ascent + d.descent;
	// ExtendedChar.setFont writes fi.p after register returns, so the point size lands in this new
	// object.
	c.fi = d;
  }

	// Loads the metrics of the symbol font for the given key
	// and stores them in the MetricsTable.
  private static void loadMetric(String key){
	// For "sym3-p18" this gives "welmefen.symfonts.sym3". The SymFont is cached under that class
	// name, so each symbol class is instantiated once and shared across point sizes.
	String class_name = getSymFontKey(key);
	SymFont s_fnt = (SymFont)FontTable.get(class_name);
	if(s_fnt == null) {
		try {
			// The class is built by reflection through its no-argument constructor; a failure only
			// prints a message.
			s_fnt = (SymFont)Class.forName(class_name).newInstance();
			FontTable.put(class_name, s_fnt);
		}catch(Exception e) {
			System.out.println("Couldn't instantiate symfont for "+key);
		}
	}
	// The size is read after the first 'p'. "sym" contains none, so "sym3-p18" and "sym-1-p18"
	// both give 18.
	int p_size = Integer.parseInt(key.substring(key.indexOf("p")+1) );
	ExtendedFontMetrics efm = s_fnt.getFontMetric(p_size);

	// Each point size gets its own metrics entry under the full key.
	MetricsTable.put(key, efm);
  }

  // Make key out of the char and blocks
  static String getKey(ExtendedChar c) {
	String key;
	Font fn = c.getFont();
	if(c.is_system) {
		// The style digit must stay last, because setFontInfo parses the final character as the
		// style.
		key = fn.getName() + "-p" + fn.getSize()+ "-s" + fn.getStyle();
	} else {
		// Symbol keys carry only block and size, so fonts of any name or style in the same block
		// share metrics.
		key = "sym" + c.getBlock() + "-p" + fn.getSize();
	}
	return key;
  }

  static String getSymFontKey(String key) {
  	// "sym3-p18" gives "welmefen.symfonts.sym3". Block -1 gives "sym-1-p18", whose prefix is just
  	// "sym".
  	String class_name = "welmefen.symfonts."+key.substring(0, key.indexOf("-"));
	// Block -1 maps to the class symm1.
	if(class_name.equals("welmefen.symfonts.sym")) class_name = "welmefen.symfonts.symm1";
	return class_name;

  }

  // Returns the font for the key, creating and caching it if needed.
  public static synchronized Font getFont(String key){
    // Do we really have this font?
    Font fn = (Font)FontTable.get(key);

    // If not, then make new from java Font instance
    if (fn == null){

      // Extract point size and style from key
      //  full font names with "-p" or "-s" will break this algorithm
      int p = key.indexOf("-p");
      int s = key.indexOf("-s");

	// For "Helvetica-p18-s1", p is 9 and s is 13, which gives name "Helvetica", point 18 and style
	// 1.
	String name = key.substring(0, p);
	int point = 0;
	int	style = 0;

	// If a number fails to parse, it and any number after it stay 0, and the Font built from these
	// values is still cached under the key.
	try {
		point = Integer.parseInt(key.substring(p+2, s) );
		style = Integer.parseInt(key.substring(s+2) );
	} catch (NumberFormatException e) {
		System.out.println("invalid number format in font key");
	}
      fn = new Font(name, style, point);
      FontTable.put(key, fn);
    }
    return fn;
  }

    // Sets the point sizes used for the requested point size:
    // pts[0] = the pointsize of the unscripted characters, pts[1] = the ptsize
    // of first level super/scripted characters, pts[2] = the ptsize of
    // second level super/scripted characters.

    public static void setPointSizes(int size_request, int[] pts)
    {
         // Larger requests shrink most: 24 gives 24, (int)17.04 = 17 and (int)12.0984 = 12. In
         // this branch and the next, the second-level factor is the square of the first-level one.
         if(size_request > 18){
          pts[0] = size_request;
          pts[1] = (int) (0.71 * size_request);
          pts[2] = (int) (0.5041 * size_request);
        }
        else if(size_request > 12){
          // 14 gives 14, (int)11.9 = 11 and (int)10.115 = 10; a request of exactly 18 falls here.
          pts[0] = size_request;
          pts[1] = (int) (0.85 * size_request);
          pts[2] = (int) (0.7224999999999999 * size_request);
        }
        else{
          // 12 and below: 12 gives 12, (int)11.04 = 11 and (int)10.2 = 10.
          pts[0] = size_request;
          pts[1] = (int) (0.92 * size_request);
          pts[2] = (int) (0.85 * size_request);
        }
    }

	// Overload taking a Component, which is not used.
	
    public static void setPointSizes(int size_request, int[] pts, Component   com)
    {
	  setPointSizes(size_request, pts);
    }
	
    
    public static void findPointSizes(int size_request, int[] pts, Component com) {
	// Only the first slot is written; pts[1] and pts[2] keep whatever they held before.
	pts[0] = size_request;
    }


    /**
     * Returns null when nothing is cached under the key. Symbol keys hold ExtendedFontMetrics, so
     * callers pass system keys here.
     */
    public static synchronized FontMetrics getFontMetrics(String key){
      return  (FontMetrics)MetricsTable.get(key);
    }

    /**
     * Once an entry is stored here, register no longer fetches metrics from a Component for that
     * key.
     */
    public static synchronized void registerFontMetrics(String key, FontMetrics fm){
	MetricsTable.put(key, fm);
    }

    public static int getAscent(FontMetrics fm) {
	int ascent = fm.getAscent();
	// Ascent correction for Sun JRE 1.2 and 1.3 (except 1.3.0_01)
	if (jvmHack == JVM1)
	{
		// Uses the same 0.879 scaling as setFontInfo, but without its 0.85 factor, lowercase
		// shrink or +3.
		ascent = (int)(ascent*.879);
	}
	return ascent;
    }

    public static int getDescent(FontMetrics fm) {
	    // Returned unadjusted on both jvmHack paths, unlike getAscent.
	    int descent = fm.getDescent();
	    return descent;
    }

    public static int getMWidth(FontMetrics fm) {
	    int MW = fm.charWidth('M');
	    return MW;
    }
}
