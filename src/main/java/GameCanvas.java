import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements Runnable, CommandListener {
   public final void run() {
      Engine.runLoop();
   }

   /**
    * Only pauses when not already paused, so repeated hide events do not pause twice.
    */
   public final void hideNotify() {
      if(!Engine.paused) {
         Engine.pause(true);
      }
   }

   /**
    * Resumes only when the engine is not paused.
    */
   public final void showNotify() {
      if(!Engine.paused) {
         Engine.resume();
      }
   }

   public final void keyPressed(int keyCode) {
      Engine.onKey(keyCode, true);
   }

   public final void keyReleased(int keyCode) {
      Engine.onKey(keyCode, false);
   }

   public final void paint(Graphics g) {
      Engine.paintFrame(g);
   }

   public final void commandAction(Command command, Displayable displayable) {
      Engine.handleCommand(command, displayable);
   }
}
