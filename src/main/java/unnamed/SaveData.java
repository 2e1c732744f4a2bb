/*
 * Keeps all game progress in static fields and moves it to and from MIDP record stores, one store
 * per save slot plus a separate constant store. openSlot either builds a fresh state or loads a
 * slot, and saveSlot and saveConstant serialise the fields and replace a whole store. writeState
 * pairs with readState and writeSimpleState with readSimpleState; each pair must stay in step
 * field for field. roleAttributes and RoleData.instance must exist before a SaveData is
 * constructed, because the constructor rebuilds the unlocked role list from them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * All game state lives in static fields; slot records hold the full state, the constant record
 * only settings and each slot's lead role and save time.
 */
public final class SaveData {
   /**
    * Record store names for the three save slots; openSlot and saveSlot index this array directly,
    * so a slot index outside 0 to 2 throws.
    */
   private static String[] slotNames = new String[]{"SHENGSHOU_DATA1", "SHENGSHOU_DATA2", "SHENGSHOU_DATA3"};
   private static SaveData instance = null;
   /**
    * Index of the slot last opened with a real index; openSlot(-1) leaves it unchanged.
    */
   public static int currentSlot = -1;
   public static int funds = 0;
   public static int tick = 0;
   public static int[] roleLevels = null;
   public static int[][] roleAttributes = null;
   public static byte[][] roleSlots = null;
   public static Vector[][] roleItems = null;
   public static Vector[] roleSkill = null;
   public static Vector entries = null;
   public static Vector[] eventQueues = null;
   /**
    * Starts as the single role index 0, so a fresh state unlocks only role 0 through
    * applyRoleFlags; restore and readState replace it.
    */
   public static byte[] keyBytes = new byte[]{0};
   public static byte[] codeBytes = new byte[6];
   public static byte[] mapData = null;
   public static byte[] levelData = null;
   public static byte[][] frameData = null;
   public static byte[] paletteData = null;
   public static Vector soundData = null;
   /**
    * Set by loadRecord and saveRecord from the record name; true selects the full slot format,
    * false the constant-record format.
    */
   private static boolean notConstantSlot = false;
   public static byte level = (byte)0;
   public static byte stage = (byte)0;
   public static byte difficulty = (byte)0;
   public static int[] slotRoles = null;
   public static String[] slotTimes = null;
   /**
    * Stored only in the constant record, together with level, stage, difficulty, slotRoles and
    * slotTimes.
    */
   private static byte mode = (byte)0;
   private static byte[] achievements = null;

   /**
    * Runs after openSlot has filled roleAttributes, so the unlock flags in keyBytes are written
    * into the loaded or reset attributes.
    */
   private SaveData() {
	   applyRoleFlags(keyBytes);
   }

   public static SaveData openSlot(int slotIndex) {
      // Index -1 starts a new game from defaults and 60 empty event queues, without touching any
      // record store.
      if(slotIndex == -1) {
    	  System.out.println("bbbA");
         resetData();
         initEventQueues();
         System.out.println("bbbB");
         instance = null;
      } else {
         currentSlot = slotIndex;
         // A slot with no store falls back to the same reset inside loadRecord.
         loadRecord(slotNames[currentSlot]);
      }

      instance = new SaveData();
      return instance;
   }

   /**
    * Replaces the byte data wholesale, then re-derives unlock flags from the new key bytes; frames
    * must be non-null and hold byte arrays, which are copied into frameData in order.
    */
   public static void restore(byte[] newKeyBytes, byte[] newCodeBytes, byte[] newLevelData, byte[] newMapData, Vector frames, byte[] newPaletteData, Vector newSoundData) {
      levelData = newLevelData;
      keyBytes = newKeyBytes;
      codeBytes = newCodeBytes;
      mapData = newMapData;
      paletteData = newPaletteData;
      soundData = newSoundData;
      frameData = new byte[frames.size()][];

      for(int i = 0; i < frameData.length; ++i) {
         frameData[i] = (byte[])frames.elementAt(i);
      }

      applyRoleFlags(newKeyBytes);
   }

