/*
 * Option letters by index, 0 for A through 7 for H; higher indexes fall outside the array.
 */
package com.student.chatmodule.common;

public class Constants {

    /** 选项字母，按选项顺序取用 */
    public static String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H"};
}
