/*
 * Callback that receives which panel or dialog button was pressed.
 */
package com.evlemex.festyvent.tools;

public interface OnDialogButtonClick {
    void onClick(ActionCancelOk action);
}
