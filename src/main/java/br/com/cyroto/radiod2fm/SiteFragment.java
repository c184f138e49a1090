/*
 * Shows the radio's website in a WebFragment by setting the inherited url before the superclass
 * onCreate runs.
 */
package br.com.cyroto.radiod2fm;

import android.os.Bundle;

import br.com.cyroto.rcappmundo.base.RCAppApplication;

public class SiteFragment extends WebFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        url = RCAppApplication.getInstance().getRadioDetails().getWebsite();
        super.onCreate(savedInstanceState);
    }

}
