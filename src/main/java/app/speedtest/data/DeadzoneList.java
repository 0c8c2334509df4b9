/*
 * Exposes a growable list of ResultRecord entries as indexed properties, one per element, each
 * labelled "Deadzone". Reads at or past the end give null and leave the label unset. setProperty
 * appends at index 0 and ignores other indices, so repeated writes at 0 build the list in arrival
 * order.
 */
package app.speedtest.data;

import java.util.ArrayList;
import java.util.Hashtable;

public class DeadzoneList implements tg_l.f {
    public ArrayList<ResultRecord> deadzones;

    public DeadzoneList() {
        deadzones = new ArrayList<ResultRecord>();
    }

    @Override
    public Object getProperty(int index) {
        if(index < deadzones.size()) {
            return deadzones.get(index);
        }
        return null;
    }

    @Override
    public int getPropertyCount() {
        return deadzones.size();
    }

    @Override
    public void getPropertyInfo(int index, Hashtable arg1, tg_l.h info) {
        info.i = "https://soap.example/service1/data";
        if(index < deadzones.size()) {
            info.h = "Deadzone";
            info.l = ResultRecord.class;
        }

    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                this.deadzones.add((ResultRecord) value);
                break;
        }
    }


}
