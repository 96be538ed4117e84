/*
 * Inflates the horizontal prompt-dialog button row without attaching it to parent, hiding its
 * neutral divider when ignoreBtnAreas[1] is false and the panel is not collapsed.
 */
package com.transsion.widgetslibs.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.transsion.appupdate.R;

public class PromptButtonHelper {
    public static View createButtonView(LayoutInflater inflater, ViewGroup parent, boolean collapseBtnPanel, boolean[] ignoreBtnAreas) {
        View view = inflater.inflate(R.layout.prompt_dialog_buttons_horizontal, parent, false);
        if(!ignoreBtnAreas[1] && !collapseBtnPanel){
            view.findViewById(R.id.neutral_divider).setVisibility(View.GONE);
        }
        return view;
    }
}
