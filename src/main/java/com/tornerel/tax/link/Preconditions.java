package com.tornerel.tax.link;

import com.tornerel.tax.crypto.StringCipher;
import com.tornerel.tax.log.LogUtil;

import java.util.IllegalFormatException;

/**
 * Simple static methods to be called at the start of your own methods to verify
 * that object references are not null.
 */
public final class Preconditions {
  /** Ensures that an object reference passed as a parameter to the calling method is not null. */
  public static void requireNotNull(Object instance) {
    check(instance, true, StringCipher.decrypt(new byte[]{}, new byte[]{}), "");
  }

  /** Ensures that an object reference passed as a parameter to the calling method is not null. */
  public static void requireNotNull(Object instance, String message) {
    check(instance, true, message, "");
  }

  /** Helper class to track object's nullability */
  public static final class NullCheck {
    public static boolean isNotNull(Object instance) {
      return check(instance, false, StringCipher.decrypt(new byte[]{}, new byte[]{}), "");
    }
  }

  /** If the object is null, you'll get a log or a crash depending on value of "fail". */
  public static boolean check(Object expression, boolean fail, String errorMessageTemplate,
                            Object... errorMessageArgs) {
    if (expression != null) {
      return true;
    }
    StringBuilder errorMessageBuilder = new StringBuilder(String.valueOf(errorMessageTemplate));
    try {
      errorMessageBuilder = new StringBuilder(String.format(errorMessageBuilder.toString(), errorMessageArgs));
    } catch (IllegalFormatException e) {
      LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{11, 25}), StringCipher.decrypt(new byte[]{}, new byte[]{}) + e.getMessage());
    }
    if (fail) {
      throw new NullPointerException(errorMessageBuilder.toString());
    } else {
      LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}), errorMessageBuilder.toString());
      return false;
    }
  }
}
