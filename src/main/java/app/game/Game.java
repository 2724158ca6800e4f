/*
 * Runs one railway game session: it holds the grid, tracks, trains, crash events, money and
 * modules, advances them once per update call, and writes or reads the whole state as a binary
 * save. update drives each frame in a fixed order: screen shake, timed balloon countdowns, tick
 * and money bookkeeping, host.tick, coin notifications to modules, then the loss or win check that
 * leads to LossDialog or finishGame. save and load must walk the same sections in the same order.
 * Tracks are stored as signed indexes into allTracks and stationTracks, so loadLayout has to
 * rebuild those lists before events and trains are read. Modules get broadcasts through
 * notifyModules and are found by exact class or by name.
 */
package app.game;

import com.google.ads.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import app.menu.CrashBalloonLayer;
import app.menu.FirstHintLayer;
import app.menu.LossDialog;
import app.menu.TextBalloonLayer;
import app.menu.WinDialog;
import app.settings.DefaultSettings;
import app.settings.LegacySettings;
import sprite.SpriteBatch;
import app.track.RYTrack;
import app.track.RyDirection;
import app.track.RyGrid;
import app.track.RyStationBlock;
import app.ui.Button;
import app.ui.Menu;
import app.ui.TouchInput;
import app.util.DoubleHolder;
import app.util.GraphicsContext;
import app.util.IntHolder;
import app.util.PointDouble;
import app.util.PrefsStore;
import app.util.SeededRandom;

public final class Game {

   /**
    * Kind 1 tracks are 100 wide; every other kind is 155.
    */
   public static int trackWidth(RYTrack track) {
      return track.kind == 1?100:155;
   }

