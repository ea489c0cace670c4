/*
 * A three-lane catching game in which drops fall down random lanes and a key per column catches
 * the lowest drop in that lane near the catch line at y 88. init builds every layer, the three
 * column sprites, ten drop slots and a burst pool, and must run before render or update use them.
 * update runs once per frame in a fixed order: time-limit check, effects, round-over handling,
 * drop state machine, key catch, then spawning. It returns 101 to stay on the scene, 46 when the
 * demo time limit ends it, or BaseScreen.finish's result once a finished round is confirmed. A
 * catch sets mode, which picks the overlay image and the rate of rising sparks.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScene extends BaseScreen {
   private LayerRenderer backgroundLayer;
   private LayerRenderer overlay;
   private LayerRenderer foreground;
   /**
    * 0 until the first catch, then 1, 2 or 3 for the column last caught (column + 1); it picks
    * overlay image 7, 8 or 9 and the spark rate.
    */
   private int mode;
   private int frameCount;
   /**
    * Frames left until the next spark burst while mode is nonzero; reset to 9, 6 or 3 when it
    * passes zero.
    */
   private int reloadTimer;
   /**
    * Per column: [0],[1] position of the column image (x 62 + 25 * column, y 105), [2],[3] offset
    * of part 0, [4],[5] offset of part 1, [6] set to 1 once the column has caught a drop, which
    * makes parts 0 and 1 animate.
    */
   private int[][] slotData = new int[3][7];
   private LayerRenderer[][] slotSprites = new LayerRenderer[3][3];
   /**
    * Half the measured width of drop image 6, shared by all drops; doubled it is the catch
    * tolerance, and it is also the spark burst radius.
    */
   private static int dropRadius;
   /**
    * Pixels a falling drop moves per frame; init sets 4 to 8 from difficulty 1 to 5 and keeps the
    * previous value for any other difficulty.
    */
   private static int dropSpeed = 5;
   private int spawnTimer;
   /**
    * Ten drop slots: [0] x, [1] y, [2] fall speed, [3] state, [4] -1 when the slot is free else 1,
    * [5] lane, [6] frames left on the bottom before it counts as a miss.
    */
   private int[][] dropData = new int[10][7];
   private LayerRenderer[] dropSprites = new LayerRenderer[10];
   private SpritePool effectPool;
   /**
    * Incremented both when a drop lands uncaught and when a catch is pressed too early; each miss
    * lowers randomScore's bound by 6.
    */
   private int missCount;
   private int hitCount;

   /**
    * Every LayerRenderer created here uses group 47 region 1, the group dispose unloads.
    */
   public final boolean init() {
      BaseScreen.setGameType(6);
      Engine.resetCombo(199, 26, 0);
      Engine.initParticles(47, 1, 18, 31, 31, 95, 100, 5, 19, 6);
      this.backgroundLayer = new LayerRenderer();
      this.backgroundLayer.setGroup(47, 1);
      this.backgroundLayer.select(0, 0, true);
      this.overlay = new LayerRenderer();
      this.overlay.setGroup(47, 1);
      this.overlay.select(7, 0, true);
      this.mode = 0;
      this.foreground = new LayerRenderer();
      this.foreground.setGroup(47, 1);
      this.foreground.select(2, 0, true);

      int index;
      // Inicjalizacja slotów
      for(index = 0; index < this.slotData.length; ++index) {
         // Columns sit 25 pixels apart from x 62, so columns 0, 1, 2 are at 62, 87 and 112; drops
         // and feedback use the same formula.
         this.slotData[index][0] = 62 + index * 25;
         this.slotData[index][1] = 105;
         this.slotData[index][2] = index * 25;
         this.slotData[index][3] = 0;
         this.slotData[index][4] = index * 25;
         this.slotData[index][5] = -4;
         this.slotData[index][6] = 0;
      }

      // Inicjalizacja sprite'ów slotów
      for(index = 0; index < this.slotSprites.length; ++index) {
         for(int part = 0; part < this.slotSprites[index].length; ++part) {
            this.slotSprites[index][part] = new LayerRenderer();
            this.slotSprites[index][part].setGroup(47, 1);
            // Part 2 is the column's own image (15 + index) at the slot position; parts 0 and 1
            // start at their slotData offsets and only animate after a catch.
            switch(part) {
               case 0:
                  this.slotSprites[index][part].select(3, 0, false);
                  this.slotSprites[index][part].setOffset(this.slotData[index][2], this.slotData[index][3]);
                  break;
               case 1:
                  this.slotSprites[index][part].select(1, 0, false);
                  this.slotSprites[index][part].setOffset(this.slotData[index][4], this.slotData[index][5]);
                  break;
               case 2:
                  this.slotSprites[index][part].select(index + 15, 0, true);
                  this.slotSprites[index][part].setOffset(this.slotData[index][0], this.slotData[index][1]);
            }
         }
      }

      // Inicjalizacja danych spada
      for(index = 0; index < this.dropData.length; ++index) {
         // A -1 in [4] marks the slot free; spawning takes the first such slot.
         this.dropData[index][4] = -1;
         this.dropData[index][3] = 0;
      }
      // Inicjalizacja sprite'ów spada
      for(index = 0; index < this.dropSprites.length; ++index) {
         this.dropSprites[index] = new LayerRenderer();
         this.dropSprites[index].setGroup(47, 1);
      }

      // Drop sprite 0 is measured once and the result is shared by all drops through the static
      // dropRadius.
      this.dropSprites[0].select(6, 0, false);
      this.dropSprites[0].setFrame(0);
      this.dropSprites[0].resetBounds();
      // Width is right minus left plus one, so bounds 0 to 19 give width 20 and dropRadius 10.
      dropRadius = LayerRenderer.bounds[2] - LayerRenderer.bounds[0] + 1;
      dropRadius /= 2;

      this.missCount = 0;
      this.hitCount = 0;
      // At speed 6 a drop starting at y 0 passes 88 on its 15th falling frame and is clamped to
      // 88.
      switch(BaseScreen.getDifficulty()) {
         case 1:
            dropSpeed = 4;
            break;
         case 2:
            dropSpeed = 5;
            break;
         case 3:
            dropSpeed = 6;
            break;
         case 4:
            dropSpeed = 7;
            break;
         case 5:
            dropSpeed = 8;
      }

      BaseScreen.prepareRound();
      Engine.resetBubbles(47, 1, 93);
      // Five bursts drawn with image 14; each catch takes one for its spark effect.
      this.effectPool = new SpritePool(47, 1, 14, 2, 5);
      this.frameCount = 0;
      this.spawnTimer = 0;
      return false;
   }

   /**
    * Drops not showing the break image 4 are drawn behind the column sprites and broken ones in
    * front, one pixel left of their x; HUD, bursts, bubbles and the overlay come last.
    */
   public final void render(Graphics g) {
      this.backgroundLayer.draw(g);
      if(this.mode != 0) {
         this.overlay.draw(g);
      }

      this.foreground.draw(g);
      int index;
      for(index = 0; index < this.dropData.length; ++index) {
         if(this.dropData[index][4] != -1 && this.dropSprites[index].current != 4) {
            this.dropSprites[index].setOffset(this.dropData[index][0], this.dropData[index][1]);
            this.dropSprites[index].draw(g);
         }
      }

      for(index = 0; index < this.slotSprites.length; ++index) {
         for(int part = 0; part < this.slotSprites[index].length; ++part) {
            this.slotSprites[index][part].draw(g);
         }
      }

      for(index = 0; index < this.dropData.length; ++index) {
         if(this.dropData[index][4] != -1 && this.dropSprites[index].current == 4) {
            this.dropSprites[index].setOffset(this.dropData[index][0] - 1, this.dropData[index][1]);
            this.dropSprites[index].draw(g);
         }
      }

      BaseScreen.drawHud(g);
      this.effectPool.render(g);
      Engine.drawBubbles(g);
      BaseScreen.drawOverlay(g);
   }

   /**
    * The time-limit check runs before anything moves, and a finished round returns before drops,
    * keys or spawning are processed.
    */
   public final int update(int delta) {
      ++this.frameCount;
      BaseScreen.updateTimer(delta);
      // Koniec czasu rundy
      if(Engine.demoTimeLimit > 0 && BaseScreen.elapsed > Engine.demoTimeLimit) {
         // The current screen is disposed before the transition, and 46 is returned instead of the
         // usual 101.
         if(Engine.screen != null) {
            Engine.screen.dispose();
         }
         BaseScreen.stopRound();
         Engine.resetFade();
         Engine.transition(2, 37);
         return 46;
      }

      BaseScreen.updateEffects(delta);
      Engine.updateBubbles(delta);
      this.effectPool.tick(delta);
      this.overlay.advance(delta);
      // Reselects the overlay only when its current image differs from the one for the last caught
      // column.
      switch(this.mode) {
         case 1:
            if(this.overlay.current != 7) {
               this.overlay.select(7, 0, true);
            }
            break;
         case 2:
            if(this.overlay.current != 8) {
               this.overlay.select(8, 0, true);
            }
            break;
         case 3:
            if(this.overlay.current != 9) {
               this.overlay.select(9, 0, true);
            }
      }

      if(this.mode != 0) {
         int maxSparks = 0;
         // The timer starts at 0, so the first update after a catch fires at once; after that mode
         // 1 fires every 10 frames, mode 2 every 7 and mode 3 every 4, each with randomInt(1,
         // maxSparks) bubbles.
         if(--this.reloadTimer < 0) {
            switch(this.mode) {
               case 1:
                  this.reloadTimer = 9;
                  maxSparks = 2;
                  break;
               case 2:
                  this.reloadTimer = 6;
                  maxSparks = 4;
                  break;
               case 3:
                  this.reloadTimer = 3;
                  maxSparks = 6;
            }

            int sparks = Engine.randomInt(1, maxSparks);
            for(int spark = 0; spark < sparks; ++spark) {
               // Each bubble starts at x 31 plus randomInt(0, 93), y 130 minus randomInt(0, 20),
               // and drifts sideways by +5 or -5 chosen at random.
               Engine.spawnBubble(31 + Engine.randomInt(0, 93), 130 - Engine.randomInt(0, 20), 90, -5, Engine.randomInt(0, 2) == 1 ? 5 : -5, 10);
            }
         }
      }

      if(BaseScreen.isRunning()) {
         Engine.updateParticles(delta);
      }

      if(BaseScreen.isRunning()) {
         if(BaseScreen.isOver()) {
            if(!BaseScreen.isScoreSet()) {
               // The score is computed only once; the later rating call takes its own
               // randomScore() draw, which can differ from this one.
               BaseScreen.setScore(BaseScreen.computeScore(this.randomScore()));
            }

            // Precedence gives (waiting for key and key bit 16 down) or skipped; until one holds,
            // 101 keeps the finished round on screen.
            if(BaseScreen.isWaitingForKey() && Engine.keyDown(16) || BaseScreen.isSkipped()) {
               return BaseScreen.finish(BaseScreen.rateScore(this.randomScore(), true));
            }

            return 101;
         }

         int index;
         for(index = 0; index < this.slotData.length; ++index) {
            // Only columns flagged 1 by a catch animate parts 0 and 1.
            switch(this.slotData[index][6]) {
               case 1:
                  this.slotSprites[index][0].advance(delta);
                  this.slotSprites[index][1].advance(delta);
            }
         }

         // Stany spadających obiektów: 0 start, 1 spadanie, 2 rozbicie, 3 złapany, 4 leży na dnie
         for(index = 0; index < this.dropData.length; ++index) {
            if(this.dropData[index][4] != -1) {
               this.dropSprites[index].advance(delta);
               switch(this.dropData[index][3]) {
                  case 0:
                     // The spawn image 5 plays once before the drop switches to falling image 6.
                     if(this.dropSprites[index].isComplete()) {
                        this.dropSprites[index].select(6, 0, true);
                        this.dropData[index][3] = 1;
                     }
                     break;
                  case 1:
                     // Falling adds the drop's speed to y each frame; passing 88 clamps it to the
                     // catch line and starts a 3-frame grace count in [6].
                     this.dropData[index][1] += this.dropData[index][2];
                     if(this.dropData[index][1] > 88) {
                        this.dropData[index][1] = 88;
                        this.dropData[index][3] = 4;
                        this.dropData[index][6] = 3;
                     }
                     break;
                  case 2:
                     // A broken drop keeps its slot until the break image finishes.
                     if(this.dropSprites[index].isComplete()) {
                        this.dropData[index][4] = -1;
                     }
                     break;
                  case 3:
                     // A caught drop frees its slot on the next update without any animation.
                     this.dropData[index][4] = -1;
                     break;
                  case 4:
                     // The count goes 2, 1, 0, -1 on the following frames and the miss lands below
                     // zero; the catch search only accepts counts above zero, so a landed drop is
                     // catchable on its landing frame and the two after.
                     if(--this.dropData[index][6] < 0) {
                        BaseScreen.showFeedback(62 + this.dropData[index][5] * 25, 80, 0);
                        this.dropData[index][3] = 2;
                        this.dropSprites[index].select(4, 0, false);
                        ++this.missCount;
                        Engine.endCombo();
                     }
               }
            }
         }

         int column = -1;
         // Key bits 8192, 4096 and 2048 choose columns 0, 1 and 2; only the first one down is
         // handled per frame, and its key state is cleared.
         if(Engine.keyDown(8192)) {
            Engine.clearKeys(8192);
            column = 0;
         } else if(Engine.keyDown(4096)) {
            Engine.clearKeys(4096);
            column = 1;
         } else if(Engine.keyDown(2048)) {
            Engine.clearKeys(2048);
            column = 2;
         }

         if(column != -1) {
            // Najniżej położony obiekt w wybranej kolumnie
            int lowestY = 0;
            int target = -1;
            // Candidates are falling drops or landed drops still in grace; the largest y wins, and
            // since lowestY starts at 0 a drop still at y 0 is never picked.
            for(index = 0; index < this.dropData.length; ++index) {
               if(this.dropData[index][4] != -1 && this.dropData[index][5] == column
                     && (this.dropData[index][3] == 1 || this.dropData[index][3] == 4 && this.dropData[index][6] > 0) && this.dropData[index][1] > lowestY) {
                  lowestY = this.dropData[index][1];
                  target = index;
               }
            }

            if(target != -1) {
               int result;
               // A hit needs the drop within dropRadius * 2 of the catch line; with dropRadius 10, y
               // from 68 to 88 is a hit and anything higher is a miss.
               if(Math.abs(this.dropData[target][1] - 88) > dropRadius << 1) {
                  // Too early: the drop breaks, counts as a miss, ends the combo and reports
                  // result 0.
                  this.dropData[target][3] = 2;
                  this.dropSprites[target].select(4, 0, false);
                  result = 0;
                  ++this.missCount;
                  Engine.endCombo();
               } else {
                  // A catch puts the drop in state 3, restarts the column's parts 0 and 1 and
                  // flags them to animate, sets mode to column + 1 and grows the combo.
                  this.dropData[target][3] = 3;
                  this.slotData[column][6] = 1;
                  this.slotSprites[column][0].select(3, 0, false);
                  this.slotSprites[column][1].select(1, 0, false);
                  switch(column) {
                     case 0:
                        this.mode = 1;
                        break;
                     case 1:
                        this.mode = 2;
                        break;
                     case 2:
                        this.mode = 3;
                  }

                  Engine.incrementCombo();
                  result = 2;
                  ++this.hitCount;
                  int radius = dropRadius;
                  int centerX = 62 + column * 25;
                  Particle burst;
                  // Trafienie: rozbłysk cząsteczek wokół slotu
                  if((burst = this.effectPool.acquire()) != null) {
                     // Five points are placed on a random orbit of up to dropRadius around the
                     // catch position, each with life randomInt(3, 6) and a random starting frame;
                     // looping lets tick expire them so the pool slot frees itself.
                     int remaining = 5;
                     if(burst.points != null) {
                        burst.points = null;
                     }

                     burst.points = new int[5][5];
                     int[] point = new int[]{0, 0};
                     burst.x = centerX;
                     burst.y = 88;
                     burst.looping = true;
                     burst.radius = radius;
                     burst.span = 360;
                     burst.mode = 0;

                     for(int p = 0; p < burst.points.length; ++p) {
                        Engine.randomOrbit(centerX, 88, 0, radius, 0, 360, point);
                        burst.points[p][2] = 1;
                        burst.points[p][0] = point[0];
                        burst.points[p][1] = point[1];
                        burst.points[p][4] = Engine.randomInt(3, 6);
                        burst.points[p][3] = Engine.randomInt(0, Particle.maxFrame);
                        if(--remaining <= 0) {
                           break;
                        }
                     }
                  }
               }

               // Feedback shows over the drop's lane at y 80 for both outcomes: 2 for a hit, 0 for
               // a miss.
               BaseScreen.showFeedback(62 + this.dropData[target][5] * 25, 80, result);
            }
         }

         // Spawning starts once more than 2000 ms have elapsed, then every randomInt(5, 15)
         // frames; if all ten slots are busy the attempt is skipped but the timer is still reset.
         if(--this.spawnTimer < 0 && BaseScreen.getElapsedMillis() > 2000L) {
            this.spawnTimer = Engine.randomInt(5, 15);
            int lane = Engine.randomInt(0, 3);
            for(index = 0; index < this.dropData.length; ++index) {
               if(this.dropData[index][4] == -1) {
                  // The new drop starts at y 0 in state 0 with spawn image 5 and moves at the
                  // dropSpeed current at spawn time.
                  this.dropData[index][4] = 1;
                  this.dropData[index][3] = 0;
                  this.dropData[index][5] = lane;
                  this.dropData[index][0] = 62 + lane * 25;
                  this.dropData[index][1] = 0;
                  this.dropData[index][2] = dropSpeed;
                  this.dropSprites[index].select(5, 0, false);
                  return 101;
               }
            }

            return 101;
         }
      }

      return 101;
   }

   /**
    * Unloads group 47 and nulls the scene's layers, tables and pool slots, so render and update
    * need a fresh init before they can run again.
    */
   public final void dispose() {
      Engine.unloadGroup(47, 1);
      this.backgroundLayer = null;
      this.overlay = null;
      this.dropSprites = null;

      int index;
      for(index = 0; index < this.slotData.length; ++index) {
         this.slotData[index] = null;
      }

      if(this.slotData != null) {
         for(index = 0; index < this.slotData.length; ++index) {
            this.slotData[index] = null;
         }
      }

      if(this.slotSprites != null) {
         for(index = 0; index < this.slotSprites.length; ++index) {
            for(int part = 0; part < this.slotSprites[index].length; ++part) {
               this.slotSprites[index][part] = null;
            }
         }
      }

      if(this.dropData != null) {
         for(index = 0; index < this.dropData.length; ++index) {
            this.dropData[index] = null;
         }
         this.dropData = null;
      }

      if(this.dropSprites != null) {
         for(index = 0; index < this.dropSprites.length; ++index) {
            this.dropSprites[index] = null;
         }
         this.dropSprites = null;
      }

      this.effectPool.clear();
      BaseScreen.endRound();
      Engine.clearBubbleLayer();
   }

   public final void onAction(int action) {
      Engine.recordKey(action);
   }

   /**
    * Each miss lowers the bound by 6 from 100, so 5 misses give BaseScreen.randomInt(70); 17 or
    * more misses make the bound zero or negative.
    */
   private int randomScore() {
      return BaseScreen.randomInt(100 - this.missCount * 6);
   }

}
