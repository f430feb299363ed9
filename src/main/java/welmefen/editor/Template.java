package welmefen.editor;

import java.awt.Graphics;

import welmefen.app.EEquation;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MMultiscripts;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MRoot;
import welmefen.schema.MRow;
import welmefen.schema.MSqrt;
import welmefen.schema.MStyle;
import welmefen.schema.MSub;
import welmefen.schema.MSubsup;
import welmefen.schema.MSup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnder;
import welmefen.schema.MUnderover;

public class Template extends Box {

    /**
     * whether to display the insertion point cursor, true, or not, false
     */
    private boolean cursor_on = false;

    /**
     * Create a new Template Box
     */
    public Template() {
        type = 1;
        kind = 4;
    }

    /**
     * Create a new Template Box and add it as a child to parent.
     * @param parent the parent to the current Template
     */
    public Template(Box parent) {
        super(parent);
        // Both constructors set the same type and kind values.
        type = 1;
        kind = 4;
    }

    /**
     * Determine appropriate size for the template box.
     */
    public void size() {
        setFontDepth(depth);
        fgcolor = resolveColor((short) 4);

        bgcolor = resolveColor((short) 17);
        // A square of side xheight that sits wholly above the baseline, so an empty slot adds
        // nothing below it.
        height = xheight;
        width = xheight;
        ascent = xheight;
        descent = 0;
    }

    /**
     * Paint the template box with g as the graphics context, placing the
     * box relative to baseleft and basetop
     */
    public void paint(Graphics g, int baseleft, int basetop) {

        // The absolute position is kept on the box without the view offset, which is added only at
        // the drawing calls.
        absleft = baseleft + left;
        abstop = basetop + top;

        // In reverse video a rectangle one pixel larger on every side is filled in the foreground
        // color, and the box itself is then drawn over it in the background color.
        if (reverse_video) {
            g.setColor(fgcolor);
            g.fillRect(absleft + my_view.offsetx - 1,
                    abstop + my_view.offsety - 1, width + 2, height + 2);
            g.setColor(bgcolor);
        } else {
            g.setColor(fgcolor);
        }

        // fillRect covers width-1 by height-1 pixels, but drawRect with the same arguments spans
        // width by height. So the outline matches the box exactly and the filled cursor is one
        // pixel smaller, e.g. 8 by 8 against 7 by 7 when xheight is 8.
        if (cursor_on) {
            g.fillRect(absleft + my_view.offsetx, abstop + my_view.offsety,
                    width - 1, height - 1);
        } else {
            g.drawRect(absleft + my_view.offsetx, abstop + my_view.offsety,
                    width - 1, height - 1);
        }

    }

    // Template inserter methods
    /**
     * Create an MI box as a child of parent with character identifier ident
     */
    public static MI makeMI(Box parent, EEquation ef, char ident) {
        // The character becomes a one-character string so both overloads share one path.
        return makeMI(parent, ef, "" + ident);
    }

    /**
     * Create an MI box as a child of parent with string identifier ident
     */
    public static MI makeMI(Box parent, EEquation ef, String ident) {
        MI mi = new MI(parent);
        mi.addData(ident);
        return mi;
    }

    /**
     * Create an MN box as a child of parent with character number ident
     */
    public static MN makeMN(Box parent, EEquation ef, char ident) {
        return makeMN(parent, ef, "" + ident);
    }

    /**
     * Create an MN box as a child of parent with string number ident
     */
    public static MN makeMN(Box parent, EEquation ef, String ident) {
        MN mn = new MN(parent);
        mn.addData(ident);
        return mn;
    }

    /**
     * Create an MO box as a child of parent with character operator op
     */
    public static MO makeMO(Box parent, EEquation ef, char op) {
        return makeMO(parent, ef, "" + op);
    }

    /**
     * Create an MO box as a child of parent with string operator op
     */
    public static MO makeMO(Box parent, EEquation ef, String op) {
        MO mo = new MO(parent);
        mo.addData(op);
        return mo;
    }

    /**
     * Create an MText box as a child of parent
     */
    public static MText makeMText(Box parent, EEquation ef) {
        // This MText gets no data and no template.
        MText mtext = new MText(parent);
        return mtext;
    }

    /**
     * Create an MText box as a child of parent with character text op
     */
    public static MText makeMText(Box parent, EEquation ef, char op) {
        return makeMText(parent, ef, "" + op);
    }

    /**
     * Create an MText box as a child of parent with string text op
     */
    public static MText makeMText(Box parent, EEquation ef, String op) {
        MText mtext = new MText(parent);
        mtext.addData(op);
        return mtext;
    }

    /**
     * Make an MRow box as a child of parent, with a template child (added
     * to ef's list of templates).
     */
    public static MRow makeMRow(Box parent, EEquation ef) {
        MRow mrow = new MRow(parent);
        // The placeholder is registered with ef but not made current. Callers that want focus on
        // it set it themselves, as makeSummation does with the operand.
        Template id = new Template(mrow);
        mrow.addChild(id);
        ef.addTemplate(id);
        return mrow;
    }

