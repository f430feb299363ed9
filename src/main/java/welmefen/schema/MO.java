/*
 * Lays out and draws an operator: size() takes the operator's text, fetches its dictionary entry
 * through dictLookUp(), swaps in display-size or stretchable glyphs, applies attribute overrides
 * and measures the glyphs, and paint() then draws them. The entry op is shared mutable state:
 * dictLookUp() replaces it, size() rewrites its flags and spacing, and getAttributeDefaultValue()
 * fills it lazily. stretchTo(), widthTo() and paint() read its stretchy flag and spacing. Parents
 * call stretchTo() or widthTo() after size() to fit the operator to its neighbours, and layout()
 * skips one pass while noLayout is set.
 */
package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.constants.AttributeConstants;
import welmefen.constants.OperatorDictionary;
import welmefen.constants.OperatorProperty;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandler;

public class MO extends Box
{

	// operator pointer
	OperatorProperty op = null;
	/**
	 * Lets getAttributeDefaultValue() run the lookup lazily. It is never cleared here, while
	 * size() calls dictLookUp() again anyway.
	 */
	boolean opSet=false;

	// shouldn't do layout
	boolean noLayout = false;

	// paint the background over the whole parent row
	boolean marginTweak = false;

	// resize flag
	boolean stretched = false;

	// differential d handling
	boolean ddflag = false;
	/**
	 * Records that size() itself set the italic variant (key 83) for a differential d, so that
	 * only that temporary setting is removed after measuring and an explicit variant is left
	 * alone.
	 */
	boolean cancelItalics = false;

	/**
	 * Every constructor sets type 2 and marks the box as an embellished operator, whatever it is
	 * built from.
	 */
	public MO() {
		super();
		type = 2;
		embellished_op = true;
	}

	public MO(Box b) {
	    super(b);
	    type = 2;
	    embellished_op = true;
	}

	public MO(Equation view) {
		super(view);
		type = 2;
		embellished_op = true;
	}

	// looks up the dictionary properties, choosing the form from the attribute or the position
	public void dictLookUp()
	{
	    // The dictionary key is the text, prefixed with _pre_ or _post_ for those forms; e.g. a
	    // postfix ! is looked up as _post_! and an infix one as plain !.
	    String lookupstr = udata;
	    if ("".equals(udata)) {
	        // empty content is looked up as a zero-width space
	        Character c = new Character((char) 0x200B);
	        lookupstr = c.toString();
	    }

		// generate _pre_, etc. prefixes only when needed
	    String tmp = getAttributeByKey((short) 13);
	    if (tmp!=null && "prefix".equals(tmp)) {
	        op = OperatorDictionary.lookUp("_pre_"+lookupstr);
	    }
	    else if (tmp!=null && "postfix".equals(tmp)) {
	        op = OperatorDictionary.lookUp("_post_"+lookupstr);
	    }
	    else if (tmp!=null && "infix".equals(tmp)) {
	        op = OperatorDictionary.lookUp(lookupstr);
	    }
	    // walk up the parent tree to find the position of the operator in its row
	    else {
	        // Climb ancestors for as long as BoxUtilities.parentCheck() accepts them; the index of
	        // the box reached among its siblings decides the form.
	        Box btmp=this;
	        while (BoxUtilities.parentCheck(btmp, false))
	            btmp=btmp.getParent();
	        if (btmp.parent!=null) {
	            // A lone child has no position to judge by and takes the plain entry.
	            if (btmp.getParent().getNumChildren()==1) {
	                op = OperatorDictionary.lookUp(lookupstr);
	                } else {
		            // count leading space-like boxes
		            int lowspl=0;
		            // lowspl ends at the index of the first child that is not space-like, so an
		            // operator preceded only by spaces still counts as first.
		            while (btmp.getParent().getChild(lowspl).isSpaceLike())
		                lowspl++;
		            // percent sign: infix between identifiers or numbers, postfix after one
		            if (btmp.adata.equals("%")) {
		                Box prev = (Box) btmp.getPreviousSibling();
		                Box next = (Box) btmp.getNextSibling();
		                if (prev != null && (prev instanceof MI ||
		                    (prev.getClass().getName()).equals("welmefen.schema.MN"))) {
		                    if (next != null && (next instanceof MI ||
			  	        (next.getClass().getName()).equals("welmefen.schema.MN"))) {
		                        op = OperatorDictionary.lookUp(lookupstr);
		    	            } else {
		                        op = OperatorDictionary.lookUp("_post_"+lookupstr);
		    	            }
		                } else {
		                    op = OperatorDictionary.lookUp(lookupstr);
		                }
		            } else if (btmp.box_id == lowspl) {
		                op = OperatorDictionary.lookUp("_pre_"+lookupstr);
		            } else if (btmp.box_id == btmp.parent.getNumChildren() - 1) {
		                op = OperatorDictionary.lookUp("_post_"+lookupstr);
		            } else {
		                op = OperatorDictionary.lookUp(lookupstr);
		            }
		        }
	        } else {
	            // With no parent above the climbed box the plain entry is used.
	            op = OperatorDictionary.lookUp(lookupstr);
	        }
	    }
		opSet = true;
	}

