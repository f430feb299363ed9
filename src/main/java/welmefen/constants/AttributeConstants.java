package welmefen.constants;

/**
 * The MathML attributes, known by their key: an index into these tables. Keys 91 and 92 are
 * unassigned. Attributes named "dsi:..." are this program's own (the mathml parser checks that
 * prefix against the table): dsi:lap makes an mphantom lap to one side (r, l, u, d), dsi:fill
 * fills an mspace as a rule, and dsi:fgcolor, dsi:bgcolor, dsi:message, dsi:message2 and dsi:href
 * hold an maction's highlight colours, its status or toggle texts and its link.
 */
public interface AttributeConstants {

    /** The attribute names, lower case, by key. */
    public static final String[] ATTRIBUTE_NAMES = {
        "fontsize", // 0
        "fontweight", // 1
        "fontstyle", // 2
        "fontfamily", // 3
        "color", // 4
        "lspace", // 5
        "rspace", // 6
        "stretchy", // 7
        "symmetric", // 8
        "maxsize", // 9
        "minsize", // 10
        "largeop", // 11
        "movablelimits", // 12
        "form", // 13
        "width", // 14
        "height", // 15
        "depth", // 16
        "background", // 17
        "lquote", // 18
        "rquote", // 19
        "scriptlevel", // 20
        "displaystyle", // 21
        "scriptsizemultiplier", // 22
        "scriptminsize", // 23
        "linethickness", // 24
        "subscriptshift", // 25
        "superscriptshift", // 26
        "accentunder", // 27
        "accent", // 28
        "align", // 29
        "rowalign", // 30
        "columnalign", // 31
        "rowspacing", // 32
        "columnspacing", // 33
        "rowlines", // 34
        "columnlines", // 35
        "frame", // 36
        "framespacing", // 37
        "equalrows", // 38
        "equalcolumns", // 39
        "rowspan", // 40
        "columnspan", // 41
        "open", // 42
        "close", // 43
        "fence", // 44
        "other", // 45
        "actiontype", // 46
        "closure", // 47
        "dsi:lap", // 48
        "dsi:fill", // 49
        "type", // 50
        "base", // 51
        "separators", // 52
        "separator", // 53
        "id", // 54
        "encoding", // 55
        "class", // 56
        "xref", // 57
        "definitionurl", // 58
        "nargs", // 59
        "occurrence", // 60
        "order", // 61
        "scope", // 62
        "selection", // 63
        "columnwidth", // 64
        "style", // 65
        "edge", // 66
        "groupalign", // 67
        "dsi:fgcolor", // 68
        "dsi:bgcolor", // 69
        "dsi:message", // 70
        "dsi:message2", // 71
        "dsi:href", // 72
        "linebreak", // 73
        "alignmentscope", // 74
        "macros", // 75
        "notation", // 76
        "side", // 77
        "minlabelspacing", // 78
        "overflow", // 79
        "mathcolor", // 80
        "mathbackground", // 81
        "mathsize", // 82
        "mathvariant", // 83
        "numalign", // 84
        "denomalign", // 85
        "bevelled", // 86
        "alttext", // 87
        "display", // 88
        "mode", // 89
        "altimg", // 90
        null, // 91
        null, // 92
        "veryverythinmathspace", // 93
        "verythinmathspace", // 94
        "thinmathspace", // 95
        "mediummathspace", // 96
        "thickmathspace", // 97
        "verythickmathspace", // 98
        "veryverythickmathspace", // 99
    };

