package com.student.chatmodule.chat;

/**
 * The answering state: 1 is idle (no session).
 */
public class ChatState {
    /**
     * saveRecord sets 0 while a session runs, and release sets 1 again.
     */
    public static int state = 1;
}
