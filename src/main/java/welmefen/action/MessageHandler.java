package welmefen.action;

import java.util.Enumeration;
import java.util.Vector;

import welmefen.app.Equation;

/**
 * Background thread that flips the blink state of queued messages about once a second and redraws
 * when any is blinking.
 */
public class MessageHandler extends Thread {

  private Vector queue;
  private volatile boolean running = false;

  public Equation view;

  public MessageHandler(Equation e) {

    view = e;
    queue = new Vector();

  }

  public synchronized void dispose() {

    // Starting before stopping makes sure the flag change and notify reach a live thread. start()
    // may run only once per Thread, so startIfNecessary must not be called after dispose.
    if (getState() == Thread.State.NEW) {
      startIfNecessary();
    }

    running = false;
    // Wakes the one-second wait so the loop sees running == false without waiting out the timeout.
    notify();

  }

  public void registerMessage(Message m) {

    queue.addElement(m);
    // Each message is both blinked here and hit-tested through view.ah.
    view.ah.registerMessage(m);

  }

  public void startIfNecessary() {

    if(!running) {

      running = true;
      start();

    }
  }

  public void run() {

    Enumeration en = null;
    Message m = null;
    SyntaxInfo si = null;
    boolean needsRefresh = false;

    while (running) {

      en = queue.elements();

      needsRefresh = false;

      /**
       * check for all errors/warnings to see if any change which
       * direction they are blinking.  If no such changes are
       * noticed, then don't bother calling redraw.
       */
      while (en.hasMoreElements()) {

        m = (Message)en.nextElement();
        si = m.box.getSyntaxInfo();

        // One flip per pass, so a full on/off cycle takes about two seconds.
        if (si.blink ) {

          needsRefresh = true;

          /**
           *  This will walk the box through one on/off cycle,
           *  back and forth
           */

          if (si.blink_on) {

            si.blink_on = false;

          } else {

            si.blink_on = true;

          }

        }

        si.refresh();

      }

      // Repaints only when some message blinks. Idle passes skip the redraw.
      if (needsRefresh) {

        view.redraw();
        view.repaint();
        view.getHandler().repaint();
        
      }

      /**
       *  Wait so we try to blink at about 1 second intervals
       */

      synchronized (this) {

        try {

          // wait needs this monitor. InterruptedException is swallowed, so the loop ends only
          // through running.
          wait(1000);

        } catch (InterruptedException e) { }

      }
    }
  }

  public boolean hasMessages() {

    return !queue.isEmpty();

  }

  public int getMessageCount() {
  
     return queue.size();
  
  }

}