   public static void applyRoleFlags(byte[] unlockFlags) {
	   System.out.println("bbbC");
       int i;
       // Only the first four roles are cleared, which covers every role resetData creates.
       for (i = 0; i < 4; ++i) {
           roleAttributes[i][0] = 0;
       }
       // Each byte is a role index: flags {0, 2} set column 0 of roles 0 and 2 to 1, a duplicate
       // just sets it again, and an index beyond roleAttributes throws.
       for (i = 0; i < unlockFlags.length; ++i) {
           roleAttributes[unlockFlags[i]][0] = 1;
       }
       // The list is rebuilt from scratch in ascending index order, so flags {2, 0} still give [0,
       // 2].
       RoleData.instance.unlockedRoles = new Vector();
       System.out.println(new StringBuffer().append("rms_role_attributes         ").append(roleAttributes.length).toString());
       for (i = 0; i < roleAttributes.length; ++i) {
           if (roleAttributes[i][0] != 1) continue;
           RoleData.instance.unlockedRoles.addElement(new Byte((byte)i));
       }
       System.out.println("bbbG");
   }

   /**
    * Sets role 0 to level 30 with derived stats and three starting skills; roleSkill must already
    * exist.
    */
   public static void initRoleStats() {
		roleAttributes[0][1] = 30;
		roleAttributes[0][2] = BattleScreen.calculateHp(0, 30);
		roleAttributes[0][3] = BattleScreen.calculateMp(0, 30);
		roleAttributes[0][5] = BattleScreen.calculateAttack(0, 30);
		roleAttributes[0][6] = BattleScreen.calculateDefense(0, 30);
		System.out.println("init"+ roleAttributes[0][6]);
		// Skills are appended, not replaced, so a second call lists each of them twice.
		roleSkill[0].addElement(new Byte((byte) 2));
		roleSkill[0].addElement(new Byte((byte) 7));
		roleSkill[0].addElement(new Byte((byte) 12));
	}

   public static void resetData() {
      funds = 2000;
      tick = 0;
      roleLevels = new int[]{2, 1, 1, 1};
      roleAttributes = new int[4][10];

      int i;
      byte[] baseStats;
      int j;
      for(i = 0; i < 4; ++i) {
         // Every role starts unlocked here; the constructor's applyRoleFlags then narrows this to
         // the roles in keyBytes.
         roleAttributes[i][0] = 1;
         baseStats = ItemTable.getBaseAttributes(i);

         // index 4 is skipped by the copy and cleared below
         for(j = 0; j < baseStats.length; ++j) {
            // Base values fill columns 1 to 3 and then continue from column 5, so five base values
            // land in columns 1, 2, 3, 5 and 6; at most eight values fit the ten columns.
            roleAttributes[i][j + (j < 3?1:2)] = baseStats[j];
         }

         roleAttributes[i][4] = 0;
      }

      // Each of the five bytes per role starts at -1.
      roleSlots = new byte[4][5];

      for(i = 0; i < roleSlots.length; ++i) {
         for(j = 0; j < roleSlots[i].length; ++j) {
            roleSlots[i][j] = -1;
         }
      }

      roleItems = new Vector[4][5];

      for(i = 0; i < roleItems.length; ++i) {
         for(j = 0; j < roleItems[i].length; ++j) {
            roleItems[i][j] = new Vector();
         }
      }

      roleSkill = new Vector[4];

      for(i = 0; i < roleSkill.length; ++i) {
         roleSkill[i] = new Vector();
      }
      System.out.println("role1");
      // Roles 1 to 3 get fixed column-1 values of 3, 8 and 15, and BattleScreen recomputes columns
      // 2, 3, 5 and 6 from that value, replacing the copied base values; each role also gets its
      // starting skill ids.
      roleAttributes[1][1] = 3;
		roleAttributes[1][2] = BattleScreen.calculateHp(1, 3);
		roleAttributes[1][3] = BattleScreen.calculateMp(1, 3);
		roleAttributes[1][5] = BattleScreen.calculateAttack(1, 3);
		roleAttributes[1][6] = BattleScreen.calculateDefense(1, 3);
		roleSkill[1].addElement(new Byte((byte) 15));

		roleAttributes[2][1] = 8;
		roleAttributes[2][2] = BattleScreen.calculateHp(2, 8);
		roleAttributes[2][3] = BattleScreen.calculateMp(2, 8);
		roleAttributes[2][5] = BattleScreen.calculateAttack(2, 8);
		roleAttributes[2][6] = BattleScreen.calculateDefense(2, 8);
		roleSkill[2].addElement(new Byte((byte) 25));

		roleAttributes[3][1] = 15;
		roleAttributes[3][2] = BattleScreen.calculateHp(3, 15);
		roleAttributes[3][3] = BattleScreen.calculateMp(3, 15);
		roleAttributes[3][5] = BattleScreen.calculateAttack(3, 15);
		roleAttributes[3][6] = BattleScreen.calculateDefense(3, 15);
		roleSkill[3].addElement(new Byte((byte) 36));
		roleSkill[3].addElement(new Byte((byte) 41));
		roleSkill[3].addElement(new Byte((byte) 46));

      entries = new Vector();

      // Eight two-byte entries, pairing each index 0 to 7 with the value 1.
      for(i = 0; i < 8; ++i) {
         entries.addElement(new byte[]{(byte)i, 1});
      }
   }

