/*
 * Index checks with uniform error messages, plus the building blocks of a hash table whose bucket
 * array is a byte[], short[] or int[]. createTable picks the narrowest array type for the bucket
 * count. getTableValue and setTableValue read and write buckets whatever that type is. findEntry
 * walks one bucket's chain through the packed entries array and unlinks a match. StringFormatter
 * supplies both the message text and the hash used to choose a bucket.
 */
package models;

import javax.annotation.CheckForNull;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

/**
 * Index checks and helpers for compact hash tables stored in byte, short or int arrays.
 */
public final class ArrayUtils {

  /**
   * Ensures that {@code index} specifies a valid <i>element</i> in an array, list or string of size
   * {@code size}. An element index may range from zero, inclusive, to {@code size}, exclusive.
   * Error messages always describe the value as "index".
   *
   * @param index a user-supplied index identifying an element of an array, list or string
   * @param size the size of that array, list or string
   * @return the value of {@code index}
   * @throws IndexOutOfBoundsException if {@code index} is negative or is not less than {@code size}
   * @throws IllegalArgumentException if {@code index} is not negative and {@code size} is negative
   */
  public static int checkElementIndex(int index, int size, String desc) {
    // Common case first: a valid index returns before any message is built.
    if (index >= 0 && index < size) {
      return index;
    }
    String message;
    // The negative-index test comes before the size test, so index -1 with size -5 gives
    // IndexOutOfBoundsException rather than IllegalArgumentException.
    if (index < 0) {
      message = StringFormatter.lenientFormat("%s (%s) must not be negative", "index", index);
    } else if (size < 0) {
      throw new IllegalArgumentException("negative size: " + size);
    } else { // index >= size
      message = StringFormatter.lenientFormat("%s (%s) must be less than size (%s)", "index", index, size);
    }
    throw new IndexOutOfBoundsException(message);
  }

  /**
   * Finds the entry for {@code key} (and {@code value}, if {@code values} is given), unlinks it
   * from its bucket chain and returns its index, or -1 if there is no such entry.
   */
  public static int findEntry(@NullableDecl Object key, @NullableDecl Object value, int mask, Object table, int[] entries, Object[] keys, @NullableDecl Object[] values) {
    // Bucket selection keeps only the low bits of the smeared hash, so smearing lets every bit of
    // hashCode affect which bucket is used.
    int hash = StringFormatter.smear(key);
    int tableIndex = hash & mask;
    // Buckets hold entry index plus one, so 0 marks an empty bucket and a new table, which is all
    // zeros, starts empty.
    int next = getTableValue(table, tableIndex);
    if (next != 0) {
      // Each entries slot packs two things: the high hash bits (outside mask) and, in the mask
      // bits, the one-based index of the next entry in the chain. For example, with mask 7 a hash
      // of 0x2A picks bucket 2 and stores prefix 0x28.
      int hashMask = ~mask;
      int hashPrefix = hash & hashMask;
      int lastEntryIndex = -1;
      while (true) {
        int itemIndex = next - 1;
        int entry = entries[itemIndex];
        // The packed hash prefix is compared first, so equals is only called on entries whose high
        // hash bits already match; values is checked only when it is non-null.
        if ((entry & hashMask) == hashPrefix && Objects.equal(key, keys[itemIndex]) && (values == null || Objects.equal(value, values[itemIndex]))) {
          int newNext = entry & mask;
          // A match at the head of the chain is unlinked by pointing the bucket at its successor.
          // Otherwise the predecessor's link bits are replaced while its own hash bits are kept.
          if (lastEntryIndex == -1) {
            setTableValue(table, tableIndex, newNext);
          } else {
            entries[lastEntryIndex] = newNext & mask | entries[lastEntryIndex] & hashMask;
          }
          return itemIndex;
        }
        // A link of 0 ends the chain, so reaching it without a match means the key is absent.
        next = entry & mask;
        if (next == 0) {
          return -1;
        }
        lastEntryIndex = itemIndex;
      }
    }
    return -1;
  }

