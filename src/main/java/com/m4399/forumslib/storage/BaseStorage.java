package com.m4399.forumslib.storage;

/**
 * Base of the host app's storage path holders, which expose their directories as static members.
 */
public abstract class BaseStorage {
}
