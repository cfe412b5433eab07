/*
 * Static holders built when the class loads: one cached pool, which starts threads on demand and
 * reuses idle ones, and the map from question type number to label.
 */
package com.student.chatmodule.common;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chat module's background threads, shared by every screen.
 */
public class AppExecutors {
    public static final ExecutorService executorService = Executors.newCachedThreadPool();

    /** 题型名称，按题型编号（1 起） */
    public static Map<Integer, String> typeMap = new HashMap<>();

    static {
        // The label at index i is stored under i + 1, so the first label is 1 and the drawing
        // label 7; a label added at the end takes the next number.
        String[] labels = {"单选", "多选", "选择题", "判断", "填空", "解答", "作图"};
        for (int i = 0; i < labels.length; i++) {
            typeMap.put(i + 1, labels[i]);
        }
    }
}
