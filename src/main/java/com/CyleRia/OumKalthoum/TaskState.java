/*
 * Names the phases of a background task and its three end states: done, failed and cancelled.
 */
package com.CyleRia.OumKalthoum;

/**
 * The state of a background load, save or expansion.
 */
public enum TaskState {
    WAITING,
    RUNNING,
    LOADING,
    SAVING,
    DONE,
    FAILED,
    CANCELLED
}