	protected String getAttributeDefaultValue (short key)
	{
		// Defaults come from the static table, except that keys 28 and 7 default to "true" when
		// the entry has accent or stretchy set; the lookup runs first if it hasn't yet, since op
		// is null until then.
		String value = AttributeConstants.ATTRIBUTE_DEFAULT_VALUES[key];
		if (key == 28) {
			if (!opSet)
				dictLookUp();
			if (op.accent)
				value = "true";
		}
		if (key == 7) {
			if (!opSet)
				dictLookUp();
			if (op.stretchy)
				value = "true";
		}
		return value;
	}

	// copies the operator properties as well
	public Box getCopy() {
		// When op is set, the copy's op is taken from op.copy() instead of keeping whatever the
		// base copy holds.
		MO mo = (MO) super.getCopy();
		if (op != null)
			mo.op = op.copy();
		return mo;
	}

	public OperatorProperty getOperatorProperty() { return op; }

	/**
	 * Both fall back to false and 0 before any lookup.
	 */
	public boolean isBinary()
		{ if (op!=null) return op.binaryop;  else return false; }

	public int getLSpace()
		{ if (op!=null) return op.lspace;  else return 0; }

	public void setFontDepth(int depth)
	{
		super.setFontDepth(depth);
		// integrals are drawn italic; check the first char...
		char tmp = data[0].getChar();
		switch (tmp) {
		case '\u222B':
		case '\u222C':
		case '\u222D':
		case '\u222E':
		case '\uE22B':
		case '\uE22C':
		case '\uE22D':
		case '\uE22E':
			italic = true;
		}
	}
	/**
	 * When true, paint() fills the background over the parent row's height instead of just this
	 * box; size() resets it to false.
	 */
	void setMarginTweak(boolean b) { marginTweak = b; }

	public void setProperty(OperatorProperty p) { op = p; }

	public void layout ()
	{
		// A set noLayout suppresses exactly one pass and is cleared as it is used; otherwise
		// position and extents are zeroed before size() measures again.
		if (noLayout) {
			noLayout = false;
			return;
		}
		left = top = width = ascent = descent = 0;
		size();
	}