    /**
     * Make an MStyle box as a child of parent, with a MRow/Template
     * child (added to ef's list of templates).
     */
    public static MStyle makeMStyle(Box parent, EEquation ef) {
        // Style contains a row in it
        // contains a template in it
        MStyle mstyle = new MStyle(parent);
        MRow mrow = new MRow(mstyle);
        Template id = new Template(mrow);
        // The MStyle holds one MRow, which holds the Template.
        mstyle.addChild(mrow);
        mrow.addChild(id);
        ef.addTemplate(id);
        return mstyle;
    }


    /**
     * Make an MFrac box as a child of parent, with template children
     * (added to ef's list of templates).  Also set the current
     * Template in ef to be the first child.
     */
    public static MFrac makeMFrac(Box parent, EEquation ef) {
        MFrac mfrac = new MFrac(parent);
        MRow one = new MRow(mfrac);
        MRow two = new MRow(mfrac);
        Template num = new Template(one);
        Template denom = new Template(two);
        one.addChild(num);
        two.addChild(denom);
        mfrac.addChild(one);
        mfrac.addChild(two);
        ef.addTemplate(num);
        ef.addTemplate(denom);
        // Both templates are registered, numerator first, and the numerator becomes current.
        ef.setCurrentTemplate(num);

        return mfrac;
    }

    /**
     * Make an MSqrt box as a child of parent, with a template child
     * (added to ef's list of templates).
     */
    public static MSqrt makeMSqrt(Box parent, EEquation ef) {
        MSqrt msqrt = new MSqrt(parent);
        MRow mrow = new MRow(msqrt);
        Template radicand = new Template(mrow);
        mrow.addChild(radicand);
        msqrt.addChild(mrow);
        ef.addTemplate(radicand);

        return msqrt;
    }

    /**
     * Make an MRoot box as a child of parent, with two template
     * children (radical and radicand) (added to ef's list of
     * templates).  Also set the current Template in ef to be the
     * first child.
     */
    public static MRoot makeMRoot(Box parent, EEquation ef) {
        MRoot mroot = new MRoot(parent);
        MRow one = new MRow(mroot);
        MRow two = new MRow(mroot);
        Template radicand = new Template(one);
        Template radix = new Template(two);
        one.addChild(radicand);
        two.addChild(radix);
        mroot.addChild(one);
        mroot.addChild(two);
        ef.addTemplate(radicand);
        ef.addTemplate(radix);
        // The first row holds the template named radicand and the second the one named radix; the
        // first is made current.
        ef.setCurrentTemplate(radicand);

        return mroot;
    }

    /**
     * Make an MSub box as a child of parent, with two template
     * children (base and subscript) (added to ef's list of
     * templates).  Also set the current Template in ef to be the
     * first child.
     */
    public static MSub makeMSub(Box parent, EEquation ef) {
        MSub msub = new MSub(parent);
        MRow one = new MRow(msub);
        MRow two = new MRow(msub);
        Template base = new Template(one);
        Template sub = new Template(two);
        one.addChild(base);
        two.addChild(sub);
        msub.addChild(one);
        msub.addChild(two);
        ef.addTemplate(base);
        ef.addTemplate(sub);
        ef.setCurrentTemplate(base);

        return msub;
    }

    /**
     * Make an MSup box as a child of parent, with two template
     * children (base and superscript) (added to ef's list of
     * templates).  Also set the current Template in ef to be the
     * first child.
     */
    public static MSup makeMSup(Box parent, EEquation ef) {
        MSup msup = new MSup(parent);
        MRow one = new MRow(msup);
        MRow two = new MRow(msup);
        Template base = new Template(one);
        Template sup = new Template(two);
        one.addChild(base);
        two.addChild(sup);
        msup.addChild(one);
        msup.addChild(two);
        ef.addTemplate(base);
        ef.addTemplate(sup);
        ef.setCurrentTemplate(base);

        return msup;
    }

    /**
     * Make an MSubsup box as a child of parent, with three template
     * children (base, subscript, and superscript) (added to ef's list
     * of templates).  Also set the current Template in ef to be the
     * first child.
     */
    public static MSubsup makeMSubsup(Box parent, EEquation ef) {
        // Rows are added in base, subscript, superscript order. makeDefiniteIntegral and
        // makeShortIntegral rely on that order when they replace child 0 and pick child 1.
        MSubsup msubsup = new MSubsup(parent);
        MRow one = new MRow(msubsup);
        MRow two = new MRow(msubsup);
        MRow three = new MRow(msubsup);
        Template base = new Template(one);
        Template sub = new Template(two);
        Template sup = new Template(three);
        one.addChild(base);
        two.addChild(sub);
        three.addChild(sup);
        msubsup.addChild(one);
        msubsup.addChild(two);
        msubsup.addChild(three);
        ef.addTemplate(base);
        ef.addTemplate(sub);
        ef.addTemplate(sup);
        ef.setCurrentTemplate(base);

        return msubsup;
    }

