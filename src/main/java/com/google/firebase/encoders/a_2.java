package com.google.firebase.encoders;

import java.io.IOException;

public interface a_2<TValue, TContext> {
  void a(TValue value, TContext context) throws IOException;
}