   private static void initEventQueues() {
      // Sixty fresh, empty queues; writeState needs every element to be non-null.
      eventQueues = new Vector[60];

      for(int i = 0; i < eventQueues.length; ++i) {
         if(eventQueues[i] == null) {
            eventQueues[i] = new Vector();
         }
      }
   }

   /**
    * Field order here must match readState exactly. Array lengths are written as one byte and
    * Vector sizes as shorts, so a one-byte length must stay below 128 to read back as a positive
    * size. Any exception stops writing silently, and saveRecord still stores whatever was written
    * up to that point.
    */
   private static void writeState(DataOutputStream out) {
      try {
         out.writeInt(funds);
         out.writeInt(tick);
         out.writeByte(roleLevels.length);

         int i;
         for(i = 0; i < roleLevels.length; ++i) {
            out.writeShort(roleLevels[i]);
         }

         out.writeByte(roleAttributes.length);

         byte[] bytes;
         for(i = 0; i < roleAttributes.length; ++i) {
            out.writeByte(roleAttributes[i].length);

            for(int j = 0; j < roleAttributes[i].length; ++j) {
               out.writeInt(roleAttributes[i][j]);
            }
         }

         out.writeByte(roleSlots.length);

         for(i = 0; i < roleSlots.length; ++i) {
            out.writeByte(roleSlots[i].length);
            out.write(roleSlots[i]);
         }

         out.writeByte(roleItems.length);

         int j;
         for(i = 0; i < roleItems.length; ++i) {
            out.writeByte(roleItems[i].length);

            for(j = 0; j < roleItems[i].length; ++j) {
               out.writeShort(roleItems[i][j].size());

               for(int k = 0; k < roleItems[i][j].size(); ++k) {
                  bytes = (byte[])roleItems[i][j].elementAt(k);
                  out.writeShort(bytes.length);
                  out.write(bytes);
               }
            }
         }

         out.writeShort(roleSkill.length);

         for(i = 0; i < roleSkill.length; ++i) {
            out.writeShort(roleSkill[i].size());

            for(j = 0; j < roleSkill[i].size(); ++j) {
               // Skills are held as Byte objects, and their text form parses back to the same byte
               // value.
               out.writeByte(Byte.parseByte(roleSkill[i].elementAt(j).toString()));
            }
         }

         out.writeShort(entries.size());

         for(i = 0; i < entries.size(); ++i) {
            bytes = (byte[])entries.elementAt(i);
            out.writeShort(bytes.length);
            out.write(bytes);
         }

         out.writeShort(eventQueues.length);

         for(i = 0; i < eventQueues.length; ++i) {
            out.writeShort(eventQueues[i].size());

            for(j = 0; j < eventQueues[i].size(); ++j) {
               bytes = (byte[])eventQueues[i].elementAt(j);
               out.writeShort(bytes.length);
               out.write(bytes);
            }
         }

         // These block lengths are single bytes as well, so each block must stay under 128 bytes
         // to read back intact.
         out.writeByte(keyBytes.length);
         out.write(keyBytes);
         out.writeByte(codeBytes.length);
         out.write(codeBytes);
         out.writeByte(mapData.length);
         out.write(mapData);
         out.writeByte(levelData.length);
         out.write(levelData);
         out.writeByte(paletteData.length);
         out.write(paletteData);
         out.writeByte(frameData.length);

         for(i = 0; i < frameData.length; ++i) {
            out.writeByte(frameData[i].length);
            out.write(frameData[i]);
         }

         out.writeByte(soundData.size());

         for(i = 0; i < soundData.size(); ++i) {
            bytes = (byte[])soundData.elementAt(i);
            out.writeByte(bytes.length);
            out.write(bytes);
         }
      } catch (Exception e) { 
      }

   }