    /**
     * The default value of each attribute, by key; "" is none. MO takes lspace, rspace, stretchy,
     * symmetric, largeop, movablelimits and accent from the operator dictionary while they are "".
     */
    public static final String[] ATTRIBUTE_DEFAULT_VALUES = {
        "", // 0 fontsize
        "normal", // 1 fontweight
        "", // 2 fontstyle
        "TimesRoman", // 3 fontfamily
        "", // 4 color
        "", // 5 lspace
        "", // 6 rspace
        "", // 7 stretchy
        "", // 8 symmetric
        "infinity", // 9 maxsize
        "", // 10 minsize
        "", // 11 largeop
        "", // 12 movablelimits
        "", // 13 form
        "", // 14 width
        "", // 15 height
        "", // 16 depth
        "", // 17 background
        "\"", // 18 lquote
        "\"", // 19 rquote
        "", // 20 scriptlevel
        "", // 21 displaystyle
        "0.71", // 22 scriptsizemultiplier
        "8pt", // 23 scriptminsize
        "medium", // 24 linethickness
        "", // 25 subscriptshift
        "", // 26 superscriptshift
        "", // 27 accentunder
        "", // 28 accent
        "axis", // 29 align
        "baseline", // 30 rowalign
        "center", // 31 columnalign
        "1.0ex", // 32 rowspacing
        "0.8em", // 33 columnspacing
        "none", // 34 rowlines
        "none", // 35 columnlines
        "none", // 36 frame
        "0.4em 0.5ex", // 37 framespacing
        "true", // 38 equalrows
        "true", // 39 equalcolumns
        "1", // 40 rowspan
        "1", // 41 columnspan
        "(", // 42 open
        ")", // 43 close
        "", // 44 fence
        "", // 45 other
        "", // 46 actiontype
        "closed", // 47 closure
        "", // 48 dsi:lap
        "false", // 49 dsi:fill
        "", // 50 type
        "10", // 51 base
        ",", // 52 separators
        "", // 53 separator
        "", // 54 id
        "", // 55 encoding
        "", // 56 class
        "", // 57 xref
        "", // 58 definitionurl
        "", // 59 nargs
        "", // 60 occurrence
        "", // 61 order
        "", // 62 scope
        "1", // 63 selection
        "auto", // 64 columnwidth
        "", // 65 style
        "", // 66 edge
        "", // 67 groupalign
        "", // 68 dsi:fgcolor
        "", // 69 dsi:bgcolor
        "", // 70 dsi:message
        "", // 71 dsi:message2
        "", // 72 dsi:href
        "auto", // 73 linebreak
        "", // 74 alignmentscope
        "", // 75 macros
        "longdiv", // 76 notation
        "right", // 77 side
        "0.8em", // 78 minlabelspacing
        "", // 79 overflow
        "", // 80 mathcolor
        "", // 81 mathbackground
        "", // 82 mathsize
        "", // 83 mathvariant
        "center", // 84 numalign
        "center", // 85 denomalign
        "false", // 86 bevelled
        "", // 87 alttext
        "", // 88 display
        "", // 89 mode
        "", // 90 altimg
        null, // 91 (unassigned)
        null, // 92 (unassigned)
        "0.0555556em", // 93 veryverythinmathspace
        "0.111111em", // 94 verythinmathspace
        "0.166667em", // 95 thinmathspace
        "0.222222em", // 96 mediummathspace
        "0.277778em", // 97 thickmathspace
        "0.333333em", // 98 verythickmathspace
        "0.388889em", // 99 veryverythickmathspace
    };

    /**
     * How each attribute's lengths are converted: 'v' to ex, 'h' to em, 'p' to points; '-' is
     * left as it is.
     */
    public static final char[] ATTRIBUTE_UNITS = {
        'p', '-', '-', '-', '-', 'h', 'h', '-', '-', 'v', // 0-9
        'v', '-', '-', '-', 'h', 'v', 'v', '-', '-', '-', // 10-19
        '-', '-', '-', '-', 'v', 'v', 'v', '-', '-', '-', // 20-29
        '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', // 30-39
        '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', // 40-49
        '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', // 50-59
        '-', '-', '-', '-', '-', '-', '-', '-', '-', '-', // 60-69
        '-', '-', '-', '-', '-', '-', '-', '-', 'h', '-', // 70-79
        '-', '-', 'p', '-', '-', '-', '-', '-', '-', '-', // 80-89
        '-', '-', '-', 'h', 'h', 'h', 'h', 'h', 'h', 'h', // 90-99
    };
}
