package com.m4399.forumslib.model;

/**
 * 一个空Model，一般用于 T something&lt;EmptyModel&gt;
 */
public class EmptyModel {
}
