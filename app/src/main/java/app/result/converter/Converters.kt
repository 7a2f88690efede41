/*
 * Room type converters that read stored Int, Long and String columns as Boolean, Date and UUID,
 * each paired with a reverse function used when writing.
 */
package app.result.converter

import androidx.room.TypeConverter
import java.util.Date
import java.util.UUID

class Converters {
   @TypeConverter
   fun toBoolean(value: Int?): Boolean {
      // Null and any value other than 1 read as false, so 2 gives false; fromBoolean only ever
      // writes 1 or 0.
      return value != null && value == 1
   }

   @TypeConverter
   fun toDate(timestamp: Long?): Date? {
      // The timestamp is milliseconds since the epoch, matching what dateToLong writes; null stays
      // null both ways.
      return if (timestamp == null) null else Date(timestamp)
   }

   @TypeConverter
   fun fromBoolean(value: Boolean): Int {
      return if (value) 1 else 0
   }

   @TypeConverter
   fun uuidToString(uuid: UUID): String {
      return uuid.toString()
   }

   @TypeConverter
   fun dateToLong(date: Date?): Long? {
      return date?.time
   }

   @TypeConverter
   fun stringToUuid(s: String): UUID {
      // UUID.fromString throws IllegalArgumentException for a malformed string, so a bad stored
      // value fails the read.
      return UUID.fromString(s)
   }
}