   /**
    * Allocates each structure with the size read just before it, mirroring writeState. An
    * exception from truncated or mismatched data stops reading silently: fields already read keep
    * their new values and later fields keep their old ones.
    */
   private static void readState(DataInputStream in) {
      try {
         funds = in.readInt();
         tick = in.readInt();
         roleLevels = new int[in.readByte()];

         int i;
         for(i = 0; i < roleLevels.length; ++i) {
            roleLevels[i] = in.readShort();
         }

         roleAttributes = new int[in.readByte()][];

         for(i = 0; i < roleAttributes.length; ++i) {
            roleAttributes[i] = new int[in.readByte()];

            for(int j = 0; j < roleAttributes[i].length; ++j) {
               roleAttributes[i][j] = in.readInt();
            }
         }

         roleSlots = new byte[in.readByte()][];

         for(i = 0; i < roleSlots.length; ++i) {
            roleSlots[i] = new byte[in.readByte()];
            in.read(roleSlots[i]);
         }

         roleItems = new Vector[in.readByte()][];

         int j;
         short count;
         for(i = 0; i < roleItems.length; ++i) {
            roleItems[i] = new Vector[in.readByte()];

            for(j = 0; j < roleItems[i].length; ++j) {
               roleItems[i][j] = new Vector();
               count = in.readShort();

               for(int k = 0; k < count; ++k) {
                  byte[] itemBytes = new byte[in.readShort()];
                  in.read(itemBytes);
                  roleItems[i][j].addElement(itemBytes);
               }
            }
         }

         roleSkill = new Vector[in.readShort()];

         for(i = 0; i < roleSkill.length; ++i) {
            count = in.readShort();
            roleSkill[i] = new Vector();

            for(j = 0; j < count; ++j) {
               roleSkill[i].addElement(new Byte(in.readByte()));
            }
         }

         entries = new Vector();
         short entryCount = in.readShort();

         byte[] bytes;
         for(i = 0; i < entryCount; ++i) {
            bytes = new byte[in.readShort()];
            in.read(bytes);
            entries.addElement(bytes);
         }

         eventQueues = new Vector[in.readShort()];

         for(i = 0; i < eventQueues.length; ++i) {
            count = in.readShort();
            eventQueues[i] = new Vector();

            for(j = 0; j < count; ++j) {
               bytes = new byte[in.readShort()];
               in.read(bytes);
               eventQueues[i].addElement(bytes);
            }
         }

         keyBytes = new byte[in.readByte()];
         in.read(keyBytes);
         codeBytes = new byte[in.readByte()];
         in.read(codeBytes);
         mapData = new byte[in.readByte()];
         in.read(mapData);
         levelData = new byte[in.readByte()];
         in.read(levelData);
         paletteData = new byte[in.readByte()];
         in.read(paletteData);
         frameData = new byte[in.readByte()][];

         for(i = 0; i < frameData.length; ++i) {
            frameData[i] = new byte[in.readByte()];
            in.read(frameData[i]);
         }

         byte soundCount = in.readByte();
         soundData = new Vector();

         for(i = 0; i < soundCount; ++i) {
            byte[] soundBytes = new byte[in.readByte()];
            in.read(soundBytes);
            soundData.addElement(soundBytes);
         }
      } catch (Exception e) { 
      }

   }

   private static void loadRecord(String fileTag) {
      // Only the constant record name selects the short format; every other name is treated as a
      // full slot.
      if("ShengShou_CONSTANT".equals(fileTag)) {
         notConstantSlot = false;
      } else {
         notConstantSlot = true;
      }

      RecordStore store = null;
      ByteArrayInputStream byteStream = null;
      DataInputStream dataStream = null;

      try {
         // Opening without create throws RecordStoreException when the store is absent, and the
         // catch below then supplies defaults.
         store = RecordStore.openRecordStore(fileTag, false);
         // Only record 1 is read; saveRecord always writes into a freshly created store, whose
         // first record gets id 1.
         byte[] record = store.getRecord(1);
         byteStream = new ByteArrayInputStream(record);
         dataStream = new DataInputStream(byteStream);
         if(notConstantSlot) {
            readState(dataStream);
         } else {
            readSimpleState(dataStream);
         }
      } catch (RecordStoreException e) {
         // A slot with no store becomes a new game; a missing constant store gets the constant
         // defaults.
         if(notConstantSlot) {
            resetData();
            initEventQueues();
         } else {
            resetDefaults();
         }
      } finally {
          try {
              if(store != null) {
                  store.closeRecordStore();
              }

              if(dataStream != null) {
                  dataStream.close();
              }

              if(byteStream != null) {
                  byteStream.close();
              }
          } catch (Exception e) { 
          }
      }

   }

