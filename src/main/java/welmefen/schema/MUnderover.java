/*
 * Lays out a base with scripts below and above it. size runs the inherited script sizing; then,
 * when line breaking is on and the result is wide, it either marks the box atomic or switches to a
 * linear form built as MSup(MSub(base, under), over). setChildDepths picks script depths from
 * accent settings. sizeScripts stretches operator children to matching widths and chooses the
 * gaps. position, stretchTo and paint each branch on useLinearForm first, then on move_scripts.
 */
package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.util.BoxUtilities;

public class MUnderover extends MScripts
{
    boolean accent_over=false, accent_under=false;

    public MUnderover(Box parent)
    {
        super(parent);
        type = 8;
    }

    public MUnderover()
    {
        type = 8;
    }

    public MUnderover(Equation view)
    {
        super(view);
        type = 8;
    }

    /*********************************************************************
    *size() - sizes the boxes used in the class
    *
    *<p>FILES: MUnderover.java
    *
    *@return void 
    **********************************************************************/
    public void size() 
    {
        // Reset on every size call so that an earlier switch to the linear form is decided again.
        useLinearForm=false;
        super.size();
        //kludge
        int look_ahead = fm.charWidth('M'); 
        if(my_view.linebreak && width > 6*look_ahead)
        {
            atomic=false;
            Box base = getChild(0); 
            Box sub =  getChild(1);    
            Box sup =  getChild(2);   

            if(sub.getWidth() > look_ahead && sup.getWidth() > look_ahead )
            {
                // If it still fits within the display width less twice the indent, it stays whole
                // as one atomic box; otherwise the linear form is used.
                if(width < my_view.getDisplayWidth() - 2*my_view.indent)
                    atomic=true;
                else
                {

                    useLinearForm=true;
                    // The rewrite is built once and reused on later passes, and each moved child
                    // has its parent set back to this box.
                    if(lb_rewrite==null)
                    {
                        lb_rewrite = new MSup(parent);//lb rep 
                        MSub inner = new MSub(lb_rewrite);
                        lb_rewrite.addChild(inner);
                        inner.addChild(base);
                        base.setParent(this);
                        inner.addChild(sub);
                        sub.setParent(this);
                        lb_rewrite.addChild(sup);
                        sup.setParent(this);
                    }
                    lb_rewrite.layout();
                    width   = lb_rewrite.getWidth();
                    ascent  = lb_rewrite.getAscent();
                    descent = lb_rewrite.getDescent();
                    height  = ascent+descent;
                }
            }
        }
    }

    /*********************************************************************
    *setChildDepths() - sets the depths of the child boxes from the
    *accent settings
    *
    *<p>FILES: MUnderover.java
    *
    *@return void 
    **********************************************************************/
    public void setChildDepths() {
        // An explicit "true" or "false" on this element wins; otherwise the flag is read from the
        // core operator of the overscript.
        String MUO_accent = getAttributeByKey((short) 28);
        if("true".equals(MUO_accent) || "false".equals(MUO_accent))
            accent_over= "true".equals(MUO_accent);
        else {
            Box tmp = BoxUtilities.getCoreOperator(getChild(2));
            if(tmp != null)
                accent_over = "true".equals(tmp.getAttributeByKey((short) 28));
            else
                accent_over=false;
        }

        // The under accent follows the same rule, with the fallback read from the core operator of
        // child 1.
        MUO_accent = getAttributeByKey((short) 27);
        if("true".equals(MUO_accent) || "false".equals(MUO_accent))
            accent_under= "true".equals(MUO_accent);
        else {
            Box tmp = BoxUtilities.getCoreOperator(getChild(1));
            if(tmp != null)
                accent_under = "true".equals(tmp.getAttributeByKey((short) 28));
            else
                accent_under=false;
        }

        // An accent script keeps the base's depth, while a plain script goes one level deeper.
        base.depth = depth;
        if(!accent_over)
            high.depth = depth+1;
        else
            high.depth = depth;
        if(!accent_under)
            low.depth = depth+1;
        else
            low.depth = depth;
    }

