package com.m4399.framework.database;

/**
 * 数据库写任务，在WriteDbThreadPool中执行
 */
abstract class WriteThreadTask implements Runnable {
}
