/*
 * Plays one sound resource at a time through a single MMAPI Player, choosing the resource path and
 * content type by index. setSources must succeed before anything plays. playTrack stops current
 * playback, reuses the player when the index matches, and otherwise closes it and builds a new one
 * from resource bytes, realizing and prefetching it before setting the volume, looping and
 * starting. loopMask and playing are shared with playerUpdate, which uses them to update state on
 * media events and to resume after the audio device returns.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {

   private String[] soundNames;

   private String[] contentTypes;

   private Player player;

   /**
    * Index of the track last loaded into player; currentIndex is set only after playback has
    * reached STARTED.
    */
   private int loadedIndex = -1;

   private int currentIndex = -1;

   private boolean enabled = true;

   private int volume = 50;

   private boolean playing;

   private boolean ready;

   /**
    * One bit per track index, set when a track starts and cleared by stop; playerUpdate reads it
    * to decide whether playback continues.
    */
   private long loopMask;
 
   /**
    * Copies both arrays and marks the player ready; null or mismatched arrays are ignored, leaving
    * any earlier sources in place.
    */
   public final void setSources(String[] soundNames, String[] contentTypes) {
      if(soundNames != null && contentTypes != null && soundNames.length == contentTypes.length) {
         this.soundNames = new String[soundNames.length];
         System.arraycopy(soundNames, 0, this.soundNames, 0, soundNames.length);
         this.contentTypes = new String[contentTypes.length];
         System.arraycopy(contentTypes, 0, this.contentTypes, 0, contentTypes.length);
         this.ready = true;
      }
   }
  
   public final void playTrack(int newIndex, boolean needsStart) {
      if(!this.ready || !this.enabled) {
         return;
      }
      
      try {
         // already playing this track
         if(newIndex == this.currentIndex && this.currentIndex != -1
        		 && this.player != null && this.player.getState() == Player.STARTED) {
            return;
         }
      
         stop();
         // A new player is built only when none exists or the index matches neither the current
         // nor the last loaded track; asking for track 2 again after it stopped reuses the same
         // player and rewinds it.
         if(this.player == null || newIndex != this.currentIndex && newIndex != this.loadedIndex) {
            if(this.ready && newIndex >= 0 && newIndex <= this.soundNames.length) {
               try {
                  this.stop();
                  if(this.player != null) {
                     this.player.close();
                     this.player = null;
                  }

                  this.playing = false;
               } catch (Exception e) { 
               }

               Player loaded = null;
               try {
                   String path = this.soundNames[newIndex];
                   if(!path.startsWith("/")) {
                      path = new StringBuffer().append("/").append(path).toString();
                   }

                   // The path is made absolute and read fully into memory, so the player decodes
                   // from a byte stream.
                   ByteArrayInputStream stream = new ByteArrayInputStream(ImageCache.readBytes(path));
                   loaded = Manager.createPlayer(stream, this.contentTypes[newIndex]);
                   loaded.realize();

                   // Polls with yields until the state change is visible before the next
                   // transition.
                   while(loaded.getState() != Player.REALIZED) {
                      Thread.yield();
                   }

                   loaded.prefetch();

                   while(loaded.getState() != Player.PREFETCHED) {
                      Thread.yield();
                   }

                   loaded.addPlayerListener(this);
                   stream.close();
                   this.player = loaded;
                   this.loadedIndex = newIndex;
               } catch (Exception e) {
                  if(loaded != null) {
                     loaded.close();
                  }
               }
            }
         }

         Player activePlayer = this.player;
         VolumeControl volumeControl = (VolumeControl)activePlayer.getControl("VolumeControl");
         volumeControl.setLevel(50);
      
         volumeControl = (VolumeControl)activePlayer.getControl("VolumeControl");
         volumeControl.setLevel(this.volume);
        
         this.loopMask |= (long)(1 << newIndex);
         // Sets a loop count of 255 and rewinds to the start, so a reused player always replays
         // from the beginning.
         activePlayer.setLoopCount(255);
         activePlayer.setMediaTime(0L);
         activePlayer.start();
         activePlayer.addPlayerListener(this);

         // Waits until the player reports STARTED before recording the track as current.
         while(this.player.getState() != Player.STARTED) {
            Thread.yield();
         }

         this.currentIndex = newIndex;
         this.playing = true;
      } catch (Exception e) { 
      }
   }
   
   public final void stop() {
      if(!this.ready || !this.enabled) {
         return;
      }

      try {
         if(this.player != null && this.player.getState() == Player.STARTED) {
            this.player.stop();
            // Clearing the track's bit makes a later END_OF_MEDIA report it as not playing.
            this.loopMask &= (long)(~(1 << this.currentIndex));
         }

         this.playing = false;
      } catch (Exception e) { 
      }
   }
 
   public final int getCurrentIndex() {
      return this.currentIndex;
   }

   public final void playerUpdate(Player source, String event, Object eventData) {
      // At the end of media, playing stays true only for a track whose loop bit is set.
      if(event == END_OF_MEDIA) {
         this.playing = (this.loopMask & (long)(1 << this.currentIndex)) != 0L;
      } else if(event == STOPPED) {
         this.playing = false;
      } else if(event.equals(DEVICE_UNAVAILABLE)) {
         // stop() clears playing; it is kept so that deviceAvailable resumes the track.
         boolean wasPlaying = this.playing;
         stop();
         this.playing = wasPlaying;
      } else if(event.equals(DEVICE_AVAILABLE)) {
         // Resumes only a track that was playing and still has its loop bit set.
         if(this.playing && this.currentIndex != -1) {
            if((this.loopMask & (long)(1 << this.currentIndex)) != 0L) {
               playTrack(this.currentIndex, true);
            }
         }
      }

   }
}
