package com.google.firebase.encoders;

import java.io.IOException;

public interface b_2 {
  @Deprecated
  b_2 a(String fieldName, int value) throws IOException;

  b_2 b(ha.b_2 field, long value) throws IOException;

  @Deprecated
  b_2 e(String fieldName, Object value) throws IOException;

  b_2 f(ha.b_2 field, Object value) throws IOException;
}