   /**
    * Ends a won game. It records stats, marks the level passed, deletes the save and resumes the
    * host. It then renders the board into a poster saved as win.jpg and opens WinDialog, telling
    * it whether that save worked. update calls it when the profit limit or the game length is
    * exceeded.
    */
   private void finishGame() {
      GameMode gameMode = this.host;
      int levelIndex = this.level;
      int baseline = this.usdBaseline;
      int profit = this.usd - this.usdBaseline;

      if(Analytics.ensureStats(gameMode)) {
         try {
            // Levels at or past maxStatSlots share the last slot. Each slot spans five longs:
            // index 2 is incremented, profit is added to index 3 and index 4 is overwritten with
            // the baseline. For example, level 3 touches stats[statGroup][17..19]. Any exception
            // here is only printed, so the win flow continues.
            int statSlot = levelIndex;
            if(levelIndex >= Analytics.maxStatSlots) {
               statSlot = Analytics.maxStatSlots;
            }

            Analytics.stats[Analytics.statGroup][statSlot * 5 + 2] = Analytics.stats[Analytics.statGroup][statSlot * 5 + 2] + 1L;
            Analytics.stats[Analytics.statGroup][statSlot * 5 + 3] = Analytics.stats[Analytics.statGroup][statSlot * 5 + 3] + (long)profit;
            Analytics.stats[Analytics.statGroup][statSlot * 5 + 4] = (long)baseline;
            Analytics.saveStats();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      // Stored as {baseline, profit} under a key built from the mode name and level, such as
      // passed_<mode>_level_2.
      int[] passed = new int[]{this.usdBaseline, this.usd - this.usdBaseline};
      PrefsStore.instance.putIntArray("passed_" + this.host.getModeName() + "_level_" + this.level, passed);
      Utils.deleteSave(gameMode);
      gameMode.onResume();
      // The offscreen bitmap names carry this object's hashCode. The board is drawn into a
      // screen-sized bitmap, and the previous render target is restored right after so that later
      // drawing goes back to it.
      String boardImage = "-publication-" + this.hashCode();
      GraphicsContext.instance.ensureOpaqueBitmap(boardImage, GraphicsContext.baseWidth, 
              GraphicsContext.baseHeight);
      String previous = GraphicsContext.instance.setTarget(boardImage);
      
      this.boardView.render();
      GraphicsContext.instance.setTarget(previous);
      // The board view's own bitmap is released once its picture has been copied.
      GraphicsContext.instance.freeBitmap(this.boardView.tag);
      
      // Each module gets one last update before the list is cleared. After the clear, findModule
      // and moduleNamed return null and notifyModules reaches no module.
      for (int i = 0; i < this.modules.size(); i++) {
        this.modules.get(i).update();
      }
      
      this.modules.clear();
      int screenHeight = GraphicsContext.baseHeight;
      // The poster keeps the screen's aspect at 800 wide with a 120 header. For example, 480x800
      // gives posterHeight = 480 and a poster of 800x600.
      int posterHeight = screenHeight * 800 / GraphicsContext.baseWidth;
      String posterImage = "-publication-2-" + this.hashCode();
      // The board image is scaled into the area below the 120-pixel header, and the title, the
      // header text and icon1 are drawn above it.
      GraphicsContext.instance.ensureOpaqueBitmap(posterImage, 800, posterHeight + 120);
      previous = GraphicsContext.instance.setTarget(posterImage);
      GraphicsContext.instance.drawImageAt(boardImage, 0, 120, 800, posterHeight, 255);
      GraphicsContext.instance.drawString(130, 10, GraphicsContext.instance.readText("app_full_title"), 0xFF00FF00, 
              316);
      GraphicsContext.instance.drawString(130, 70, 
              GraphicsContext.instance.readText("screen_header_text_2"), -16711766, 286);
      GraphicsContext.instance.drawImageAt("icon1", 10, 10, 100, 100, 255);
      GraphicsContext.instance.setTarget(previous);
      // Both intermediate bitmaps are freed, so only the JPEG file remains, and its success flag
      // is what WinDialog receives.
      GraphicsContext.instance.freeBitmap(boardImage);
      boolean posterSaved = GraphicsContext.instance.saveJpeg(posterImage, "win.jpg");
      GraphicsContext.instance.freeBitmap(posterImage);
      new WinDialog(this, posterSaved);
   }

   /**
    * Queues the crazy-train balloon once. Outside demo mode, while ballon_crazy is still 0, it
    * takes the first train with trainType 2, sets the flag so this does not repeat until the flag
    * is reset, and schedules a crazy_train event 40 frames out that holds that train. With no such
    * train nothing changes, and update checks again next frame.
    */
   private void spawnCrazyTrain() {
      if(!this.isPaused() && PrefsStore.instance.getInt("ballon_crazy", 0) == 0) {
         Iterator iterator = this.trains.iterator();

         while(true) {
            Train train;
            do {
               if(!iterator.hasNext()) {
                  return;
               }

               train = (Train)iterator.next();
            } while(train.trainType != 2);

            PrefsStore.instance.putInt("ballon_crazy", 1);
            // Every timed-event entry starts with an IntHolder countdown that update decrements;
            // the train follows so that the balloon can be placed on it.
            Object[] args = new Object[]{new IntHolder(40), train};
            this.timedEvents.put("crazy_train", args);
            break;
         }
      }
   }

   /**
    * Returns the index of the first occupied slot whose station block lists this exact track
    * object among its edges, or -1 if none does. Null slots are skipped.
    */
   public final int slotOf(RYTrack where) {
      for(int i = 0; i < this.slots.length; ++i) {
         TrainPointer tp = this.slots[i];
         if(tp != null) {
            RyStationBlock block = tp.block;

            for(int j = 0; j < block.edges.length; ++j) {
               if(block.edges[j] == where) {
                  return i;
               }
            }
         }
      }

      return -1;
   }

   /**
    * Matches only the exact runtime class, so a subclass instance does not match. persistable is
    * reset to null after each miss, so the result is null when nothing matches or the list is
    * empty.
    */
   public final Persistable findModule(Class clazz) {
      Persistable persistable = null;

      for(int i = 0; i < this.modules.size(); ++i) {
         persistable = this.modules.get(i);
         if(persistable.getClass().equals(clazz)) {
            break;
         }

         persistable = null;
      }

      return persistable;
   }

   /**
    * Same scan as findModule, but by getName(). load routes each saved module state through it, so
    * every saved name must match a module that createModules has built.
    */
   public final Persistable moduleNamed(String name) {
      Persistable persistable = null;

      for(int i = 0; i < this.modules.size(); ++i) {
         persistable = this.modules.get(i);
         if(name.equals(persistable.getName())) {
            break;
         }

         persistable = null;
      }

      return persistable;
   }

   /**
    * The first station block matching all three fields, or null.
    */
   public final RyStationBlock findBlock(int row, boolean fixX, boolean fixY) {
      // fixX is compared with reversed and fixY with upward.
      RyStationBlock track = null;

      for(int i = 0; i < this.stationBlocks.length; ++i) {
         track = this.stationBlocks[i];
         if(track.reversed == fixX && track.row == row && track.upward == fixY) {
            break;
         }

         track = null;
      }

      return track;
   }

   // positive values index allTracks, negative values index stationTracks
   public final RYTrack readTrack(DataInputStream din) throws IOException {
      // Inverse of writeTrack: 1 is allTracks[0] and -3 is stationTracks[2]. Zero is never
      // written, so reading it throws. Both lists must already be rebuilt in their saved order.
      short segmentPacked = din.readShort();
       if (segmentPacked > 0) {
         return this.allTracks.get(segmentPacked - 1);
       } else if (segmentPacked < 0) {
         return this.stationTracks.get(-segmentPacked - 1);
       } else {
         throw new RuntimeException("RYRdWr.readTrk()");
       }
    }

   /**
    * Runs one frame. The order is screen shake, balloon countdowns (which can end the frame
    * early), tick counters and money while the host is running, host.tick, flying-coin
    * notifications, the crazy-train check, then the loss or win check. The loss and win checks are
    * skipped in demo mode.
    */
   public final void update() {
      // The shake runs while frameTime stays below shakeUntil, with each offset drawn from (-i, i].
      // For example, i = 3 gives nextInt(6) in 0..5, so offsets from 3 down to -2. The draws come
      // from unsavedRandom, so randomSeed does not advance.
      if(this.boardView.shakeUntil != 0L && this.boardView.frameTime < this.boardView.shakeUntil) {
         // The configured shake size is scaled through scale320 before use.
         int i = GraphicsContext.scale320(this.layoutConfig.getInt("crash_shake_size"));
         GraphicsContext.instance.offsetX = i - this.unsavedRandom.nextInt(i << 1);
         GraphicsContext.instance.offsetY = i - this.unsavedRandom.nextInt(i << 1);
      } else {
         this.boardView.shakeUntil = 0L;
         GraphicsContext.instance.offsetX = 0;
         GraphicsContext.instance.offsetY = 0;
      }

      // A pending shake request starts a shake lasting crash_shake_time past the current
      // frameTime.
      if(this.boardView.shakeRequested) {
         this.boardView.shakeRequested = false;
         this.boardView.shakeUntil = this.boardView.frameTime + (long)this.layoutConfig
                 .getInt("crash_shake_time");
      }

      // flyingCoins is emptied at the start of every frame, so only coins gathered during this
      // frame are reported below.
      this.flyingCoins.clear();
      if(this.host.isRunning()) {
         // On the very first frame of level 0, outside demo mode and the mode named 9, all five
         // ballon_* flags are reset so their one-time balloons can fire again.
         if(!this.isPaused() && this.level == 0 && this.elapsedTicks == 0L && !"9".equals(this.host.getModeName())) {
            PrefsStore.instance.putInt("ballon_first", 0);
            PrefsStore.instance.putInt("ballon_crash", 0);
            PrefsStore.instance.putInt("ballon_build_rails", 0);
            PrefsStore.instance.putInt("ballon_crazy", 0);
            PrefsStore.instance.putInt("ballon_tnt", 0);
         }

         boolean pause;
         balloonCheck: {
            // Each timed event counts down by one per frame. When it reaches 0 the event is
            // removed; for the four known keys a balloon layer is built at the scaled board
            // position and pause is set, which skips the rest of this frame. For crazy_train and
            // tnt_train, a train that has since left trains shows nothing but still ends the
            // frame. Demo mode and mode 9 freeze the countdowns.
            if(!this.isPaused() && !"9".equals(this.host.getModeName()) && !this.timedEvents.isEmpty()) {
               Iterator iterator = this.timedEvents.keySet().iterator();

               while(iterator.hasNext()) {
                  String key = (String)iterator.next();
                  Object[] vals = (Object[])this.timedEvents.get(key);
                  IntHolder ticksRemaining = (IntHolder)vals[0];
                  --ticksRemaining.value;
                  if(ticksRemaining.value <= 0) {
                     this.timedEvents.remove(key);
                     if("crash".equals(key)) {
                        double ex = ((DoubleHolder)vals[1]).value;
                        double ey = ((DoubleHolder)vals[2]).value;
                        new CrashBalloonLayer(this.context, this.boardView.scaleX(ex), this.boardView
                                .scaleY(ey));
                        pause = true;
                        break balloonCheck;
                     }

                     if("first".equals(key)) {
                        new FirstHintLayer(this.context);
                        pause = true;
                        break balloonCheck;
                     }

                     if("crazy_train".equals(key)) {
                        Train train = (Train)vals[1];
                        if(!this.trains.contains(train)) {
                           pause = true;
                           break balloonCheck;
                        }

                        // The balloon anchors on the middle car; with 5 cars that is index 2.
                        double x1 = train.carX[train.carCount / 2];
                        double y1 = train.carY[train.carCount / 2];
                        new TextBalloonLayer(this.context, this.boardView.scaleX(x1), this.boardView
                                .scaleY(y1), "ballon_crazy_text");
                        pause = true;
                        break balloonCheck;
                     }

                     if("tnt_train".equals(key)) {
                        Train tntx = (Train)vals[1];
                        if(!this.trains.contains(tntx)) {
                           pause = true;
                           break balloonCheck;
                        }

                        double x2 = tntx.carX[tntx.carCount / 2];
                        double y2 = tntx.carY[tntx.carCount / 2];
                        new TextBalloonLayer(this.context, this.boardView.scaleX(x2), this.boardView
                                .scaleY(y2), "ballon_tnt_text");
                        pause = true;
                        break balloonCheck;
                     }
                  }
               }
            }

            // Reached only when no event fired this frame.
            pause = false;
         }

         // a balloon was shown: skip the rest of this tick
         if(pause) {
            return;
         }
      }

      if(this.host.isRunning()) {
         // elapsedTicks and the money updates below advance only when host.isRunning() is true.
         ++this.elapsedTicks;

         // Slot flash counters run down to 0 and stop there.
         for(int i = 0; i < this.slots.length; ++i) {
            if(this.slots[i] != null && this.slots[i].flashTicks > 0) {
               --this.slots[i].flashTicks;
            }
         }

         // pendingUsd is paid into usd one unit per frame toward zero, so a change of +3 shows as
         // three frames of +1 rather than a jump.
         if(this.pendingUsd != 0) {
            if(this.pendingUsd > 0) {
               ++this.usd;
               --this.pendingUsd;
            } else {
               --this.usd;
               ++this.pendingUsd;
            }
         }

         // amortizeInterval is 0 on a new or freshly loaded game. It is set here on the first
         // running frame to one percent of the game length: day_ticks 600 and days_max 10 give
         // 6000 ticks and an interval of 60.
         if(this.amortizeInterval == 0) {
            this.amortizeInterval = (int)(this.totalGameTicks() / 100L);
            this.amortizeRate = this.gameConfig.getInt("usd_amortiz");
         }

         // A positive usd_amortiz deducts that many units every interval. A negative value r
         // deducts 1 only once every -r intervals: with r = -3 and an interval of 60, that happens
         // at ticks 180, 360 and so on. Both paths record the deduction in usdLedger.
         if(this.amortizeRate != 0 && this.elapsedTicks % (long)this.amortizeInterval == 0L) {
            if(this.amortizeRate > 0) {
               this.pendingUsd -= this.amortizeRate;
               this.usdLedger.addWeek(-this.amortizeRate);
            } else if(this.elapsedTicks / (long)this.amortizeInterval % (long)(-this.amortizeRate) == 0L) {
               --this.pendingUsd;
               this.usdLedger.addWeek(-1);
            }
         }
      }

      this.host.tick();
      int i = 0;

      // Coins entered through triggerEvent and addCoinValue since the clear above go to every
      // module as fly_coin_xy, with their point and total. Entries still at 0 are skipped.
      while(i < this.flyingCoins.size()) {
         Object[] vals = (Object[])this.flyingCoins.get(i);
         PointDouble p = (PointDouble)vals[0];
         int value = ((IntHolder)vals[1]).value;
         if(value != 0) {
            this.notifyModules("fly_coin_xy", new Object[]{p, new Integer(value)});
         }

         ++i;
      }

      // Cleared again, so an addCoinValue call outside a frame finds no entry and its value is
      // dropped.
      this.flyingCoins.clear();
      this.spawnCrazyTrain();
      // At or below zero money the game is lost: stats are recorded, the save is deleted and
      // LossDialog opens. Otherwise the game is won when a positive game_end_usd_limit is exceeded
      // by profit over usdBaseline, or when elapsedTicks passes totalGameTicks. For example, a
      // limit of 5000 with a baseline of 900 wins at usd 5901.
      if(!this.isPaused()) {
         if(this.usd <= 0) {
            Analytics.recordStat(this.host, this.level);
            Utils.deleteSave(this.host);
            new LossDialog(this);
         } else {
            int usdLimit = this.gameConfig.getInt("game_end_usd_limit");
            if(usdLimit > 0 && this.usd - this.usdBaseline > usdLimit || this.elapsedTicks > this.totalGameTicks()) {
               this.finishGame();
            }
         }
      }
   }

   /**
    * Adds value to the last flyingCoins entry, which triggerEvent keeps at the end of the list;
    * with no entry, the value is lost.
    */
   public final void addCoinValue(int value) {
      if(this.flyingCoins.size() != 0) {
         IntHolder counter = (IntHolder)((Object[])this.flyingCoins.get(this.flyingCoins.size() - 1))[1];
         counter.value += value;
      }
   }

   /**
    * Writes the full session in a fixed section order that load reads back step for step. The
    * order is both configs, the usdLedger counters, the tick count, the random seed, the money
    * fields, ended, the layout, crash events, trains, each module's name and state, the build
    * queue and the end marker. Any added or reordered field needs the same change in load.
    */
   public final void save(DataOutputStream dout) throws IOException {
      this.gameConfig.writeTo(dout);
      this.layoutConfig.writeTo(dout);
      StatsCollector ledger = this.usdLedger;

      for(String key : (Set<String>)ledger.counters.keySet()) {
         dout.writeUTF(key);
         Bounds entry = (Bounds)ledger.counters.get(key);
         dout.writeInt(entry.amount);
         dout.writeInt(entry.count);
      }

      // an empty key ends the ledger entries
      dout.writeUTF("");
      dout.writeLong(this.elapsedTicks);
      // Only randomSeed's seed is stored; unsavedRandom is not saved, so draws from it do not
      // affect a reloaded game.
      dout.writeLong(this.randomSeed.seed);
      dout.writeInt(this.usd);
      dout.writeInt(this.usdBaseline);
      dout.writeInt(this.pendingUsd);
      dout.writeBoolean(this.ended);
      this.saveLayout(dout);
      this.saveEvents(dout);
      this.saveTrains(dout);
      // The count is written as a short, then a name and a state for each module, so load can find
      // each one by name.
      dout.writeShort((short)this.modules.size());

      for(int i = 0; i < this.modules.size(); ++i) {
         Persistable module = this.modules.get(i);
         dout.writeUTF(module.getName());
         module.writeState(dout);
      }

      this.buildQueue.save(dout);
      // end-of-save marker
      dout.writeInt(-1412567290);
   }

   /**
    * Sends the key/value pair to every module in list order through setProperty; nothing is
    * returned.
    */
   public final void notifyModules(String key, Object value) {
      for(int i = 0; i < this.modules.size(); ++i) {
         Persistable module = this.modules.get(i);
         module.setProperty(key, value);
      }

   }

   /**
    * Detaches a train: it is dropped from trains, and its game link, line, pending switch and
    * segments are cleared. Timed balloons that still hold this train test trains.contains and show
    * nothing once it is gone.
    */
   public final void removeTrain(Train train) {
      this.trains.removeElement(train);
      train.game = null;
      train.lineId = -1;
      train.pendingSwitch = -1;
      train.segments = null;
   }

   /**
    * Registers a crash event and marks a coin position at its location. A new event (by equals) is
    * added to crashEvents. If how-to hints are on and the crash balloon flag is unset, the flag is
    * set. Then, outside demo mode and with no crash balloon pending, a crash event is queued
    * fly_wagons_cnt + 1 frames out, holding the location.
    */
   public final void triggerEvent(CrashEvent event) {
      PointDouble p;
      int i;
      if(!this.crashEvents.contains(event)) {
         this.crashEvents.add(event);
         if(this.host.isHowtoEnabled() && !PrefsStore.instance.getBoolean("ballon_crash", false)) {
            PrefsStore.instance.putInt("ballon_crash", 1);
            if(!this.timedEvents.containsKey("crash")) {
               p = new PointDouble();
               event.computeLocation(this, p);
               Object[] initialTime = new Object[]{new IntHolder(this.gameConfig.getInt(
                       "fly_wagons_cnt") + 1), new DoubleHolder(p.x), new DoubleHolder(p.y)};
               if(!this.isPaused()) {
                  this.timedEvents.put("crash", initialTime);
               }
            }
         }
      }

      // On every call, new or duplicate, the coin entry for this point becomes the last in
      // flyingCoins. An existing entry at an equal point is moved to the end; otherwise a new one
      // with value 0 is appended. Either way, addCoinValue then credits this location.
      p = new PointDouble();
      event.computeLocation(this, p);
      i = 0;

      while(true) {
         if(i >= this.flyingCoins.size()) {
            Object[] entry = new Object[]{new PointDouble(p), new IntHolder()};
            this.flyingCoins.add(entry);
            break;
         }

         Object[] coin = (Object[])this.flyingCoins.get(i);
         if(((PointDouble)coin[0]).equals(p)) {
            this.flyingCoins.remove(i);
            this.flyingCoins.add(coin);
            break;
         }

         ++i;
      }

   }

   /**
    * Encodes a track as a signed short: allTracks index i becomes i+1 and stationTracks index i
    * becomes -(i+1), so stationTracks[0] is -1. allTracks is searched first, and a track in
    * neither list throws.
    */
   public final void writeTrack(RYTrack track, DataOutputStream dout) throws IOException {
      int tmp = this.allTracks.indexOf(track);
      if(tmp >= 0) {
         ++tmp;
      } else {
         tmp = this.stationTracks.indexOf(track);
         if(tmp < 0) {
            throw new RuntimeException("MAIN.writeTrk()");
         }

         tmp = -(tmp + 1);
      }

      dout.writeShort((short)tmp);
   }

   /**
    * True when a single train's occupied segments touch both this direction node and the one
    * across the cell; (id + 2) % 4 pairs 0 with 2 and 1 with 3. A node with no opposite gives
    * false. Only the first occupiedCount segments of each train are checked.
    */
   public final boolean isTrackLinked(RyDirection from) {
      boolean result = false;
      RyDirection opposite = from.cell.directions[(from.id + 2) % 4];
      if(opposite != null) {
         int i = 0;

         while(i < this.trains.size()) {
            Train train = this.trains.elementAt(i);
            int count1 = 0;
            int count2 = 0;

            for(int j = 0; j < train.occupiedCount; ++j) {
               RYTrack seg = train.segments[j];
               if(seg.node1 == from) {
                  ++count1;
               }

               if(seg.node2 == from) {
                  ++count1;
               }

               if(seg.node1 == opposite) {
                  ++count2;
               }

               if(seg.node2 == opposite) {
                  ++count2;
               }
            }

            if(count1 > 0 && count2 > 0) {
               result = true;
               break;
            }

            ++i;
         }
      }

      return result;
   }

   /**
    * Whole days elapsed, truncated: with day_ticks 600, tick 1250 is day 2.
    */
   public final int currentDay() {
      return (int)(this.elapsedTicks / (long)this.gameConfig.getInt("day_ticks"));
   }

   /**
    * Mirror of save, section by section. The seed read here is held aside and compared once every
    * section is loaded, so loading must leave randomSeed unchanged. A seed mismatch, a missing end
    * marker or a missing section terminator throws. randomSeed.debug is on only while loading.
    */
   public final void load(DataInputStream din) throws IOException {
      this.gameConfig.readFrom(din);
      this.layoutConfig.readFrom(din);
      StatsCollector ledger = this.usdLedger;

      while(true) {
         String key = din.readUTF();
         if(key.equals("")) {
            break;
         }

         // Ledger counters named in the stream are created if missing and overwritten if present;
         // counters not in the stream keep their current values.
         Bounds entry = (Bounds)ledger.counters.get(key);
         if(entry == null) {
            entry = new Bounds(ledger, key);
            ledger.counters.put(key, entry);
         }

         entry.amount = din.readInt();
         entry.count = din.readInt();
      }

      this.elapsedTicks = din.readLong();
      this.randomSeed.seed = din.readLong();
      long seed = this.randomSeed.seed;
      this.randomSeed.debug = true;
      this.usd = din.readInt();
      this.usdBaseline = din.readInt();
      this.pendingUsd = din.readInt();
      this.ended = din.readBoolean();
      // The layout must load before events and trains, because those refer to tracks by index into
      // the lists that loadLayout rebuilds.
      this.loadLayout(din);
      this.loadEvents(din);
      this.loadTrains(din);
      // Modules are created fresh before their saved states are read into them.
      this.host.createModules(true);
      short moduleCount = din.readShort();

      for(int j = 0; j < moduleCount; ++j) {
         String moduleName = din.readUTF();
         Persistable module = this.moduleNamed(moduleName);
         module.readState(din);
      }

      this.buildQueue.load(din);
      if(din.readInt() != -1412567290) {
         throw new RuntimeException("bad end magic");
      } else if(seed != this.randomSeed.seed) {
         throw new RuntimeException("seed != seed");
      } else {
         // Reached only after both checks pass; the drag threshold is set from sens_drag scaled by
         // scale320.
         this.context.host.threshold = GraphicsContext.scale320(this.gameConfig.getInt("sens_drag"));
         this.randomSeed.debug = false;
      }
   }

   /**
    * Writes format version 1, the grid size and the four borders, the slots, then the state of
    * every track in allTracks and stationTracks in list order. Values are narrowed: the grid size
    * and borders to short, and the slot count, slot index, target and block index to byte.
    */
   public final void saveLayout(DataOutputStream dout) throws IOException {
      int i = 1;
      dout.writeInt(i);
      dout.writeShort((short)this.grid.width);
      dout.writeShort((short)this.grid.height);
      dout.writeShort((short)this.layoutConfig.getInt("border_l"));
      dout.writeShort((short)this.layoutConfig.getInt("border_t"));
      dout.writeShort((short)this.layoutConfig.getInt("border_r"));
      dout.writeShort((short)this.layoutConfig.getInt("border_b"));
      dout.writeByte((byte)this.slots.length);

      TrainPointer slot;
      for(i = 0; i < this.slots.length; ++i) {
         slot = this.slots[i];
         if(slot == null) {
            dout.writeBoolean(false);
         } else {
            dout.writeBoolean(true);
            dout.writeLong(slot.openTime);
            dout.writeByte((byte)slot.index);
            dout.writeBoolean(slot.active);
            dout.writeByte((byte)slot.target);
            dout.writeInt(slot.penaltyTicks);
            dout.writeInt(slot.penaltyCount);
            // The block is stored by its position in stationBlocks, which loadLayout rebuilds
            // before it reads slots.
            dout.writeByte((byte)Utils.indexOf(slot.game.stationBlocks, slot.block));
         }
      }

      // Only track state is written, not the lists themselves. loadLayout rebuilds the lists from
      // the grid size and then requires the same counts.
      dout.writeShort((short)this.allTracks.size());

      for(i = 0; i < this.allTracks.size(); ++i) {
         RYTrack track = this.allTracks.get(i);
         track.writeState(dout);
      }

      dout.writeShort((short)this.stationTracks.size());

      for(i = 0; i < this.stationTracks.size(); ++i) {
         RYTrack track = this.stationTracks.get(i);
         track.writeState(dout);
      }

   }

   /**
    * Rebuilds the grid and station blocks from the saved size and borders, then restores the slots
    * and each track's state. Only version 1 is accepted.
    */
   public final void loadLayout(DataInputStream din) throws IOException {
      int version = din.readInt();
      if(version != 1) {
         throw new RuntimeException("wrong version");
      } else {
         short cx = din.readShort();
         short cy = din.readShort();
         // The grid size goes into gameConfig as grid_cx and grid_cy, and the borders overwrite
         // layoutConfig, so later reads of these keys see the saved values.
         this.gameConfig.intValues.put("grid_cx", (int) cx);
         this.gameConfig.intValues.put("grid_cy", (int) cy);
         short lb = din.readShort();
         this.layoutConfig.intValues.put("border_l", (int) lb);
         short tb = din.readShort();
         this.layoutConfig.intValues.put("border_t", (int) tb);
         short rb = din.readShort();
         this.layoutConfig.intValues.put("border_r", (int) rb);
         short bb = din.readShort();
         this.layoutConfig.intValues.put("border_b", (int) bb);
         // allTracks is bound to the new grid's edges vector. The saved track count is compared
         // against it after build, so a mismatched count throws instead of reading the wrong
         // tracks.
         this.grid = new RyGrid();
         this.allTracks = this.grid.edges;
         this.grid.build(cx, cy);
         RyStationBlock.buildAll(this);
         byte slotCount = din.readByte();
         this.slots = new TrainPointer[slotCount];

         TrainPointer slot;
         for (int i = 0; i < slotCount; ++i) {
            if (din.readBoolean()) {
               // Slots whose flag is false stay null, as they were when saved.
               this.slots[i] = new TrainPointer(this, i, null);
               slot = this.slots[i];
               slot.openTime = din.readLong();
               slot.index = din.readByte();
               slot.active = din.readBoolean();
               slot.target = din.readByte();
               slot.penaltyTicks = din.readInt();
               slot.penaltyCount = din.readInt();
               // The saved byte indexes stationBlocks, which must already be filled at this point.
               slot.block = slot.game.stationBlocks[din.readByte()];
            }
         }

         short trackCount = din.readShort();
         if (trackCount != this.allTracks.size()) {
            throw new RuntimeException("n != m_AllTracks.size() " + trackCount + " " + this.allTracks.size());
         } else {
            for (int i = 0; i < trackCount; ++i) {
               RYTrack track = this.allTracks.get(i);
               track.readState(din);
            }

            short stationCount = din.readShort();
            if (stationCount != this.stationTracks.size()) {
               throw new RuntimeException(
                       "n != m_StationsTracks.size() " + stationCount + " " + this.stationTracks.size());
            } else {
               for (int i = 0; i < stationCount; ++i) {
                  RYTrack track = this.stationTracks.get(i);
                  track.readState(din);
               }

            }
         }
      }
   }

   /**
    * Writes a train count, then each train's scalar fields and its arrays. Array lengths come from
    * carCount (car kinds and drawn positions), from carCount + 1 (track index and position pairs)
    * and from the segment count. loadTrains sizes its arrays from these same values, so they must
    * match the real arrays. The section ends with the string end.
    */
   public final void saveTrains(DataOutputStream dout) throws IOException {
      dout.writeShort((short)this.trains.size());

      for(int i = 0; i < this.trains.size(); ++i) {
         Train train = this.trains.get(i);
         dout.writeLong(train.startTime);
         dout.writeInt(train.flags);
         dout.writeByte(train.trainType);
         dout.writeByte(train.carCount);
         dout.writeByte(train.occupiedCount);
         dout.writeDouble(train.frontPos);
         dout.writeDouble(train.speed);
         dout.writeDouble(train.maxSpeed);
         dout.writeDouble(train.acceleration);
         dout.writeInt(train.stats[0]);
         dout.writeInt(train.stats[1]);
         dout.writeInt(train.stats[2]);
         dout.writeByte((byte)(train.reversed?1:0));
         dout.writeInt(train.waitTicks);
         dout.writeInt(train.delayTicks);

         int j;
         for(j = 0; j < train.carCount; ++j) {
            dout.writeByte((byte)train.carKinds[j]);
         }

         for(j = 0; j < train.carCount + 1; ++j) {
            dout.writeInt(train.carTrackIdx[j]);
            dout.writeDouble(train.carTrackPos[j]);
         }

         dout.writeByte(train.segments.length);

         for(j = 0; j < train.segments.length; ++j) {
            // Segments go through writeTrack, so each must be in allTracks or stationTracks.
            train.game.writeTrack(train.segments[j], dout);
            dout.writeByte(train.segmentForward[j]?1:0);
            dout.writeDouble(train.segmentFrom[j]);
            dout.writeDouble(train.segmentRemain[j]);
            dout.writeDouble(train.segmentEnd[j]);
         }

         dout.writeByte((byte)train.pendingSwitch);
         dout.writeByte((byte)train.lineId);

         for(j = 0; j < train.carCount; ++j) {
            dout.writeDouble(train.carX[j]);
            dout.writeDouble(train.carY[j]);
            dout.writeInt(train.drawnCarKinds[j]);
         }
      }

      dout.writeUTF("end");
   }

   /**
    * One percent of totalGameTicks, truncated: 6000 ticks give 60.
    */
   public final long ticksPerPercent() {
      return (long)this.gameConfig.getInt("day_ticks") * (long)this.gameConfig.getInt(
              "days_max") / 100L;
   }

   /**
    * All Train objects are created first and then filled in stream order. reversed comes from bit
    * 0 of its byte.
    */
   public final void loadTrains(DataInputStream din) throws IOException {
      short count = din.readShort();

      for(int i = 0; i < count; ++i) {
         this.trains.add(new Train(this));
      }

      for(int i = 0; i < count; ++i) {
         Train train = this.trains.get(i);
         train.startTime = din.readLong();
         train.flags = din.readInt();
         train.trainType = din.readByte();
         train.carCount = din.readByte();
         train.occupiedCount = din.readByte();
         train.frontPos = din.readDouble();
         train.speed = din.readDouble();
         train.maxSpeed = din.readDouble();
         train.acceleration = din.readDouble();
         train.stats[0] = din.readInt();
         train.stats[1] = din.readInt();
         train.stats[2] = din.readInt();
         train.reversed = (din.readByte() & 255 & 1) != 0;
         train.waitTicks = din.readInt();
         train.delayTicks = din.readInt();
         train.carKinds = new int[train.carCount];

         int j;
         for(j = 0; j < train.carCount; ++j) {
            train.carKinds[j] = din.readByte();
         }

         train.carTrackIdx = new int[train.carCount + 1];
         train.carTrackPos = new double[train.carCount + 1];

         for(j = 0; j < train.carCount + 1; ++j) {
            train.carTrackIdx[j] = din.readInt();
            train.carTrackPos[j] = din.readDouble();
         }

         // The segment arrays are sized from the saved count, and their tracks are resolved
         // through readTrack, so loadLayout must already have run.
         byte numSegments = din.readByte();
         train.segments = new RYTrack[numSegments];
         train.segmentForward = new boolean[numSegments];
         train.segmentFrom = new double[numSegments];
         train.segmentRemain = new double[numSegments];
         train.segmentEnd = new double[numSegments];

         for(j = 0; j < train.segments.length; ++j) {
            train.segments[j] = train.game.readTrack(din);
            boolean active = train.segments[j].active;
            train.segmentForward[j] = din.readByte() != 0;
            train.segmentFrom[j] = din.readDouble();
            train.segmentRemain[j] = din.readDouble();
            train.segmentEnd[j] = din.readDouble();
         }

         train.pendingSwitch = din.readByte();
         train.lineId = din.readByte();
         train.carX = new double[train.carCount];
         train.carY = new double[train.carCount];
         train.drawnCarKinds = new int[train.carCount];

         for(j = 0; j < train.carCount; ++j) {
            train.carX[j] = din.readDouble();
            train.carY[j] = din.readDouble();
            train.drawnCarKinds[j] = din.readInt();
         }
      }

      // The closing end string is the only check that the train section was read completely.
      if(!din.readUTF().equals("end")) {
         throw new RuntimeException("wrong version");
      }
   }

   /**
    * Writes each crash event with a form tag: 1 for a single track plus a position, 2 for a pair
    * of tracks, and 0 for a grid cell stored as byte x and y. segmentA is tested before segmentB.
    */
   public final void saveEvents(DataOutputStream dout) throws IOException {
      dout.writeShort((short)this.crashEvents.size());

      for(int i = 0; i < this.crashEvents.size(); ++i) {
         CrashEvent event = this.crashEvents.get(i);
         dout.writeLong(event.creationTime);
         if(event.segmentA != null) {
            dout.writeByte(1);
            this.writeTrack(event.segmentA, dout);
            dout.writeInt(event.position);
         } else if(event.segmentB != null) {
            dout.writeByte(2);
            this.writeTrack(event.segmentB, dout);
            this.writeTrack(event.segmentC, dout);
         } else {
            dout.writeByte(0);
            dout.writeByte((byte)event.cell.x);
            dout.writeByte((byte)event.cell.y);
         }
      }

      dout.writeUTF("end");
   }

   /**
    * Game length in ticks, computed as a long product so that day_ticks times days_max cannot
    * overflow int.
    */
   public final long totalGameTicks() {
      return (long)this.gameConfig.getInt("day_ticks") * (long)this.gameConfig
              .getInt("days_max");
   }

   /**
    * Any tag other than 1 or 2 is read as a cell, looked up as grid.cells[y][x], so the grid must
    * already be rebuilt.
    */
   public final void loadEvents(DataInputStream din) throws IOException {
      short cnt = din.readShort();

      for(int i = 0; i < cnt; ++i) {
         CrashEvent ev = new CrashEvent(this);
         ev.creationTime = din.readLong();
         byte tp = din.readByte();
         if(tp == 1) {
            ev.segmentA = this.readTrack(din);
            ev.position = din.readInt();
         } else if(tp == 2) {
            ev.segmentB = this.readTrack(din);
            ev.segmentC = this.readTrack(din);
         } else {
            byte x = din.readByte();
            byte y = din.readByte();
            ev.cell = this.grid.cells[y][x];
         }

         this.crashEvents.add(ev);
      }

      if(!din.readUTF().equals("end")) {
         throw new RuntimeException("wrong version");
      }
   }

   /**
    * Ticks trains from last to first and re-checks the index each step, so a list that shrinks
    * during a tick never causes an out-of-range get.
    */
   public final void updateTrains() {
      for(int i = this.trains.size() - 1; i >= 0; --i) {
         boolean trainPresent = i < this.trains.size();
         if(trainPresent) {
            Train train = this.trains.get(i);
            train.tick();
         }
      }

   }

   /**
    * Truncated percentage of the game elapsed: 1500 of 6000 ticks is 25.
    */
   public final int progressPercent() {
      return (int)(this.elapsedTicks * 100L / ((long)this.gameConfig.getInt("day_ticks") * this.gameConfig
              .getInt("days_max")));
   }

   // swaps the selected track between the two active tracks of a switch
   public final void toggleSwitch(RyDirection direction) {
      RYTrack[] active = new RYTrack[2];
      int found = 0;

      // Collects at most the first two active tracks of the three. With fewer than two, nothing
      // toggles, and a selection that matches neither is left as it is. The board is marked dirty
      // in every case.
      for(int i = 0; i < 3; ++i) {
         if(direction.tracks[i] != null && direction.tracks[i].active) {
            active[found] = direction.tracks[i];
            if(++found > 1) {
               break;
            }
         }
      }

      if(found == 2) {
         if(direction.selectedTrack == active[0]) {
            direction.selectedTrack = active[1];
         } else if(direction.selectedTrack == active[1]) {
            direction.selectedTrack = active[0];
         }
      }

      this.boardView.addDirty(4);
   }

   /**
    * The game counts as paused (a demo replay) whenever context.host is TouchInput.secondary.
    */
   public final boolean isPaused() {
      return this.context.host == TouchInput.secondary;
   }

   public GameMode host;
   public Menu context;
   public boolean ended;
   public StatsCollector usdLedger;
   public DefaultSettings gameConfig;
   public LegacySettings layoutConfig;
   public BoardView boardView;
   public Tracks railDrawer;
   public SpriteBatch spriteBatch;
   public CrashChecker crashChecker;
   public TrailDrawer trailDrawer;
   public RailBuildQueue buildQueue;
   /**
    * usd is the current money and usdBaseline its starting value; profit, used by the win check
    * and stats, is usd - usdBaseline.
    */
   public int usd;
   public int usdBaseline;
   /**
    * Derived in update from the game length and usd_amortiz; not saved, so it is recomputed after
    * load.
    */
   private int amortizeInterval;
   private int amortizeRate;
   public RyGrid grid;
   public RyStationBlock[] stationBlocks;
   public Vector<CrashEvent> crashEvents;
   /**
    * The order of allTracks and stationTracks defines the indexes used in saves, so both must keep
    * the same order between save and load.
    */
   public Vector<RYTrack> allTracks;
   public Vector<RYTrack> stationTracks;
   /**
    * Shake offsets use unsavedRandom; randomSeed is the one saved and checked on load.
    */
   public SeededRandom unsavedRandom;
   public SeededRandom randomSeed;
   public int level;
   public Vector<Train> trains;
   public Vector<Persistable> modules;
   /**
    * Maps each key to an Object[] whose first element is an IntHolder countdown. crash adds two
    * DoubleHolder coordinates, while crazy_train and tnt_train add a Train. TreeMap keeps keys
    * sorted, so the scan order is alphabetical.
    */
   public TreeMap timedEvents;
   /**
    * Each entry is {PointDouble, IntHolder}; the last entry receives addCoinValue.
    */
   private Vector flyingCoins;
   public Timer crazyTimer;
   public Timer grayTimer;
   public Button playButton;
   public int tickInterval;
   /**
    * Counts frames run while host.isRunning(); the day, progress, amortization and game-end checks
    * are all derived from it.
    */
   public long elapsedTicks;
   /**
    * Money still to be moved into usd, one unit per frame.
    */
   public int pendingUsd;
   public com.google.ads.c.InputMode currentScene;
   public com.google.ads.c.InputMode trainScene;
   /**
    * Six slots, null when empty; each is saved with a presence flag.
    */
   public TrainPointer[] slots;

   /**
    * Starts with 900 usd and a matching baseline, so profit begins at 0.
    */
   public Game(TouchInput input, GameMode host) {
      this.crashEvents = new Vector();
      this.allTracks = new Vector();
      this.stationTracks = new Vector();
      this.unsavedRandom = new SeededRandom();
      this.randomSeed = new SeededRandom();
      this.trains = new Vector();
      this.modules = new Vector();
      this.timedEvents = new TreeMap();
      this.flyingCoins = new Vector();
      this.host = host;
      this.context = new GameScreen(input, this);
      this.ended = false;
      this.usdLedger = new StatsCollector(this);
      this.gameConfig = new DefaultSettings(this);
      this.layoutConfig = new LegacySettings(this);
      this.boardView = new BoardView(this);
      this.railDrawer = new Tracks(this);
      this.spriteBatch = new SpriteBatch(this);
      this.slots = new TrainPointer[6];
      this.crashChecker = new CrashChecker(this);
      this.trailDrawer = new TrailDrawer(this);
      this.buildQueue = new RailBuildQueue(this);
      this.usd = 900;
      this.usdBaseline = this.usd;
   }
}