	public boolean stretchTo(int asc, int desc)
	{
		// Fits a vertically stretchy operator to a target ascent and descent. It returns true
		// whenever op is stretchy and the char is not horizontal, even if nothing changed; only
		// the stretched flag tells whether the glyph grew.
		int center=0;
		if (op.stretchy)
		{
			// Horizontal stretchy chars are sized by widthTo() instead.
			if (isHorizontalStretchyChar())
				return false;

			//check symmetric property
			String tmp = getAttributeByKey((short) 8);
			if (tmp.length() == 0)
				tmp = (op.symmetric) ? "true" : "false";
			if ("false".equals(tmp))
				center = (asc - desc) / 2;
			else
				center = (int) (0.4 * xheight);

			//calculate optimum ascent & descent
			int up = asc - center;
			int down = desc + center;
			// The larger half is used for both, so the glyph extends equally about center; e.g.
			// asc 20, desc 10, xheight 10, symmetric: center 4, up 16, down 14, both become 16.
			if (up > down)
				down = up;
			else
				up = down;

			// get minsize
			double i_min = 0;
			// Key 10 is read as a multiple of height. If the getAttributeAsString value doesn't
			// parse as a number after trimming, the parsed getAttributeByKey value is scaled by
			// xheight/height; if that doesn't parse either, the dictionary minimum is used.
			String sizeAttrOrig = getAttributeAsString((short) 10);
			String sizeAttr = getAttributeByKey((short) 10);
			try {
			    i_min = Double.valueOf(sizeAttr).doubleValue();
				try {
				    Double.valueOf(sizeAttrOrig.trim()).doubleValue();
				} catch (Exception e) {
				    i_min = i_min * xheight / (double) height;
				}
			} catch (Exception e) {
				i_min = op.minsize;
			}

			// get maxsize
			double i_max = 10000.0;
			sizeAttrOrig = getAttributeAsString((short) 9);
			sizeAttr = getAttributeByKey((short) 9);
			// infinity becomes 10000.0, the same as the starting value, before the same parsing as
			// for the minimum.
			if (sizeAttr.equals("infinity")) {
			    sizeAttr = "10000.0";
			}
			try {
			    i_max = Double.valueOf(sizeAttr).doubleValue();
				try {
				    Double.valueOf(sizeAttrOrig.trim()).doubleValue();
				} catch (Exception e) {
				    i_max = i_max * xheight / (double) height;
				}
			} catch (Exception e) {
				i_max = op.maxsize;
			}

			// adjust optimum ascent & descent for minsize
			if (((double) (up + down) < i_min * (double) height)) {
				up = (int) (i_min * (double) height / 2.0);
				down = (int) (i_min * (double) height - (double) up);
			}

			// adjust optimum ascent & descent for maxsize
			if (((double) (up + down) > i_max * (double) height)) {
				up = (int) (i_max * (double) height / 2.0);
				down = (int) (i_max * (double) height - (double) up);
			}

			// stretch only when the difference exceeds the tolerance
			int tolerance = 1+getXHeight()/6;

			// Tolerance is 1 + xheight/6, e.g. 3 for xheight 12. A side changes only beyond it and
			// is shifted back by center and padded 6 percent; e.g. down 16 with center 4 gives
			// descent (int)(12 × 1.06) = 12.
			if (Math.abs(descent - down + center) > tolerance) {
			    descent = (int) (((double)(down - center) * 1.06));
			    stretched = true;
			}
			if (Math.abs(ascent - up - center) > tolerance) {
			    ascent = (int) ((double)(up + center) * 1.06);
			    stretched = true;
			}

			// swap over to the stretchable glyphs if we stretched
			if (stretched) {
			    ExtendedChar c = data[0];
			    switch (c.getChar()) {
				case '\u2191':
	           		data[0] = new ExtendedChar('\uE191', -1);
	           		break;
				case '\u2193':
	           		data[0] = new ExtendedChar('\uE193', -1);
	           		break;
				case '\u2195':
	           		data[0] = new ExtendedChar('\uE195', -1);
	           		break;
			    }
			}
			// height is recomputed even when neither side moved.
			height = ascent + descent;
			return true;//stretched
		}
		return false;
	}