   private static boolean saveRecord(String fileTag) {
      if("ShengShou_CONSTANT".equals(fileTag)) {
         notConstantSlot = false;
      } else {
         notConstantSlot = true;
      }

      // The whole state is serialised in memory before the old store is touched.
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream dataStream = new DataOutputStream(byteStream);
      if(notConstantSlot) {
         writeState(dataStream);
      } else {
         writeSimpleState(dataStream);
      }

      byte[] data = byteStream.toByteArray();
      RecordStore store = null;
      boolean saved = false;

      try {
         // Deleting first makes the new data record 1 of an empty store; a failed delete, such as
         // for an absent store, is ignored.
         RecordStore.deleteRecordStore(fileTag);
      } catch (RecordStoreException e) {
      }

      try {
         store = RecordStore.openRecordStore(fileTag, true);
         store.addRecord(data, 0, data.length);
         // saved becomes true only after addRecord has returned.
         saved = true;
         store.closeRecordStore();
      } catch (Exception e) { 
      } finally {
         try {
            if(store != null) {
               store.closeRecordStore();
            }

            dataStream.close();
            byteStream.close();
         } catch (Exception e) {
         }

      }

      return saved;
   }

   /**
    * Returns false when the slot could not be written; its old save is gone by then.
    */
   public static boolean saveSlot(int slotIndex) {
      return saveRecord(slotNames[slotIndex]);
   }

   /**
    * Defaults for the constant record: level 1 and three empty slots, no role and no time.
    */
   private static void resetDefaults() {
      mode = 0;
      level = 1;
      stage = 0;
      difficulty = 0;
      slotRoles = new int[]{-1, -1, -1};
      slotTimes = new String[]{"", "", ""};
      achievements = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
   }

   /**
    * Reads into the arrays that resetDefaults created, so their sizes (three roles, three times,
    * nine bytes) fix the format, and they must exist before this runs.
    */
   private static void readSimpleState(DataInputStream in) {
      try {
         level = in.readByte();
         stage = in.readByte();
         difficulty = in.readByte();
         mode = in.readByte();

         int i;
         for(i = 0; i < slotRoles.length; ++i) {
            slotRoles[i] = in.readInt();
         }

         for(i = 0; i < slotTimes.length; ++i) {
            slotTimes[i] = in.readUTF();
         }

         for(i = 0; i < achievements.length; ++i) {
            achievements[i] = in.readByte();
         }
      } catch (Exception e) { 
      }

   }

   public static void saveConstant() {
      // The result of saveRecord is discarded, so a failed write is not reported.
      saveRecord("ShengShou_CONSTANT");
   }

   public static void loadConstant() {
      // Defaults come first so the arrays exist for readSimpleState, and any field not read keeps
      // its default value.
      resetDefaults();
      loadRecord("ShengShou_CONSTANT");
   }

   /**
    * Mirror of readSimpleState: four bytes, three ints, three UTF strings, then the achievement
    * bytes.
    */
   private static void writeSimpleState(DataOutputStream out) {
      try {
         out.writeByte(level);
         out.writeByte(stage);
         out.writeByte(difficulty);
         out.writeByte(mode);

         int i;
         for(i = 0; i < slotRoles.length; ++i) {
            out.writeInt(slotRoles[i]);
         }

         for(i = 0; i < slotTimes.length; ++i) {
            out.writeUTF(slotTimes[i]);
         }

         for(i = 0; i < achievements.length; ++i) {
            out.writeByte(achievements[i]);
         }
      } catch (Exception e) { 
      }

   }

   /**
    * Writes the current time into the slot's time entry; month is zero-based, so 1 is added,
    * giving for example "2020/3/5  9:7:4".
    */
   public static void setTimestamp(int slotIndex) {
      Calendar calendar = Calendar.getInstance();
      StringBuffer buffer = new StringBuffer();
      int year = calendar.get(Calendar.YEAR);
      int month = calendar.get(Calendar.MONTH);
      int day = calendar.get(Calendar.DAY_OF_MONTH);
      int hour = calendar.get(Calendar.HOUR_OF_DAY);
      int minute = calendar.get(Calendar.MINUTE);
      int second = calendar.get(Calendar.SECOND);
      buffer.append(year);
      buffer.append("/");
      buffer.append(month + 1);
      buffer.append("/");
      buffer.append(day);
      buffer.append("  ");
      buffer.append(hour);
      buffer.append(":");
      buffer.append(minute);
      buffer.append(":");
      buffer.append(second);
      // slotTimes must already exist, so loadConstant must have run; the new time is stored only
      // when saveConstant is next called.
      slotTimes[slotIndex] = buffer.toString();
   }
}
