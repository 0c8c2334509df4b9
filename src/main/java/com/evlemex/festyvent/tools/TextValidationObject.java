/*
 * Validates one EditText as a name: it must be non-blank after trimming and must not match any
 * disallowed value. On failure, the reason is shown through setError.
 */
package com.evlemex.festyvent.tools;

import android.widget.EditText;

import java.util.List;

public class TextValidationObject {
    private EditText editText;
    private List<String> dissalowedValues;


    public TextValidationObject(EditText et, List<String> dissalowedValues){
        this.editText = et;
        this.dissalowedValues = dissalowedValues;
    }

    public boolean isValid(){
        boolean valid = false;
        // Whitespace-only input counts as empty, and input is trimmed before the duplicate check,
        // so " Main " clashes with "Main".
        if (editText.getText().toString().trim().length() == 0) {
            editText.setError("Please enter name.");
        } else if (!nameIsAllowed(editText.getText().toString().trim())) {
            editText.setError("Name already exists.");
        }else {
            valid = true;
        }
        return valid;
    }

    private boolean nameIsAllowed(String name) {
        boolean result = true;
        // A null list allows every name. Matches are exact and case-sensitive against each value's
        // toString.
        if(dissalowedValues != null){
            for (Object value : dissalowedValues) {
                if(value.toString().equals(name)){
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

}
