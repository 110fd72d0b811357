/*
 * Two static helpers. smear mixes an object's hashCode so that ArrayUtils can choose buckets from
 * the low bits. lenientFormat builds messages by turning every argument into a string without
 * letting a failing toString escape, then substituting the strings into %s placeholders in order.
 */
package models;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.CheckForNull;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

/**
 * Hash smearing and lenient string formatting.
 *
 */
public final class StringFormatter {

  /**
   * Returns the object's hash code smeared across all 32 bits; {@code null} hashes as zero.
   *
   * @param   obj    object to hash
   * @return  hash value of object, smeared across all 32-bits
   */
  public static int smear(@NullableDecl Object obj) {
    // Null hashes to 0, and because 0 times anything is 0 and rotating 0 gives 0, smear(null) is
    // always 0.
    int hashCode = (obj == null ? 0 : obj.hashCode());
    // Multiplying, rotating left by 15 and multiplying again moves high-order bits of the hash
    // into the low bits that a bucket mask keeps.
    hashCode *= 0xcc9e2d51;
    hashCode = Integer.rotateLeft(hashCode, 15);
    hashCode *= 0x1b873593;
    return hashCode;
  }

  /**
   * Returns the string representation of {@code template} with the placeholders substituted with
   * the {@code args}. The entries of {@code args} are replaced by their string forms.
   *
   * <p>Example:
   * <pre>{@code
   * lenientFormat("%s, %s, world", "Hello", "Cruel");
   * }</pre>
   * returns:
   * <pre>{@code
   *   "Hello, Cruel, world";
   * }</pre>
   * */
  public static String lenientFormat(
      @CheckForNull String template, @CheckForNull Object... args) {
    for (int index = 0; index < args.length; index++) {
      Object arg = args[index];
      Object listEntry = arg;
      // Null arguments become the text "null" instead of causing a failure.
      if (listEntry == null) {
        listEntry = "null";
      } else {
        try {
          listEntry = arg.toString();
        } catch (Exception e) {
          // If toString() throws, fall back to the class name and identity hash
          String objectToString =
              arg.getClass().getName()
                  + '@'
                  + Integer.toHexString(System.identityHashCode(arg));
          // The failure is logged at WARNING, and the argument is then replaced by a marker naming
          // the class, the identity hash and the exception type, so formatting still completes.
          Logger.getLogger("com.google.common.base.Strings")
              .logp(Level.WARNING, "com.google.common.base.Strings",
                  "lenientToString",
                  "Exception during lenientFormat for " + objectToString, e);
          listEntry = "<" + objectToString + " threw "
              + e.getClass().getName() + ">";
        }
      }
      // Each converted string is written back into args itself, so an array the caller passed as
      // varargs ends up holding strings.
      args[index] = listEntry;
    }

    template = String.valueOf(template); // null -> "null"

    // Replace each %s in the template with the next argument
    StringBuilder templateStringBuilder = new StringBuilder(
        template.length() + (16 * args.length));
    int templateStart = 0;
    int i = 0;

    // Stops when either the arguments or the placeholders run out. lenientFormat("%s %s", "a")
    // gives "a %s", with the unused placeholder left as is.
    while (i < args.length) {
      int placeholderStart = template.indexOf("%s", templateStart);
      if (placeholderStart == -1) {
        break;
      }
      templateStringBuilder.append(template, templateStart, placeholderStart);
      templateStringBuilder.append(args[i++]);
      // Skips the two placeholder characters so that the next search starts after this %s.
      templateStart = placeholderStart + 2;
    }

    templateStringBuilder.append(template, templateStart,
        template.length());

    // Arguments without a placeholder are appended in square brackets
    if (i < args.length) {
      templateStringBuilder.append(" [");
      templateStringBuilder.append(args[i++]);
     for (int j = i; j < args.length; j++) {
        templateStringBuilder.append(", ");
        templateStringBuilder.append(args[j]);
      }
      templateStringBuilder.append(']');
    }

    return templateStringBuilder.toString();
  }

}
