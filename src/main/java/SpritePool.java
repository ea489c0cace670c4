/*
 * Holds a fixed pool of particle bursts, each a Particle with its own LayerRenderer and a table of
 * points. acquire or spawn marks a free slot active and the caller or spawn fills its points. Each
 * frame tick counts down point lives and deactivates a looping burst once none are alive, while
 * render draws every live point and advances its frame, moving it to a new random position after
 * the last frame. Mode 0 places points on a random orbit and mode 1 between two ranges. releaseAll
 * only deactivates slots, while clear nulls them so the pool can hand out nothing afterwards.
 */
import javax.microedition.lcdui.Graphics;

public final class SpritePool {
   /**
    * Each point row holds [0],[1] offset added to the burst x and y, [2] alive flag, [3] current
    * frame and [4] remaining life in ticks.
    */
   private Particle[] slots;
   /**
    * Slot index from the latest acquire, or -1 when none was free; spawn returns it.
    */
   private int lastIndex;

   public SpritePool(int group, int region, int spriteId, int frames, int capacity) {
      this.slots = new Particle[capacity];

      for(int index = 0; index < this.slots.length; ++index) {
         this.slots[index] = new Particle();
         Particle particle = this.slots[index];
         // Liczba klatek zawsze 2, parametr frames jest ignorowany
         Particle.maxFrame = 2;
         particle.group = group;
         particle.region = region;
         particle.spriteId = spriteId;
         particle.sprite = new LayerRenderer();
         particle.sprite.setGroup(particle.group, particle.region);
      }

   }

   public final void render(Graphics g) {
      for(int index = 0; index < this.slots.length; ++index) {
         if(this.slots[index] != null && this.slots[index].active) {
            Particle particle = this.slots[index];
            particle.sprite.select(particle.spriteId, 0, false);

            // Frames 0 to 2 are shown at one place; when the frame passes maxFrame it wraps to 0
            // and the point moves to a new random position for the burst's mode.
            for(int p = 0; p < particle.points.length; ++p) {
               if(particle.points[p][2] != 0) {
                  particle.sprite.setFrame(particle.points[p][3]);
                  particle.sprite.setOffset(particle.points[p][0] + particle.x, particle.points[p][1] + particle.y);
                  particle.sprite.draw(g);
                  ++particle.points[p][3];
                  if(particle.points[p][3] > Particle.maxFrame) {
                     int[] point = new int[]{0, 0};
                     switch(particle.mode) {
                        case 0:
                           Engine.randomOrbit(particle.x, particle.y, 0, particle.radius, 0, particle.span, point);
                           break;
                        case 1:
                           Engine.randomPair(particle.x, particle.y, particle.minRange, particle.maxRange, point);
                     }

                     particle.points[p][0] = point[0];
                     particle.points[p][1] = point[1];
                     particle.points[p][3] = 0;
                  }
               }
            }
         }
      }

   }

   public final void tick(int delta) {
      for(int index = 0; index < this.slots.length; ++index) {
         if(this.slots[index] != null && this.slots[index].active) {
            Particle particle = this.slots[index];
            int alive = 0;

            // Non-looping bursts never lose points or deactivate here; they stay active until
            // releaseAll or clear.
            for(int p = 0; p < particle.points.length; ++p) {
               if(particle.points[p][2] != 0) {
                  ++alive;
                  if(particle.looping) {
                     --particle.points[p][4];
                     // Life drops once per tick and the point dies below zero, so life 3 dies on
                     // the fourth tick.
                     if(particle.points[p][4] < 0) {
                        particle.points[p][2] = 0;
                     }
                  }
               }
            }

            // Points are counted before this tick's expiry, so a burst turns inactive on the tick
            // after its last point dies.
            if(alive == 0 && particle.looping) {
               particle.active = false;
            }
         }
      }

   }

   /**
    * Activates and returns the first inactive slot, or null when every slot is active or has been
    * nulled by clear.
    */
   final Particle acquire() {
      this.lastIndex = -1;

      for(int index = 0; index < this.slots.length; ++index) {
         if(this.slots[index] != null && !this.slots[index].active) {
            this.slots[index].active = true;
            this.lastIndex = index;
            return this.slots[index];
         }
      }

      return null;
   }

   /**
    * Unlike releaseAll, every slot ends up null, so acquire always returns null afterwards.
    */
   public final void clear() {
      if(this.slots != null) {
         for(int index = 0; index < this.slots.length; ++index) {
            if(this.slots[index] != null) {
               Particle particle;
               if((particle = this.slots[index]).points != null) {
                  for(int p = 0; p < particle.points.length; ++p) {
                     if(particle.points[p] != null) {
                        particle.points[p] = null;
                     }
                  }
               }

               this.slots[index] = null;
            }
         }
      }

   }

   public final void releaseAll() {
      if(this.slots != null) {
         for(int index = 0; index < this.slots.length; ++index) {
            if(this.slots[index] != null && this.slots[index].active) {
               this.slots[index].active = false;
            }
         }
      }

   }

   /**
    * Fills a mode 1 burst with count points placed by randomPair between minRange and maxRange,
    * each with life randomInt(minLife, maxLife); returns the slot index, or -1 when no slot was
    * free.
    */
   public final int spawn(int x, int y, int minRange, int maxRange, int count, int minLife, int maxLife, boolean looping) {
      Particle particle;
      if((particle = this.acquire()) != null) {
         int remaining = count;
         particle.points = new int[count][5];
         particle.mode = 1;
         particle.x = x;
         particle.y = y;
         particle.minRange = minRange;
         particle.maxRange = maxRange;
         int[] point = new int[]{0, 0};
         particle.looping = looping;

         for(int p = 0; p < particle.points.length; ++p) {
            Engine.randomPair(x, y, minRange, maxRange, point);
            particle.points[p][2] = 1;
            particle.points[p][0] = point[0];
            particle.points[p][1] = point[1];
            particle.points[p][4] = Engine.randomInt(minLife, maxLife);
            particle.points[p][3] = Engine.randomInt(0, Particle.maxFrame);
            if(--remaining <= 0) {
               break;
            }
         }
      }

      return this.lastIndex;
   }
}