    /**
     * Make an MUnder box as a child of parent, with two template
     * children (base and underscript) (added to ef's list of
     * templates).  Also set the current Template in ef to be the
     * first child.
     */
    public static MUnder makeMUnder(Box parent, EEquation ef) {
        // makeShortSum and makeShortProduct replace child 0 of this box by index, so the base row
        // must stay first.
        MUnder munder = new MUnder(parent);
        MRow one = new MRow(munder);
        MRow two = new MRow(munder);
        Template base = new Template(one);
        Template sup = new Template(two);
        one.addChild(base);
        two.addChild(sup);
        munder.addChild(one);
        munder.addChild(two);
        ef.addTemplate(base);
        ef.addTemplate(sup);
        ef.setCurrentTemplate(base);


        return munder;
    }

    /**
     * Make an MOver box as a child of parent, with two template
     * children (base and overscript) (added to ef's list of
     * templates).  Also set the current Template in ef to be the
     * first child.
     */
    public static MOver makeMOver(Box parent, EEquation ef) {
        MOver mover = new MOver(parent);
        MRow one = new MRow(mover);
        MRow two = new MRow(mover);
        Template base = new Template(one);
        Template sup = new Template(two);
        one.addChild(base);
        two.addChild(sup);
        mover.addChild(one);
        mover.addChild(two);
        ef.addTemplate(base);
        ef.addTemplate(sup);
        ef.setCurrentTemplate(base);


        return mover;
    }

    /**
     * Make an MUnderover box as a child of parent, with three
     * template children (base, underscript, and overscript) (added to
     * ef's list of templates).  Also set the current Template in ef
     * to be the first child.
     */
    public static MUnderover makeMUnderover(Box parent, EEquation ef) {
        // Child 0 must stay the base row holding a Template, because the summation and product
        // builders remove and replace it by index.
        MUnderover munderover = new MUnderover(parent);
        MRow one = new MRow(munderover);
        MRow two = new MRow(munderover);
        MRow three = new MRow(munderover);
        Template base = new Template(one);
        Template sub = new Template(two);
        Template sup = new Template(three);
        one.addChild(base);
        two.addChild(sub);
        three.addChild(sup);
        munderover.addChild(one);
        munderover.addChild(two);
        munderover.addChild(three);
        ef.addTemplate(base);
        ef.addTemplate(sub);
        ef.addTemplate(sup);
        ef.setCurrentTemplate(base);


        return munderover;
    }

    /**
     * Make an MMultiscripts box as a child of parent, with npostcols
     * pairs of empty template children (subscript and superscript on
     * the right side of the base) and nprecols pairs of empty
     * template children (subcript and superscript on the left side of
     * the base).  The base is also empty.
     */
    public static MMultiscripts makeMMultiscripts(Box parent,
            EEquation ef,
            int npostcols,
            int nprecols) {

        // Children go in as the base, then npostcols subscript/superscript pairs, then nprecols
        // pairs, each in its own MRow with one Template. That registers 1 + 2*(npostcols +
        // nprecols) templates, e.g. 5 for one pair on each side. A count of zero or less adds no
        // pairs.
        MMultiscripts mmultiscripts = new MMultiscripts(parent);

        // Make the base
        MRow mr = new MRow(mmultiscripts);
        Template base = new Template(mr);
        mr.addChild(base);
        mmultiscripts.addChild(mr);
        ef.addTemplate(base);

        for (int i = 0; i < npostcols; i++) {
            mr = new MRow(mmultiscripts);
            Template post = new Template(mr);
            mr.addChild(post);
            mmultiscripts.addChild(mr);
            ef.addTemplate(post);

            mr = new MRow(mmultiscripts);
            post = new Template(mr);
            mr.addChild(post);
            mmultiscripts.addChild(mr);
            ef.addTemplate(post);
        }

        // Marks the split between postscript and prescript children. It is called after the base
        // and every postscript pair and before the first prescript pair, and makePreSup and
        // makePreSub call it at the same point.
        mmultiscripts.postscripts_done();

        for (int i = 0; i < nprecols; i++) {
            mr = new MRow(mmultiscripts);
            Template pre = new Template(mr);
            mr.addChild(pre);
            mmultiscripts.addChild(mr);
            ef.addTemplate(pre);

            mr = new MRow(mmultiscripts);
            pre = new Template(mr);
            mr.addChild(pre);
            mmultiscripts.addChild(mr);
            ef.addTemplate(pre);
        }

        ef.setCurrentTemplate(base);

        return mmultiscripts;
    }

