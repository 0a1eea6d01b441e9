/*
 * At class initialization, builds int tables indexed by enum ordinal. They map each listed
 * constant of ShuffleMode, PlaylistResult, PlayerState and RepeatMode to a case number counting
 * from 1, and every unlisted constant keeps 0.
 */
package com.CyleRia.OumKalthoum;

// Ordinal lookup tables used by switches over these enums.
final class AltPlaybackSwitchMap {
   /**
    * Sizing each table from values().length makes every ordinal of that enum a valid index.
    */
   static final int[] shuffleModeMap = new int[ShuffleMode.values().length];
   static final int[] playlistResultMap;
   static final int[] playerStateMap;
   static final int[] repeatModeMap;


   static {
      try {
         // Each store sits in its own NoSuchFieldError catch. A constant absent at run time then
         // leaves its slot 0 and does not abort class initialization or the other stores.
         shuffleModeMap[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         shuffleModeMap[ShuffleMode.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      // The other three tables are allocated inside the static block, each just before its own
      // entries are filled.
      playlistResultMap = new int[PlaylistResult.values().length];

      try {
         playlistResultMap[PlaylistResult.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         playlistResultMap[PlaylistResult.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         playlistResultMap[PlaylistResult.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      playerStateMap = new int[PlayerState.values().length];

      try {
         // Example: a PlayerState.Paused value gives playerStateMap[Paused.ordinal()] == 4, and a
         // constant not named here gives 0.
         playerStateMap[PlayerState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         playerStateMap[PlayerState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         playerStateMap[PlayerState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      try {
         playerStateMap[PlayerState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }

      repeatModeMap = new int[RepeatMode.values().length];

      try {
         // RepeatMode maps OFF, ONE_TRACK and ALL_TRACKS to 1, 2 and 3 in that order.
         repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

   }
}
