package com.student.chatmodule.constant;

/**
 * Where a homework was opened from; HomeworkActivity reads it from the "SourceOfJob" extra.
 */
public enum JobSource {
    /**
     * Renaming a constant changes name() and breaks valueOf on names already passed.
     */
    StudyLibrary, Cloud, OnlineCoach_stlx
}