    /**
     * Create an MMultiscripts box with a left superscript as a child
     * of parent.
     */
    public static MMultiscripts makePreSup(Box parent, EEquation ef) {
        MMultiscripts mmultiscripts = new MMultiscripts(parent);

        // Make the base
        MRow mr = new MRow(mmultiscripts);
        Template base = new Template(mr);
        mr.addChild(base);
        mmultiscripts.addChild(mr);
        ef.addTemplate(base);

        mmultiscripts.postscripts_done();

        // A plain Box fills the prescript subscript slot so the pair stays whole. It has no
        // Template and is not registered with ef, so only the base and left superscript take
        // input.
        Box sub_pre = new Box(mmultiscripts);
        mmultiscripts.addChild(sub_pre);

        mr = new MRow(mmultiscripts);
        Template pre = new Template(mr);
        mr.addChild(pre);
        mmultiscripts.addChild(mr);
        ef.addTemplate(pre);

        ef.setCurrentTemplate(base);

        return mmultiscripts;
    }

    /**
     * Create an MMultiscripts box with a left subscript as a child of
     * parent.
     */
    public static MMultiscripts makePreSub(Box parent, EEquation ef) {
        MMultiscripts mmultiscripts = new MMultiscripts(parent);

        // Make the base
        MRow mr = new MRow(mmultiscripts);
        Template base = new Template(mr);
        mr.addChild(base);
        mmultiscripts.addChild(mr);
        ef.addTemplate(base);

        mmultiscripts.postscripts_done();

        mr = new MRow(mmultiscripts);
        Template pre = new Template(mr);
        mr.addChild(pre);
        mmultiscripts.addChild(mr);
        ef.addTemplate(pre);

        // A plain Box fills the prescript superscript slot after the subscript template, keeping
        // the pair whole while only the base and left subscript take input.
        Box sup_pre = new Box(mmultiscripts);
        mmultiscripts.addChild(sup_pre);

        ef.setCurrentTemplate(base);

        return mmultiscripts;
    }

    /**
     * Create an MMultiscripts box with a left subscript and superscript as a child
     * of parent.
     */
    public static MMultiscripts makePreSubSup(Box parent, EEquation ef) {
        // No postscript pairs and one prescript pair, giving a base, a left subscript and a left
        // superscript, each with a template.
        return makeMMultiscripts(parent, ef, 0, 1);
    }

    /**
     * Create a 2x2 MTable as a child of parent.  The table will have
     * four empty template children.
     */
    public static MTable makeMTable(Box parent, EEquation ef) {
        // Four cells, so four templates are registered.
        return makeMTable(parent, ef, 2, 2);
    }

    /**
     * Create an MTable with rows MTr boxes, each of which has columns
     * MTd boxes.
     */
    public static MTable makeMTable(Box parent, EEquation ef, int rows, int columns) {
        // The template count before any cell exists; e.g. with 3 templates already in ef this is
        // 3.
        int last_template = ef.getNumTemplates();
        MTable mtable = new MTable(parent);
        for (int i = 0; i < rows; i++) {
            MTr mtr = makeMTr(mtable, ef, columns);
            mtable.addChild(mtr);
        }
        // The current template is set by the index recorded before the cells registered their
        // templates.
        ef.setCurrentTemplateIndex(last_template);
        return mtable;
    }

    /**
     * Create a row with two columns in MTable parent.
     */
    public static MTr makeMTr(Box parent, EEquation ef) {
        return makeMTr(parent, ef, 2);
    }

    /**
     * Create an MTr with child columns MTd boxes.
     */
    public static MTr makeMTr(Box parent, EEquation ef, int columns) {
        // Each cell registers one template, so a row adds columns templates; zero or fewer columns
        // add none.
        MTr mtr = new MTr(parent);
        for (int i = 0; i < columns; i++) {
            MTd mtd = makeMTd(mtr, ef);
            mtr.addChild(mtd);
        }
        return mtr;
    }

    /**
     * Create an MTd box with a Template child.
     */
    public static MTd makeMTd(Box parent, EEquation ef) {
        // The Template is the direct child of the MTd with no MRow between them. It is registered
        // but not made current.
        MTd mtd = new MTd(parent);
        Template base = new Template(mtd);
        mtd.addChild(base);
        ef.addTemplate(base);
        return mtd;
    }

    /**
     * Create an MAction toggle as a child of parent.
     */
    public static MAction makeToggle(Box parent, EEquation ef) {
        MAction maction = new MAction(parent);

        // Set the action type and the tooltip and statusline cues, then initialize.
        maction.setAttributeByKey((short) 46, "toggle");
        maction.setAttributeByKey((short) 70, "click to toggle expression");
        maction.setAttributeByKey((short) 71, "click to toggle expression");
        maction.init();
        // Force it to be in edit mode.
        maction.setEditMode(true);

        // Set up the two children and add their templates to ef.
        MRow one = new MRow(maction);
        Template tg1 = new Template(one);
        one.addChild(tg1);
        maction.addChild(one);
        MRow two = new MRow(maction);
        Template tg2 = new Template(two);
        two.addChild(tg2);
        maction.addChild(two);
        // The second child's template is registered before the first's, and neither is made
        // current.
        ef.addTemplate(tg2);
        ef.addTemplate(tg1);

        return maction;
    }

