package com.evlemex.festyvent.model;

/**
 * Shows or hides the progress dialog. Closing with an error carries its message ("no internet"
 * opens the no-internet dialog).
 */
public class DisplayProgress {

    private boolean actionShow;
    private boolean error;
    private String errorMessage;

    public DisplayProgress(boolean actionShow) {
        this.actionShow = actionShow;
    }

    public void setCloseWithError(boolean error, String errorMessage) {
        this.actionShow = false;
        this.error = error;
        this.errorMessage = errorMessage;
    }

    public boolean isActionShow() {
        return actionShow;
    }

    public boolean isError() {
        return error;
    }

    public String getError() {
        return errorMessage;
    }
}
