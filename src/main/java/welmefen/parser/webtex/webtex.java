package welmefen.parser.webtex;

import java.io.PrintStream;
import java.io.StringReader;
import java.util.StringTokenizer;

import welmefen.constants.AttributeConstants;
import welmefen.constants.OperatorDictionary;
import welmefen.constants.OperatorProperty;
import welmefen.parser.Parser;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MMultiscripts;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MPhantom;
import welmefen.schema.MRoot;
import welmefen.schema.MRow;
import welmefen.schema.MSpace;
import welmefen.schema.MSqrt;
import welmefen.schema.MStyle;
import welmefen.schema.MSubsup;
import welmefen.schema.MSup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnderover;
import welmefen.util.BoxUtilities;
import welmefen.util.ErrorHandler;

public class webtex extends Parser implements AttributeConstants,TokenTypes  {
  
  static final String copyright = "Webtex: Copyright (c) 1997 Example Foundation";  
  static PrintStream so = System.out;
  /**
   * Static, so it is shared by every instance; the four-argument parse sets it, and the
   * three-argument parse and the exception handling print to it when it is non-null.
   */
  static ErrorHandler err = null;
  Lexer lexer = null;
  boolean unary = false;
  /**
   * Set by parseFont only while its braced group is parsed; parseSymbol checks them so that
   * identifiers inside the group, and only those, are converted to another alphabet.
   */
  boolean convertToFraktur = false;
  boolean convertToCal = false;
  boolean convertToBbb = false;

  /**
   * Bit masks for the expected end delimiter of parseSequence, combined with OR; EOF, as zero,
   * allows none, so at top level only the end of input ends the sequence. For example, array cells
   * pass AMPERSAND | BACKSLASH | BRACE, which is 22.
   */
  static final int EOF = 0;
  static final int DOLLAR    = 1;
  static final int AMPERSAND = 2;
  static final int BACKSLASH = 4;
  static final int RIGHT     = 8;
  static final int BRACE     = 16;

  /**
   * Holds the source after macro expansion, or the raw input when there are no macros or expansion
   * fails; it is replaced on each call of the three-argument parse.
   */
  String equation = "";
  