    /**
     * Create an MAction Statusline, which is editable and has a edit
     * popup cue.
     */
    public static MAction makeStatusline(Box parent, EEquation ef) {
        MAction maction = new MAction(parent);
        maction.setAttributeByKey((short) 46, "statusline");
        // One child is the expression, the other is the statusline text.
        MRow one = new MRow(maction);
        Template tg1 = new Template(one);
        one.addChild(tg1);
        maction.addChild(one);

        // The cue MText is created empty and gets no template, so only the expression row is
        // editable through ef. No template is made current.
        MText cue = new MText(maction);
        maction.addChild(cue);

        ef.addTemplate(tg1);

        return maction;
    }

    /**
     * Create a highlight MAction as a child of parent
     */
    public static MAction makeHighlight(Box parent, EEquation ef) {
        MAction maction = new MAction(parent);
        maction.setAttributeByKey((short) 46, "highlight");

        MRow one = new MRow(maction);
        Template tg1 = new Template(one);
        one.addChild(tg1);
        maction.addChild(one);

        ef.addTemplate(tg1);

        return maction;
    }

    /**
     * Create an MAction link as a child of parent
     */
    public static MAction makeLink(Box parent, EEquation ef) {
        MAction maction = new MAction(parent);
        maction.setAttributeByKey((short) 46, "link");

        MRow one = new MRow(maction);
        Template tg1 = new Template(one);
        one.addChild(tg1);
        maction.addChild(one);

        ef.addTemplate(tg1);

        return maction;
    }

    /**
     * Create an MAction Mouseover as a child of parent
     */
    public static MAction makeMouseover(Box parent, EEquation ef) {
        MAction maction = new MAction(parent);
        maction.setAttributeByKey((short) 46, "mouseover");

        MRow one = new MRow(maction);
        Template tg1 = new Template(one);
        one.addChild(tg1);
        maction.addChild(one);

        ef.addTemplate(tg1);

        return maction;
    }

    /**
     * Create a nested MAction:  a statusline containing a highlight
     * containing a link.
     */
    public static MAction makeNestedAction(Box parent, EEquation ef) {
        // The nesting runs statusline, highlight, link, row, template. Only the innermost template
        // is registered, and the statusline's text child comes after the highlight.
        MAction maction = new MAction(parent);
        maction.setAttributeByKey((short) 46, "statusline");

        MAction highlight = new MAction(maction);
        highlight.setAttributeByKey((short) 46, "highlight");

        MAction link = new MAction(highlight);
        link.setAttributeByKey((short) 46, "link");

        MRow one = new MRow(link);
        Template tg1 = new Template(one);
        one.addChild(tg1);
        link.addChild(one);

        highlight.addChild(link);
        maction.addChild(highlight);

        // The statusline's second child is the statusline text.
        MText cue = new MText(maction);
        maction.addChild(cue);

        ef.addTemplate(tg1);

        return maction;
    }

    /**
     * Create an accent component as a child of parent, with accent
     * being a character.  The component is a superaccent if over is
     * true; otherwise, the component is a superscript.
     */
    public static Box makeAccent(Box parent, EEquation ef, char accent, boolean over) {
        return makeAccent(parent, ef, "" + accent, over);
    }

    /**
     * Create an accent component as a child of parent, with accent
     * being a string.  The component is a superaccent if over is
     * true; otherwise, the component is a superscript.
     */
    public static Box makeAccent(Box parent, EEquation ef, String data, boolean over) {
        Box box = null;
        if (over) {
            box = new MOver(parent);
            // The comparison is exact, so the char overload, which always passes a one-character
            // string, never reaches this branch.
            if (data.equals("&cub;")) {
                box.setAttributeByKey((short) 28, "false");
            }
        } else {
            box = new MSup(parent);
        }
        // Only the base gets a Template; the accent row holds a fixed MO, so ef gains one template
        // and it becomes current.
        MRow baseRow = new MRow(box);
        Template base = new Template(baseRow);
        baseRow.addChild(base);

        MRow accentRow = new MRow(box);
        MO accent = new MO(accentRow);
        accent.addData(data);
        accentRow.addChild(accent);

        box.addChild(baseRow);
        box.addChild(accentRow);
        ef.addTemplate(base);
        ef.setCurrentTemplate(base);

        return box;
    }

    /**
     * Create a trig component with function name trigop as a child of
     * parent.
     */
    public static Box makeTrig(Box parent, EEquation ef, String trigop) {
        // The row holds the function name and a bracket row of "(", the argument template and ")";
        // the argument becomes current.
        Box box = new MRow(parent);
        MI func = new MI(box);
        func.addData(trigop);
        box.addChild(func);

        MRow argrow = new MRow(box);
        box.addChild(argrow);
        MO op = new MO(argrow);
        op.addData("(");
        argrow.addChild(op);
        Template arg = new Template(argrow);
        argrow.addChild(arg);
        op = new MO(argrow);
        op.addData(")");
        argrow.addChild(op);


        ef.addTemplate(arg);
        ef.setCurrentTemplate(arg);
        return box;
    }

