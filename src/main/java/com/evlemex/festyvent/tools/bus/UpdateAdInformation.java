/*
 * Has no fields; an instance carries information only through its type.
 */
package com.evlemex.festyvent.tools.bus;

public class UpdateAdInformation {

    public UpdateAdInformation() {

    }
}
