/*
 * Holds one mutable snapshot of a vehicle's reported state: ignition, lock and immobilizer codes,
 * board voltage, alarm inputs, GPS position and fix data, fuel, speeds, odometer, signal, a
 * connection flag, a timestamp, a relay code, several auxiliary and extra numbers, and a local IP
 * byte array. Values arrive through the full constructor or individual setters and are read back
 * through getters, several of which expose auxiliary and extra fields under other names. The
 * defaults-mask constructor zeroes any argument whose bit is set, and the no-argument constructor
 * uses it to zero everything. equals and hashCode cover all thirty fields, while toString renders
 * selected codes through the nested Ignition and LockState enums.
 */
package com.dorbelia.bluetooth_library.invers;

import android.util.Log;

import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BikeStatus {
   /**
    * Log tag set in the static initializer to the simple class name and used only by toString when
    * building its text fails.
    */
   private static final String TAG;
   private int ignition;
   private int centralLock;
   private int immobilizer;
   private short boardVoltage;
   private int alarmInput1;
   private int alarmInput2;
   private float lat;
   private float lng;
   private short speed;
   private short hdop;
   private int quality;
   private int satelliteCount;
   private short fuelLevel;
   private int speed2;
   /**
    * Returned unchanged by getOdometer; no unit conversion happens anywhere in this class.
    */
   private int odometerInHectometer;
   private int signalQuality;
   private boolean connected;
   private long timestamp;
   private int relayState;
   private int auxState1;
   private int auxState2;
   private int auxState3;
   private int auxState4;
   private short auxShort1;
   private int auxInt1;
   private short auxShort2;
   private short auxShort3;
   /**
    * Never null after construction or setLocalIp, since both paths reject null and the defaults
    * path substitutes an array; getLocalIpAddress hands out this same array, so changes a caller
    * makes to it show up here.
    */
   private byte[] localIp;
   private int extraInt1;
   private int extraInt2;

   /**
    * Kept as an int apart from the short speed field; the two are set and read independently and
    * never derived from each other.
    */
   public final int getSpeed2() {
      return this.speed2;
   }

   public final long getTimestamp() {
      return this.timestamp;
   }

   /**
    * Reads extraInt2, which is written only by the constructor and setExtraInt2; the stored value
    * is returned as given, with no decoding.
    */
   public final int getWindows() {
      return this.extraInt2;
   }

   public final boolean isConnected() {
      return this.connected;
   }

   public final int getAlarmInput1() {
      return this.alarmInput1;
   }

   public final void setConnected(boolean connected) {
      this.connected = connected;
   }

   public final void setLocalIp(byte[] localIp) {
      // Rejects null with an exception, keeping the field non-null just as the constructor does.
      Intrinsics.checkNotNullParameter(localIp, "<set-?>");
      this.localIp = localIp;
   }

   public final void setLat(float lat) {
      this.lat = lat;
   }

   public final void setAlarmInput1(int alarmInput1) {
      this.alarmInput1 = alarmInput1;
   }

   public final void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }

   public final void setBoardVoltage(short boardVoltage) {
      this.boardVoltage = boardVoltage;
   }

   public final int getAlarmInput2() {
      return this.alarmInput2;
   }

   public final void setLng(float lng) {
      this.lng = lng;
   }

   public final void setAlarmInput2(int alarmInput2) {
      this.alarmInput2 = alarmInput2;
   }

   public final void setFuelLevel(short fuelLevel) {
      this.fuelLevel = fuelLevel;
   }

   public final short getBoardVoltage() {
      return this.boardVoltage;
   }

   public final void setCentralLock(int centralLock) {
      this.centralLock = centralLock;
   }

   public final void setAuxShort1(short auxShort1) {
      this.auxShort1 = auxShort1;
   }

   public final int getCentralLock() {
      return this.centralLock;
   }

   public final void setExtraInt1(int extraInt1) {
      this.extraInt1 = extraInt1;
   }

   public final void setAuxShort2(short auxShort2) {
      this.auxShort2 = auxShort2;
   }

   /**
    * Reads extraInt1; like getWindows, it returns the raw stored number.
    */
   public final int getDoors() {
      return this.extraInt1;
   }

   public final void setAuxState3(int auxState3) {
      this.auxState3 = auxState3;
   }

   public final void setAuxShort3(short auxShort3) {
      this.auxShort3 = auxShort3;
   }

   public final short getFuelLevel() {
      return this.fuelLevel;
   }

   public final void setAuxState4(int auxState4) {
      this.auxState4 = auxState4;
   }

   public final void setHdop(short hdop) {
      this.hdop = hdop;
   }

   /**
    * The GSM and GPRS getters read the generic aux fields: getGsmSignalQuality, getGsmRegState,
    * getGprsRegState and getGsmAct read auxState1 to auxState4, getGsmCellId reads auxInt1, and
    * getGsmLac, getGsmMcc and getGsmMnc read auxShort1 to auxShort3.
    */
   public final int getGprsRegState() {
      return this.auxState3;
   }

   public final void setAuxInt1(int auxInt1) {
      this.auxInt1 = auxInt1;
   }

   public final void setSpeed(short speed) {
      this.speed = speed;
   }

   public final int getGsmAct() {
      return this.auxState4;
   }

   public final void setAuxState2(int auxState2) {
      this.auxState2 = auxState2;
   }

   public final int getGsmCellId() {
      return this.auxInt1;
   }

   public final void setAuxState1(int auxState1) {
      this.auxState1 = auxState1;
   }

   public final short getGsmLac() {
      return this.auxShort1;
   }

   public final void setIgnition(int ignition) {
      this.ignition = ignition;
   }

   public final short getGsmMcc() {
      return this.auxShort2;
   }

   public final void setImmobilizer(int immobilizer) {
      this.immobilizer = immobilizer;
   }

   public final short getGsmMnc() {
      return this.auxShort3;
   }

   public final void setOdometerInHectometer(int odometerInHectometer) {
      this.odometerInHectometer = odometerInHectometer;
   }

   public final int getGsmRegState() {
      return this.auxState2;
   }

   public final void setQuality(int quality) {
      this.quality = quality;
   }

   /**
    * Reads auxState1, which is a separate field from the signalQuality value returned by
    * getSignalQuality; setting one does not change the other.
    */
   public final int getGsmSignalQuality() {
      return this.auxState1;
   }

   public final void setRelayState(int relayState) {
      this.relayState = relayState;
   }

   public final short getHdop() {
      return this.hdop;
   }

   public final void setSatelliteCount(int satelliteCount) {
      this.satelliteCount = satelliteCount;
   }

   public final int getIgnition() {
      return this.ignition;
   }

   public final void setSignalQuality(int signalQuality) {
      this.signalQuality = signalQuality;
   }

   public final int getImmobilizer() {
      return this.immobilizer;
   }

   public final void setSpeed2(int speed2) {
      this.speed2 = speed2;
   }

   public final float getLat() {
      return this.lat;
   }

   public final void setExtraInt2(int extraInt2) {
      this.extraInt2 = extraInt2;
   }

   public final float getLng() {
      return this.lng;
   }

   /**
    * Returns the stored array itself, not a copy.
    */
   public final byte[] getLocalIpAddress() {
      return this.localIp;
   }

   public BikeStatus(int ignition, int centralLock, int immobilizer, short boardVoltage, int alarmInput1, int alarmInput2, float lat, float lng, short speed, short hdop, int quality, int satelliteCount, short fuelLevel, int speed2, int odometerInHectometer, int signalQuality, boolean connected, long timestamp, int relayState, int auxState1, int auxState2, int auxState3, int auxState4, short auxShort1, int auxInt1, short auxShort2, short auxShort3, byte[] localIp, int extraInt1, int extraInt2) {
      // Only localIp is checked; no numeric argument is range-checked, so any value, negative ones
      // included, is stored exactly as passed.
      Intrinsics.checkNotNullParameter(localIp, "localIP");
      this.ignition = ignition;
      this.centralLock = centralLock;
      this.immobilizer = immobilizer;
      this.boardVoltage = boardVoltage;
      this.alarmInput1 = alarmInput1;
      this.alarmInput2 = alarmInput2;
      this.lat = lat;
      this.lng = lng;
      this.speed = speed;
      this.hdop = hdop;
      this.quality = quality;
      this.satelliteCount = satelliteCount;
      this.fuelLevel = fuelLevel;
      this.speed2 = speed2;
      this.odometerInHectometer = odometerInHectometer;
      this.signalQuality = signalQuality;
      this.connected = connected;
      this.timestamp = timestamp;
      this.relayState = relayState;
      this.auxState1 = auxState1;
      this.auxState2 = auxState2;
      this.auxState3 = auxState3;
      this.auxState4 = auxState4;
      this.auxShort1 = auxShort1;
      this.auxInt1 = auxInt1;
      this.auxShort2 = auxShort2;
      this.auxShort3 = auxShort3;
      this.localIp = localIp;
      this.extraInt1 = extraInt1;
      this.extraInt2 = extraInt2;
   }

   // Every argument whose bit is set in defaultsMask is replaced by its default value
   public BikeStatus(int ignition, int centralLock, int immobilizer, short boardVoltage, int alarmInput1, int alarmInput2, float lat, float lng, short speed, short hdop, int quality, int satelliteCount, short fuelLevel, int speed2, int odometerInHectometer, int signalQuality, boolean connected, long timestamp, int relayState, int auxState1, int auxState2, int auxState3, int auxState4, short auxShort1, int auxInt1, short auxShort2, short auxShort3, byte[] localIp, int extraInt1, int extraInt2, int defaultsMask, DefaultConstructorMarker marker) {
      // Bit n of the mask matches the n-th parameter counting from zero, e.g. 64 (bit 6) zeroes
      // lat and 134217728 (bit 27) swaps localIp for a fresh four-byte zero array, which lets
      // callers pass null there without tripping the main constructor's null check.
      this((defaultsMask & 1) != 0 ? 0 : ignition,
              (defaultsMask & 2) != 0 ? 0 : centralLock,
              (defaultsMask & 4) != 0 ? 0 : immobilizer,
              (defaultsMask & 8) != 0 ? (short)0 : boardVoltage,
              (defaultsMask & 16) != 0 ? 0 : alarmInput1,
              (defaultsMask & 32) != 0 ? 0 : alarmInput2,
              (defaultsMask & 64) != 0 ? 0.0F : lat,
              (defaultsMask & 128) != 0 ? 0.0F : lng,
              (defaultsMask & 256) != 0 ? (short)0 : speed,
              (defaultsMask & 512) != 0 ? (short)0 : hdop,
              (defaultsMask & 1024) != 0 ? 0 : quality,
              (defaultsMask & 2048) != 0 ? 0 : satelliteCount,
              (defaultsMask & 4096) != 0 ? (short)0 : fuelLevel,
              (defaultsMask & 8192) != 0 ? 0 : speed2,
              (defaultsMask & 16384) != 0 ? 0 : odometerInHectometer,
              (defaultsMask & 32768) != 0 ? 0 : signalQuality,
              (defaultsMask & 65536) != 0 ? false : connected,
              (defaultsMask & 131072) != 0 ? 0L : timestamp,
              (defaultsMask & 262144) != 0 ? 0 : relayState,
              (defaultsMask & 524288) != 0 ? 0 : auxState1,
              (defaultsMask & 1048576) != 0 ? 0 : auxState2,
              (defaultsMask & 2097152) != 0 ? 0 : auxState3,
              (defaultsMask & 4194304) != 0 ? 0 : auxState4,
              (defaultsMask & 8388608) != 0 ? (short)0 : auxShort1,
              (defaultsMask & 16777216) != 0 ? 0 : auxInt1,
              (defaultsMask & 33554432) != 0 ? (short)0 : auxShort2,
              (defaultsMask & 67108864) != 0 ? (short)0 : auxShort3,
              (defaultsMask & 134217728) != 0 ? new byte[4] : localIp,
              (defaultsMask & 268435456) != 0 ? 0 : extraInt1,
              (defaultsMask & 536870912) != 0 ? 0 : extraInt2);
   }

   public BikeStatus() {
      // 1073741823 is 2^30 − 1, which sets all thirty bits, so every argument is defaulted: all
      // numbers become zero, connected becomes false and localIp becomes a new four-byte array in
      // place of the null passed here; the marker argument is not read.
      this(0, 0, 0, (short)0, 0, 0, 0.0F, 0.0F, (short)0, (short)0, 0, 0, (short)0, 0, 0, 0, false, 0L, 0, 0, 0, 0, 0, (short)0, 0, (short)0, (short)0, null, 0, 0, 1073741823, null);
   }

   @Override
   public boolean equals(Object other) {
      // The same reference is equal at once; otherwise the other object must be a BikeStatus,
      // which null never is, with every field matching.
      if (this != other) {
         if (other instanceof BikeStatus) {
            BikeStatus status = (BikeStatus) other;
            // Floats go through Float.compare, so NaN equals NaN while 0.0 and -0.0 differ, in
            // line with the floatToIntBits values used in hashCode.
            if (this.ignition == status.ignition && this.centralLock == status.centralLock
                    && this.immobilizer == status.immobilizer && this.boardVoltage == status.boardVoltage
                    && this.alarmInput1 == status.alarmInput1 && this.alarmInput2 == status.alarmInput2
                    && Float.compare(this.lat, status.lat) == 0 && Float.compare(this.lng, status.lng) == 0
                    && this.speed == status.speed && this.hdop == status.hdop && this.quality == status.quality
                    && this.satelliteCount == status.satelliteCount && this.fuelLevel == status.fuelLevel
                    && this.speed2 == status.speed2 && this.odometerInHectometer == status.odometerInHectometer
                    && this.signalQuality == status.signalQuality && this.connected == status.connected
                    && this.timestamp == status.timestamp && this.relayState == status.relayState
                    && this.auxState1 == status.auxState1 && this.auxState2 == status.auxState2
                    && this.auxState3 == status.auxState3 && this.auxState4 == status.auxState4
                    && this.auxShort1 == status.auxShort1 && this.auxInt1 == status.auxInt1
                    && this.auxShort2 == status.auxShort2 && this.auxShort3 == status.auxShort3
                    && Intrinsics.areEqual(this.localIp, status.localIp) && this.extraInt1 == status.extraInt1
                    && this.extraInt2 == status.extraInt2) {
               return true;
            }
         }
         return false;
      }
      return true;
   }

   @Override
   public int hashCode() {
      // Folds the fields in declaration order with the usual multiplier of 31; shorts widen with
      // their sign, so a boardVoltage of -1 adds -1, and overflow simply wraps.
      int result = this.ignition;
      result = result * 31 + this.centralLock;
      result = result * 31 + this.immobilizer;
      result = result * 31 + this.boardVoltage;
      result = result * 31 + this.alarmInput1;
      result = result * 31 + this.alarmInput2;
      result = result * 31 + Float.floatToIntBits(this.lat);
      result = result * 31 + Float.floatToIntBits(this.lng);
      result = result * 31 + this.speed;
      result = result * 31 + this.hdop;
      result = result * 31 + this.quality;
      result = result * 31 + this.satelliteCount;
      result = result * 31 + this.fuelLevel;
      result = result * 31 + this.speed2;
      result = result * 31 + this.odometerInHectometer;
      result = result * 31 + this.signalQuality;
      // A boolean contributes 1 for true and 0 for false.
      result = result * 31 + (this.connected ? 1 : 0);
      // XORs the high and low 32-bit halves, e.g. timestamp 0x100000005 gives 1 ^ 5 = 4.
      result = result * 31 + (int) (this.timestamp ^ this.timestamp >>> 32);
      result = result * 31 + this.relayState;
      result = result * 31 + this.auxState1;
      result = result * 31 + this.auxState2;
      result = result * 31 + this.auxState3;
      result = result * 31 + this.auxState4;
      result = result * 31 + this.auxShort1;
      result = result * 31 + this.auxInt1;
      result = result * 31 + this.auxShort2;
      result = result * 31 + this.auxShort3;
      byte[] ip = this.localIp;
      // Hashes the array contents, so two arrays holding the same bytes add the same amount; a
      // null field would add 0.
      result = result * 31 + (ip != null ? Arrays.hashCode(ip) : 0);
      result = result * 31 + this.extraInt1;
      return result * 31 + this.extraInt2;
   }

   @Override
   public String toString() {
      try {
         // Each code is cast to byte before lookup, keeping only its low eight bits, e.g. ignition
         // 258 becomes 2 and prints ON, while any value other than 1 or 2 prints UNKNOWN;
         // alarmInput1, alarmInput2 and relayState are also shown with Ignition names, and the
         // fields after relayState are left out.
         return "InversBikeStatus(ignition=" + BikeStatusCompanion.Ignition.companion.fromByte((byte)this.ignition) + ", centralLock=" + BikeStatusCompanion.LockState.companion.fromByte((byte)this.centralLock) + ", immobilizer=" + BikeStatusCompanion.LockState.companion.fromByte((byte)this.immobilizer) + ", boardVoltage=" + this.boardVoltage + ", alarmInput1=" + BikeStatusCompanion.Ignition.companion.fromByte((byte)this.alarmInput1) + ", alarmInput2=" + BikeStatusCompanion.Ignition.companion.fromByte((byte)this.alarmInput2) + ", lat=" + this.lat + ", lng=" + this.lng + ", speed=" + this.speed + ", HDOP=" + this.hdop + ", quality=" + this.quality + ", satelliteCount=" + this.satelliteCount + ", fuelLevel=" + this.fuelLevel + ", speed2=" + this.speed2 + ", odometerInHectometer=" + this.odometerInHectometer + ", signalQuality=" + this.signalQuality + ", isConnected=" + this.connected + ", timestamp=" + this.timestamp + ", relayState=" + BikeStatusCompanion.Ignition.companion.fromByte((byte)this.relayState) + ")";
      } catch (Exception e) {
         // On any exception the error is logged under TAG and an empty string is returned instead
         // of the exception propagating.
         Log.e(TAG, "InversBikeStatus:toString: Error: " + e.getMessage(), e);
         return "";
      }
   }

   public final int getOdometer() {
      return this.odometerInHectometer;
   }

   public final int getQuality() {
      return this.quality;
   }

   public final int getRelayState() {
      return this.relayState;
   }

   public final int getSatelliteCount() {
      return this.satelliteCount;
   }

   public final int getSignalQuality() {
      return this.signalQuality;
   }

   public final short getSpeed() {
      return this.speed;
   }

   static {
      // The companion instance is created and discarded; only the assignment of TAG has a lasting
      // effect.
      new BikeStatusCompanion(null);
      TAG = BikeStatus.class.getSimpleName();
   }

   public static final class BikeStatusCompanion {
      private BikeStatusCompanion() {
      }

      public BikeStatusCompanion(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * The byte given to each constant is dropped by the empty constructor, so the mapping from
       * code to constant exists only in fromByte.
       */
      public enum Ignition {
         UNKNOWN((byte)0),
         OFF((byte)1),
         ON((byte)2);

         public static final class IgnitionCompanion {
            private IgnitionCompanion() {
            }

            public IgnitionCompanion(DefaultConstructorMarker marker) {
               this();
            }

            /**
             * 1 maps to OFF, 2 to ON, and every other byte, zero and negatives included, to
             * UNKNOWN.
             */
            public final Ignition fromByte(byte value) {
               switch(value) {
               case 1:
                  return Ignition.OFF;
               case 2:
                  return Ignition.ON;
               default:
                  return Ignition.UNKNOWN;
               }
            }
         }

         /**
          * Stateless shared mapper that toString calls as Ignition.companion.fromByte.
          */
         public static final BikeStatusCompanion.Ignition.IgnitionCompanion companion = new BikeStatusCompanion.Ignition.IgnitionCompanion(null);

         private Ignition(byte value) {
         }
      }

      /**
       * Like Ignition, these constants keep no code of their own, so lookups go through fromByte.
       */
      public enum LockState {
         UNKNOWN((byte)0),
         LOCKED((byte)1),
         UNLOCKED((byte)2);

         public static final class LockStateCompanion {
            private LockStateCompanion() {
            }

            public LockStateCompanion(DefaultConstructorMarker marker) {
               this();
            }

            /**
             * 1 maps to LOCKED, 2 to UNLOCKED and every other byte to UNKNOWN; toString uses it
             * for centralLock and immobilizer.
             */
            public final LockState fromByte(byte value) {
               switch(value) {
               case 1:
                  return LOCKED;
               case 2:
                  return UNLOCKED;
               default:
                  return UNKNOWN;
               }
            }
         }

         public static final BikeStatusCompanion.LockState.LockStateCompanion companion = new BikeStatusCompanion.LockState.LockStateCompanion(null);

         private LockState(byte value) {
         }
      }
   }
}