	public boolean widthTo(int w)
	{
		// Anything but a horizontal stretchy char is refused with false; otherwise the result is
		// true even when nothing grew.
		if (!isHorizontalStretchyChar())
			return false;

		//calculate stretch ratio
		double scale = (double)w / (double)width;

		//limit stretch ratio
		if (scale > 1.3)
			scale = 1.3;
		if (scale < 0.8)
			scale = 0.8;

		// set as stretched only if actually is
		int tolerance = 1+getXHeight()/6;

		// The width only grows, and only when w exceeds it by more than the tolerance. The clamped
		// scale only rescales ascent and descent; e.g. width 20 to w 40 gives scale 1.3, so an
		// ascent of 10 becomes 13.
		if ( w - width > tolerance ) {
			// update char
			width = w;
			ExtendedChar c = data[0];
			switch (c.getChar()) {
			case '~':
           		data[0] = new ExtendedChar('\u02DC', -1);
           		break;
			case '\u2190':
           		data[0] = new ExtendedChar('\uE190', -1);
           		break;
			case '\u2192':
           		data[0] = new ExtendedChar('\uE192', -1);
           		break;
			case '\u2194':
           		data[0] = new ExtendedChar('\uE194', -1);
           		break;
			case '\u21C0':
           		data[0] = new ExtendedChar('\uE1C0', -1);
           		break;
           	}
			//adjusting descent & ascent based on scale ratio
			ascent = (int)((double)ascent * scale + 0.5);
			descent = (int)((double)descent * scale + 0.5);
			height = ascent + descent;
		} else {
			// With no growth the shared op is marked not stretchy, so paint() leaves this glyph at
			// its own size.
			op.stretchy = false;
		}
		return true;
	}

