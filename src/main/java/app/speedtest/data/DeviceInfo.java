/*
 * Describes the device through index-based property methods in the order ApiLevel, Manufacturer,
 * Model, OperatingSystem, PersistentId, Product, ServiceVersion (indices 0–6), alphabetical by
 * element name. Every value travels as a string: apiLevel in decimal form and persistentId in UUID
 * text form, both parsed back in setProperty. ServiceClient.registerDevice sends an instance as
 * the RegisterDeviceRev2 request.
 */
package app.speedtest.data;

import java.util.Hashtable;
import java.util.UUID;

public class DeviceInfo implements tg_l.f {
    /**
     * Read through toString, so it must be non-null before index 4 is requested. setProperty
     * rebuilds it with UUID.fromString, which throws IllegalArgumentException on malformed text.
     */
    public UUID persistentId;

    public int apiLevel;

    /**
     * The device manufacturer
     */
    public String manufacturer;

    /**
     * The device model
     */
    public String model;

    public String operatingSystem;

    /**
     * The product name
     */
    public String product;

    public String serviceVersion;

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return Integer.toString(apiLevel);
            case 1:
                return manufacturer;
            case 2:
                return model;
            case 3:
                return operatingSystem;
            case 4:
                return persistentId.toString();
            case 5:
                return product;
            case 6:
                return serviceVersion;
            default:
                return null;
        }
    }

    @Override
    public int getPropertyCount() {
        // Matches the seven cases 0–6 handled in each index method.
        return 7;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable arg1, tg_l.h info) {
        info.i = "https://soap.example/service1/data";
        switch (index) {
            case 0:
                info.h = "ApiLevel";
                info.l = tg_l.h.b;
                break;
            case 1:
                info.h = "Manufacturer";
                info.l = tg_l.h.b;
                break;
            case 2:
                info.h = "Model";
                info.l = tg_l.h.b;
                break;
            case 3:
                info.h = "OperatingSystem";
                info.l = tg_l.h.b;
                break;
            case 4:
                info.h = "PersistentId";
                info.l = tg_l.h.b;
                break;
            case 5:
                info.h = "Product";
                info.l = tg_l.h.b;
                break;
            case 6:
                info.h = "ServiceVersion";
                info.l = tg_l.h.b;
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        // Index 0 throws NumberFormatException on non-numeric text. Out-of-range indices are
        // ignored and leave every field unchanged.
        switch (index) {
            case 0:
                this.apiLevel = Integer.parseInt((String) value);
                break;
            case 1:
                this.manufacturer = (String) value;
                break;
            case 2:
                this.model = (String) value;
                break;
            case 3:
                this.operatingSystem = (String) value;
                break;
            case 4:
                this.persistentId = UUID.fromString((String) value);
                break;
            case 5:
                this.product = (String) value;
                break;
            case 6:
                this.serviceVersion = (String) value;
                break;
        }
    }

}
