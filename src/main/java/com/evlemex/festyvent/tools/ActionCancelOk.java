package com.evlemex.festyvent.tools;

/**
 * Which button of a panel or dialog was pressed.
 */
public enum ActionCancelOk {
    ACTION_OK,
    ACTION_CANCEL,
    ACTION_CLOSE,
    ACTION_CAMERA_ROLL
}
