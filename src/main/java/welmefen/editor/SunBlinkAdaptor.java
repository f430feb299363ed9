/*
 * Blinks the editor cursor: a Timer thread fires every 600 ms and posts a Runnable to the AWT
 * event queue, which draws and erases the cursor in turn. Ticks before setOwner draw nothing.
 */
package welmefen.editor;

import java.awt.EventQueue;
import java.util.Timer;
import java.util.TimerTask;

import welmefen.app.EditorPanel;

public class SunBlinkAdaptor
implements BlinkAdaptor {
    private EditorPanel editorPanel;
    private Timer myGlobalTimer;

    final Runnable doUpdateCursor = new Runnable() {
        private boolean shouldDraw = false;

        public void run() {
            if(editorPanel == null) myGlobalTimer = null;
            else if (shouldDraw = !shouldDraw) {
                editorPanel.drawCursor();
            } else {
                editorPanel.eraseCursor();
            }
        }
    };

    TimerTask updateCursorTask = new TimerTask() {
        public void run() {
            try{
                // invokeLater makes the drawing run on the event-dispatch thread rather than the
                // timer thread.
                EventQueue.invokeLater(doUpdateCursor);
            }catch(Exception e){               
            }
        }
    };

    public SunBlinkAdaptor(){
        myGlobalTimer = new Timer();
        myGlobalTimer.schedule(updateCursorTask, 0, 600);
    }

    public void setOwner(EditorPanel ep){
        this.editorPanel = ep;
    }

    public void destroy(){
        updateCursorTask.cancel();
        if (myGlobalTimer != null) myGlobalTimer.cancel();
        myGlobalTimer = null;
    }
}