	public void size()
	{
		boolean display = false;
		ascent = 0;
		// descent starts at -999 so the first glyph's descent replaces it in the measuring loop
		// below.
		descent = -999;
		height = 0;
		width = 0;

		// centralized color resolution
		fgcolor =resolveColor((short) 4);
		bgcolor = resolveColor ((short) 17);

		// Key 21 set to true enables the large display glyphs further down.
		String tmp = getAttributeByKey((short) 21);
		if (tmp!=null && "true".equals(tmp))
			display = true;



		////////////////////////////////////////////////////////
		// auxhandler routine 1
		//  extract data
		//  - lookup the operator property
		//  - reflect size data back into data
		setData();
		// A marginTweak set before resizing is cleared here.
		atomic = true;
		marginTweak = false;

		// The lookup runs again on every size(), replacing op before the overrides below change
		// it.
		dictLookUp();

		// largeop attribute overrides the dictionary
		tmp = getAttributeByKey ((short) 11);
		// Only exactly true or false change the flag; any other non-empty value keeps the
		// dictionary setting. Keys 12 and 7 below follow the same rule.
		if (tmp.length() > 0) {
			if ("true".equals(tmp))
				op.large = true;
			if ("false".equals(tmp))
				op.large = false;
		}

		ExtendedChar c ;
		// An empty data array is replaced by a single zero-width space, so later data[0] accesses
		// always find a glyph.
		try {
	    	c = data[0];
		} catch (ArrayIndexOutOfBoundsException e) {
			c = new ExtendedChar('\u200B', -1);
	    	data = new ExtendedChar[1];
	    	data[0] = c;
		}

		// try displaying the shape we're given
	    switch(c.getChar()) {

		case '+':
			c = new ExtendedChar('+', 5);
	    	break;

		// An ASCII hyphen is shown as the Unicode minus sign.
		case '-':
			c = new ExtendedChar('\u2212', 5);
	    	break;

		case '=':
		    c = new ExtendedChar('=', 5);
		    break;

		// Function application becomes a visible no-break space only when it is the sole char and
		// the next sibling isn't an MRow.
		case 0x2061:
		    // function application shows as a no-break space unless followed by a row
		    if ( (data.length == 1) && parent.getNumChildren() >= (box_id + 1) && !(parent.getChild(box_id + 1) instanceof MRow) ) {
	        	c = new ExtendedChar('\u00A0', -1);
	        }
		    break;

	    // With syntax_info it becomes '*'; otherwise it becomes a centred dot only when both
	    // neighbours have kind 2, and in every other case it stays invisible.
	    case 0x2062:
            // invisible times: '*' with syntax info, centered dot between two applies
            if (data.length == 1) {
                if (syntax_info != null) {
                    c = new ExtendedChar('*', 0);

                } else if ((parent.getNumChildren() > (box_id + 1)) && (box_id - 1) >= 0 && (parent.getChild(box_id - 1).kind == 2) && (parent.getChild(box_id + 1).kind == 2)) {
                    c = new ExtendedChar('\u22C5', 6);
                }
            }
            break;

	    // The differential D and d become plain letters and set ddflag, which makes them measure
	    // in italics below.
	    case 0x2145:
                    c = new ExtendedChar('D', 0);
                    ddflag = true;
                    break;
	    case 0x2146:
                    c = new ExtendedChar('d', 0);
                    ddflag = true;
                    break;

		default:
			break;
		}

		// it makes sense to consult op.large at this point
		if (display && op.large) {
		    switch (c.getChar()) {
			case '\u220F':
	        	c = new ExtendedChar('\uE20F',
	        		11);
	        	break;
			case '\u2210':
	        	c = new ExtendedChar('\uE210',
	        		11);
	        	break;
			case '\u2211':
	        	c = new ExtendedChar('\uE211',
	        		11);
	        	break;
			case '\u2227':
	        	c = new ExtendedChar('\u22C0', 11);
	        	break;
			case '\u2228':
	        	c = new ExtendedChar('\u22C1', 13);
	        	break;
			case '\u2229':
	        	c = new ExtendedChar('\u22C2', 11);
	        	break;
			case '\u222A':
	        	c = new ExtendedChar('\u22C3', 11);
	        	break;
			case '\u222B':
	        	c = new ExtendedChar('\uE22B',
	    			11);
	        	break;
			case '\u222C':
	        	c = new ExtendedChar('\uE22C',
	    			11);
	        	break;
			case '\u222D':
	        	c = new ExtendedChar('\uE22D',
	    			11);
	        	break;
			case '\u222E':
	        	c = new ExtendedChar('\uE22E',
	    			11);
	        	break;
			case '\u2295':
	        	c = new ExtendedChar('\uE295',
	    			11);
	        	break;
			case '\u2297':
	        	c = new ExtendedChar('\uE997',
	    			11);
	        	break;
			case '\u2299':
	        	c = new ExtendedChar('\uE299', 13);
	        	break;
		    }
		} else if (!display || !op.large) {
		    switch (c.getChar()) {
			case '\u22C0':
	        	c = new ExtendedChar('\u2227', 5);
	        	break;
			case '\u22C1':
	        	c = new ExtendedChar('\u2228', 25);
	        	break;
			case '\u22C2':
	        	c = new ExtendedChar('\u2229', 4);
	        	break;
			case '\u22C3':
	        	c = new ExtendedChar('\u222A', 4);
	        	break;

			case '\uE20F':
	        	c = new ExtendedChar('\u220F', 5);
	        	break;

			case '\uE210':
	        	c = new ExtendedChar('\u2210', 24);
	        	break;

			case '\uE211':
	        	c = new ExtendedChar('\u2211', 5);
	        	break;

			case '\uE22B':
	        	c = new ExtendedChar('\u222B', 5);
	        	break;

			case '\uE22C':
	        	c = new ExtendedChar('\u222C', 5);
	        	break;

			case '\uE22D':
	        	c = new ExtendedChar('\u222D', 5);
	        	break;

			case '\uE22E':
	        	c = new ExtendedChar('\u222E', 5);
	        	break;

			case '\uE295':
	        	c = new ExtendedChar('\u2295', 5);
	        	break;

			case '\uE299':
	        	c = new ExtendedChar('\u2299', 13);
	        	break;

			case '\uE997':
	        	c = new ExtendedChar('\u2297', 5);
	        	break;
		    }
		}
		// Writing c back keeps the substitution for paint(), and later passes start from the
		// swapped char.
		data[0] = c;


		// double and triple integrals use the prefix entry
		char opchar = data[0].getChar();

		// Double and triple integral glyphs, plain or large, take the _pre_ entry whatever form
		// dictLookUp() chose.
		switch (opchar)
		{
			case '\u222C':
			case '\u222D':
			case '\uE22C':
			case '\uE22D':
				op = (OperatorDictionary.lookUp("_pre_"+String.valueOf(opchar)));
				break;
		}

		////////////////////////////////////////////////////////
		// auxhandler routine 2
		//  load stretchy property from attr/dict

		// attribute setting should override
		tmp = getAttributeByKey ((short) 12);
		if (tmp.length() > 0) {
			if ("true".equals(tmp))
				op.movescripts = true;
			if ("false".equals(tmp))
				op.movescripts = false;
		}

		// accent attribute, read only when movablelimits is set
		if (tmp.length() > 0) {
			tmp = getAttributeByKey((short) 28);
			if ("true".equals(tmp))
				op.accent = true;
			if ("false".equals(tmp))
				op.accent = false;
		}

		// attribute setting should override
		tmp = getAttributeByKey ((short) 7);
		if (tmp.length() > 0) {
			if ("true".equals(tmp))
				op.stretchy = true;
			if ("false".equals(tmp))
				op.stretchy = false;
		}

		////////////////////////////////////////////////////////
		// auxhandler routine 2.1
		//  only these characters may stretch
		switch(c.getChar()) {
			case '('      :	// U+0028
			case ')'      :	// U+0029
			case '['      :	// U+005B
			case ']'      :	// U+005D
			case '^'      :	// U+005E
			case '{'      :	// U+007B
			case '|'      :	// U+007C
			case '}'      :	// U+007D
			case '~'      :	// U+007E
			case '\u00AF' :	// U+00AF
			case '\u02DC' :	// U+02DC
			case '\u0302' :	// U+0302
			case '\u2016' :	// U+2016
			case '\u2191' :	// U+2191
			case '\u2190' :	// U+2190
			case '\u2192' :	// U+2192
			case '\u2193' :	// U+2193
			case '\u2194' :	// U+2194
			case '\u2195' :	// U+2195
			case '\u21C0' :	// U+21C0
			case '\u2308' :	// U+2308
			case '\u2309' :	// U+2309
			case '\u230a' :	// U+230a
			case '\u230b' :	// U+230b
			case '\u2329' :	// U+2329
			case '\u232a' :	// U+232a
			case '\u23b4' :	// U+23B4
			case '\u23b5' :	// U+23B5
			case '\u2713' :	// U+2713
			case '\uE190' :	// U+E190
			case '\uE191' :	// U+E191
			case '\uE192' :	// U+E192
			case '\uE193' :	// U+E193
			case '\uE194' :	// U+E194
			case '\uE195' :	// U+E195
			case '\uE1C0' :	// U+E1C0 --same as 21C0
			case '\ufe37' :	// U+FE37
			case '\ufe38' :	// U+FE38

				break;

			// Any char not listed, tested after substitution, loses op.stretchy even if the
			// dictionary or key 7 set it, so stretchTo() returns false and paint() won't resize
			// it.
			default:
				op.stretchy = false;
				break;
		}

		// differential d is sized in italics unless a variant is given
		if (ddflag) {
			// Italic is set only when no explicit variant exists, and cancelItalics records this
			// so the attribute is removed once the glyphs are measured.
			if ("".equals(getExplicitAttribute((short) 83))) {
				setAttributeByKey((short) 83,"italic");
				cancelItalics = true;
			}
		}

		// Size comes from key 0 or 82; small and big become 0.8 or 1.35 of the standard size for
		// this depth, e.g. 0.8 × 12 gives "9". The value then passes through processUnits and must
		// parse as an integer, otherwise the font is left as it was; with no size, the depth font
		// is used.
		String tsize = getDeprecatedAttributePair((short) 0,
		                                        (short) 82);
		if ("small".equals(tsize))
				tsize = ""
					+(int)(0.8 *my_view.standardPointsize(depth));
		else if ("big".equals(tsize))
				tsize = ""
					+(int)(1.35 * my_view.standardPointsize(depth));
		if (!"".equals(tsize)) {
			try {
					tsize = processUnits(tsize, (short) 2, (short) 0);
					setRawFont(BoxUtilities.screenToInternalDPI(Integer.parseInt(tsize)));
			} catch (NumberFormatException e) {}
		} else
				setFontDepth(depth);


		// spacing in ems if set, otherwise in tenths of an em from the dictionary
		tmp = getAttributeByKey((short) 5);
		// Key 5 is a multiple of the width of M; without it the dictionary value counts tenths of
		// that width, e.g. 3 with M 10 pixels wide gives 3 pixels. Key 6 does the same for rspace.
		if (tmp.length() > 0)
			op.lspace = (int) (fm.charWidth('M') * Double.valueOf(tmp).doubleValue());
		else
			op.lspace = (fm.charWidth('M')*(op.lspace))/10;

		tmp = getAttributeByKey((short) 6);
		if (tmp.length() > 0)
			op.rspace = (int) (fm.charWidth('M') * Double.valueOf(tmp).doubleValue());
		else
			op.rspace = (fm.charWidth('M')*(op.rspace))/10;

		// halve the spacing in scripts
		if (depth > 0) {
		    // Integer halving for script depths, e.g. 3 becomes 1.
		    op.lspace = op.lspace/2;
		    op.rspace = op.rspace/2;
		}

		// Ascent and descent are the maxima over all glyphs. Width adds the first glyph's side
		// bearing and advance, the middle glyphs' advances and the last glyph's full width; a
		// single glyph adds just its width.
		for (int i = 0; i < data.length; i++) {
        		c = data[i];
        		c.setFont(fn,my_view.getHandler().getComponent());
        		int t_ascent = c.getAscent();
        		int t_descent = c.getDescent();

        		if (t_ascent > ascent ) 	ascent = t_ascent;
        		if (t_descent > descent ) 	descent = t_descent;
        		if (i == 0) {
        			if (data.length > 1)
        				// add left space of first char
        				width += (c.getLSB() + c.getAdvance());
				else
					width += c.getWidth();
        		} else if (i == (data.length -1))
					// add width right one
				width += c.getWidth();
			else
					// add advanced width of middle
				width += c.getAdvance();
		}

		// remove the temporary italic variant again
		if (ddflag && cancelItalics) {
			// Removing the temporary variant keeps the next sizing from treating it as explicit
			// and leaving italic on for good.
			removeAttributeByKey((short) 83);
			cancelItalics = false;
		}

		// Spacing is folded into width, so paint() subtracts lspace and rspace again to get the
		// glyph's own width.
		width = op.lspace + width + op.rspace;
		height = ascent + descent;

		// Kluge to force fences to look like fences when only one line high
		if (data.length == 1 && data[0].getChar() == '\ufe37'
			 		&& height < 3) {
			ascent = 3;
			height = 3;
		}
	}