    /*********************************************************************
    *sizeScripts() - sizes the script characters
    *
    *<p>FILES: MUnderover.java
    *
    *@return void
    **********************************************************************/
    public void  sizeScripts() {

        //split child operators to create up, over, down graphics
        Box tmp = BoxUtilities.getCoreOperator(high);
        // The over operator is stretched to the base width, less 4*itc*height when the italic
        // correction itc is nonzero.
        if(tmp != null && tmp instanceof MO){
            int wdth= base.getWidth();
            if(itc != 0)
                wdth-=4.0*itc*base.getHeight();//account for possible italic correction
            ((MO)tmp).widthTo(wdth);
            ((MO)tmp).noLayout = true;
            high.layout();
        }
        tmp = BoxUtilities.getCoreOperator(low);
        if(tmp != null && tmp instanceof MO){
            ((MO)tmp).widthTo(base.getWidth());
            ((MO)tmp).noLayout = true;
            low.layout();
        }
        tmp = BoxUtilities.getCoreOperator(base);
        if(tmp != null && tmp instanceof MO){
            // The base operator is stretched to the wider script; the horizontal arrows listed get
            // 1.4 times that width, so scripts 50 wide give 70.
            int maxWidth = (low.getWidth()> high.getWidth()?low.getWidth():high.getWidth());
            if(tmp.udata.length() ==1)
            {
                char uc0= tmp.udata.charAt(0);
                switch (uc0)
                {
                case '\uE190'://left horiz arrow, etc.
                case '\uE192'://right horiz arrow, etc.
                case '\uE194'://horiz harpoons, etc
                case '\u2190':
                case '\u2192':
                case '\u2194':
                case '\u21C0':
                {////'horiz' arrows, etc...need to look longer!!
                    maxWidth = (int)(1.4*((double)(maxWidth)));
                }
                } 
            }
            ((MO)tmp).widthTo(maxWidth);
            ((MO)tmp).noLayout = true;
            base.layout();
            //truebasewidth should only be set here (from direct children including
            //composites built on MO's):
            truebasewidth = base.getWidth();
            // For an MO base, the operator's own left and right spacing is taken out of the true
            // base width.
            if(base instanceof MO)
                truebasewidth = truebasewidth-lspace-rspace;
      
            if(itc != 0)
                truebasewidth+=(int)(0.2*xheight);//account for tiny bit of italic corr
        }
        if (move_scripts)
            sizeSubSup();
        else
        {
            // With an xheight of 10, op is 2 for a plain overscript, or 0 raised to 1 for an
            // accent or empty one. up is 1 raised to 2 for an accent or empty underscript;
            // otherwise it is 2 plus (9 minus the height) when the underscript is under 6 high, so
            // a height of 4 gives 7.
            int op = (int)((accent_over || high.getHeight() ==0 ? .07 : .25) * xheight);
            if(op<1) op=1;
            int up = (accent_under || low.getHeight() ==0 ? (int)(.1*xheight) :
                      (int)(0.25*xheight)+
                      (low.getHeight() < 0.6*xheight?
                       (int)(.9*xheight - low.getHeight()):0));
            if(up<2) up=2;
            sizeUnderOver(up, op);
        }    
    }

    /*********************************************************************
    *position() - sets the positions of the scripts around the base 
    *character set by the sizeScripts function
    *
    *<p>FILES: MUnderover.java
    *
    *@return void
    **********************************************************************/
    public void position() 
    {
        // The rewrite is set at this box's origin; its inner layout was done by the layout call in
        // size.
        if (useLinearForm) {
            lb_rewrite.setTop(0);
            lb_rewrite.setLeft(0)   ;
        }
        else if(move_scripts) 
        {    
            positionSubSup();
        }
        else {
            positionUnderOver();
        }
    }

    /********************************************************************
    *stretchTo() - stretches the base operator and resizes and 
    *repositions the scripts
    *
    *<p>FILES: MUnderover.java
    *
    *@return did it stretch?
    *********************************************************************/    
    public boolean stretchTo(int ascent, int descent){  
        if(useLinearForm)
            return lb_rewrite.stretchTo(ascent,descent);
        boolean didit = false;
        Box base = getChild(0);
        // Only an embellished-operator base stretches, and only when the requested extent exceeds
        // the current one. The scripts are then re-laid out with gaps of 0 for accent or empty
        // scripts, or 0.25 xheight otherwise.
        if(base.isEmbellishedOp()){   
            if( this.ascent  < ascent  ||
                this.descent < descent )  
            {
                didit |= base.stretchTo(ascent, descent);
            }
            if(move_scripts)
            {
                sizeSubSup();
                positionSubSup();
            }
            else {
                int op = (accent_over || high.getHeight() ==0 ? 0 : (int)(.25*xheight));
                int up = (accent_under || low.getHeight() ==0 ? 0 :(int)(.25*xheight));
                sizeUnderOver(up, op);
                positionUnderOver();
            }
        }
        return didit;
    }    
    /*********************************************************************
    *paint() - paints the element at the base left and top coordinate
    *passed in
    *
    *<p>FILES: MUnderover.java
    *
    **********************************************************************/
    public void paint(Graphics g, int baseleft, int basetop) 
    {
        // The background is painted before either branch, so both forms draw over it.
        paintBackground(g, baseleft, basetop);
        if(useLinearForm)
            lb_rewrite.paint(g,baseleft+left,basetop+top);
        else
            super.paint(g, baseleft, basetop);
        absleft =  baseleft + left; //abs pos from base of document
        abstop =  basetop + top;    //abs pos from base of document
    }
}
