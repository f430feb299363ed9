/*
 * Holds one operator's layout properties as public mutable fields: boolean flags, left and right
 * spacing, stretch size limits, a precedence and a fence type. Constructors unpack a bit-packed
 * flag into the booleans, and copy() builds a new instance field by field. toString names the
 * fence role, and formToString names an integer form code.
 */
package welmefen.constants;

public class OperatorProperty implements PropertyConstants{
    public boolean large = false;
    public boolean stretchy = false;
    public boolean movescripts = false;
    public boolean symmetric = true;
    public boolean accent = true;
    public boolean binaryop = false;
    public boolean l_fence = false;
    public boolean r_fence = false;
    public int lspace = 0;
    public int rspace = 0;
    //following for stretchy operators
    public double minsize = 0.0;
    public double maxsize = 10000.0;
    
    public int precedence = 0;
    
    public int fencetype = 0;
    
    /**
     * Keeps the field initializers, so symmetric and accent start true and maxsize starts at
     * 10000.0, unlike after the flag constructors.
     */
    public OperatorProperty(){
    }
    
    // flag bits: 1 large, 2 stretchy, 4 movescripts, 8 symmetric, 0x10 accent, 0x20 l_fence, 0x40 r_fence
    public OperatorProperty(int flag, int lsp, int rsp){
        // Every flag bit is decoded, so symmetric and accent become false unless bits 8 and 0x10
        // are set. Flag 0x22, for example, gives stretchy and l_fence true and all other flags
        // false. binaryop stays false because no bit maps to it.
        lspace = lsp;
        rspace = rsp;
        large = (flag&1)!=0;
        stretchy = (flag&2)!=0;
        movescripts = (flag&4)!=0;
        symmetric = (flag&8)!=0;
        accent = (flag&0x10)!=0;
        l_fence = (flag&0x20)!=0;
        r_fence = (flag&0x40)!=0;
    }
    
    public OperatorProperty(int flag, int lsp, int rsp,int precedence){
        this(flag,lsp,rsp);
        this.precedence=precedence;
    }
    
    public OperatorProperty(int flag, int lsp, int rsp,boolean bp,int precedence){
        // Delegates to the four-argument boolean constructor, which also sets binaryop, then adds
        // the precedence.
        this(flag,lsp,rsp,bp);
        this.precedence=precedence;
    }
    
   public OperatorProperty(int flag, int lsp, int rsp, boolean bp){
        lspace = lsp;
        rspace = rsp;
        large = (flag&1)!=0;
        stretchy = (flag&2)!=0;
        movescripts = (flag&4)!=0;
        symmetric = (flag&8)!=0;
        accent = (flag&0x10)!=0;
        binaryop = bp;
        l_fence = (flag&0x20)!=0;
        r_fence = (flag&0x40)!=0;
    }
    
    
        
    public boolean isRFence(){
        return r_fence;
    }

    public boolean isLFence(){
        return l_fence;
    }
    
    /**
     * The copy gets every field except minsize, maxsize and fencetype, which keep their initial
     * values 0.0, 10000.0 and 0 in the new object.
     */
    public OperatorProperty copy(){
        OperatorProperty o = new OperatorProperty();
        o.lspace = lspace;
        o.rspace = rspace;
        o.large = large;
        o.stretchy = stretchy;
        o.movescripts = movescripts;
        o.symmetric = symmetric;
        o.accent = accent;
        o.binaryop = binaryop;
        o.l_fence = l_fence;
        o.r_fence = r_fence;
        o.precedence=precedence;
        return o;
    }
    
    public String toString(){
        String s;
        // An operator marked as both a left and a right fence is checked first and reported as
        // A_FENCE.
        if (l_fence && r_fence){
            s="A_FENCE";
            }
        else if (l_fence){
            s="L_FENCE";
        }
        else if (r_fence){
            s="R_FENCE";
        }
        else {
            s="OP";
        }
        return s;
    }
    
    /**
     * Form codes are 0 for unknown, 1 for infix, 2 for prefix and 3 for postfix; any other value
     * yields "???".
     */
    public static String formToString(int form){
        if (form == 1){
            return "INFIX";
        } else if (form == 2){
            return "PREFIX";
        } else if (form == 3){
            return "POSTFIX";
        } else if (form == 0){
            return "UNKNOWN";
        } else {
            return "???";
        }
    }
    
}