	public void paint(Graphics g, int baseleft, int basetop) {

		// Every paint clears noLayout, so a suppressed layout never outlasts a repaint.
		noLayout = false;

		int bgTop, bgHeight;
		if (!marginTweak)
			paintBackground(g, baseleft, basetop);
		else {
			bgTop = basetop + top + my_view.offsety;
			bgHeight = height;
			if (getParent() instanceof MRow || getParent() == my_view.root) {
				bgTop = basetop + my_view.offsety;
				bgHeight = getParent().height;
			}
			rvPaint(g, baseleft+left
				+my_view.offsetx + op.lspace, bgTop,
				width-op.lspace, bgHeight);
		}
		// The first glyph starts after the box offset and the left space.
		int lx = baseleft+left+my_view.offsetx + op.lspace;

		ExtendedChar c = data[0];
		int lsb = 0;

		// resize a single stretchy glyph to the core dimensions, without lspace and rspace

		if ( (data.length == 1) && (op.stretchy) ) {
			int true_width = width - op.lspace - op.rspace;
			if ( (c.getChar() == '\u2190') ||
				(c.getChar() == '\u2192') ||
				(c.getChar() == '\u2194') ||
				(c.getChar() == '\u2191') ||
				(c.getChar() == '\u2193') ||
				(c.getChar() == '\u2195') ||
				(c.getChar() == '~') ||
				(c.getChar() == '\u21C0') ) { // ----->
				// plain arrows and tilde are drawn as they are
			} else if ( (c.getChar() == '\uE190') ||
				(c.getChar() == '\uE192') ||
				(c.getChar() == '\uE194') ||
				(c.getChar() == '\uE1C0') ) {  // ---->
				if (c.getWidth() != true_width) {
					c.setFont(fn,my_view.getHandler().getComponent());
					c.setWidth(true_width);
				}
			} else if ( (c.getAscent() != ascent) ||
				(c.getDescent() != descent) ||
				(c.getWidth() != true_width) ) {
				if (c.getBlock() != -1)
					c = new ExtendedChar(c.getChar(), -1);
				c.setFont(fn,my_view.getHandler().getComponent());
				c.setHeight(height);
				c.setAscent(ascent);
				c.setWidth(true_width);
			}
		}

		// mark chars running past the display width
		int displayWidth = my_view.getDisplayWidth();
		// With overflow markers on, a glyph ending past the display width gets a red bar 3 pixels
		// wide at the right edge, as tall as the box plus 2.
		if (lx+c.getWidth() > displayWidth && my_view.overflowMarkers) {
			g.setColor(Color.red);
			g.fillRect(displayWidth-2,
				basetop+top + my_view.offsety+1,
				3,
				height+2);
		}

		// The side bearing shifts only the first glyph; later glyphs are placed by their advances
		// alone.
		lsb = c.getLSB();

		// Reverse video swaps the foreground and background colours given to CharRender.
		if (reverse_video) CharRender.paint(g,c, lx+lsb,
			basetop+top+my_view.offsety + ascent,bgcolor,fgcolor,my_view.getHandler().getComponent());
		else CharRender.paint(g,c, lx+lsb,
			basetop+top+my_view.offsety + ascent,fgcolor,bgcolor,my_view.getHandler().getComponent());

		lx += c.getAdvance() + lsb;

		for (int i = 1; i < data.length; i++) {
        		c = data[i];
			// mark chars running past the display width
			if (lx+c.getWidth() > displayWidth && my_view.overflowMarkers) {
				g.setColor(Color.red);
				g.fillRect(displayWidth-2,
					basetop+top + my_view.offsety+1,
					3,
					height+2);
			}
			if (reverse_video) CharRender.paint(g,c, lx,
				basetop+top+my_view.offsety + ascent,bgcolor,fgcolor,my_view.getHandler().getComponent());
			else CharRender.paint(g,c, lx,
				basetop+top+my_view.offsety + ascent,fgcolor,bgcolor,my_view.getHandler().getComponent());

        		lx += c.getAdvance();
		}
		// The absolute position is recorded after drawing, from the base passed in by the parent.
		absleft = baseleft+left;
		abstop = basetop+top;
	}