  /**
   * Entry point that records the error handler and builds the tree under the peer box of
   * markupRoot.
   */
  public void parse(String in_string, String macro_string, Box markupRoot, ErrorHandler error) throws ParseException {
    err = error;
    try {
      parse(in_string, macro_string, markupRoot.ppeer);
    }
    catch(ParseException e) {
      // A parse error is reported through the handler and then thrown again, so callers still see
      // the failure; any other exception is only printed and the call returns normally with
      // whatever tree was built so far.
      e.printError(err);
      throw(e);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the text that was actually lexed, so the caller can see the macro expansion; it is
   * empty before the first parse.
   */
  public String expandedSrc() {
   return equation;
  }

  
  public void parse (String in_string, String macro_string, Box root) throws ParseException {
    // A macro failure does not stop parsing: the unexpanded input is used and the message goes to
    // err when it is set, or to standard error otherwise.
    if(macro_string != null) {
			WebtexMacroParser lmp = new WebtexMacroParser(new StringReader(macro_string));
      try {
	equation = (lmp.expandString(in_string));
      } catch(Exception e) {
	equation = in_string;
	if(err != null) err.println("Macro Expansion Failed: " + e.getMessage());
	else System.err.println("Macro Expansion Failed: " + e.getMessage());
      }
    }
    else {
      equation = in_string;
    }
    StringReader sin = new StringReader(equation);
    // A fresh lexer per call, so no pushed-back token carries over between parses.
    lexer = new Lexer(sin);
   // With the EOF mask, any ending-delimiter token at top level makes parseSequence throw.
   parseSequence(root, EOF);
  }

  /**
   * Appends one new MRow to b and fills it with entities until the input ends or a type-16384
   * token matches a bit in the mask. Reaching the end of input simply ends the loop, even when a
   * delimiter was expected; callers such as parseBraced check for the delimiter themselves.
   */
  public void parseSequence(Box b, int expecting_end_delim_type) throws ParseException {
    MRow box = new MRow(b);
    b.addChild(box);
    while(lexer.hasMoreTokens()) {
      Token t = lexer.nextToken();
      // A group inside the sequence is handed back to parseBraced, which must read the token
      // itself.
      if(t.type == 8192) {
	lexer.pushBack();
      	parseBraced(box);
      }
      else if(t.type == 16384) {
	// A closing brace is pushed back so that parseBraced, the caller that opened the group,
	// consumes and checks it.
	if(t.name.equals("}") && (expecting_end_delim_type & BRACE) != 0) {
	  lexer.pushBack();
	  return;
	}
	else if(t.name.equals("$") && (expecting_end_delim_type & DOLLAR) != 0) { 
	  return;
	}
	else if(t.name.equals("\\\\") && (expecting_end_delim_type &  BACKSLASH) != 0) {
	  /* this should happen if, for example, in arrayCell we ran into \\ before we ran into & or end-of-row brace */
	  if((expecting_end_delim_type & AMPERSAND) != 0) lexer.pushBack();
	  return;
	}
	else if(t.name.equals("&") && (expecting_end_delim_type & AMPERSAND) != 0) {
	  return;
	}
	else if((t.name.equals("\\right") || t.name.equals("\\floatright")) && (expecting_end_delim_type & RIGHT) != 0) {
	  parseRight(box, t);
	  return;
	}
	else {
	  // Any type-16384 token whose bit is not in the mask is an error, for example a stray "}" at
	  // top level or an "&" outside an array cell.
	  throw new ParseException("unexpected ending delimiter", lexer);
	}
      }
      else {
	// The token is returned to the lexer because each parseX method called from parseEntity reads
	// the token itself.
	lexer.pushBack();
      	parseEntity(box);
      }
    }
  }

  /**
   * Adds exactly one MRow child to b. An empty group "{}" returns early and adds an empty MRow, so
   * callers that then call removeChild always get the group.
   */
  public void parseBraced (Box b) throws ParseException {
    // Consumes the opening brace, so a caller must not read it first; parseSequence and
    // parseEntity push back the brace token for this reason.
    strip_first_brace("");
    Token t = safeGetToken("unexpected end of line");
    // A delimiter token right after the opening brace gives an empty MRow, and that token is
    // consumed.
    if(t.type == 16384) {
      b.addChild(new MRow(b));
      return;
    }
    lexer.pushBack();
    // Adds the group's MRow to b and stops with the closing brace pushed back, which the next read
    // then consumes.
    parseSequence(b, BRACE);
    t = lexer.nextToken();
    // A null token or any other type means parseSequence stopped at the end of input without
    // seeing the brace.
    if(t == null || t.type != 16384)  {
      throw new ParseException("no matching '}'", lexer);
    }
    return;
  }
  
  public void parseEntity (Box b) throws ParseException {
    // Returns without adding anything when the input is exhausted, so a callee may not get a
    // child.
    if (!lexer.hasMoreTokens()) return;
    char c = 0;
    Token t = lexer.nextToken();
    Box box = null;

    switch (t.type) {
    // Type-4096 tokens are consumed and produce no box.
    case 4096: break;
    case 1: parseFont(b,t);return;
    case 8192: lexer.pushBack();parseBraced(b);break;
    case 2: parseSymbol(b,t);return;
    case 4: parseNUMBER(b,t);return;
    case 8: parseOp(b,t);return;
    case 16: parseSpace(b,t); return;
    case 32: parseAccent(b,t);return;
    case 64: parseAction(b,t);return;
    case 128: parseLoglike(b,t);return;
    case 256: parseDelim(b,t);return;
    case 512: parseSpecial(b,t);return;
    case 1024: parseSchema(b,t);return;
    case 2048: parseArray(b,t);return;
    // A delimiter token is put back without adding a box, leaving it to the enclosing
    // parseSequence.
    case 16384: lexer.pushBack();return;
    default: throw new ParseException("Unrecognized command: ",lexer);
    }
  }

  private void parseFont(Box b, Token t) throws ParseException {
    // The flag stays set only for the group parsed here, so only identifiers inside the braces are
    // converted; for example, \mathbb{R} converts R while a following x stays as it is.
    if(t.name.equals("\\mathfr")) {
      convertToFraktur = true;
      parseBraced(b);
      convertToFraktur = false;
    }
    else if(t.name.equals("\\mathcal")) {
      convertToCal = true;
      parseBraced(b);
      convertToCal = false;
    }
   else if(t.name.equals("\\mathbb")) {
      convertToBbb = true;
      parseBraced(b);
      convertToBbb = false;
    }
    else if(t.name.equals("\\fontcolor")) {
      // The colour value is read as raw text before the group, so the syntax is
      // \fontcolor{value}{content}.
      String fgc = getLiteralArg("\\fontcolor");
      parseBraced(b);
      // removeChild takes back the MRow that parseBraced just appended to b, so it can be wrapped
      // in an MStyle that takes its place at the end of b.
      Box inside_box = b.removeChild();
      MStyle style_box = new MStyle(b);
      style_box.setAttributeByKey((short) 4, fgc);
      b.addChild(style_box);
      style_box.addChild(inside_box);
      inside_box.setParent(style_box);
    }
    else if(t.name.equals("\\displaystyle") || t.name.equals("\\textstyle")) {
      parseBraced(b);
      Box inside_box = b.removeChild();
      MStyle style_box = new MStyle(b);
      if(t.name.equals("\\textstyle")) {
	style_box.setAttributeByKey((short) 21, "false");
      }
      else {
	style_box.setAttributeByKey((short) 21, "true");
      }
      b.addChild(style_box);
      style_box.addChild(inside_box);
      inside_box.setParent(style_box);
    }
    else if(t.name.equals("\\textsize") || t.name.equals("\\scriptsize") || t.name.equals("\\scriptscriptsize")) {
      parseBraced(b);
      Box inside_box = b.removeChild();
      MStyle style_box = new MStyle(b);
      if(t.name.equals("\\textsize")) {
	style_box.setAttributeByKey((short) 20, "0");
      }
      else if(t.name.equals("\\scriptsize")) {
	style_box.setAttributeByKey((short) 20, "1");
      }
      else {
	style_box.setAttributeByKey((short) 20, "2");
      }
      b.addChild(style_box);
      style_box.addChild(inside_box);
      inside_box.setParent(style_box);
    }
    else {
      // Covers \mathrm, \mathsf, \mathtt, \mathbf and \mathit; any other type-1 name reaching this
      // branch gets an MStyle with no attribute set.
      parseBraced(b);
      Box inside_box = b.removeChild();
      MStyle style_box = new MStyle(b);
      // A group holding a single box is unwrapped, so the MStyle holds that box directly rather
      // than an MRow around it.
      if(inside_box.getNumChildren() == 1) {
	inside_box = inside_box.removeChild();
      }
      if(t.name.equals("\\mathrm")) {
	style_box.setAttributeByKey((short) 2, "normal");
      }
      else if(t.name.equals("\\mathsf")) {
	style_box.setAttributeByKey((short) 3, "Helvetica");
      }
       else if(t.name.equals("\\mathtt")) {
	style_box.setAttributeByKey((short) 3, "Courier");
      }
      else if(t.name.equals("\\mathbf")) {
	style_box.setAttributeByKey((short) 1, "bold");
      }
      else if(t.name.equals("\\mathit")) {
	style_box.setAttributeByKey((short) 2, "italic");
      }
      b.addChild(style_box);
      style_box.addChild(inside_box);
      inside_box.setParent(style_box);
    }
  }

  private void parseSymbol(Box b, Token t) {
    MI box = new MI(b);
    String tmp = get_XML_string(t);
    // Before any alphabet conversion, the entity from get_XML_string is swapped, so "\epsilon" is
    // stored as "&epsi;".
    if("&epsilon;".equals(tmp)) { tmp = "&epsi;"; } //convert the epsilons
    box.addData(tmp);
    // Both forms of the data are converted: udata through character offsets in convertFont and
    // adata through entity names in convertFontName.
    if(convertToFraktur || convertToCal || convertToBbb) {
      box.setUData(convertFont(box.udata));
      box.setAData(convertFontName(box.adata));
    }
    b.addChild(box);
  }

  private void parseNUMBER(Box b, Token t) {
    MN box = new MN(b);
    box.addData(t.name);
    b.addChild(box);
  }

  private void parseOp(Box b, Token t) {
    MO box = new MO(b);
    box.addData(get_XML_string(t));
    b.addChild(box);
  }

  private void parseSpace(Box b, Token t) throws ParseException {
    // Names such as "\rlap" or "\llap" match here: the characters at indexes 2 to 4 are "lap" and
    // the character at index 1 gives key 48, for example "r" for "\rlap". Any other letter in that
    // place leaves key 48 unset.
    if(t.name.length() > 4 && t.name.substring(2,5).equals("lap")) {
      MPhantom box = new MPhantom(b); 
      b.addChild(box);
      switch (t.name.charAt(1)) {
      case 'r':
	box.setAttributeByKey((short) 48, "r");
	break;
      case 'l':
	box.setAttributeByKey((short) 48, "l");
	break;
      case 'u':
	box.setAttributeByKey((short) 48, "u");
	break;
      case 'd':
	box.setAttributeByKey((short) 48, "d");
	break;
      default:
	break;
      }
      parseBraced(box);
    }
    else if(t.name.equals("\\phantom")) {
      MPhantom box = new MPhantom(b); 
      b.addChild(box);
      parseBraced(box);
    }
    else if(t.name.equals("\\rule") || t.name.equals("\\space") || t.name.equals("\\mspace")) {
      // Reads exactly three literal braced arguments in order, for example \space{a}{b}{c}; they
      // are stored under keys 15, 16 and 14 respectively.
      String[] dims = new String[3];
      for(int i = 0; i < 3; i++) {
	dims[i] = getLiteralArg("space/rule dimensions");
      }
      MSpace box = new MSpace(b);
      box.setAttributeByKey((short) 15, dims[0]);
      box.setAttributeByKey((short) 16, dims[1]);
      box.setAttributeByKey((short) 14, dims[2]);
      b.addChild(box);
      if(t.name.equals("\\rule")) {
	box.setAttributeByKey((short) 49, "true");
      }
    }
    else if(t.name.equals("\\,") || t.name.equals("\\!") || t.name.equals("\\:") || t.name.equals("\\;")) {
      MText box = new MText(b);
      if(t.name.equals("\\,")) { 
	box.addData("&ThinSpace;"); 
      }
      else if(t.name.equals("\\!")) {
	box.addData("&NegativeVeryThinSpace;"); 
      }
      else if(t.name.equals("\\:")) {
	box.addData("&MediumSpace;"); 
      }
      else if(t.name.equals("\\;")) {
	box.addData("&ThickSpace;"); 
      }
      b.addChild(box);
    }
    else {
      MText box = new MText(b);
      box.addData(get_XML_string(t));
      b.addChild(box);
    }
  }

  
  private void parseAccent(Box b, Token t) throws ParseException {
    MO accent = null;
    MUnderover box = new MUnderover(b);
    b.addChild(box);
    // The accent is built as the overscript of an MUnderover with key 28 set to "true".
    box.setAttributeByKey((short) 28, "true");

    // For "\widehat", the text after index 5 is "hat", which gives the entity "&hat;" on an MO
    // with key 7 set to "true".
    if(t.name.length() > 5 && t.name.substring(1,5).equals("wide")) {
      accent = new MO(box);
      accent.setAttributeByKey((short) 7, "true");
      accent.addData("&" + t.name.substring(5) + ";");
    }
    else {
      accent = new MO(box);
      accent.addData(get_XML_string(t));
    }

    // A two-character accent such as "\^" takes the next single token as its base, parsed as a
    // symbol without braces; longer accent names need a braced group.
    if(t.name.length() == 2) {
      t = safeGetToken("accent argument missing; unexpected EOF");
      parseSymbol(box,t);
    }
    else {
      parseBraced(box);
    }
    // Children end up as base, empty MRow, accent, so the underscript slot is filled with an empty
    // row and the accent sits in the overscript slot.
    box.addChild(new MRow(box));
    box.addChild(accent);

  }

  private void parseAction(Box b, Token t) throws ParseException {
    if (t.name.equals("\\href") || t.name.equals("\\statusline")) {
      // \href{target}{content} and \statusline{text}{content}: the literal argument is read first,
      // and the attributes are set and init() is called before the content group is parsed into
      // the box.
      String name = (t.name.equals("\\href")) ? getLiteralArg("\\href") : getLiteralArg("\\statusline");
      MAction box = new MAction(b);
      b.addChild(box);
      if(t.name.equals("\\href")) {
	box.setAttributeByKey((short) 4, "#0000ff"); //make text blue on a hypertext link 
	box.setAttributeByKey((short) 46, "link");
	box.setAttributeByKey((short) 72, name);
	box.setAttributeByKey((short) 70, name);
      }
      else {
	box.setAttributeByKey((short) 46, "statusline");
	box.setAttributeByKey((short) 70, name);
      }
      // init() is called after the attributes are set; for \toggle, init() is likewise deferred
      // until both groups and both literal arguments are read.
      box.init();
      parseBraced(box);
    }
    else if (t.name.equals("\\bghilight") || t.name.equals("\\fghilight")) {
      MAction box = new MAction(b);
      b.addChild(box);
      String bgc = (t.name.equals("\\bghilight")) ? getLiteralArg("\\bghilight") : getLiteralArg("\\fghilight");
      box.setAttributeByKey((short) 46, "highlight");
      if(t.name.equals("\\bghilight")) {
	box.setAttributeByKey((short) 69, bgc);
      }
      else {
	box.setAttributeByKey((short) 68, bgc);
      }
      box.init();
      parseBraced(box);
    }
    else if (t.name.equals("\\toggle")) {
      MAction box = new MAction(b);
      b.addChild(box);
      box.setAttributeByKey((short) 46, "toggle");
      // \toggle takes two braced groups as the alternatives, then two literal arguments stored
      // under keys 70 and 71.
      parseBraced(box);
      parseBraced(box);
      box.setAttributeByKey((short) 70, getLiteralArg("\\toggle"));
      box.setAttributeByKey((short) 71, getLiteralArg("\\toggle"));
      box.init();
    }
  }

  /**
   * A function name becomes an MI followed by an invisible MO "&ApplyFunction;". For example,
   * "\sin" gives MI "sin", and \mathop{name} takes its name from the literal argument.
   */
  private void parseLoglike(Box b, Token t) throws ParseException {
    String name = null;
    if (t.name.equals("\\mathop")) {
      name = getLiteralArg("\\mathop");
    } else {
      name = t.name.substring(1);
    }
    MI box = new MI(b);
    box.addData(name);
    b.addChild(box);
    MO af = new MO(b);
    af.addData("&ApplyFunction;");
    b.addChild(af);
  }

  private void parseDelim(Box b, Token t) {
    MO box = new MO(b);
    // Delimiter tokens outside \left or \right get key 7 set to "false".
    box.setAttributeByKey((short) 7, "false");		
    box.addData(get_XML_string(t));
    b.addChild(box);
  }

  private void parseSpecial(Box b, Token t) throws ParseException {
    if(t.name.equals("^")) {
      parseSup(b,t);
    }
    else if(t.name.equals("_")) {
      parseSub(b,t);
    }
    else if(t.name.equals("'")) {
      // Consecutive primes collect into one MO. For example, "f''" becomes MSup(f,
      // "&prime;&prime;").
      Box base = b.removeChild();
      // Throws when the current row has no previous box, for example when a prime opens a group.
      if(base == null) throw new ParseException("no base for '", lexer);
      MSup ms = new MSup(b);
      b.addChild(ms);
      ms.addChild(base);
      base.setParent(ms);
      Box prime = null;
      prime = new MO(ms);
      // The incoming token t is the first prime; the loop adds one "&prime;" per consecutive prime
      // and stops at the first other token or at the end of input.
      while (true) {
	prime.addData("&prime;");
	if (!lexer.hasMoreTokens()) {
	  break;
	}
	t = lexer.nextToken();
	if (!t.name.equals("'")) {
	  break;
	}
      }
      // The token after the primes is returned to the lexer; when input ended on a prime, nothing
      // extra was read, so nothing is pushed back.
      if(!t.name.equals("'"))
	lexer.pushBack();
      ms.addChild(prime);
    }
  }

  private void parseSchema(Box b, Token t) throws ParseException {
    if(t.name.equals("\\frac") || t.name.equals("\\binom")) {
      parseFrac(b,t.name.equals("\\frac"));
    }
    else if(t.name.equals("\\sqrt")) {
      parseSqrt(b);
    }
    else if(t.name.equals("\\root")) {
      parseRoot(b);
    }
    else if(t.name.equals("\\left") || t.name.equals("\\floatleft")) {
      parseLeft(b, t);
    }
    else if(t.name.equals("\\text")) {
      parseText(b);
    }
    else if(t.name.equals("\\overset") || t.name.equals("\\underset")) {
      parseOverUnder(b, t.name.equals("\\overset"));
    }
    else if(t.name.equals("\\overbrace") || t.name.equals("\\underbrace")) {
      parseOverUnderBrace(b, t.name.equals("\\overbrace"));
    }
    else if(t.name.equals("\\overline") || t.name.equals("\\underline")) {
      parseOverUnderLine(b, t.name.equals("\\overline"));
    }
    else if(t.name.equals("\\tensor")) {
      parseTensor(b);
    }
    else if(t.name.equals("\\multiscripts")) {
      parseMultiscripts(b);
    }
  }

  private void parseArray(Box b, Token t) throws ParseException {
    if(t.name.equals("\\array") || t.name.equals("\\mtable")) {
      MTable a = new MTable(b);
      b.addChild(a);
      // The syntax is \array{ optional \arrayopts{...} then rows }; each iteration reads one row,
      // rows are separated by "\\", and the final "}" ends the table.
      strip_first_brace("while parsing \\array");
      /* parse optional \arrayopts */
      t = safeGetToken("missing }; unexpected EOF");
      if(t.name.equals("\\arrayopts")) {
	parseArrayOpts(a,0);
	t = safeGetToken("missing }; unexpected EOF");
      }
      
      // parseArrayRow leaves a closing "}" pushed back, so this loop reads it and stops. For
      // example, in "a & b \\ c }" the first row ends at "\\" and the second row at "}".
      while(!t.name.equals("}")) {
	lexer.pushBack();
	parseArrayRow(a);
	t = safeGetToken("missing }; unexpected EOF");
      }
    }
    else {
      throw new ParseException("array command out of context", lexer);
    }
  }
  
  private void parseSup(Box b, Token t) throws ParseException {
    // The base is the last box in b; it is taken out so it can be wrapped or completed, and is
    // always added back before returning.
    Box prev = b.removeChild();

    if(prev != null) {
     String tmp = prev.getClass().getName();
     /* find the base */
     Box tmp_base = null;
     boolean mlc = false;
     // For an MUnderover, the innermost first child is found through BoxUtilities.checkBase, so
     // that an operator with movable limits, such as a sum already carrying a limit, is treated
     // like an MSubsup.
     if(tmp.equals("welmefen.schema.MUnderover")) {
       tmp_base = prev.getChild(0);
       while(BoxUtilities.checkBase(tmp_base, true)) {
	 tmp_base = tmp_base.getChild(0);
       }
       mlc = movable_limits_check(tmp_base);
     }
     // A script box whose superscript slot is still an empty MRow is completed in place rather
     // than wrapped. For example, after "x_1" the tree holds MSubsup(x, 1, empty), and "^2" fills
     // the empty slot to give MSubsup(x, 1, 2).
     if(tmp.equals("welmefen.schema.MSubsup") || mlc) {
       Box prevsup = prev.removeChild();
       if(prevsup.getClass().getName().equals("welmefen.schema.MRow") && (prevsup.getChild(0) == null)) {
	 parseSingleScript(prev);
	 b.addChild(prev);
	 return;
       }
       else {
	 // The slot is already filled, as with "x^2^3", so the superscript is restored and the whole
	 // box becomes the base of a new script box below.
	 prev.addChild(prevsup);
       }
     }
     Box newscript = null;
     tmp_base = prev;
     while(BoxUtilities.checkBase(tmp_base, true)) {
       tmp_base = tmp_base.getChild(0);
     }
     // A base with movable limits gets an MUnderover, so its scripts can be placed above and
     // below; any other base gets an MSubsup.
     if(movable_limits_check(tmp_base)) {
       newscript = new MUnderover(b);
     }
     else {
       newscript = new MSubsup(b);
     }
     newscript.addChild(prev);
     // The child order is base, subscript, superscript, so an empty MRow fills the subscript
     // before the superscript is parsed; parseSub later looks for this empty row.
     newscript.addChild(new MRow(newscript)); //we're filling in for the subscript, so add it.
     parseSingleScript(newscript);
     b.addChild(newscript);
     return;
   }
   throw new ParseException("no base for ^", lexer);
 }

  private void parseSub(Box b, Token t) throws ParseException {
    Box prev = b.removeChild();
    if(prev != null) {
     String tmp = prev.getClass().getName();
     /* find the base */
     Box tmp_base = null;
     boolean mlc = false;
     if(tmp.equals("welmefen.schema.MUnderover")) {
       tmp_base = prev.getChild(0);
       while(BoxUtilities.checkBase(tmp_base, true)) {
	 tmp_base = tmp_base.getChild(0);
       }
       mlc = movable_limits_check(tmp_base);
     }
     if(tmp.equals("welmefen.schema.MSubsup") || mlc) {
       // Removal runs from the end, so the superscript comes out before the subscript; both are
       // re-added below in subscript then superscript order.
       Box prevsup = prev.removeChild();
       Box prevsub = prev.removeChild();
       // An empty subscript, left by an earlier "^", is filled here, for example "x^2_1" gives
       // MSubsup(x, 1, 2).
       if(prevsub.getClass().getName().equals("welmefen.schema.MRow") && (prevsub.getChild(0) == null)) {
	 parseSingleScript(prev);
	 prev.addChild(prevsup);
	 b.addChild(prev);
	 return;
       }
       else {
	 prev.addChild(prevsub);
	 prev.addChild(prevsup);
       }
     }
     Box newscript = null;
     tmp_base = prev;
     while(BoxUtilities.checkBase(tmp_base, true)) {
       tmp_base = tmp_base.getChild(0);
     }
     if(movable_limits_check(tmp_base)) {
       newscript = new MUnderover(b);
     }
     else {
       newscript = new MSubsup(b);
     }
     newscript.addChild(prev);
     parseSingleScript(newscript);
     // Here the empty MRow goes after the subscript so that a later "^" finds it as the last
     // child.
     newscript.addChild(new MRow(newscript)); //we're filling in for the superscript
     b.addChild(newscript);
     return;
   }
   throw new ParseException("no base for _", lexer);
  }
  
  private void parsePreScripts(Box b, Token t) throws ParseException {
    boolean both_scripts = false;
    MMultiscripts mps =  new MMultiscripts(b);
    b.addChild(mps);
    boolean superscript = (t.name.equals("\\^") ? true : false);

    Box script1 = null;
    parseBraced(mps);
    script1 = mps.removeChild();
    Box script2 = null;
    t = lexer.nextToken();
    if((superscript && t.name.equals("\\_")) 
       || (!superscript && t.name.equals("\\^"))) {
      both_scripts = true;
      parseBraced(mps);
      script2 = mps.removeChild();
    }
    else {
      lexer.pushBack();
      script2 = new MRow(mps);
    }
    t = lexer.nextToken();
    if((both_scripts && (t.name.equals("\\_") || t.name.equals("\\^")))
       || (!both_scripts && superscript && (t.name.equals("\\^")))
       || (!both_scripts && !superscript && (t.name.equals("\\_")))) {
      parsePreScripts(mps, t);
    }
    else {
      lexer.pushBack();
      parseBraced(mps);
      // don't remove this guy; he's still good
    }
    mps.postscripts_done();
    if(superscript) {
      mps.addChild(script2);
      mps.addChild(script1);
    }
    else {
      mps.addChild(script1);
      mps.addChild(script2);
    }
    return;
  }

  private void parseSingleScript(Box b) throws ParseException {
    // A script is either a braced group or one token of type 2, 4 or 8, which parseEntity sends to
    // parseSymbol, parseNUMBER and parseOp; so "x^ab" takes only "a", and "x^\frac..." throws.
    Token t = safeGetToken("script missing; unexpected EOF");
    if(t.type == 8192) {
      lexer.pushBack();
      parseBraced(b); /* just parse it as a brace group */
    }
    else if(t.type == 2 || t.type == 4 || t.type == 8) {
      lexer.pushBack();
      parseEntity(b);
    }
    else {
      throw new ParseException("missing {; expression must be wrapped in braces", lexer);
    }
  }

  private void parseFrac(Box b, boolean frac) throws ParseException {
    MFrac box = new MFrac(b);
		// \binom is an MFrac with key 24 set to "0"; both forms take a numerator and then a
		// denominator as single scripts.
		if (!frac) {
			box.setAttributeByKey((short) 24, "0");
		}
    b.addChild(box);
    parseSingleScript(box);
    parseSingleScript(box);
  }

  private void parseSqrt(Box b) throws ParseException {
    MSqrt box = new MSqrt(b);
    b.addChild(box);
    parseSingleScript(box);
  }

  private void parseRoot(Box b) throws ParseException {
    MRoot box = new MRoot(b);
    b.addChild(box);
    parseBraced(box);
    // \root{index}{base}: the index group is taken out and re-added after the base, so the
    // children are base then index.
    Box tmp = box.removeChild();
    parseBraced(box);
    box.addChild(tmp);
  }

  private void parseLeft(Box b, Token ft) throws ParseException {
    boolean floating = ft.name.equals("\\floatleft");
    Token t = safeGetToken("delimiter missing; unexpected EOF");
    MRow row = new MRow(b);
    b.addChild(row);
    // Only a type-256 token becomes the opening MO; anything else is put back and the group opens
    // without a delimiter.
    if(t.type == 256) {
      MO box = new MO(row);
      row.addChild(box);
      if(floating) {
	box.setAttributeByKey((short) 8, "false");
      }
      box.addData(get_XML_string(t));
    }
    else {
      lexer.pushBack();
    }
    // Adds an inner MRow to row that runs up to \right, where parseRight appends the closing
    // delimiter to that inner row.
    parseSequence(row, RIGHT);
    // The inner MRow is flattened, so row ends up holding opening delimiter, content and closing
    // delimiter as siblings.
    Box wrapper = row.removeChild();
    for(int i = 0; i < wrapper.getNumChildren(); i++) {
      Box tmp = wrapper.getChild(i);
      row.addChild(tmp);
    }
  }

  /* this is only called from parseSequence upon encountering \right */
  private void parseRight(Box b, Token ft) throws ParseException {
    boolean floating = ft.name.equals("\\floatright");
    /* in case there's a funny situation where \left occurs but \right doesn't, we need to check if there's more input */
    if(!lexer.hasMoreTokens()) return;
    Token t = lexer.nextToken();
    if(t.type == 256) {
      MO box = new MO(b);
      b.addChild(box);
      if(floating) {
	box.setAttributeByKey((short) 8, "false");
      }
      box.addData(get_XML_string(t));
    }
    else {
      lexer.pushBack();
    }
  }

  /* be sure to preserve any white space in text parsing.
   * only $...$ sequences can be embedded in text 
   */
  private void parseText(Box b) throws ParseException {
    strip_first_brace("while parsing \\text");
    // The first token after the brace comes from safeGetToken and later ones from nextTextToken,
    // and each token's XML form is appended to the current MText.
    Token t = safeGetToken("missing }; unexpected EOF");
    MText text = new MText(b);
    b.addChild(text);
    while(!t.name.equals("}")) {
      if(!t.name.equals("$")) {
	text.addData(get_XML_string(t));
      }
      else {
	MRow row = new MRow(b);
	b.addChild(row);
	parseSequence(row, DOLLAR);
	text = new MText(b);
	b.addChild(text);
      }
      if(lexer.hasMoreTokens()) { // the normal case
	t = lexer.nextTextToken();
      }
      else { // shouldn't happen
	throw new ParseException("missing }; unexpected EOF", lexer);
      }
    }
  }

  private void parseOverUnder(Box b, boolean is_over) throws ParseException {
    Box over = null;
    Box under = null;
    MUnderover mou = new MUnderover(b);
    b.addChild(mou);
    // \overset{script}{base}: the first group is taken out as the script, and the empty slot on
    // the other side is filled with an MRow.
    parseBraced(mou);
    if(is_over) {
      over = mou.removeChild();
      over = (over == null) ? new MRow(mou) : over;
      under = new MRow(mou);
    }
    else {
      under = mou.removeChild();
      under = (under == null) ? new MRow(mou) : under;
      over = new MRow(mou);
    }
    parseBraced(mou);
    // The base is found by descending through first children while they are MRows; when it is an
    // MO, key 12 is set to "false".
    Box base = mou.getChild(0);
    while (base.getClass().getName().equals("welmefen.schema.MRow")) {
      base = base.getChild(0);
    }
    if (base instanceof MO) {
      base.setAttributeByKey ((short) 12, "false");
    }
    
    // Final order is base, underscript, overscript, the same layout that parseSup and parseSub
    // expect from an MUnderover.
    mou.addChild(under);
    mou.addChild(over);
  }

  private void parseOverUnderBrace(Box b, boolean is_over) throws ParseException {
    Box over = null;
    Box under = null;
    MUnderover mou = new MUnderover(b);
    b.addChild(mou);
    // The brace is an MO with key 7 set to "true" holding "&cub;" or "&clb;"; the opposite slot
    // gets an empty MRow.
    if(is_over) {
      over = new MO(mou);
      over.setAttributeByKey((short) 7, "true");
      over.addData("&cub;");
      under = new MRow(mou);
    }
    else {
      under = new MO(mou);
      under.setAttributeByKey((short) 7, "true");
      under.addData("&clb;");
      over = new MRow(mou);
    }
    parseBraced(mou);
    // The base group is parsed before the scripts are added, which keeps the order base, under,
    // over.
    mou.addChild(under);
    mou.addChild(over);
  }

  private void parseOverUnderLine(Box b, boolean is_over) throws ParseException {
    Box over = null;
    Box under = null;
    MUnderover mou = new MUnderover(b);
    b.addChild(mou);
    if(is_over) {
      over = new MO(mou);
      over.addData("&bar;");
      under = new MRow(mou);
    }
    else {
      under = new MO(mou);
      under.addData("&bar;");
      over = new MRow(mou);
    }
    parseBraced(mou);
    mou.addChild(under);
    mou.addChild(over);
  }

  /* \tensor is built as multiscripts with postscripts only */
  private void parseTensor(Box b) throws ParseException {
    MMultiscripts mm = new MMultiscripts(b);
    b.addChild(mm);
    // \tensor{base}{scripts}: the base is parsed first and the script list second.
    parseBraced(mm);
    parseTensorArguments(mm);
  }

  private void parseMultiscripts(Box b) throws ParseException {
    MMultiscripts mm = new MMultiscripts(b);
    b.addChild(mm);
    /* exp. 1: first parse the presuperscripts and presubscripts */
    Box tmp = new Box(b);
    // Input order is prescripts, base, postscripts, but the prescripts must follow the postscripts
    // in the children, so they are first collected in a temporary Box.
    parseTensorArguments(tmp);
    /* exp. 2: next get the base */
    parseBraced(mm);
    /* exp. 3: finally get the postsuperscripts and postsubscripts */
    parseTensorArguments(mm);
    /* one more step: transplant the presupers and presubs */
    mm.postscripts_done();
    // The prescript boxes are added after postscripts_done() and given mm as their parent.
    for(int i = 0; i < tmp.children.size(); i++) {
      mm.addChild(tmp.getChild(i));
      (tmp.getChild(i)).setParent(mm);
    }
  }

  /* reads a braced list of ^ and _ scripts into subscript/superscript pairs,
     filling any missing script of a pair with an empty box
  */
  private void parseTensorArguments(Box m) throws ParseException {
    strip_first_brace("while parsing \\tensor or \\multiscripts"); 
    Token t = safeGetToken("missing }; unexpected EOF in \\tensor or \\multiscripts.");
    // Children are added in (subscript, superscript) pairs. last_was_sup tells whether the last
    // pair is complete, and skipped_sub tells whether its subscript is a placeholder. For example,
    // "{_i^j^k}" adds i, j, then a placeholder and k.
    boolean last_was_sup = true;
    boolean skipped_sub  = false;
    Box null_box = new Box(m);
    while (true) {
      // A "^" after a complete pair, or at the start, opens a new pair with a placeholder
      // subscript.
      if(t.name.equals("^")) {
	if(last_was_sup) {
	  m.addChild(null_box);
	  parseSingleScript(m);
	  last_was_sup = true;
	  skipped_sub = true;
	}
	else {
	  parseSingleScript(m);
	  last_was_sup = true;
	}
      }
      else if(t.name.equals("_")) {
	if(last_was_sup) {
	  // The pending superscript and its placeholder are removed, the subscript is parsed, and the
	  // superscript is restored, so "{^a_b}" gives the pair b, a.
	  if(skipped_sub) { //if last was sup and its subscript was left empty
	    Box tmpSuperscript = null;
	    tmpSuperscript = m.removeChild();
	    m.removeChild();
	    parseSingleScript(m);
	    m.addChild(tmpSuperscript);
	    last_was_sup = true;
	    skipped_sub = false;
	  }
	  else {
	    parseSingleScript(m);
	    last_was_sup = false;
	    skipped_sub = false;
	  }
	}
	else {
	  // Two subscripts in a row: a placeholder closes the previous pair as its superscript before
	  // the new subscript.
	  m.addChild(null_box);
	  parseSingleScript(m);
	  last_was_sup = false;
	  skipped_sub = false;
	}
      }
      else {
	// The first token is checked before the loop tests for "}", so an empty list "{}" also throws
	// here.
	throw new ParseException("Only ^ and _ are allowed in tensor arguments.", lexer);
      }
      t = safeGetToken("missing }; unexpected EOF in \\tensor or \\multiscripts.");
      if(t.name.equals("}")) break;
    }
    // A trailing subscript gets a placeholder superscript so the children stay in pairs.
    if(last_was_sup == false) {
      m.addChild(null_box);
    }
  }

  private void parseArrayRow(Box b) throws ParseException {
    MTr r = new MTr(b);

    b.addChild(r);

    Token t = safeGetToken("missing }; unexpected EOF");
    if(t.name.equals("\\rowopts")) {
      parseArrayOpts(r,1);
      t = safeGetToken("premature end of array row; unexpected EOF");
    }

    while(true) {
      // parseSequence has already consumed each "&", so only "}" or "\\" end the row; "\\" is
      // consumed here and "}" is put back for parseArray.
      if(t.name.equals("}") || t.name.equals("\\\\")) {
	break;
      }
      lexer.pushBack();
      parseArrayCell(r);
      t = safeGetToken("missing }; unexpected EOF");
    }

    if(t.name.equals("}")) { /* just put it back in the case where we are ending with an empty cell */
      lexer.pushBack();
    }

    // A row with no cells, such as "\\" followed directly by another "\\", gets one cell holding
    // an MI with a single space.
    if(r.getNumChildren() == 0) { /* if we had an empty row place an empty cell in it */
      MTd cell = new MTd(r);
      MI phantom = new MI(cell);
      phantom.addData(" ");
      cell.addChild(phantom);
      r.addChild(cell);
    }
  }
  
  private void parseArrayCell(Box row) throws ParseException {
    MTd cell = new MTd(row);
    row.addChild(cell);
    // An optional \cellopts group comes first; the cell then ends at "&" (consumed), "\\" or "}"
    // (both pushed back).
    Token t = safeGetToken("missing }; unexpected EOF");
    if(t.name.equals("\\cellopts")) {
      parseArrayOpts(cell,2);
    }
    else {
      lexer.pushBack();
    }
    /* AMPERSAND | BACKSLASH | BRACE */
    parseSequence(cell, AMPERSAND | BACKSLASH | BRACE);
  }

  /**
   * The type is 0 for \arrayopts, 1 for \rowopts and 2 for \cellopts, and it is passed on to
   * ArrayOpt for each option.
   */
  private void parseArrayOpts(Box b, int type) throws ParseException {
    Token t = null;
    strip_first_brace(" while parsing \\arrayopts");
    t = safeGetToken("missing }; unexpected EOF");
    while(!t.name.equals("}")) {
      // The value is read before the option name is checked, so every option, including the
      // warning-only ones, must be followed by one braced value.
      String value = getLiteralArg("array/row/cell option");
      if(t.name.equals("\\padding")) {
	// a padding of n means
	// rowspacing = 1n
	// columnspacing = 0.8n
	// framespacing= 0.4n 0.5n
	ArrayOpt opt = parseOption("\\rowspacing", value, type);
	b.setAttributeByKey(opt.index, opt.value);
	// For example, padding "2" gives rowspacing "2", columnspacing "1.6" and framespacing "0.8
	// 1.0".
	Float v = Float.valueOf(value);
	float colSpace = (float)0.8*v;
	float frameHoriz = (float)0.4*v;
	float frameVert = (float)0.5*v;
	opt = parseOption("\\columnspacing", String.valueOf(colSpace), type);
	b.setAttributeByKey(opt.index, opt.value);
	opt = parseOption("\\framespacing", (String.valueOf(frameHoriz) + " " + String.valueOf(frameVert)), type);
	b.setAttributeByKey(opt.index, opt.value);
	
	// catch \collayout for compatibility
      } else if (t.name.equals("\\collayout")) {
	System.err.println("WARNING: \\arrayopt{\\collayout} is now divided between the " +
			   "array options \\colalign and \\collines.");
				
	String cols = "";
	String lines = "";
	// Entries starting with 's' or 'd' are lines and the rest are column alignments. For example,
	// "l s c d r" gives colalign "l c r " and collines "s d ", while "l c" gives collines "none ".
	StringTokenizer st = new StringTokenizer(value);
	boolean thereIsALine = true;  //whether a line already follows the previous column
	//(true at the start, so a leading line is skipped)

	while(st.hasMoreTokens()) {
	  String tk = st.nextToken();
	  if(tk.charAt(0) == 's' || tk.charAt(0) == 'd') {
	    // A second line in a row is dropped, because thereIsALine is already true.
	    if(!thereIsALine) {
	      lines += tk+" ";
	      thereIsALine = true;
	    }
	  }
	  else {
	    if(!thereIsALine)	    
	      lines += "none ";
	    cols += tk + ' ';
	    thereIsALine = false;
	  }
	}

	// \collines is only set when the layout produced a line entry.
	if(!lines.equals("")) {
          ArrayOpt opt = parseOption("\\collines" , lines, type);
          b.setAttributeByKey(opt.index, opt.value);
	}

	ArrayOpt opt = parseOption("\\colalign", cols, type);
	b.setAttributeByKey(opt.index, opt.value);

      } else if (t.name.equals("\\underline")) {
	System.err.println("WARNING: \\rowopt{\\underline} is no longer supported.\n"+
			   "Use \\arrayopt{\\rowlines{}}");
      } else if (type==1 && t.name.equals("\\align")) {
	System.err.println("WARNING: \\rowopt{\\align} is now implemented as \\rowopt{\\rowalign}");
	ArrayOpt opt = parseOption("\\rowalign", value, type);
	b.setAttributeByKey(opt.index, opt.value);
      } else {
	ArrayOpt opt = parseOption(t.name, value, type);
	b.setAttributeByKey(opt.index, opt.value);
      }

      t = safeGetToken("missing }; unexpected EOF");
    }
  }

  private ArrayOpt parseOption(String name, String value, int type) throws ParseException {
    // Any exception from ArrayOpt, such as an unknown name or a bad value, becomes a
    // ParseException carrying the lexer position.
    try {
      return(new ArrayOpt(name,value,type));
    }
    catch(Exception e) {
      throw new ParseException("invalid array/row/cell option value", lexer);
    }
  }

  /* this function takes a token and translates it into an xml entity */
  private String get_XML_string(Token t) {
    // For example, "\alpha" becomes "&alpha;" and "\{" becomes "{". An unknown two-character
    // escape is printed and returns the bare character.
    if(t.name.charAt(0) == '\\') {
      if(t.name.length() == 2) {
	char c = t.name.charAt(1);
	if(c == '{') { return "{"; }
	if(c == '}') { return "}"; }
	if(c == '#') { return "#"; }
	if(c == '$') { return "$"; }
	if(c == '%') { return "%"; }
	if(c == '_') { return "_"; }
	if(c == '&') { return "&amp;"; }
	if(c == '=') { return "&bar;"; }
	if(c == '.') { return "&dot;"; }
	if(c == '"') { return "&ddot;"; }
	if(c == '^') { return "&hat;"; }
	if(c == '~') { return "&tilde;"; }
	if(c == '|') { return "&Verbar;"; }
	System.out.println("illegal escape squence: " + t.name);
	return String.valueOf(c);
      }
      // Longer backslash names become entities, and in non-escape text "<" and ">" are escaped so
      // the data can be written as XML.
      return "&" + t.name.substring(1) + ";";
    } else {
      if (t.name.equals("<")) { return "&lt;"; }
      if (t.name.equals(">")) { return "&gt;"; }
      return t.name;
    }
  }

  private void strip_first_brace(String s) throws ParseException {
    Token t = null;
    if(!lexer.hasMoreTokens()) {
      throw new ParseException("missing {; unexpected EOF " + s, lexer);
    }
    else {
      t = lexer.nextToken();
    }
    // Whatever token comes next is consumed even when it is not "{", and the suffix s is appended
    // to the message.
    if(!t.name.equals("{")) {
      throw new ParseException("missing {; unexpected EOF " + s, lexer);
    }
  }
 
  /**
   * Guards every read where the end of input would be an error, so callers never see a null token
   * from this method.
   */
  private Token safeGetToken(String msg) throws ParseException {
    if(!lexer.hasMoreTokens()) {
      throw new ParseException(msg, lexer);
    }
    return lexer.nextToken();
  }
  
  private Token safeGetTextToken(String msg) throws ParseException {
    if(!lexer.hasMoreTokens()) {
      throw new ParseException(msg, lexer);
    }
    return lexer.nextTextToken();
  }

  private String getLiteralArg(String msg) throws ParseException {
    String name = "";
    Token s = null;
    strip_first_brace("missing { after " + msg);
    // Only the first token uses nextToken; the rest are read with nextTextToken so that
    // command-like text stays literal. For example, \fontcolor{red} gives "red", and "{}" gives
    // "".
    s = safeGetToken("missing } after " + msg + "; unexpected EOF");
    name = "";
    /* we need to read in literal tokens without dreaming up any commands */
    while(!(s.name.equals("}"))) {
      // A newline token is turned into one space, so a value split across lines joins with a
      // single space.
      if(s.name.equals("\n")) {
	name = name + " ";
      }
      else {
	name = name + s.name;
      }
      s = safeGetTextToken("missing }; unexpected EOF parsing " + msg + " argument");
    }
    return name;
  }
  
  /* takes latin character string and converts to mathematical alphabet string */
  private String convertFont(String s) {
    // Each uppercase letter is shifted by a fixed code offset chosen by the active flag, and
    // lowercase letters are shifted only under Fraktur; all other characters are copied unchanged.
    int cap_offset = convertToFraktur ? 58563 : (convertToBbb ? 58615 : (convertToCal ? 58459 : 0));
    int low_offset = convertToFraktur ? 58557 : 0;
    StringBuffer sb = new StringBuffer();
    for(int i = 0; i < s.length(); i++) {
      if(Character.isUpperCase(s.charAt(i))) {
	sb.append((char)(s.charAt(i) + cap_offset));
      }
      else if(convertToFraktur && Character.isLowerCase(s.charAt(i))) {
	sb.append((char)(s.charAt(i) + low_offset));
      }
      else {
	sb.append(s.charAt(i));
      }
    }
    return sb.toString();
  }
  
  /**
   * Entity-name counterpart of convertFont. For example, "R" becomes "&Rfr;", "&Rscr;" or
   * "&Ropf;", and lowercase letters change only under Fraktur.
   */
  private String convertFontName(String s) {
    String s1 = "";
    if(convertToFraktur) { s1 = "fr;"; }
    else if(convertToCal) { s1 = "scr;"; }
    else if(convertToBbb) { s1 = "opf;";}
    else { return s; }
    StringBuffer sb = new StringBuffer();
    for(int i = 0; i < s.length(); i++) {
      // Digits and other symbols are never given an entity name.
      if(Character.isUpperCase(s.charAt(i)) || (convertToFraktur && Character.isLowerCase(s.charAt(i)))) {
	sb.append("&" + s.charAt(i) + s1);
      }
      else {
	sb.append(s.charAt(i));
      }
    }
    return sb.toString();
  }
  
  /* check to make sure the token is an MO
     if it is also is a movable limits operator, return true, else return false
  */
  private boolean movable_limits_check(Box b) {
    if(b instanceof MO) {
      // Only MO boxes are looked up, by their udata, in the operator dictionary; every other box
      // returns false.
      OperatorProperty op = OperatorDictionary.lookUp(b.udata);      
      if(op.movescripts) return true;
    }
    return false;
  }


}


// Local Variables:
// mode: java
// c-basic-offset: 2
// End:
