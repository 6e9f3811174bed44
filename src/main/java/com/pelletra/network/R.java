package com.pelletra.network;

public final class R {
  private R() {
  }
}