    /**
     * Create an inverse trig component with function name trigop as a
     * child of parent.
     */
    public static Box makeInverseTrig(Box parent, EEquation ef, String trigop) {
        // The function name is the base of an MSup with the number "-1" as superscript, followed
        // by the same bracketed argument row as makeTrig.
        Box box = new MRow(parent);
        MSup funcsup = new MSup(box);
        box.addChild(funcsup);
        MI func = new MI(funcsup);
        func.addData(trigop);
        funcsup.addChild(func);
        MN inv = new MN(funcsup);
        inv.addData("-1");
        funcsup.addChild(inv);

        MRow argrow = new MRow(box);
        box.addChild(argrow);
        MO op = new MO(argrow);
        op.addData("(");
        argrow.addChild(op);
        Template arg = new Template(argrow);
        argrow.addChild(arg);
        op = new MO(argrow);
        op.addData(")");
        argrow.addChild(op);

        ef.addTemplate(arg);
        ef.setCurrentTemplate(arg);
        return box;
    }

    /**
     * Create an arrow component with arrow being a character,
     * placed over the base if over is true and under it
     * otherwise.
     */
    public static Box makeArrow(Box parent, EEquation ef, char arrow, boolean over) {
        // The arrow MO is added as the second child directly, not wrapped in an MRow as the accent
        // is in makeAccent.
        Box box = null;
        if (over) {
            box = new MOver(parent);
        } else {
            box = new MUnder(parent);
        }
        MRow one = new MRow(box);
        MO two = new MO(box);
        two.addData("" + arrow);
        Template base = new Template(one);
        one.addChild(base);
        box.addChild(one);
        box.addChild(two);
        ef.addTemplate(base);
        ef.setCurrentTemplate(base);

        return box;
    }

    /**
     * Create a parenthesis box with ( as opening and ) as closing
     * fences as a child of parent.
     */
    public static MRow makeParen(Box parent, EEquation ef) {
        return makeParen(parent, ef, "(", ")");
    }

    /**
     * Create a parenthesis box with fence_open as opening and fence_close
     * as closing fences as a child of parent.
     */
    public static MRow makeParen(Box parent, EEquation ef, String fence_open, String fence_close) {
        MRow mrow = new MRow(parent);
        MO open = new MO(mrow);
        open.addData(fence_open);
        mrow.addChild(open);
        Template stuff = new Template(mrow);
        mrow.addChild(stuff);
        MO close = new MO(mrow);
        close.addData(fence_close);
        mrow.addChild(close);
        ef.addTemplate(stuff);
        ef.setCurrentTemplate(stuff);

        return mrow;
    }

    /**
     * Create a derivative component as a child of parent.
     */
    public static MRow makeDerivative(Box parent, EEquation ef) {
        return makeDerivative(parent, ef, false);
    }

    /**
     * Create a derivative component as a child of parent, a partial
     * derivative if partial is true.
     */
    public static MRow makeDerivative(Box parent, EEquation ef, boolean partial) {
        // The same symbol goes in the numerator and, before the variable template, in the
        // denominator. Only that variable template is registered, and none is made current.
        String dsymbol;
        if (partial) {
            dsymbol = "&part;";
        } else {
            dsymbol = "&DifferentialD;";
        }
        MRow row = new MRow(parent);
        MFrac der = new MFrac(row);
        MRow top = new MRow(der);
        MO top_d = new MO(top);
        top_d.addData(dsymbol);
        top.addChild(top_d);

        MRow bottom = new MRow(der);
        MO bottom_d = new MO(bottom);
        bottom_d.addData(dsymbol);
        bottom.addChild(bottom_d);
        Template bvar = new Template(bottom);
        ef.addTemplate(bvar);
        bottom.addChild(bvar);

        der.addChild(top);
        der.addChild(bottom);
        row.addChild(der);

        return row;
    }

    /**
     * Create a limit component as a child of parent
     */
    public static MUnder makeLimit(Box parent, EEquation ef) {
        MUnder munder = new MUnder(parent);
        MRow limwrapper = new MRow(munder);
        MI lim = new MI(limwrapper);
        lim.addData("lim");
        limwrapper.addChild(lim);

        MRow bound_ex = new MRow(munder);
        Template bvar = new Template(bound_ex);
        bound_ex.addChild(bvar);
        MO tendsto = new MO(bound_ex);
        tendsto.addData("&rarr;");
        bound_ex.addChild(tendsto);
        Template val = new Template(bound_ex);
        bound_ex.addChild(val);

        munder.addChild(limwrapper);
        munder.addChild(bound_ex);
        ef.addTemplate(val);
        // val is registered before bvar, the reverse of their order in the row, and no template is
        // made current.
        ef.addTemplate(bvar);

        return munder;
    }

