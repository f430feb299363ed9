package welmefen.action;

import welmefen.schema.Box;

/** A message about a box, shown in the status line while the box blinks. */
public class Message {
    public Box box;
    public String msgText;

    public Message(Box box, String msgText) {
        this.box = box;
        this.msgText = msgText;

        if (box.getSyntaxInfo() == null)
            box.setSyntaxInfo(new SyntaxInfo(4));
        box.getSyntaxInfo().blink = true;
    }
}