  /**
   * Reads the value from the specified table position of {@code table}. */
  public static int getTableValue(Object table, int index) {
    if (table instanceof byte[]) {
      byte[] result = (byte[]) table;
      // Masking reads the byte as unsigned, so a stored -56 comes back as 200 and byte tables can
      // hold values up to 255.
      return result[index] & 0xFF;
    } else if (table instanceof short[]) {
      short[] result = (short[]) table;
      return result[index] & 0xFFFF;
    } else {
      int[] result = (int[]) table;
      return result[index];
    }
  }

  /**
   * Ensures that {@code start} and {@code end} specify a valid <i>positions</i> in an array, list
   * or string of size {@code size}, and are in order. A position index may range from zero to
   * {@code size}, inclusive.
   *
   * @param start a user-supplied index identifying a starting position in an array, list or string
   * @param end a user-supplied index identifying a ending position in an array, list or string
   * @param size the size of that array, list or string
   * @throws IndexOutOfBoundsException if either index is negative or is greater than {@code size},
   *     or if {@code end} is less than {@code start}
   * @throws IllegalArgumentException if {@code size} is negative
   */
  public static void checkPositionIndexes(int start, int end, int size) {
    if (start < 0 || end < start || end > size) {
      String message;
      // Start is reported before end. For example, start 5, end 3, size 4 reports the start index,
      // while start 2, end 1, size 4 falls to the order message.
      if (start < 0 || start > size) {
        message = badPositionIndex(start, size, "start index");
      } else if (end < 0 || end > size) {
        message = badPositionIndex(end, size, "end index");
      } else {
        // end < start
        message = StringFormatter.lenientFormat("end index (%s) must not be less than start index (%s)", end, start);
      }
      throw new IndexOutOfBoundsException(message);
    }
  }

  /**
   * Creates and returns an initialized, empty table of the given size
   *
   */
  public static Object createTable(int buckets) {
    // Accepts only powers of two from 2 to 2^30: 6 fails the highestOneBit test, and 1 << 31
    // overflows to a negative value that fails the first check.
    if (buckets < 2 || buckets > (1 << (Integer.SIZE - 2)) || Integer.highestOneBit(buckets) != buckets) {
      throw new IllegalArgumentException("must be power of 2 between 2^1 and 2^30: " + buckets);
    }
    // Picks the narrowest element type: 256 buckets give a byte[], 512 a short[], 131072 an int[].
    if (buckets <= 0x100) {
      return new byte[buckets];
    } else if (buckets <= 0x10000) {
      return new short[buckets];
    } else {
      return new int[buckets];
    }
  }

  /**
   * Ensures the truth of an expression involving the state of the calling instance, but not
   * involving any parameters to the calling method.
   *
   * @param expression a boolean expression
   * @param errorMessage the exception message to use if the check fails; must be a string or null
   * @throws IllegalStateException if {@code expression} is false
   */
  public static void checkState(boolean expression, @CheckForNull Object errorMessage) {
    if (!expression) {
      throw new IllegalStateException((String) errorMessage);
    }
  }

  /**
   * Generates the message for a position index that is negative or greater than {@code size}.
   */
  public static String badPositionIndex(int index, int size, String desc) {
    if (index < 0) {
      return StringFormatter.lenientFormat("%s (%s) must not be negative", desc, index);
    } else if (size < 0) {
      throw new IllegalArgumentException("negative size: " + size);
    } else { // index > size
      return StringFormatter.lenientFormat("%s (%s) must not be greater than size (%s)", desc, index, size);
    }
  }

  /**
   * Writes narrow the value to the array's element type, so a value too large for that type wraps.
   * getTableValue's unsigned masks undo the narrowing for values up to 255 (byte) or 65535
   * (short).
   */
  public static void setTableValue(Object table, int index, int value) {
    if (table instanceof byte[]) {
      byte[] result = (byte[]) table;
      result[index] = (byte) value;
    } else if (table instanceof short[]) {
      short[] result = (short[]) table;
      result[index] = (short) value;
    } else {
      int[] result = (int[]) table;
      result[index] = value;
    }
  }
}
