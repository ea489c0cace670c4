/*
 * Forwards every canvas callback to the static Engine. The thread body runs the game loop,
 * visibility changes pause or resume it, key presses and releases share one key handler with a
 * pressed flag, and painting and commands are passed on unchanged.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements Runnable, CommandListener {
   public final void run() {
      Engine.gameLoop();
   }

   public final void hideNotify() {
      // Pauses only when not already paused, so a repeated hide does not call pauseGame again.
      if(!Engine.paused) {
         Engine.pauseGame(true);
      }
   }

   /**
    * Resumes only when the engine is paused.
    */
   public final void showNotify() {
      if(Engine.paused) {
         Engine.resumeGame();
      }
   }

   public final void keyPressed(int keyCode) {
      Engine.handleKey(keyCode, true);
   }

   public final void keyReleased(int keyCode) {
      Engine.handleKey(keyCode, false);
   }

   public final void paint(Graphics g) {
      Engine.render(g);
   }

   public final void commandAction(Command command, Displayable displayable) {
      Engine.onCommand(command, displayable);
   }
}