    /**
     * Create a vector derivative component of a type specified by
     * which, which is either gradient (0), divergence (1), or curl (2).
     */
    public static MRow makeVecDer(Box parent, EEquation ef, int which) {
        MRow top = new MRow(parent);
        MO grad = new MO(top);
        switch (which) {
            case 0:
                grad.addData("&nabla;");
                break;
            case 1:
                grad.addData("&nabla;&sdot;");
                break;
            case 2:
                grad.addData("&nabla;&times;");
                break;
            // A which other than 0, 1 or 2 leaves the operator with no data, while the function
            // template is still added.
            default:
                break;
        }
        top.addChild(grad);
        Template fn = new Template(top);
        ef.addTemplate(fn);
        top.addChild(fn);

        return top;
    }

    /**
     * Create a summation component as a child of parent
     */
    public static MRow makeSummation(Box parent, EEquation ef) {
        MRow mrow = new MRow(parent);
        MUnderover munderover = makeMUnderover(mrow, ef);
        MRow operand = makeMRow(parent, ef);

        MO sigma = new MO(munderover);
        sigma.addData("&sum;");

        // remove base template
        ef.removeTemplate((Template) munderover.removeChildAt(0).getChild(0));

        // insert sigma as the base
        munderover.insertChildAt(sigma, 0);

        mrow.addChild(munderover);
        mrow.addChild(operand);

        // The template that makeMUnderover made current was the removed base, so the current
        // template has to move to one still in the tree.
        ef.setCurrentTemplate((Template) operand.getChild(0));

        return mrow;
    }

    /**
     * Create an mstyled summation as a child of parent
     */
    public static MStyle makeShortSum(Box parent, EEquation ef) {
        return makeShortSum(parent, ef, true);
    }

    /**
     * Create an mstyled summation wrapper as a child of parent.  If
     * underover is true, the summation is an underover, otherwise, it
     * is an under.
     */
    public static MStyle makeShortSum(Box parent, EEquation ef, boolean underover) {
        // The wrapper holds a single MRow that receives the operator box and the operand row.
        MStyle wrapper = new MStyle(parent);
        MRow mrow = new MRow(wrapper);
        wrapper.addChild(mrow);
        wrapper.setAttributeByKey((short) 21, "false");

        if (underover) {
            MUnderover munderover = makeMUnderover(mrow, ef);
            MO sigma = new MO(munderover);
            sigma.addData("&sum;");

            // remove base template
            ef.removeTemplate((Template) munderover.removeChildAt(0).getChild(0));

            // insert sigma as the base
            munderover.insertChildAt(sigma, 0);

            mrow.addChild(munderover);
            MRow operand = makeMRow(parent, ef);
            mrow.addChild(operand);
            ef.setCurrentTemplate((Template) operand.getChild(0));
        } else {
            MUnder munder = makeMUnder(mrow, ef);

            MO sigma = new MO(munder);
            sigma.addData("&sum;");

            // remove base template
            ef.removeTemplate((Template) munder.removeChildAt(0).getChild(0));

            // insert sigma as the base
            munder.insertChildAt(sigma, 0);

            mrow.addChild(munder);
            MRow operand = makeMRow(parent, ef);
            mrow.addChild(operand);

            ef.setCurrentTemplate((Template) operand.getChild(0));

        }
        return wrapper;
    }

    /**
     * Create a product component as a child of parent
     */
    public static MRow makeProduct(Box parent, EEquation ef) {
        MRow mrow = new MRow(parent);
        MUnderover munderover = makeMUnderover(mrow, ef);
        MRow operand = makeMRow(parent, ef);

        MO prod = new MO(munderover);
        prod.addData("&prod;");

        // remove base template
        ef.removeTemplate((Template) munderover.removeChildAt(0).getChild(0));

        // insert product sign as the base
        munderover.insertChildAt(prod, 0);

        mrow.addChild(munderover);
        mrow.addChild(operand);

        ef.setCurrentTemplate((Template) operand.getChild(0));

        return mrow;
    }

    /**
     * Create a short (with under/over limits) product component as a
     * child of parent
     */
    public static MRow makeShortProduct(Box parent, EEquation ef) {
        return makeShortProduct(parent, ef, true);
    }

    /**
     * Create a short product component as a child of parent.  If
     * underover is true, the limits of the product are set over and
     * under the product, otherwise, only a limit under it.
     */
    public static MRow makeShortProduct(Box parent, EEquation ef, boolean underover) {
        MRow mrow = new MRow(parent);
        // Unlike makeProduct, the operand row is built before the under/over box, so its template
        // is registered ahead of the limit templates.
        MRow operand = makeMRow(parent, ef);

        if (underover) {
            MUnderover munderover = makeMUnderover(mrow, ef);

            MO prod = new MO(munderover);
            prod.addData("&prod;");

            // remove base template
            ef.removeTemplate((Template) munderover.removeChildAt(0).getChild(0));

            // insert product sign as the base
            munderover.insertChildAt(prod, 0);
            mrow.addChild(munderover);
            mrow.addChild(operand);
            ef.setCurrentTemplate((Template) operand.getChild(0));
        } else {
            MUnder munder = makeMUnder(mrow, ef);

            MO prod = new MO(munder);
            prod.addData("&prod;");

            // remove base template
            ef.removeTemplate((Template) munder.removeChildAt(0).getChild(0));

            // insert product sign as the base
            munder.insertChildAt(prod, 0);

            mrow.addChild(munder);
            mrow.addChild(operand);

            ef.setCurrentTemplate((Template) operand.getChild(0));
        }
        return mrow;
    }