	public void printSelected(String indent, OutputHandler ps,
		boolean do_selection, boolean namespace,
		String prefix, boolean doContent, int unicode) {
		// When printing a selection, only a box in reverse video is output. Otherwise it goes
		// through cpeer when content is wanted and cpeer exists, or as a tag around
		// unicodeData(unicode).
		if (!do_selection || reverse_video) {
			if (doContent && cpeer != null)
				cpeer.printSelected(indent,ps,do_selection,namespace, prefix, doContent, unicode);
			else ps.println(indent+makeHead(false,prefix)+unicodeData(unicode)+"</"+makeTag(prefix)+">");
		}
	}

	public boolean isStretched() { return stretched; }

	/**
	 * True only for a one-char text in the listed set; it tests udata, not the possibly
	 * substituted glyph in data[0].
	 */
	private boolean isHorizontalStretchyChar() {
		if (udata.length() == 1) {
			char uc0 = udata.charAt(0);
			if ((uc0 == '\uE190' || uc0 == '\uE192'||uc0 == '\uE194')
				|| (uc0 == '\u2190' || uc0 == '\u2192'||uc0 == '\u2194'
				|| uc0 == '\u21C0')
				|| (uc0 == '\u00AF' || uc0 == '\uFE38'||uc0 == '\uFE37'
				|| uc0 == '\u23B4'|| uc0 == '\u23B5') // over/underbars
				|| (uc0 == '^'|| uc0 == '\u0302'|| uc0 == '\u2713')
				|| (uc0 == ('\u02DC')|| uc0 == ('~'))
				|| (uc0 == ('\uE1C0'))) {
				return true;
			}
		}
		return false;
	}
} // EOF
