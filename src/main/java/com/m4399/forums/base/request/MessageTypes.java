/*
 * Holds the fixed list of message type names as one public array.
 */
package com.m4399.forums.base.request;

/**
 * 消息类型
 */
public final class MessageTypes {
  public static final String[] messageTypes = new String[]{
      "at",
      "notAt",
      "follow",
      "feed",
      "friend",
      "good",
      "shortMsg"
  };
}