    /**
     * Create a definite integral component as a child of parent
     */
    public static MRow makeDefiniteIntegral(Box parent, EEquation ef) {
        MRow mrow = new MRow(parent);
        MSubsup msubsup = makeMSubsup(mrow, ef);
        MRow operand = makeMRow(parent, ef);

        MO intg = new MO(msubsup);

        // With the base later removed, ef gains the subscript, superscript, operand and
        // differential templates, in that order.
        MRow differ = makeMRow(parent, ef);
        intg.addData("&int;");
        MO d = new MO(mrow);
        d.addData("&DifferentialD;");


        // replace the base template with the integral sign
        ef.removeTemplate((Template) msubsup.removeChildAt(0).getChild(0));
        msubsup.insertChildAt(intg, 0);

        mrow.addChild(msubsup);
        mrow.addChild(operand);
        mrow.addChild(d);
        mrow.addChild(differ);

        ef.setCurrentTemplate((Template) operand.getChild(0));

        return mrow;
    }

    /**
     * Create a short (limits only, without operand) definite integral
     * component as a child of parent
     */
    public static MRow makeShortIntegral(Box parent, EEquation ef) {
        MRow mrow = new MRow(parent);
        MSubsup msubsup = makeMSubsup(mrow, ef);

        MO intg = new MO(msubsup);
        intg.addData("&int;");

        // replace the base template with the integral sign
        ef.removeTemplate((Template) msubsup.removeChildAt(0).getChild(0));
        msubsup.insertChildAt(intg, 0);

        mrow.addChild(msubsup);


        // Once the integral sign replaces child 0, child 1 is the subscript row, so the lower
        // limit is the first slot filled.
        ef.setCurrentTemplate((Template) msubsup.getChild(1).getChild(0));

        return mrow;
    }

    /**
     * Create an indefinite integral component as a child of parent
     */
    public static MRow makeIndefiniteIntegral(Box parent, EEquation ef) {
        MRow mrow = new MRow(parent);
        MO intg = new MO(mrow);
        // The operand's template is registered before the differential's; the integral sign here
        // has no limits and no template.
        MRow operand = makeMRow(parent, ef);
        MRow differ = makeMRow(parent, ef);
        MO d = new MO(mrow);
        d.addData("&DifferentialD;");

        intg.addData("&int;");

        mrow.addChild(intg);
        mrow.addChild(operand);
        mrow.addChild(d);
        mrow.addChild(differ);

        ef.setCurrentTemplate((Template) operand.getChild(0));

        return mrow;
    }

    /**
     * Create a logic construct of symbol symbol as a child of parent
     */
    public static MRow makeLogicConstruct(Box parent, EEquation ef, String symbol) {
        MRow mrow = new MRow(parent);
        MO sign = new MO(mrow);
        sign.addData(symbol);
        // The bound variable's template is registered before the expression's, and it is made
        // current below.
        MRow bvar = makeMRow(mrow, ef);
        MO colon = new MO(mrow);
        colon.addData(":");

        MRow expr = makeMRow(mrow, ef);

        mrow.addChild(sign);
        mrow.addChild(bvar);
        mrow.addChild(colon);
        mrow.addChild(expr);

        ef.setCurrentTemplate((Template) bvar.getChild(0));

        return mrow;
    }

    /**
     * Create a log component as a child of parent.  If hasBase is true,
     * create the component with a base as a subscript.
     */
    public static MRow makeLog(Box parent, EEquation ef, boolean hasBase) {
        MRow top = new MRow(parent);
        // With a base, "log" becomes the base of an MSub whose subscript row holds a template,
        // registered before the argument template. That gives two templates instead of one, and
        // none is made current.
        if (hasBase) {
            MSub logop = new MSub(top);
            MI log = new MI(logop);
            log.addData("log");
            logop.addChild(log);

            MRow wrapper = new MRow(logop);
            Template fn = new Template(wrapper);

            ef.addTemplate(fn);
            wrapper.addChild(fn);
            logop.addChild(wrapper);
            top.addChild(logop);
        } else {
            MI log = new MI(top);
            log.addData("log");
            top.addChild(log);
        }
        MRow wrapper = new MRow(top);
        Template fn = new Template(wrapper);

        ef.addTemplate(fn);
        wrapper.addChild(fn);

        top.addChild(wrapper);

        return top;
    }

}
