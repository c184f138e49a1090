/*
 * Shows the radio's Twitter page in a WebFragment by setting the inherited url before the
 * superclass onCreate runs.
 */
package br.com.cyroto.radiod2fm;

import android.os.Bundle;

import br.com.cyroto.rcappmundo.base.RCAppApplication;

public class TwitterFragment extends WebFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        url = RCAppApplication.getInstance().getRadioDetails().getTwitter();
        super.onCreate(savedInstanceState);
    }
}
