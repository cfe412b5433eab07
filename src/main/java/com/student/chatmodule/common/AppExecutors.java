package com.student.chatmodule.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chat module's background threads, shared by every screen.
 */
public class AppExecutors {
    public static final ExecutorService executorService = Executors.newCachedThreadPool();
}
